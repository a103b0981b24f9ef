// Stand-in for the Baidu SDK's video events (see BDAdConfig).
package com.baidu.mobads.sdk.api;

public interface INativeVideoListener {
    void onRenderingStart();

    void onCompletion();

    void onError();

    void onResume();

    void onPause();
}
