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
        assertTrue(ads.primaryInterstitial.b());
        assertTrue(ads.secondaryInterstitial.b());

        ads.showAd();
        assertFalse(ads.primaryInterstitial.b());
        assertTrue(ads.secondaryInterstitial.b());
    }

    @Test
    public void secondaryIsShownWhenThePrimaryIsNotReadyAndThePrimaryReloads() {
        ads.primaryInterstitial.i();

        ads.showAd();
        assertFalse(ads.secondaryInterstitial.b());
        assertTrue(ads.primaryInterstitial.b());
    }

    @Test
    public void bothAreReloadedWhenNeitherIsReady() {
        ads.primaryInterstitial.i();
        ads.secondaryInterstitial.i();

        ads.showAd();
        assertTrue(ads.primaryInterstitial.b());
        assertTrue(ads.secondaryInterstitial.b());
    }
}
