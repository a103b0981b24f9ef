/*
 * Serializable record of an id, a version name and text, and donate and notify flags.
 */
package com.lantatec.yzune.wakeupschedule.bean

import java.io.Serializable

data class UpdateInfo(
        val donate: Boolean,
        val id: Int,
        val versionInfo: String,
        val versionName: String,
        val notify: Boolean
) : Serializable
