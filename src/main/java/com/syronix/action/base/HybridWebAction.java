package com.syronix.action.base;

import com.baidu.homework.activity.web.actions.WebAction;

/** Base of the actions of the hybrid library. */
public abstract class HybridWebAction extends WebAction {
}
