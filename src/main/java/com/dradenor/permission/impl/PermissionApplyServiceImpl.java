/*
 * Requests runtime permissions through TaskScope for callers that reach it via the routed service
 * interface. init must run first, because applyPermissions reads the stored Context to compare the
 * current process name with the package name. When they match, it builds a request, wraps the
 * caller's granted and denied listeners in adapters that cast the result to a List, and starts the
 * request. Otherwise it hands off to TaskScope.handleOtherProcess, and this code calls neither
 * caller listener.
 */
package com.dradenor.permission.impl;

import process.ProcessUtils;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.baidu.homework.permission.api.IPermissionApplyService;

import java.util.List;

import permission.CropChangedListener;
import permission.TaskScope;

@Route(path = "/permission/permissionIPermissionApplyService")
public class PermissionApplyServiceImpl implements IPermissionApplyService {
    private Context context;

    @Override
    public void applyPermissions(final CropChangedListener grantedListener, final CropChangedListener deniedListener, String... permissions) {
        String processName = ProcessUtils.getProcessName(this.context);
        // Permissions are only requested from the main process.
        if (this.context.getPackageName().equals(processName)) {
            // The granted and denied adapters are attached before start(), so both are in place by
            // the time the request runs.
            TaskScope.with(this.context).request().permission(permissions).onGranted(new CropChangedListener() {
                @Override
                public void onChanged(Object o) {
                    notifyResult((List) o);
                }

                public void notifyResult(List list) {
                    CropChangedListener listener = grantedListener;
                    // A null listener is allowed; the result list is then dropped without error.
                    if (listener != null) {
                        listener.onChanged(list);
                    }
                }
            }).onDenied(new CropChangedListener() {
                @Override
                public void onChanged(Object o) {
                    notifyResult((List) o);
                }

                public void notifyResult(List list) {
                    CropChangedListener listener = deniedListener;
                    if (listener != null) {
                        listener.onChanged(list);
                    }
                }
            }).start();
        } else {
            TaskScope.handleOtherProcess();
        }
    }

    @Override
    public void init(Context context) {
        this.context = context;
    }
}
