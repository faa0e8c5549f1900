// Stand-in for the MoPub SDK, which no registry serves: no fill, every load fails.
package com.mopub.nativeads;

public class RequestParameters {

    private RequestParameters() {
    }

    public static class Builder {

        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
