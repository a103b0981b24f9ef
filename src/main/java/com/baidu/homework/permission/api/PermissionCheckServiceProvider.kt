/*
 * Invoking this object calls ServiceFactory.get for PermissionCheckService on every call.
 */
package com.baidu.homework.permission.api

import com.dradenor.router.ServiceFactory
import kotlin.jvm.functions.Function0

internal object PermissionCheckServiceProvider : Function0<PermissionCheckService> by {
    ServiceFactory.get(PermissionCheckService::class.java)
}
