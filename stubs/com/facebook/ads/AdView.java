// Stand-in for the Facebook Audience Network SDK, which no registry serves: no fill, every load fails.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

public class AdView extends LinearLayout implements Ad {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public LoadAdConfig buildLoadAdConfig() {
        return new LoadAdConfig();
    }

    /**
     * Unlike the real SDK, which requests an ad, this stub only posts NO_FILL on the main looper.
     */
    public void loadAd(final LoadAdConfig config) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (config.listener != null) {
                    config.listener.onError(AdView.this, AdError.NO_FILL);
                }
            }
        });
    }

    public static class LoadAdConfig {
        private AdListener listener;

        public LoadAdConfig withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadAdConfig build() {
            return this;
        }
    }
}
