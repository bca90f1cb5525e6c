/*
 * Tests how AdManager chooses between its two interstitials, with a fresh AdManager per test whose
 * ads are expected to be loaded after construction. Each test calls show() on an ad directly to
 * make it not ready before calling showAd, then checks which ads are loaded afterwards.
 */
package com.brividex.kgf.kgfchapter2.stickers.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private final AdManager ads = new AdManager(RuntimeEnvironment.getApplication());

    @Test
    public void bothAdsAreReadyAndThePrimaryIsShownFirst() {
        assertTrue(ads.primaryInterstitial.isLoaded());
        assertTrue(ads.secondaryInterstitial.isLoaded());

        ads.showAd();
        assertFalse(ads.primaryInterstitial.isLoaded());
        assertTrue(ads.secondaryInterstitial.isLoaded());
    }

    @Test
    public void secondaryIsShownWhenThePrimaryIsNotReadyAndThePrimaryReloads() {
        // Using up the primary makes showAd fall back to the secondary, and the primary is
        // expected to be loaded again afterwards.
        ads.primaryInterstitial.show();

        ads.showAd();
        assertFalse(ads.secondaryInterstitial.isLoaded());
        assertTrue(ads.primaryInterstitial.isLoaded());
    }

    @Test
    public void bothAreReloadedWhenNeitherIsReady() {
        ads.primaryInterstitial.show();
        ads.secondaryInterstitial.show();

        // With neither ready, showAd is expected to leave both loaded again.
        ads.showAd();
        assertTrue(ads.primaryInterstitial.isLoaded());
        assertTrue(ads.secondaryInterstitial.isLoaded());
    }
}
