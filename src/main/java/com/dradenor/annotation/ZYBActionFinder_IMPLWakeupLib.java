/*
 * Maps web action names to fully qualified action class names; the constructor fills a shared
 * table that lookups read.
 */
package com.dradenor.annotation;

import java.util.HashMap;

public final class ZYBActionFinder_IMPLWakeupLib implements WebActionContainer.IActionFinder {

    /**
     * Static, so every instance shares one table; each construction re-puts the same five keys,
     * overwriting rather than duplicating entries.
     */
    private final static HashMap<String, String> annoCaches = new HashMap<>();
    public ZYBActionFinder_IMPLWakeupLib() {
        annoCaches.put("wakeup_httpStreamRequest", "com.lantatec.yzune.wakeupschedule.action.HttpStreamRequestAction");
        annoCaches.put("wakeup_showSharePanel", "com.lantatec.yzune.wakeupschedule.action.WebViewSharePanelAction");
        annoCaches.put("wakeup_openWebOverCurrentPage", "com.lantatec.yzune.wakeupschedule.action.OpenWebOverCurrentPageAction");
        annoCaches.put("wakeup_closeHttpStreamRequest", "com.lantatec.yzune.wakeupschedule.action.HttpStreamCloseRequestAction");
        annoCaches.put("wakeup_downloadProgress", "com.lantatec.yzune.wakeupschedule.action.FileDownLoadProcess");
    }

    @Override
    public String findAction(String name) {
        // Returns null for any name not registered above.
        return annoCaches.get(name);
    }
}
