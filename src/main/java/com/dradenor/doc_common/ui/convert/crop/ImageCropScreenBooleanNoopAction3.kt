/*
 * Boolean callback that ignores its argument and does nothing when invoked.
 */
package com.dradenor.doc_common.ui.convert.crop

private object ImageCropScreenBooleanNoopAction3 : Function1<Boolean, Unit> {
    override fun invoke(value: Boolean) {}
}
