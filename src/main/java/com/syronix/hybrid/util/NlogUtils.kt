/*
 * Thin wrappers over two logging services fetched lazily from ServiceFactory. Stat and tagged stat
 * events go to the deprecated service, and plain and action events go to the newer one. Each call
 * does nothing when its service lookup returned null.
 */
package com.syronix.hybrid.util

import com.dradenor.nlog.core.Constants
import com.dradenor.router.ServiceFactory
import nlog.DeprecatedNlogService
import nlog.NlogService

object NlogUtils {
    private val deprecatedNlogService by lazy {
        ServiceFactory.getService(DeprecatedNlogService::class.java)
    }
    private val nlogService by lazy {
        ServiceFactory.getService(NlogService::class.java)
    }

    fun reportStatEvent(eventName: String, value: Int, vararg params: String) {
        deprecatedNlogService?.onNlogStatEvent(eventName, value, *params)
    }

    fun reportStatEventWithTag(eventName: String, tag: String, value: Int) {
        deprecatedNlogService?.onNlogStatEventWithTag(eventName, tag, value)
    }

    fun reportEvent(eventName: String, vararg params: String) {
        nlogService?.onNlogStatEvent(eventName, *params)
    }

    fun reportActionEvent(
        eventName: String,
        actionType: Constants.ActionType,
        vararg params: String,
    ) {
        // With no extra params, the overload without varargs is called instead of spreading an
        // empty array.
        if (params.isEmpty()) {
            nlogService?.onNlogEvent(eventName, actionType)
        } else {
            nlogService?.onNlogEvent(eventName, actionType, *params)
        }
    }
}
