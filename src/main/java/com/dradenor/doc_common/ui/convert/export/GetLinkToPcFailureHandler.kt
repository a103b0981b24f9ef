/*
 * A (Throwable) -> Unit callback whose invoke discards the error.
 */
package com.dradenor.doc_common.ui.convert.export

/**
 * 获取PC端链接失败回调
 */
class GetLinkToPcFailureHandler : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        // 错误回调
    }
}
