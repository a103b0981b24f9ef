package com.android.volley;

import java.io.File;

/**
 * Stand-in for the company network library's (a volley fork) file-download listener, which can't be
 * had: the callbacks NetClient's downloader calls, under the names its callers override.
 */
public class OooOOO0_2 {
    public abstract static class OooO00o_2 {
        /** The file is downloaded. */
        public abstract void OooO0o0(File file);

        /** Progress: bytes so far of total (-1 unknown). */
        public void OooO0Oo(long current, long total) {
        }

        /** Cancelled. */
        public void OooO00o() {
        }

        /** Failed, with a message. */
        public void OooO0OO(String msg) {
        }
    }
}
