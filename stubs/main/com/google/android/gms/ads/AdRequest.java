/* Stand-in for Google Mobile Ads (an ad service, not rebuilt): only the members this app calls. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {
    private AdRequest() {
    }

    /** A load answers later on the main looper: loaded for a non-empty ad unit id, else failed. */
    public static void answer(String adUnitId, Runnable loaded, Runnable failed) {
        Runnable answer = adUnitId != null && !adUnitId.isEmpty() ? loaded : failed;
        if (answer != null) {
            new Handler(Looper.getMainLooper()).post(answer);
        }
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
