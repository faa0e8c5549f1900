// Stand-in for the MoPub SDK, which no registry serves: no fill, every load fails.
package com.mopub.nativeads;

public enum NativeErrorCode {
    NETWORK_NO_FILL
}
