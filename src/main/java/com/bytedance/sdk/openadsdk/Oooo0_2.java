/*
 * Builds an Oooo0_2 through the nested fluent builder. Each builder method forwards its one
 * argument to a single method of a shared OooO0o.OooO00o_2 holder and returns the builder, so
 * calls can be chained in any order. The build call then adds the builder's creation time to the
 * holder and passes that holder to the constructor.
 */
package com.bytedance.sdk.openadsdk;

import android.os.SystemClock;

public final class Oooo0_2 extends OooO0o {

    public Oooo0_2(OooO0o.OooO00o_2 adSlot) {
        super(adSlot);
    }

    /**
     * Owns the holder that every chained call fills, and the timestamp taken when the builder was
     * made.
     */
    public static class OooO0O0_2 {
        public OooO0o.OooO00o_2 OooO00o = new OooO0o.OooO00o_2();
        /**
         * Read once from the monotonic elapsed-time clock at construction, so the value recorded
         * at build time counts from when the builder was created, not from the build call.
         */
        public final long OooO0O0 = SystemClock.elapsedRealtime();

        public OooO0O0_2 OooO0o(String codeId){
            OooO00o.OooO0o0(codeId);
            return this;

        }


        public OooO0O0_2 OooO0O0(String userId) {
            OooO00o.OooOOO(userId);
            return this;
        }

        public OooO0O0_2 OooO0OO(String appId) {
            OooO00o.OooOOoo(appId);
            return this;
        }

        /**
         * Varargs, so any number of ints, including none, can be passed; the array is forwarded as
         * it arrives.
         */
        public OooO0O0_2 OooO0oo(int... dimensions) {
            OooO00o.OooOOOo(dimensions);
            return this;
        }


        public OooO0O0_2 OooO00o(boolean autoPlay) {
            OooO00o.OooOo00(autoPlay);
            return this;
        }


        public OooO0O0_2 OooOO0(boolean secure) {
            OooO00o.OooOO0O(secure);
            return this;
        }

        public OooO0O0_2 OooO0o0(o0OOO0o_2 iAdListener) {
            OooO00o.OooOOO0(iAdListener);
            return this;
        }

        public OooO0O0_2 OooO0oO(boolean isExpress) {
            OooO00o.OooO(isExpress);
            return this;
        }

        public OooO0O0_2 OooO(boolean isMuted) {
            OooO00o.OooO0o(isMuted);
            return this;
        }



        /**
         * build实例{@link Oooo0_2}
         */
        public Oooo0_2 OooO0Oo() {
            // Stores the creation time under the key csj_b_st_ts just before the holder is passed
            // to the new instance.
            OooO00o.OooOOOO("csj_b_st_ts", OooO0O0);
            return new Oooo0_2(OooO00o);
        }
    }
}
