package com.dradenor.activity.result;

import android.content.Intent;

/** The result an activity started for a result gave back. */
public class ActivityResult {
    /**
     * As the started activity set it; data can be null when it gave no intent back.
     */
    private final int resultCode;
    private final Intent data;

    public ActivityResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getData() {
        return data;
    }
}
