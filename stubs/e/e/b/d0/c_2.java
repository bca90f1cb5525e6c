// Stand-in for Ion's multipart body builder under the shortened name the app casts to.
package e.e.b.d0;

import e.e.a.g0.f;

public interface c_2 {
    /** A multipart field. */
    c_2 b(String name, String value);

    /** The reply as a String. */
    f<String> e();
}
