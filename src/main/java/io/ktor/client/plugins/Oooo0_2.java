/*
 * Carries two flags whose getters are crossed with the field names. OooO00o() returns field
 * OooO0O0, which is false. OooO0O0() returns field OooO00o, which is true. Nothing here changes
 * either flag.
 */
package io.ktor.client.plugins;

public final class Oooo0_2 {
    private boolean OooO0O0;
    private boolean OooO00o = true;

    public final boolean OooO00o() {
        return OooO0O0;
    }

    public final boolean OooO0O0() {
        return OooO00o;
    }
}
