// Empty stand-in for the pre-AndroidX support Fragment that Ion's API names; only its type is needed.
package android.support.v4.app;

/**
 * Unlike the support library's Fragment, it has no lifecycle callbacks.
 */
public class Fragment {
}
