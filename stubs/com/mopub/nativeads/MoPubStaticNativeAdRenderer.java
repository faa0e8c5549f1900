// Stand-in for the MoPub SDK, which no registry serves: no fill, every load fails.
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer {

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
    }
}
