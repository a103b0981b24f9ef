package com.homework.fastad.model

import com.baidu.homework.common.utils.INoProguard
import java.io.Serializable

/** The outcome of a material check: status 1 passes. */
class CheckMaterialModel : Serializable, INoProguard {
    /**
     * Defaults to 0, which is not a pass.
     */
    var checkStatus: Int = 0
    var checkReason: String? = null
    var materialId: String? = null
    var materialInfo: String? = null
}
