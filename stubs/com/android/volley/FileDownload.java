package com.android.volley;

import java.io.File;

/**
 * Stand-in for the company network library's (a volley fork) file-download listener, which can't be
 * had: the callbacks NetClient's downloader calls, under the names its callers override.
 */
public class FileDownload {
    public abstract static class Listener {
        /** The file is downloaded. */
        public abstract void onSuccess(File file);

        /** Progress: bytes so far of total (-1 unknown). */
        public void onProgress(long current, long total) {
        }

        /** Cancelled. */
        public void onCancel() {
        }

        /** Failed, with a message. */
        public void onError(String msg) {
        }
    }
}
