// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): nothing loads, no callback fires.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** An empty view. */
public class AdChoicesView extends View {
    /**
     * Ignores ad and flag; the SDK's view shows the AdChoices icon.
     */
    public AdChoicesView(Context context, NativeBannerAd ad, boolean expandable) {
        super(context);
    }
}
