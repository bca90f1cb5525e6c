// Plain stand-in for Google Mobile Ads: no ad service is reached.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /** The app id given at start, or null before it. */
    public static String appId;

    public static void initialize(Context context, String applicationId) {
        // Only stores the id; no SDK setup runs, unlike Google Mobile Ads.
        appId = applicationId;
    }
}
