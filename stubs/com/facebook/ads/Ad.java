// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): nothing loads, no callback fires.
package com.facebook.ads;

public interface Ad {
}
