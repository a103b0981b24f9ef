/*
 * Checks once whether any supported ABI name contains "x86", which "x86_64" also matches.
 */
package com.syronix.hybrid.util

import android.os.Build
import java.util.Arrays

internal object AbiUtil {
    private val abiList: String
        get() = Arrays.toString(Build.SUPPORTED_ABIS)

    val isSupportX86Abi: Boolean by lazy {
        abiList.contains("x86")
    }
}
