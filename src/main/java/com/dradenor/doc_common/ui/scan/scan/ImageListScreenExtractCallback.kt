/*
 * Confirmation callback. When it receives true, it passes the context and the state holder's
 * appendIndex, images, clearWatermark and isRecord to the view model's imagesToWord call, with
 * EXTRACT_TEXT as the conversion type. When it receives false, it does nothing.
 */
package com.dradenor.doc_common.ui.scan.scan

import android.content.Context

import androidx.compose.runtime.MutableState

import com.dradenor.doc_common.data.ConvertType

internal class ImageListScreenExtractCallback(
    private val model: ImageViewModel,
    private val context: Context,
    private val stateHolder: MutableState<ImageListStateHolder>,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        if (value) {
            model.imagesToWord(
                context,
                readStateObject(stateHolder).appendIndex,
                readStateObject(stateHolder).images,
                readStateObject(stateHolder).clearWatermark,
                readStateObject(stateHolder).isRecord,
                ConvertType.EXTRACT_TEXT
            )
        }
    }
}
