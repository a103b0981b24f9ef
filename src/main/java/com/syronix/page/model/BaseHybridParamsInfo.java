package com.syronix.page.model;

import java.io.Serializable;

/** What a hybrid screen is started with: the page URL, and whether the X5 kit was asked for. */
public class BaseHybridParamsInfo implements Serializable {
    /**
     * Null means the screen opens without loading a page.
     */
    public String inputUrl;
    public boolean isX5Kit;
}
