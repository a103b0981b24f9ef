/*
 * Describes a schedule skin with string colors plus integer size, alpha and display settings; only
 * the four color fields have no defaults, so every caller must pass them.
 */
package com.lantatec.yzune.wakeupschedule.bean

data class SkinBean(var background: String,
                    var textColor: String,
                    var courseTextColor: String,
                    var strokeColor: String,
                    var itemHeight: Int = 64,
                    var radius: Int = 4,
                    var itemAlpha: Int = 4,
                    var otherWeekCourseAlpha: Int = 4,
                    var itemCenterHorizontal: Int = 0,
                    var itemCenterVertical: Int = 0,
                    var showTime: Int = 0,
                    var showTeacher: Int = 0,
                    var backgroundLocalPath: String = "")
