package com.hihonor.push.sdk;

/** Stand-in for the phone maker's push SDK: the answer to a token request. */
public interface HonorPushCallback<T> {
    void onSuccess(T result);

    void onFailure(int errorCode, String errorString);
}
