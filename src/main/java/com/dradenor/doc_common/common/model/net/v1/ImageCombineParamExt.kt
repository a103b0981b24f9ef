package com.dradenor.doc_common.common.model.net.v1

/**
 * 扩展参数，提供通用的扩展点，按需使用
 */
class ImageCombineParamExt(
    // 拼图默认旋转标记为0
    var rotateFlag: Int = 0,
    // 拼图默认滤镜类型为20
    var filterType: Int = 20,
)
