// Stand-in for Ion's upload progress callback under the shortened name the app implements.
package e.e.b;

public interface w {
    void a(long sent, long total);
}
