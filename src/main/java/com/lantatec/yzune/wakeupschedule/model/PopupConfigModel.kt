/*
 * Serializable holder pairing a map of DayCountRateInfo entries keyed by string with a nullable
 * set of clicked integer ids.
 */
package com.lantatec.yzune.wakeupschedule.model

import java.io.Serializable

class PopupConfigModel(var configMap: Map<String, DayCountRateInfo>) : Serializable {
    var clickSet: MutableSet<Int>? = mutableSetOf()
}
