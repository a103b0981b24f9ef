/*
 * Turns a hybrid-call HTTP request into a Net request and reports the outcome through the callback
 * as a Result. onPluginAction maps the type to a method code and copies params, headers and config
 * into an HttpRequestImpl. post either sends that request directly, or first encrypts it on a
 * background coroutine and sends an encrypted input whose success listener is wrapped by
 * UnwrapListener. Responses become a Result holding parsed JSON. A null response becomes an empty
 * Result, and a network error becomes a Result carrying the error code.
 */
package com.lantatec.yzune.wakeupschedule.aaa.actions

import android.content.Context
import com.baidu.homework.common.net.Net
import com.baidu.homework.common.net.NetError
import com.lantatec.yzune.wakeupschedule.BaseApplication
import com.lantatec.yzune.wakeupschedule.chooser.utils.DataCodec
import com.lantatec.yzune.wakeupschedule.chooser.utils.EncryptNet
import com.lantatec.yzune.wakeupschedule.aaa.v1.HybridHttpCurrencyRequest
import com.syronix.action.model.HYWakeup_httpRequestModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import callback.Callback
import util.StringUtils as StringUtil
import netinput.HttpRequest
import netinputimpl.HttpRequestImpl
import hybridcall.Call
import com.dradenor.gson.GsonUtils as JsonUtils

class WakeupHttpRequest {

    fun onPluginAction(call: Call, params: HYWakeup_httpRequestModel.Param, callback: Callback) {
        val context = BaseApplication.getAppContext()
        // Encryption is used only when the request asks for it and the global test flag is off.
        // For example, encryption=true with EncryptNet.testMode=false takes the encrypted path.
        val testMode = !params.encryption || EncryptNet.testMode
        val method = params.type.toMethodCode()
        // An unsupported type such as "put" returns here, and the callback is never invoked.
        if (method < 0) return

        val map = HashMap<String, Any?>()
        map.putAll(params.params)
        val inputBase: HttpRequest = HttpRequestImpl(params.url, map, method, String::class.java)

        // Each value is stringified before the check; pairs with an empty key or empty text are
        // skipped.
        params.headers?.keys?.forEach { key ->
            val value = params.headers[key].toString()
            if (!StringUtil.isEmpty(key) && !StringUtil.isEmpty(value)) {
                inputBase.addHeader(key, value)
            }
        }
        params.config?.keys?.forEach { key ->
            val value = params.config[key].toString()
            if (!StringUtil.isEmpty(key) && !StringUtil.isEmpty(value)) {
                inputBase.addConfig(key, value)
            }
        }

        post(
            context, testMode, inputBase,
            object : Net.SuccessListener<String>() {
                override fun onResponse(response: String?) {
                    // A null body still answers the caller, with a default Result.
                    if (response == null) {
                        callback.onResult(emptyResult())
                        return
                    }
                    callback.onResult(parseResult(response))
                }
            },
            object : Net.ErrorListener() {
                override fun onErrorResponse(err: NetError) {
                    callback.onResult(errorResult(err))
                }
            }
        )
    }

    // Request method codes: 0 for "get", 1 for "post", -1 for anything else
    private fun String.toMethodCode(): Int {
        return when (this) {
            "get" -> 0
            "post" -> 1
            else -> -1
        }
    }

    private fun post(
        context: Context,
        testMode: Boolean,
        inputBase: HttpRequest,
        successListener: Net.SuccessListener<String>,
        errorListener: Net.ErrorListener
    ) {
        if (testMode) {
            Net.request(context, inputBase, successListener, errorListener)
        } else {
            // Encrypt the request in the background, then send the encrypted form
            GlobalScope.launch(Dispatchers.IO) {
                val rc4encryptResult = EncryptNet.encrypt(inputBase)
                val url = rc4encryptResult.first
                val body = rc4encryptResult.second
                val encryptInput = HybridHttpCurrencyRequest.EncryptInput.create(url, DataCodec.getInstance().encodeData(body))
                withContext(Dispatchers.Default) {
                    // When this check returns true, the request is never sent, so neither listener
                    // runs and the callback gets no answer.
                    if (EncryptNet.testRC4Encrypt(context)) {
                        return@withContext
                    }
                    // EncryptInput.create takes only url and body, so the method from the plain
                    // request is copied over.
                    encryptInput.__method = inputBase.__method
                    Net.request(
                        context, encryptInput,
                        wrapSuccessListener(successListener),
                        errorListener
                    )
                }
            }
        }
    }

    private fun wrapSuccessListener(successListener: Net.SuccessListener<String>) = UnwrapListener(successListener)

    private fun errorResult(err: NetError): HYWakeup_httpRequestModel.Result {
        val errorResult = HYWakeup_httpRequestModel.Result()
        // The error code is also 0 on failure; only data, which holds the NetError's errorCode,
        // tells an error apart from a success.
        errorResult.errCode = 0L
        errorResult.data = err.errorCode
        return errorResult
    }

    private fun emptyResult() = HYWakeup_httpRequestModel.Result()

    private fun parseResult(response: String): HYWakeup_httpRequestModel.Result {
        val realResult = HYWakeup_httpRequestModel.Result()
        realResult.errCode = 0L
        // The body is parsed into an untyped value rather than a fixed model, so any JSON shape
        // passes through to the caller.
        realResult.data = JsonUtils.fromJson(response, Any::class.java)
        return realResult
    }
}
