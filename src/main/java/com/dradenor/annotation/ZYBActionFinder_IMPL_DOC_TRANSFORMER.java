/*
 * Maps action names to fully qualified action class names through a static lookup table that the
 * constructor fills. Later lookups read from that table.
 */
package com.dradenor.annotation;

import java.util.HashMap;

public final class ZYBActionFinder_IMPL_DOC_TRANSFORMER implements WebActionContainer.IActionFinder {

    private final static HashMap<String, String> annoCaches = new HashMap<String, String>();

    public ZYBActionFinder_IMPL_DOC_TRANSFORMER() {
        annoCaches.put("docRenderFinish", "com.dradenor.doc_common.action.DocRenderFinish");
        annoCaches.put("editPreviewText", "com.dradenor.doc_common.action.EditPreviewText");
        annoCaches.put("getWordUrl", "com.dradenor.doc_common.action.DocPreviewUrls");
    }

    @Override
    public String findAction(String name) {
        // Unknown names return null, as HashMap.get does.
        return annoCaches.get(name);
    }
}
