package com.dradenor.doc_common.ui.scan.crop

/**
 * What the crop screen shows of its page: the picture, its turn, the chosen selection (filterMode:
 * "all", "none" while the auto selection counts, or the points' JSON) and the auto selection.
 */
data class CropRotateViewState(
    val originPath: String,
    val rotateAngle: Float,
    val filterMode: String,
    val aiCrop: String,
    val defaultCrop: String = "none",
)
