/*
 * Starts the Google Mobile Ads and Audience Network ad SDKs once per process, when the application
 * is created and before any activity runs.
 */
package com.brividex.kgf.kgfchapter2.stickers;

import android.app.Application;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;

public class MyApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        AudienceNetworkAds.initialize(this);
    }
}
