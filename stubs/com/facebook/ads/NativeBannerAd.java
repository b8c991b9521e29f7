// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): nothing loads, no callback fires.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeBannerAd implements Ad {
    public NativeBannerAd(Context context, String placementId) {
    }

    /**
     * The listener is dropped here, so onAdLoaded and onError never arrive, unlike in the SDK.
     */
    public void setAdListener(NativeAdListener listener) {
    }

    /** Nothing loads. */
    public void loadAd() {
    }

    /** No views registered. */
    public void unregisterView() {
    }

    public boolean hasCallToAction() {
        return false;
    }

    /** Every text is empty. */
    public String getAdvertiserName() {
        return "";
    }

    public String getAdCallToAction() {
        return "";
    }

    public String getAdSocialContext() {
        return "";
    }

    public String getSponsoredTranslation() {
        return "";
    }

    /**
     * Registers nothing, so these views get no ad click handling, unlike in the SDK.
     */
    public void registerViewForInteraction(View view, AdIconView iconView, List<View> clickableViews) {
    }
}
