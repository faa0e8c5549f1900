// Stand-in for the Google Mobile Ads SDK, which no registry serves: no fill, every load fails.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
