/*
 * Keeps one shared CloseToken built with a null argument, returned by the accessor.
 */
package io.ktor.utils.io;

public abstract class Oooo0_2 {
    private static final CloseToken OooO00o = new CloseToken(null);

    public static final CloseToken OooO00o() {
        return OooO00o;
    }
}
