package com.dradenor.doc_common.data

/** The crop of the page the crop page shows: the user's quad, the detected one and the first detection. */
data class CropBean(
    val uCrop: String = "none",
    val aiCrop: String = "none",
    val originAiCrop: String = "none"
)
