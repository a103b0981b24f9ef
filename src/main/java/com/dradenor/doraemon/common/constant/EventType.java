/*
 * Two event kinds, each exposing its number as a string; the label argument is never stored.
 */
package com.dradenor.doraemon.common.constant;

public enum EventType {

    PRESET("preset", 1),
    CUSTOM("custom", 2);
    

    private final int value;
    
    EventType(String label, int value) {
        this.value = value;
    }

    public final String getValue() {
        return value + "";
    }

}
