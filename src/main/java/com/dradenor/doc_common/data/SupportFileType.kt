/*
 * File kinds with their extension strings; only PNG and JPG count as images.
 */
package com.dradenor.doc_common.data

enum class SupportFileType(val typeExt: String) {
    UNKNOWN("unknown"),
    PDF("pdf"),
    PNG("png"),
    JPG("jpg");

    fun isImageType(): Boolean {
        return this == PNG || this == JPG
    }

    companion object
}
