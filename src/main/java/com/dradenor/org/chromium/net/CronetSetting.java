/*
 * Holds process-wide hooks for the networking layer: one replaceable GlobalSetting slot, and a
 * singleton registry of observers that each receive the HttpURLConnection and its
 * UrlRequest.Builder just before a request is created. The copy-on-write list lets notification
 * walk a snapshot while other threads add or remove observers.
 */
package com.dradenor.org.chromium.net;

import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class CronetSetting {
    /**
     * Stays null until setGlobalSettings is called, and the getter returns it unchanged.
     */
    private static GlobalSetting sGlobalSettings;

    public interface GlobalSetting {
        void addHostToIgnoreDateInvalid(String str);

        void addObserver(LogObserver logObserver);

        void removeObserver(LogObserver logObserver);
    }

    public static class HttpURLConnectionObserverMgr {
        private static final HttpURLConnectionObserverMgr sInstance = new HttpURLConnectionObserverMgr();
        private final CopyOnWriteArrayList<HttpURLConnectionObserver> mObList;

        private HttpURLConnectionObserverMgr() {
            mObList = new CopyOnWriteArrayList();
        }

        public static HttpURLConnectionObserverMgr getInstance() {
            return sInstance;
        }

        /**
         * An observer already present, by equals, is skipped, so each is notified once per
         * request.
         */
        public void addObserver(HttpURLConnectionObserver observer) {
            if (!mObList.contains(observer)) {
                mObList.add(observer);
            }
        }

        /**
         * Observers run in registration order, and an exception from one stops the rest.
         */
        public void notifyBeforeRequestCreate(HttpURLConnection conn, UrlRequest.Builder builder) {
            Iterator it = mObList.iterator();
            while (it.hasNext())
                ((HttpURLConnectionObserver) it.next()).onBeforeRequestCreate(conn, builder);
        }

        public int observerSize() {
            return mObList.size();
        }

        public void removeObserver(HttpURLConnectionObserver observer) {
            mObList.remove(observer);
        }
    }

    public interface HttpURLConnectionObserver {
        void onBeforeRequestCreate(HttpURLConnection httpURLConnection, UrlRequest.Builder builder);
    }

    public interface LogObserver {
        void onLog(int i, String str, String str2);
    }

    public static GlobalSetting getGlobalSettings() {
        return sGlobalSettings;
    }

    /**
     * Replaces any earlier value, and null clears it.
     */
    public static void setGlobalSettings(GlobalSetting globalSettings) {
        sGlobalSettings = globalSettings;
    }
}
