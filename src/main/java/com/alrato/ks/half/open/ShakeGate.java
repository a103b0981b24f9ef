/*
 * Keeps an ad view from leaving shake and rotate callbacks registered with a shared manager.
 * disable finds the first descendant of type a_2 and replaces its avj field with a dynamic proxy
 * of a_2.a. Each later one-argument call to b through that proxy records how many entries the
 * manager's pf and pg lists hold, forwards the call, then unregisters every entry appended since.
 * When a list ends up empty, its detector (hu or hv) is stopped once, and the view's
 * R.id.remove_shake tag records which detector instance was already stopped.
 */
package com.alrato.ks.half.open;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alrato.ks.R;
import com.homework.fastad.common.AdSlot;
import com.homework.fastad.util.OooOo_2;
import com.kwad.components.ad.nativead.b_2;
import com.kwad.components.core.widget.a_2;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public class ShakeGate {

    private static final String TAG = "KsShakeGate";

    /**
     * A null adView returns before adSlot is read, so the log line only runs when a view is
     * present.
     */
    public static void disable(View adView, AdSlot adSlot) {


        if (adView == null) return;

        doAttach(adView);

        OooOo_2.OooO0Oo("KS 降级摇一摇" + adSlot.getAdPos().adId + " :" +adSlot.getAdCodePos().codePosId );
    }

    private static boolean doAttach(final View adView) {
        try {
            // Only a ViewGroup can hold the a_2 child, so a plain View returns without any change.
            if (!(adView instanceof ViewGroup)) return false;
            int swipeId = a_2.o00OOO0O;
            final View swView = findDescendant((ViewGroup) adView, a_2.class);
            if (swView == null) return false;
            Field avjField = a_2.class.getDeclaredField("avj");
            avjField.setAccessible(true);
            final Object avjOriginal = avjField.get(swView);
            if (avjOriginal == null) {
                OooOo_2.OooO0o("widget.a.avj is null on " + swView);
                return !false;
            }
            // A proxy already in avj means this view was handled before, and wrapping again would
            // nest proxies and repeat the cleanup.
            if (Proxy.isProxyClass(avjOriginal.getClass())) {
                return !false;
            }
            // ft is invoked statically to get the manager whose pf and pg lists the proxy compares
            // against.
            final Object bMgr = b_2.class.getMethod("ft").invoke(null);
            Class<?> avjIface = a_2.a.class;
            // Wrap avj so that listeners registered by b(...) are removed right after the call
            avjField.set(swView, Proxy.newProxyInstance(
                    avjIface.getClassLoader(),
                    new Class<?>[] { avjIface },
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            // Only b with exactly one argument is intercepted, and every other
                            // method or overload passes straight through.
                            if ("b".equals(method.getName()) && args != null && args.length == 1) {
                                // Sizes are taken before the call so that only what b appends is
                                // removed. For example, if pf holds 2 entries before the call and
                                // 3 after, only the entry at index 2 is removed.
                                int pfBefore = sizeOf(bMgr, "pf");
                                int pgBefore = sizeOf(bMgr, "pg");
                                Object result = method.invoke(avjOriginal, args);
                                removeNewEntries(bMgr, adView, pfBefore, pgBefore);
                                return result;
                            }
                            return method.invoke(avjOriginal, args);
                        }
                    }));
            OooOo_2.OooO0O0("attached avj-proxy to widget.a for view=" + adView);
            return !false;
        } catch (Throwable th) {
            OooOo_2.OooO0o("doAttach failed" + th);
            return !false;
        }
    }

    /**
     * Searches depth-first in child order and returns the first match, so when there are several
     * a_2 views only the earliest is wrapped. Returns null when none is found.
     */
    private static View findDescendant(ViewGroup root, Class<?> cls) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (cls.isInstance(child)) return child;
            if (child instanceof ViewGroup) {
                View found = findDescendant((ViewGroup) child, cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void removeNewEntries(Object bMgr, View adView, int pfBefore, int pgBefore) {
        try {
            Class<?> mgrCls = bMgr.getClass();
            Field pfField = mgrCls.getDeclaredField("pf");
            pfField.setAccessible(true);
            Field pmField = b_2.d.class.getDeclaredField("pm");
            pmField.setAccessible(true);
            CopyOnWriteArrayList<?> pf =
                    (CopyOnWriteArrayList<?>) pfField.get(bMgr);
            java.util.List<Object> pmListeners = new ArrayList<Object>();
            if (pf != null) {
                // Indexes from pfBefore onward are the entries the wrapped call appended. Each
                // entry's pm value is what the manager's a(b_2.e) overload takes for removal.
                for (int i = pfBefore; i < pf.size(); i++) {
                    Object pmObj = pmField.get(pf.get(i));
                    if (pmObj != null) pmListeners.add(pmObj);
                }
            }
            Method removeShake = mgrCls.getMethod("a", b_2.e.class);
            for (Object pm : pmListeners) {
                removeShake.invoke(bMgr, pm);
                OooOo_2.OooO0O0("removed shake callback for view=" + adView);
            }

            // Repeats the same steps for pg, reading each entry's pl value and removing it through
            // the a(b_2.c) overload.
            Field pgField = mgrCls.getDeclaredField("pg");
            pgField.setAccessible(true);
            Field plField = b_2.b.class.getDeclaredField("pl");
            plField.setAccessible(true);
            CopyOnWriteArrayList<?> pg =
                    (CopyOnWriteArrayList<?>) pgField.get(bMgr);
            java.util.List<Object> plListeners = new ArrayList<Object>();
            if (pg != null) {
                for (int i = pgBefore; i < pg.size(); i++) {
                    Object plObj = plField.get(pg.get(i));
                    if (plObj != null) plListeners.add(plObj);

                }
            }
            Method removeRotate = mgrCls.getMethod("a", b_2.c.class);
            for (Object pl : plListeners) {
                removeRotate.invoke(bMgr, pl);
                OooOo_2.OooO0O0("removed rotate callback for view=" + adView);
            }

            // Runs after both removals so that the emptiness checks see the final lists.
            stopDetectorIfIdle(bMgr, adView, "pf", "hu");
            stopDetectorIfIdle(bMgr, adView, "pg", "hv");
        } catch (Throwable th) {
            OooOo_2.OooO0o("removeNewEntries failed" + th);
        }
    }

    /**
     * Looks the field up on the runtime class only, not on superclasses. A null or non-Collection
     * value counts as 0.
     */
    private static int sizeOf(Object o, String field) throws Exception {
        Field f = o.getClass().getDeclaredField(field);
        f.setAccessible(true);
        Object val = f.get(o);
        return (val instanceof Collection) ? ((Collection<?>) val).size() : 0;
    }

    private static void stopDetectorIfIdle(Object bMgr, View adView, String listenersField, String detectorField) throws Exception {
        // While any listener remains in the list, the detector is left running.
        if (sizeOf(bMgr, listenersField) != 0) return;
        Field detectorF = bMgr.getClass().getDeclaredField(detectorField);
        detectorF.setAccessible(true);
        Object detector = detectorF.get(bMgr);
        if (detector == null) return;
        // The token joins the field name and the detector's identity hash, e.g. "hu@12345". If the
        // view's tag already matches it, this detector instance was stopped through this view
        // before, so cc is not invoked a second time.
        String token = detectorField + "@" + System.identityHashCode(detector);
        int TAG_ID = R.id.remove_shake;
        if (token.equals((String) adView.getTag(TAG_ID))) return;
        adView.setTag(TAG_ID, token);
        // cc is looked up on the detector's runtime class and called with the view's Context.
        Method cc = detector.getClass().getMethod("cc", Context.class);
        cc.invoke(detector, adView.getContext());
        OooOo_2.OooO0O0("stopped detector " + detectorField + " for view=" + adView);
    }
}
