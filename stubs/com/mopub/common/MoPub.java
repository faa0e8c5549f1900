// Stand-in for the MoPub SDK, which no registry serves: no fill, every load fails.
package com.mopub.common;

import android.app.Activity;

public class MoPub {

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }
}
