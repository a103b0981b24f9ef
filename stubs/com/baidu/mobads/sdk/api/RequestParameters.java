// Stand-in for the Baidu SDK's request settings (see BDAdConfig).
package com.baidu.mobads.sdk.api;

public final class RequestParameters {
    private RequestParameters() {}

    public static final class Builder {
        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
