// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): nothing loads, no callback fires.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context, String placementId) {
    }

    /** Nothing loads. */
    public void loadAd() {
    }

    /**
     * The listener is dropped, so the SDK's onAdLoaded or onError never arrives.
     */
    public void setAdListener(InterstitialAdListener listener) {
    }

    /** Never loaded. */
    public boolean isAdLoaded() {
        return false;
    }

    /** Nothing to show. */
    public void show() {
    }
}
