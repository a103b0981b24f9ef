/*
 * Error handler for a Throwable callback that silently ignores every failure.
 */
package com.dradenor.doc_common.ui.convert.export

object AsyncGetDocInfErrorHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        // 请求失败时不做处理
    }
}
