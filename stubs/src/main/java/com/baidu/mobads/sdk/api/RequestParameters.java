// Stand-in for the Baidu Mobads ad SDK (not served by a registry): the parameters of a feed request.
package com.baidu.mobads.sdk.api;

public class RequestParameters {
    public static class Builder {
        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
