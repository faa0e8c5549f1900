// Stand-in for the MoPub SDK, which no registry serves: no fill, every load fails.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NETWORK_NO_FILL
}
