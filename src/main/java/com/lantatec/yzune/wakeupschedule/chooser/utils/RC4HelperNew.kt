/*
 * Callback-style wrappers around DataCodec: each method runs decryption or encryption on the
 * Default dispatcher, then hands the resulting string to the callback.
 */
package com.lantatec.yzune.wakeupschedule.chooser.utils

import callback.StringCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Desc  RC4加解密算法新版本
 */
object RC4HelperNew {

    fun commonDecryptStringAsync(input: String, callback: StringCallback) {
        GlobalScope.launch(Dispatchers.Default) {
            val result = DataCodec.instance().decrypt(input)
            withContext(Dispatchers.Main) {
                // The result is delivered on the main thread, so the callback may update UI.
                callback.onResult(result)
            }
        }
    }

    fun commonEncryptStringAsync(input: String, callback: StringCallback) {
        GlobalScope.launch(Dispatchers.Default) {
            val result = DataCodec.instance().encrypt(input)
            withContext(Dispatchers.Main) {
                callback.onResult(result)
            }
        }
    }

}
