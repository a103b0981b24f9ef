package com.dradenor.approve;

/** The outcome of a one-key login step: a code (0 success), its message and, on success, the token. */
public class VerifyResult {
    public final int code;
    public final String message;
    /**
     * Meaningful only when code is 0.
     */
    public final String token;

    public VerifyResult(int code, String message, String token) {
        this.code = code;
        this.message = message;
        this.token = token;
    }
}
