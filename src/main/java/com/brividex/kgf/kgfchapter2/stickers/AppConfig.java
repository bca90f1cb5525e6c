package com.brividex.kgf.kgfchapter2.stickers;

/**
 * App-wide settings shared by the dialogs.
 */
public class AppConfig {
    /**
     * Set from samplelabs/fbstatus/isenabled; when true, dialogs submit to Firebase instead of the backend.
     */
    public static boolean firebaseEnabled;
}
