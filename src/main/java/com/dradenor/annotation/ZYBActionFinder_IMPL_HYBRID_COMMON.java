package com.dradenor.annotation;

import java.util.HashMap;

/**
 * Maps the names of the common hybrid actions ({@code @FeAction} in com.syronix.action.common) to
 * their classes, in the form of the other finders.
 */
public final class ZYBActionFinder_IMPL_HYBRID_COMMON implements WebActionContainer.IActionFinder {

    /**
     * Static, so it is shared by all instances. Each construction puts the same four entries
     * again, which only overwrites them.
     */
    private final static HashMap<String, String> annoCaches = new HashMap<>();

    public ZYBActionFinder_IMPL_HYBRID_COMMON() {
        annoCaches.put("dial", "com.syronix.action.common.DialAction");
        annoCaches.put("hideInput", "com.syronix.action.common.HideInputAction");
        annoCaches.put("openBrowser", "com.syronix.action.common.OpenBrowserWebAction");
        annoCaches.put("setSoftInputResize", "com.syronix.action.common.SetSoftInputResizeAction");
    }

    @Override
    public String findAction(String name) {
        // Null for a name not listed here, so WebActionContainer asks the next finder.
        return annoCaches.get(name);
    }
}
