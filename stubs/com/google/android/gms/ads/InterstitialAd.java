// Plain stand-in for Google Mobile Ads' interstitial: with no ad server, a loaded ad is ready at once.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        // The ad is ready at once, with no network load, where Google Mobile Ads loads
        // asynchronously.
        loaded = adUnitId != null;
    }

    /** Whether the ad is loaded and ready to show. */
    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the ad; a shown ad is no longer ready. */
    public void show() {
        loaded = false;
    }
}
