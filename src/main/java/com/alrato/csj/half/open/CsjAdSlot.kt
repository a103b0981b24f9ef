package com.alrato.csj.half.open

import com.homework.fastad.common.AdSlot
import com.homework.fastad.model.AdPos
import com.homework.fastad.model.CodePos

/** The slot of a CSJ ad: the framework's slot with the position's config the adapter loaded it under. */
class CsjAdSlot(codePos: CodePos, adPos: AdPos) : AdSlot(codePos, adPos) {
    /**
     * Null until setAdQConfig is called; this class only stores it.
     */
    private var adQConfig: AdPos.AdPosBaseConfig? = null

    fun setAdQConfig(config: AdPos.AdPosBaseConfig?) {
        adQConfig = config
    }
}
