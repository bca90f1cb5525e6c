// Stand-in for the Ion HTTP client's entry point under the shortened name the app calls; hands on to the real Ion.
package e.e.b;

import android.content.Context;

import e.e.b.d0.g;

public class j {
    /**
     * A new request from this context (Ion.with).
     */
    public static g q(Context context) {
        return new g(context);
    }
}
