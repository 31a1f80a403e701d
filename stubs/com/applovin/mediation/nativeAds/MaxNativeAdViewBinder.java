// Stand-in for the AppLovin MAX SDK's MaxNativeAdViewBinder (not the real SDK): the layout of a
// native ad view and the ids of its asset views (0 = not bound).
package com.applovin.mediation.nativeAds;

public class MaxNativeAdViewBinder {
    final int layoutResId;
    final int titleTextViewId;
    final int bodyTextViewId;
    final int iconImageViewId;
    final int callToActionButtonId;
    final int optionsContentViewGroupId;

    private MaxNativeAdViewBinder(Builder b) {
        layoutResId = b.layoutResId;
        titleTextViewId = b.titleTextViewId;
        bodyTextViewId = b.bodyTextViewId;
        iconImageViewId = b.iconImageViewId;
        callToActionButtonId = b.callToActionButtonId;
        optionsContentViewGroupId = b.optionsContentViewGroupId;
    }

    /**
     * Sets only title, body, icon, call-to-action and options ids; the SDK's builder also binds
     * advertiser, media and star-rating views.
     */
    public static class Builder {
        private final int layoutResId;
        private int titleTextViewId;
        private int bodyTextViewId;
        private int iconImageViewId;
        private int callToActionButtonId;
        private int optionsContentViewGroupId;

        public Builder(int layoutResId) {
            this.layoutResId = layoutResId;
        }

        public Builder setTitleTextViewId(int id) {
            titleTextViewId = id;
            return this;
        }

        public Builder setBodyTextViewId(int id) {
            bodyTextViewId = id;
            return this;
        }

        public Builder setIconImageViewId(int id) {
            iconImageViewId = id;
            return this;
        }

        public Builder setCallToActionButtonId(int id) {
            callToActionButtonId = id;
            return this;
        }

        public Builder setOptionsContentViewGroupId(int id) {
            optionsContentViewGroupId = id;
            return this;
        }

        public MaxNativeAdViewBinder build() {
            return new MaxNativeAdViewBinder(this);
        }
    }
}
