// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): nothing loads, no callback fires.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context, String placementId) {
    }

    /** Load: nothing loads. */
    public void a() {
    }

    public void setAdListener(InterstitialAdListener listener) {
    }

    /** Is it loaded: never. */
    public boolean b() {
        return false;
    }

    /** Show: nothing to show. */
    public void c() {
    }
}
