/*
 * Opens a web page for the plugin page and can offer to open an app first. onPluginAction checks
 * the activity and the trimmed URL. Then, on the UI thread, openAppOrBrowser either opens the URL
 * at once or shows an open-app dialog whose chosen config goes to AppOpener. Every path ends in
 * the shared respond lambda, which answers the callback at most once with an empty result.
 */
package com.lantatec.yzune.wakeupschedule.aaa.actions

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.syronix.action.model.HYWakeup_openBrowserModel
import java.util.concurrent.atomic.AtomicBoolean
import plugincallback.ActionCallback
import openapp.AppOpener
import openapp.OpenAppConfig
import openapp.OpenAppDialog
import plugin.PluginCall

class OpenBrowserAction {
    companion object {
        // Guarantees the callback is answered only once
        private fun respondOnce(responded: AtomicBoolean, cb: ActionCallback) {
            // compareAndSet flips the flag atomically, so only the first caller gets through even
            // when respond runs from several callbacks or threads.
            if (responded.compareAndSet(false, true)) {
                cb.onResult(HYWakeup_openBrowserModel.Result())
            }
        }

        private fun openBrowserOnUiThread(
            activity: Activity,
            respond: () -> Unit,
            handler: OpenBrowserAction,
            params: HYWakeup_openBrowserModel.Param,
            url: String,
            cfg: OpenAppConfig,
        ) {
            activity.runOnUiThread {
                tryInstallAndOpen(activity, respond, handler, cfg, params, url)
            }
        }

        private fun tryInstallAndOpen(
            host: Activity,
            respond: () -> Unit,
            handler: OpenBrowserAction,
            cfg: OpenAppConfig,
            params: HYWakeup_openBrowserModel.Param,
            url: String,
        ) {
            // The activity may have closed while the dialog was open, so it is checked again
            // before AppOpener uses it.
            if (host.isDestroyed || host.isFinishing) {
                respond()
                return
            }
            try {
                // isAppInstalled equal to 1 is passed as true. The first callback opens the URL
                // and then responds; the second only responds.
                AppOpener.open(
                    host, cfg,
                    params.isAppInstalled == 1L,
                    {
                        handler.openUrl(host, url)
                        respond()
                    },
                    { respond() }
                )
            } catch (e: Throwable) {
                respond()
            }
        }

        fun openAppOrBrowser(
            activity: Activity,
            respond: () -> Unit,
            params: HYWakeup_openBrowserModel.Param,
            handler: OpenBrowserAction,
            url: String,
        ) {
            if (activity.isDestroyed || activity.isFinishing) {
                respond()
                return
            }
            // The dialog path is taken only when showOpenAppDialog is 1 and parseConfig returns a
            // config; otherwise the URL opens directly.
            val config =
                if (params.showOpenAppDialog == 1L) OpenAppDialog.parseConfig(params.appScheme) else null
            if (config == null) {
                handler.openUrl(activity, url)
                respond()
                return
            }

            OpenAppDialog.show(activity, config) { cfg ->
                openBrowserOnUiThread(activity, respond, handler, params, url, cfg)
            }
        }

    }

    fun onPluginAction(
        call: PluginCall, params: HYWakeup_openBrowserModel.Param, callback: ActionCallback
    ) {
        val responded = AtomicBoolean(false)
        val respond = { respondOnce(responded, callback) }

        val activity = call.getActivity()
        // A blank or whitespace-only URL becomes null and is answered without opening anything.
        val url = params.url?.trim()?.takeIf { it.isNotEmpty() }
        if (activity == null || url == null) {
            respond()
            return
        }
        activity.runOnUiThread {
            openAppOrBrowser(activity, respond, params, this, url)
        }
    }

    fun openUrl(host: Activity, url: String) {
        try {
            val uri = Uri.parse(url)
            // A URL without a scheme, such as a bare host name, is dropped silently, and errors
            // while starting the activity are swallowed too.
            if (uri.scheme.isNullOrBlank()) return
            val intent = Intent(Intent.ACTION_VIEW, uri)
            host.startActivity(intent)
        } catch (_: Throwable) {
        }
    }
}
