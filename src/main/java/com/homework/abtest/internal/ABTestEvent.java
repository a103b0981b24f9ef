/*
 * Names two triggers, each mapped to a short string that getDes and toString both return, for
 * example APP_FOREGROUND gives "front".
 */
package com.homework.abtest.internal;

public enum ABTestEvent {
    MANUAL_LOAD("launch"),
    APP_FOREGROUND("front");
    
    private final String des;

    private ABTestEvent(String des) {
        this.des = des;
    }

    public final String getDes() {
        return this.des;
    }

    @Override
    public String toString() {
        return this.des;
    }
}
