// Stand-in for AndroidAsync's FutureCallback under the shortened name the app implements.
package e.e.a.g0;

public interface r<T> {
    void c(Exception e, T result);
}
