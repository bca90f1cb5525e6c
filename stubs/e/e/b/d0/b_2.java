// Stand-in for Ion's request builder under the shortened name the app casts to.
package e.e.b.d0;

import java.io.File;

import e.e.b.w;

public interface b_2 {
    /** A url-encoded body field. */
    d_2 c(String name, String value);

    /** Upload progress, reported on the main thread. */
    b_2 d(w progress);

    /** A multipart file. */
    c_2 f(String name, File file);
}
