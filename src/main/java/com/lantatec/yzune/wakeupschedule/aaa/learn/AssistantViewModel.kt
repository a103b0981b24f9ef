/*
 * Holds the current Config as a StateFlow that starts at a default and is replaced by the result
 * of a network request that loadConfig starts.
 */
package com.lantatec.yzune.wakeupschedule.aaa.learn

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lantatec.yzune.wakeupschedule.chooser.utils.EncryptNet
import com.lantatec.yzune.wakeupschedule.aaa.v1.Config
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class AssistantViewModel : ViewModel() {

    /**
     * Seeded with a default Config, so collectors get a value before any request returns.
     */
    private val _config = MutableStateFlow(Config())
    val config: StateFlow<Config> = _config

    /**
     * Each call launches its own request in viewModelScope, so concurrent calls all write their
     * results and the last to finish wins.
     */
    fun loadConfig(context: Context) {
        viewModelScope.launch {
            val result = EncryptNet.postConfig(
                context,
                Config.ConfigRequest.create()
            )
            result.onSuccess {
                // A successful but null result keeps the current value, whereas a failure resets
                // it to the default.
                it?.let { config -> _config.value = config }
            }.onFailure {
                // Fall back to the default configuration
                _config.value = Config()
            }
        }
    }
}
