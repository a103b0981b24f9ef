package com.homework.fastad.common.tool

import android.content.Context
import android.view.View
import com.homework.fastad.model.local.ShakeStartConfig
import motion.ShakeSensorData

/** The shake detector for a click strategy other than 0: the same detector, on the config's settings. */
class ShakeHelper(
    context: Context,
    root: View?,
    config: ShakeStartConfig,
    strategy: Int,
    onShake: (ShakeSensorData) -> Unit,
    onDestroy: () -> Unit
) : ShakeAnimator(context, config.interactConfig, root, onShake, onDestroy) {
    /**
     * Narrows the return type so that callers keep a ShakeHelper after chaining start().
     */
    override fun start(): ShakeHelper {
        super.start()
        return this
    }
}
