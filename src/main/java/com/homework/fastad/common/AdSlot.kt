/*
 * Describes an ad slot by its code and ad positions; width, height and load start time are mutable
 * and start at zero.
 */
package com.homework.fastad.common

import com.baidu.homework.common.utils.INoProguard
import com.homework.fastad.model.AdPos
import com.homework.fastad.model.CodePos
import java.io.Serializable

open class AdSlot(
    val adCodePos: CodePos,
    val adPos: AdPos
) : Serializable, INoProguard {

    var width = 0

    var height = 0

    var startLoadTime = 0L
}
