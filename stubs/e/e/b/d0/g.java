// Stand-in for Ion's request under the shortened names the app calls; hands each call on to the real Ion.
package e.e.b.d0;

import android.content.Context;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.io.File;

import e.e.a.g0.f;
import e.e.b.w;

public class g implements b_2, c_2, d_2 {
    /**
     * When set (e.g. http://localhost:8080), the scheme and host of each https URL are replaced by it.
     */
    public static final String BACKEND_PROPERTY = "kgf.backend.url";

    private final Context context;
    private Builders.Any.B builder;

    public g(Context context) {
        this.context = context;
    }

    /**
     * Loads the url.
     */
    public g a(String url) {
        String backend = System.getProperty(BACKEND_PROPERTY);
        if (backend != null) {
            url = url.replaceFirst("^https://[^/]+", backend);
        }
        builder = Ion.with(context).load(url);
        return this;
    }

    @Override
    public g c(String name, String value) {
        builder.setBodyParameter(name, value);
        return this;
    }

    @Override
    public g d(w progress) {
        builder.uploadProgressHandler(progress::a);
        return this;
    }

    @Override
    public g f(String name, File file) {
        builder.setMultipartFile(name, file);
        return this;
    }

    @Override
    public g b(String name, String value) {
        builder.setMultipartParameter(name, value);
        return this;
    }

    @Override
    public f<String> e() {
        return new f<>(builder.asString());
    }
}
