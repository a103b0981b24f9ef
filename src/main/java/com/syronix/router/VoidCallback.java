/*
 * Callback with a single method that takes no arguments and returns nothing.
 */
package com.syronix.router;

public interface VoidCallback {
    public void invoke();
}
