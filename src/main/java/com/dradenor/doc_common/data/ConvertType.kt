/*
 * Names the document types a client asks for, using integer codes 1 to 3.
 */
package com.dradenor.doc_common.data

/**
 * 客户端上传需要转成的文档类型
 */
enum class ConvertType(val type: Int) {
    /**
     * word 文档
     */
    WORD(1),

    /**
     * 识别文档文字
     */
    EXTRACT_TEXT(2),

    /**
     * excel类型
     */
    EXCEL(3);

    companion object {
        /**
         * Any code other than 2 or 3, such as 0, 1 or 99, decodes to WORD.
         */
        fun fromType(type: Int): ConvertType {
            return when (type) {
                EXTRACT_TEXT.type -> EXTRACT_TEXT
                EXCEL.type -> EXCEL
                else -> WORD
            }
        }
    }
}
