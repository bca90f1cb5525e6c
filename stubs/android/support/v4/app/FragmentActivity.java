// Empty stand-in for the pre-AndroidX support FragmentActivity that Ion names; only its type is needed.
package android.support.v4.app;

/**
 * Unlike the support library's FragmentActivity, it has no getSupportFragmentManager.
 */
public class FragmentActivity extends android.app.Activity {
}
