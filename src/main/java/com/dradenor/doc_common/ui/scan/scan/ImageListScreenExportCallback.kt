/*
 * Confirmation callback. When it receives true, it passes the context and the state holder's
 * appendIndex, images, clearWatermark and isRecord to the view model's completed call. When it
 * receives false, it does nothing.
 */
package com.dradenor.doc_common.ui.scan.scan

import android.content.Context

import androidx.compose.runtime.MutableState

internal class ImageListScreenExportCallback(
    private val model: ImageViewModel,
    private val context: Context,
    private val stateHolder: MutableState<ImageListStateHolder>,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        if (value) {
            model.completed(
                context,
                readStateObject(stateHolder).appendIndex,
                readStateObject(stateHolder).images,
                readStateObject(stateHolder).clearWatermark,
                readStateObject(stateHolder).isRecord
            )
        }
    }
}
