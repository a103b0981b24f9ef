/*
 * Answers permission checks against the Context stored by init, which must be called before any
 * check. The plain and strict checks go to TaskScope static helpers. The checker variant instead
 * uses a DefaultPermissionChecker created once for each service instance and reused for every
 * call.
 */
package com.dradenor.permission.impl;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.baidu.homework.permission.api.IPermissionCheckService;

import permission.TaskScope;

import permissioncheck.DefaultPermissionChecker;
import permissioncheck.PermissionChecker;

@Route(path = "/permission/permissionIPermissionCheckService")
public class PermissionCheckServiceImpl implements IPermissionCheckService {
    private final PermissionChecker checker = new DefaultPermissionChecker();
    private Context context;

    @Override
    public boolean checkPermissions(String... permissions) {
        return TaskScope.hasPermissions(this.context, permissions);
    }

    @Override
    public boolean checkPermissionsWithChecker(String... permissions) {
        return this.checker.hasPermissions(this.context, permissions);
    }

    @Override
    public boolean checkPermissionsStrict(String... permissions) {
        return TaskScope.hasPermissionsStrict(this.context, permissions);
    }

    @Override
    public void init(Context context) {
        this.context = context;
    }
}
