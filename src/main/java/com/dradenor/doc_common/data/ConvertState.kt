/*
 * Gives each stage and outcome of document conversion and upload a fixed integer code from 0 to
 * 13. fromState turns a stored code back into a state, with a when branch for every entry except
 * UNKNOWN. isFailure counts only five states as failures, so CONVERT_EXPIRED, CONVERT_ABORT,
 * CONVERT_NO_EXCEL and UNKNOWN all report false.
 */
package com.dradenor.doc_common.data

/**
 * 文档转换状态
 */
enum class ConvertState(val state: Int) {
    /**
     * 其他状态
     */
    UNKNOWN(0),

    /**
     * 后台正在进行文档转换
     */
    CONVERT_IN_PROGRESS(1),

    /**
     * 文档转换成功
     */
    CONVERT_SUCCESS(2),

    /**
     * 文档转换失败
     */
    CONVERT_FAILURE(3),

    /**
     * 文档过大
     */
    CONVERT_TOO_BIG(4),

    /**
     * 后台校验检测失败
     */
    CONVERT_VERIFY_FAILURE(5),

    /**
     * 文档下载到手机后上传中
     */
    UPLOAD_IN_PROGRESS(6),

    /**
     * 文档转换，下载，上传成功
     */
    UPLOAD_SUCCESS(7),

    /**
     * 文档转换，下载成功，上传失败
     */
    UPLOAD_FAILURE(8),

    /**
     * 文档转换超时
     */
    CONVERT_EXPIRED(9),

    /**
     * 转换请求频繁
     */
    CONVERT_TOO_FREQUENT(10),

    /**
     * 文档正在排队中，文档在队列中等待转换
     */
    CONVERT_WAITING(11),

    /**
     * 操作取消
     */
    CONVERT_ABORT(12),

    /**
     * 无法转成 Excel
     */
    CONVERT_NO_EXCEL(13);

    /**
     * 是否是失败的状态
     */
    fun isFailure(): Boolean = this in listOf(
        UPLOAD_FAILURE, CONVERT_TOO_FREQUENT, CONVERT_TOO_BIG, CONVERT_FAILURE,
        CONVERT_VERIFY_FAILURE
    )

    companion object {
        // Each known code maps back to its state; any other value, including 0 or a negative
        // number, yields UNKNOWN.
        fun fromState(state: Int): ConvertState = when (state) {
            // Each branch compares against an entry's state field, so 8 gives UPLOAD_FAILURE and
            // 14 gives UNKNOWN. A new entry needs its own branch here, or its code will read back
            // as UNKNOWN.
            CONVERT_IN_PROGRESS.state -> CONVERT_IN_PROGRESS
            CONVERT_SUCCESS.state -> CONVERT_SUCCESS
            CONVERT_FAILURE.state -> CONVERT_FAILURE
            CONVERT_TOO_BIG.state -> CONVERT_TOO_BIG
            CONVERT_VERIFY_FAILURE.state -> CONVERT_VERIFY_FAILURE
            UPLOAD_IN_PROGRESS.state -> UPLOAD_IN_PROGRESS
            UPLOAD_FAILURE.state -> UPLOAD_FAILURE
            UPLOAD_SUCCESS.state -> UPLOAD_SUCCESS
            CONVERT_EXPIRED.state -> CONVERT_EXPIRED
            CONVERT_TOO_FREQUENT.state -> CONVERT_TOO_FREQUENT
            CONVERT_WAITING.state -> CONVERT_WAITING
            CONVERT_ABORT.state -> CONVERT_ABORT
            CONVERT_NO_EXCEL.state -> CONVERT_NO_EXCEL
            else -> UNKNOWN
        }
    }
}
