/* Stand-in for Google Mobile Ads (an ad service, not rebuilt): only the members this app calls. */
package com.google.android.gms.ads.nativead;

public class NativeAd {
    /**
     * Always "Ad" in this stub, unlike the SDK, which returns the loaded ad's headline.
     */
    public String getHeadline() {
        return "Ad";
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
