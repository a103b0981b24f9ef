/*
 * Types for a search-result-page-ready notice that carries a long index, with an empty result.
 */
package com.syronix.action.model;

import java.io.Serializable;

public class HYWakeup_searchResultPageReadyModel {
    public static class Param implements Serializable {
        public long index;
    }

    public static class Result implements Serializable {
    }
}
