/*
 * Forwards statistics events to an NLogStat provider that is looked up once through
 * ServiceFactory, on the first sendEvent.
 */
package com.dradenor.service

import com.dradenor.router.ServiceFactory
import nlog.NLogStat

abstract class NLogService {

    companion object {
        private val sService = lazy { getService() }

        private fun getService(): NLogStat? = try {
            ServiceFactory.getService(NLogStat::class.java) as NLogStat
        } catch (e: Throwable) {
            // Any throwable, including the cast failing when no provider is found, makes the lazy
            // value null, so sendEvent then does nothing.
            null
        }

        @JvmStatic
        fun sendEvent(pageName: String?, ubcCid: Int, vararg params: String) {
            sService.value?.onNlogStatEvent(pageName, ubcCid, *params)
        }
    }
}
