// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): nothing loads, no callback fires.
package com.facebook.ads;

public interface NativeAdListener {
    void a(Ad ad);

    void onError(Ad ad, AdError adError);

    void b(Ad ad);

    void c(Ad ad);

    void d(Ad ad);
}
