/*
 * Registers everything the web pages can call natively: three action finders go into the bridge's
 * container, then a default action and the plugin actions go onto the shared HybridActionManager.
 * Each plugin action pairs the name a page calls with the Param class of its model. Its lambda
 * builds a new action object per call and hands on the call, the parsed params and the callback,
 * so no action keeps state from one call to the next. Only wakeup_openNativePage does its work
 * inline, choosing a router by the page name.
 */
package com.lantatec.yzune.wakeupschedule.aaa.actions

import com.dradenor.annotation.WebActionContainer
import com.dradenor.annotation.ZYBActionFinder_IMPLWakeupLib
import com.dradenor.annotation.ZYBActionFinder_IMPL_DOC_TRANSFORMER
import com.dradenor.annotation.ZYBActionFinder_IMPL_HYBRID_COMMON
import com.lantatec.yzune.wakeupschedule.PageIntentHelper
import com.lantatec.yzune.wakeupschedule.aaa.nativerouter.ImportFromEasRouter
import com.lantatec.yzune.wakeupschedule.aaa.nativerouter.ScheduleSettingRouter
import com.lantatec.yzune.wakeupschedule.chooser.utils.DefaultAction
import com.syronix.action.HybridActionManager
import com.syronix.action.model.HYWakeup_checkLoginModel
import com.syronix.action.model.HYWakeup_confirmPopupModel
import com.syronix.action.model.HYWakeup_openBrowserModel
import com.syronix.action.model.HYWakeup_getExportScheduleInfoModel
import com.syronix.action.model.HYWakeup_getWakeupIdModel
import com.syronix.action.model.HYWakeup_openNativePageModel
import com.syronix.action.model.HYWakeup_getuserinfoModel
import com.syronix.action.model.HYWakeup_logoutModel
import com.syronix.action.model.HYWakeup_cancelAccountModel
import com.syronix.action.model.HYWakeup_setGradeInfoModel
import com.syronix.action.model.HYWakeup_setPermissionsModel
import com.syronix.action.model.HYWakeup_showLoginModel
import com.syronix.action.model.HYWakeup_systemShareModel
import com.syronix.action.model.HYWakeup_updateScheduleModel
import com.syronix.action.model.HYWakeup_updateUserInfoModel

/**
 * Joins the app's web actions to the bridge: the action finders, the default action and the
 * plugin actions (`wakeup_<name>`, with the HYWakeup_<name>Model parameters).
 */
object WebActions {
    /**
     * Marked for Java callers, who can then call WebActions.register() without going through the
     * object's INSTANCE.
     */
    @JvmStatic
    fun register() {
        WebActionContainer.register(ZYBActionFinder_IMPL_HYBRID_COMMON())
        WebActionContainer.register(ZYBActionFinder_IMPLWakeupLib())
        WebActionContainer.register(ZYBActionFinder_IMPL_DOC_TRANSFORMER())
        // getInstance gives one shared manager, and the default action and every plugin action
        // below are set on that same instance.
        val manager = HybridActionManager.getInstance()
        manager.defaultAction = DefaultAction()
        // Each name string must equal the action name a page sends, and the params the lambda
        // receives are of the Param class given beside it.
        manager.registerPluginAction("wakeup_confirmPopup", HYWakeup_confirmPopupModel.Param::class.java) { call, params, callback ->
            ConfirmPopupAction().showConfirmPopup(call, params, callback)
        }
        manager.registerPluginAction("wakeup_openBrowser", HYWakeup_openBrowserModel.Param::class.java) { call, params, callback ->
            OpenBrowserAction().onPluginAction(call, params, callback)
        }
        manager.registerPluginAction("wakeup_systemShare", HYWakeup_systemShareModel.Param::class.java) { call, params, callback ->
            ShareAction().share(call, params, callback)
        }
        manager.registerPluginAction("wakeup_setPermissions", HYWakeup_setPermissionsModel.Param::class.java) { call, params, callback ->
            SettingPermissionAction().onPluginAction(call, params, callback)
        }
        manager.registerPluginAction("wakeup_showLogin", HYWakeup_showLoginModel.Param::class.java) { call, params, callback ->
            ShowLoginAction().onPluginAction(call, params, callback)
        }
        manager.registerPluginAction("wakeup_setGradeInfo", HYWakeup_setGradeInfoModel.Param::class.java) { call, params, callback ->
            SetGradeInfoAction().onPluginAction(call, params, callback)
        }
        manager.registerPluginAction("wakeup_getWakeupId", HYWakeup_getWakeupIdModel.Param::class.java) { call, params, callback ->
            GetWakeupIdAction().onPluginAction(call, params, callback)
        }
        manager.registerPluginAction("wakeup_getExportScheduleInfo", HYWakeup_getExportScheduleInfoModel.Param::class.java) { call, params, callback ->
            GetExportScheduleInfoAction().onPluginAction(call, params, callback)
        }
        // A native page (PageIntentHelper's names); jumpMode 1 closes the calling page, animType picks the transition.
        manager.registerPluginAction("wakeup_openNativePage", HYWakeup_openNativePageModel.Param::class.java) { call, params, callback ->
            val router = if (PageIntentHelper.pageName(params.pageUrl) == PageIntentHelper.PAGE_IMPORT_FROM_EAS) {
                // Only the importFromEas page gets this router, and it is handed the call and its
                // activity but not the params.
                ImportFromEasRouter(call, call.activity)
            } else {
                // Every other name, including holidayAdjust, editTimeSetting, scheduleSetting and
                // any URL that is no page name, goes to this router together with the params.
                ScheduleSettingRouter(call, call.activity, params)
            }
            // The three steps run in this order on whichever router was chosen: open the page,
            // then apply the transition from animType, then close the calling page as jumpMode
            // asks. Both numbers come from the page and are narrowed with toInt.
            router.apply {
                dealOpenNative()
                overrideTransition(call.activity, params.animType.toInt())
                finishActivity(call.activity, params.jumpMode.toInt())
            }
            // The page gets an empty result straight after the routing, without waiting for the
            // native page to return anything.
            callback.onResult(HYWakeup_openNativePageModel.Result())
        }
        manager.registerPluginAction("wakeup_updateSchedule", HYWakeup_updateScheduleModel.Param::class.java) { call, params, callback ->
            UpdateScheduleAction().onPluginAction(call, params, callback)
        }
        // Each of the five user actions builds a fresh UserActions. That class holds no fields, so
        // creating a new one per call changes nothing.
        manager.registerPluginAction("wakeup_checkLogin", HYWakeup_checkLoginModel.Param::class.java) { call, params, callback ->
            UserActions().checkLogin(call, params, callback)
        }
        manager.registerPluginAction("wakeup_getuserinfo", HYWakeup_getuserinfoModel.Param::class.java) { call, params, callback ->
            UserActions().getUserInfo(call, params, callback)
        }
        manager.registerPluginAction("wakeup_updateUserInfo", HYWakeup_updateUserInfoModel.Param::class.java) { call, params, callback ->
            UserActions().updateUserInfo(call, params, callback)
        }
        manager.registerPluginAction("wakeup_logout", HYWakeup_logoutModel.Param::class.java) { call, params, callback ->
            UserActions().logout(call, params, callback)
        }
        manager.registerPluginAction("wakeup_cancelAccount", HYWakeup_cancelAccountModel.Param::class.java) { call, params, callback ->
            UserActions().cancelAccount(call, params, callback)
        }
    }
}
