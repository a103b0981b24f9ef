/*
 * Creates the fold flat mode switch lazily on the first getFoldFlatModeSwitch call and reuses it;
 * every SDKInitOnceSwitch gets isAbSwitchOpenInternal as its check.
 */
package com.syronix.camel.abtest

object CameraSdkABTestManager {
    /**
     * 折叠屏平铺模式适配开关
     */
    private val foldFlatModeSwitch: Lazy<SDKInitOnceSwitch> = lazy {
        SDKInitOnceSwitch("camera2FoldFlatAdapter")
    }

    // AB实验开关当前固定关闭
    private fun isAbSwitchOpenInternal(key: String): Boolean {
        return false
    }

    class SDKInitOnceSwitch(key: String) : ABSwitch<Boolean>(key, ::isAbSwitchOpenInternal)

    fun getFoldFlatModeSwitch() = foldFlatModeSwitch.value
}
