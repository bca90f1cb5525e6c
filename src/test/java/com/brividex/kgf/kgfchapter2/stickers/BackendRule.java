/*
 * A JUnit rule: before each test it starts BackendServer on a free localhost port and swaps Ion's
 * default request factory for a rewriting one; after the test it stops the server and puts the
 * saved factory back, so later tests get Ion unchanged. Because rule setup runs before the test
 * body, the server is listening before any activity is built. Tests read stored rows through rows
 * and wait for asynchronous replies with await.
 */
package com.brividex.kgf.kgfchapter2.stickers;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.loader.AsyncHttpRequestFactory;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Starts the backend stand-in on a free local port and points the app's URLs at it: Ion's requests
 * are made with the scheme and host of each https URL replaced by the stand-in's.
 */
public class BackendRule extends ExternalResource {
    public BackendServer server;
    private AsyncHttpRequestFactory ionFactory;

    @Override
    protected void before() throws Exception {
        server = new BackendServer(0, Files.createTempDirectory("uploads").toFile());
        server.start();
        Ion.Config config = Ion.getDefault(RuntimeEnvironment.getApplication()).configure();
        ionFactory = config.getAsyncHttpRequestFactory();
        config.setAsyncHttpRequestFactory((uri, method, headers) -> ionFactory.createAsyncHttpRequest(
                Uri.parse(uri.toString().replaceFirst("^https://[^/]+", server.url())), method, headers));
    }

    @Override
    protected void after() {
        server.stop();
        Ion.getDefault(RuntimeEnvironment.getApplication()).configure().setAsyncHttpRequestFactory(ionFactory);
    }

    public List<Map<String, String>> rows(String table) {
        // A table never written to gives an empty list, so get(0) on it throws
        // IndexOutOfBoundsException rather than NullPointerException.
        return server.tables.getOrDefault(table, List.of());
    }

    /**
     * Runs the main looper, where the HTTP callbacks arrive, until the condition holds or 10 s pass.
     */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            // Idling runs the callbacks queued on the main thread; the 10 ms sleep gives the
            // background HTTP thread time to post more. A timeout returns false, which callers
            // assert on.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }
}
