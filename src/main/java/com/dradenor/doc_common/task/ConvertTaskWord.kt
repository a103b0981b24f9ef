/*
 * Fixes a ConvertTask's convert type to WORD and its file-type label to "Word". The three
 * constructors hand their arguments unchanged to ConvertTask's matching constructors, so the class
 * adds no state of its own.
 */
package com.dradenor.doc_common.task

import android.net.Uri
import com.dradenor.doc_common.data.ConvertState
import com.dradenor.doc_common.data.ConvertType
import com.dradenor.doc_common.data.ImageBean

/** Pictures or a PDF converted to a Word document. */
class ConvertTaskWord : ConvertTask {
    constructor(imageBeans: List<ImageBean>, uri: Uri?) : super(imageBeans, uri)

    constructor(
        localId: String, name: String, imageBeans: List<ImageBean>, uri: Uri?, dbTag: String,
        isFromDb: Boolean, convertState: ConvertState
    ) : super(localId, name, imageBeans, uri, dbTag, isFromDb, convertState)

    constructor(localId: String, name: String, imageBeans: List<ImageBean>, dbTag: String) :
        super(localId, name, imageBeans, dbTag)

    /**
     * ConvertTaskExcel is built the same way and differs from this class only in these two
     * overrides.
     */
    override fun getConvertType(): ConvertType = ConvertType.WORD

    override fun getFileTypeLabel(): String = "Word"
}
