/*
 * No-argument callback that does nothing, usable wherever an action is required.
 */
package com.dradenor.doc_common.ui.convert.crop

private object UploadImageLoadingDialogNoopAction2 : Function0<Unit> {
    override fun invoke() {}
}
