// Stand-in for the MoPub SDK, which no registry serves: no fill, every load fails.
package com.mopub.nativeads;

public class FacebookAdRenderer {

    public FacebookAdRenderer(FacebookViewBinder viewBinder) {
    }

    public static class FacebookViewBinder {

        private FacebookViewBinder() {
        }

        /**
         * Each setter here ignores its id, and the built binder holds nothing, unlike the real
         * SDK.
         */
        public static class Builder {

            public Builder(int layoutId) {
            }

            public Builder titleId(int id) {
                return this;
            }

            public Builder textId(int id) {
                return this;
            }

            public Builder mediaViewId(int id) {
                return this;
            }

            public Builder adIconViewId(int id) {
                return this;
            }

            public Builder adChoicesRelativeLayoutId(int id) {
                return this;
            }

            public Builder sponsoredNameId(int id) {
                return this;
            }

            public Builder callToActionId(int id) {
                return this;
            }

            public FacebookViewBinder build() {
                return new FacebookViewBinder();
            }
        }
    }
}
