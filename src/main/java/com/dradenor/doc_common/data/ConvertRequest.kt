package com.dradenor.doc_common.data

/** What a conversion is submitted with: the uploaded file's key, its name and type, page tags and modes. */
data class ConvertRequest(
    val fileExt: String,
    val fileKey: String,
    val fileName: String,
    val fileSize: Long,
    val fileType: Int,
    val tags: Set<String>,
    val modes: List<String>
)
