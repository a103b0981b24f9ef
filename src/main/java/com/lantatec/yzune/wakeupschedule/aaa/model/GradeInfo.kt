/*
 * Holds the code and name of a school and of a grade as serializable strings, each defaulting to
 * empty.
 */
package com.lantatec.yzune.wakeupschedule.aaa.model

import java.io.Serializable

class GradeInfo : Serializable {

    // 学校代码
    var schoolId: String = ""

    // 学校名称
    var schoolName: String = ""

    // 年级代码
    var gradeId: String = ""

    // 年级名称
    var gradeName: String = ""
}
