package com.dradenor.doc_common.ui.convert.export

/**
 * Saves to the album through the model when true; false does nothing.
 */
internal class SaveImageCallback(private val model: ExportViewModel) : (Boolean) -> Unit {
    override fun invoke(b: Boolean) {
        if(b){
            model.saveToAlbum()
        }
    }
}
