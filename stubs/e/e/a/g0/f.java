// Stand-in for Ion's response future under a shortened name; hands on to the real one.
package e.e.a.g0;

import com.koushikdutta.async.future.Future;

public class f<T> {
    private final Future<T> future;

    public f(Future<T> future) {
        this.future = future;
    }

    /**
     * Sets the callback that gets the reply, or the exception and null; it runs on the main thread.
     */
    public void l(r<T> callback) {
        future.setCallback(callback::c);
    }
}
