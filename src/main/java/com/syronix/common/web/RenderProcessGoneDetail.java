package com.syronix.common.web;

/** Why a web view's render process went away. */
public class RenderProcessGoneDetail {
    private final boolean didCrash;

    public RenderProcessGoneDetail(boolean didCrash) {
        this.didCrash = didCrash;
    }

    /**
     * False when the render process ended without a crash.
     */
    public boolean didCrash() {
        return didCrash;
    }
}
