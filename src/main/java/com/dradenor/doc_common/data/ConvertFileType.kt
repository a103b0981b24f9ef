/*
 * Lists two file kinds, each with a string tag equal to its name.
 */
package com.dradenor.doc_common.data

enum class ConvertFileType(val type: String) {
    IMAGE("IMAGE"), PDF("PDF");

    companion object
}
