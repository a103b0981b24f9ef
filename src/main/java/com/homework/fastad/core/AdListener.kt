/*
 * Each callback carries the CodePos it concerns; both error callbacks accept a null error, and
 * onClick also takes the click's extra info.
 */
package com.homework.fastad.core

import com.homework.fastad.model.CodePos
import com.homework.fastad.model.local.ClickExtraInfo
import com.homework.fastad.util.AdError2

/** What an adapter reports about its code position. */
interface AdListener {
    fun onLoadSuccess(cp: CodePos)
    fun onLoadError(error: AdError2?, cp: CodePos)
    fun onShowError(error: AdError2?, cp: CodePos)
    fun onClick(cp: CodePos, clickExtraInfo: ClickExtraInfo)
    fun onExpose(cp: CodePos)
    fun onClose(cp: CodePos)
}
