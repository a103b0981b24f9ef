package com.lantatec.yzune.wakeupschedule.aaa.v1;

import java.io.Serializable;

/**
 * Every string defaults to empty and every number or flag to 0 or false, so absent fields never
 * read as null.
 */
public class UserInfo implements Serializable {
    public String uid = "";
    public String phone = "";
    public String uname = "";
    public String cryptUid = "";
    public String avatar = "";
    public String nickName = "";
    public String educationKey = "";
    public String educationValue = "";
    public String schoolId = "";
    public String schoolName = "";
    public String startTime = "";
    public String endTime = "";
    public String subjectId = "";
    public String subjectName = "";
    public String grade = "";
    public String gradeName = "";
    public String focusOnContent = "";
    public String location = "";
    public int avatarAuditStatus = 0;
    public int unameAuditStatus = 0;
    public String avatarChangeTimeLimit = "";
    public String unameChangeTimeLimit = "";
    public int vipStatus = 0;
    /**
     * vipEndTime is a long, unlike the other numeric fields, so narrowing it to int could lose
     * values.
     */
    public long vipEndTime = 0;
    public boolean upGradeFlag = false;
    public int isPermanentVip = 0;
    public int vipType = 0;

}
