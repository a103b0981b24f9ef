package com.dradenor.approve;

/** Hears how the one-key login's set-up went: a code (0 success) and its message. */
public interface JiguangRequestCallback {
    /**
     * Code 0 is success; any other code carries its reason in message.
     */
    void onResult(int code, String message);
}
