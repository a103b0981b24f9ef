/*
 * Only when the launching intent's school_name extra equals SCHOOL_NAME does apply overwrite the
 * import type and source on the activity's ImportViewModel; otherwise nothing changes.
 */
package com.lantatec.yzune.wakeupschedule.schedule_import;

/**
 * 江苏科技大学从登录 WebView 导入时，强制把导入类型设为 "zf"，导入来源设为 "wakeup"。
 */
public final class JxustImportFix {

    private static final String SCHOOL_NAME = "江苏科技大学";

    public static void apply(LoginWebActivity activity) {
        // Calling equals on the constant means a missing extra (null) simply returns early.
        if (!SCHOOL_NAME.equals(activity.getIntent().getStringExtra("school_name"))) {
            return;
        }
        ImportViewModel viewModel = activity.getImportViewModel();
        viewModel.importType = "zf";
        viewModel.importSource = "wakeup";
    }
}
