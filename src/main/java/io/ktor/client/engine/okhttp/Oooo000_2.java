/*
 * Holds one shared CloseReason with the internal-error code and a fixed message, and tests whether
 * a given reason counts as abnormal. OooO0O0 delegates to OooO0OO. That method looks up the
 * reason's code in CloseReason.Codes and returns true when no known code matches or when the match
 * is CLOSED_ABNORMALLY.
 */
package io.ktor.client.engine.okhttp;

import io.ktor.websocket.CloseReason;

public abstract class Oooo000_2 {
    private static final CloseReason OooO00o = new CloseReason(CloseReason.Codes.INTERNAL_ERROR, "Client failure");

    public static final CloseReason OooO00o() {
        return OooO00o;
    }

    public static final boolean OooO0O0(CloseReason closeReason) {
        return OooO0OO(closeReason);
    }

    private static final boolean OooO0OO(CloseReason closeReason) {
        CloseReason.Codes codes = CloseReason.Codes.Companion.OooO00o(closeReason.OooO00o());
        return codes == null || codes == CloseReason.Codes.CLOSED_ABNORMALLY;
    }
}
