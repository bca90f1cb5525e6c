// Stand-in for Ion's url-encoded body builder under the shortened name the app casts to.
package e.e.b.d0;

import e.e.a.g0.f;

public interface d_2 {
    d_2 c(String name, String value);

    /** The reply as a String. */
    f<String> e();
}
