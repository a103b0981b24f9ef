package strategy

import com.homework.fastad.FastAdType
import com.homework.fastad.common.AdSlot
import com.homework.fastad.common.model.StrategyConfig

/** Which shake detector an ad uses: 1 when its click strategy asks for click/shake exclusion, else 0. */
object ClickStrategy {
    fun resolveStrategy(slot: AdSlot, type: FastAdType, strategyConfig: StrategyConfig?): Int =
        if (strategyConfig?.clickStrategyConfig?.enableCtrMutex == 1) 1 else 0
}
