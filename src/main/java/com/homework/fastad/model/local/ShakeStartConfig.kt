package com.homework.fastad.model.local

import com.homework.fastad.FastAdType
import com.homework.fastad.common.AdSlot
import com.homework.fastad.common.model.InteractConfig
import com.homework.fastad.common.model.StrategyConfig

/** What a shake detector is started with. */
class ShakeStartConfig(
    val type: FastAdType,
    val slot: AdSlot,
    val interactConfig: InteractConfig?,
    val clickStrategyConfig: StrategyConfig.ClickStrategyConfig?
)
