/*
 * Serializable holder for a user's profile: account, contact, education, school, subject, grade,
 * audit, change-limit and membership fields.
 */
package com.homework.searchai.ui.dialog;

import java.io.Serializable;

public class UserInfo implements Serializable {
    /**
     * Every string field defaults to empty, so an unfilled profile holds no nulls.
     */
    public String uid = "";
    public String cryptUid = "";
    public String uname = "";
    public String phone = "";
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
    /**
     * Integer status fields start at 0 until set.
     */
    public int avatarAuditStatus = 0;
    public int unameAuditStatus = 0;
    public String avatarChangeTimeLimit = "";
    public String unameChangeTimeLimit = "";
    public int isVip = 0;
}
