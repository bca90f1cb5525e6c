// Plain stand-in for Facebook's Audience Network: no ad service is reached.
package com.facebook.ads;

import android.content.Context;

/**
 * Initializing only sets this flag, where the real Audience Network SDK starts its own setup.
 */
public class AudienceNetworkAds {
    /** Whether the SDK was started. */
    public static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }
}
