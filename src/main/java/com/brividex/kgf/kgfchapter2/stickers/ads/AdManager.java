/*
 * Keeps two interstitial ads and starts loading both as soon as it is constructed. showAd shows
 * the primary if it has finished loading, and otherwise shows the secondary, or starts loading it
 * again. loadAds sets the ad unit ID on both ads before loading them, so neither ad loads without
 * one.
 */
package com.brividex.kgf.kgfchapter2.stickers.ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdManager {
    public InterstitialAd primaryInterstitial;
    public InterstitialAd secondaryInterstitial;

    /**
     * Applied to both ads only when useTestAds is true.
     */
    String testAdUnitId = "ca-app-pub-3940256099942544/1033173712";

    /**
     * Only loadAds reads this flag, so it has to be set before construction finishes to have any
     * effect.
     */
    boolean useTestAds = false;

    /**
     * Loading is asynchronous, so isLoaded stays false for both ads until their requests complete,
     * and an early showAd only triggers reloads.
     */
    public AdManager(Context context) {
        primaryInterstitial = new InterstitialAd(context);
        secondaryInterstitial = new InterstitialAd(context);
        loadAds();
    }

    /**
     * The two branches test opposite values of useTestAds, so exactly one of them runs, and each
     * sets the ID before calling loadAd.
     */
    private void loadAds() {
        if (!useTestAds) {
            primaryInterstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
            secondaryInterstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

            primaryInterstitial.loadAd(new AdRequest.Builder().build());
            secondaryInterstitial.loadAd(new AdRequest.Builder().build());
        }

        if (useTestAds) {
            primaryInterstitial.setAdUnitId(testAdUnitId);
            secondaryInterstitial.setAdUnitId(testAdUnitId);

            primaryInterstitial.loadAd(new AdRequest.Builder().build());
            secondaryInterstitial.loadAd(new AdRequest.Builder().build());

        }
    }

    /**
     * When the primary is not loaded, the secondary is tried and the primary is reloaded in every
     * case. A secondary that is not loaded is reloaded rather than shown.
     */
    public void showAd() {
        if (primaryInterstitial.isLoaded()) {
            // Nothing here reloads the primary after it is shown, so later calls fall through to
            // the secondary branch.
            primaryInterstitial.show();
        } else {
            if (secondaryInterstitial.isLoaded()) {
                secondaryInterstitial.show();
            } else {
                secondaryInterstitial.loadAd(new AdRequest.Builder().build());
            }
            primaryInterstitial.loadAd(new AdRequest.Builder().build());
        }
    }
}
