package com.brividex.kgf.kgfchapter2.stickers;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import e.e.b.d0.g;

/**
 * Starts the backend stand-in on a free local port and points the app's URLs at it.
 */
public class BackendRule extends ExternalResource {
    public BackendServer server;

    @Override
    protected void before() throws Exception {
        server = new BackendServer(0, Files.createTempDirectory("uploads").toFile());
        server.start();
        System.setProperty(g.BACKEND_PROPERTY, server.url());
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty(g.BACKEND_PROPERTY);
    }

    public List<Map<String, String>> rows(String table) {
        return server.tables.getOrDefault(table, List.of());
    }

    /**
     * Runs the main looper, where the HTTP callbacks arrive, until the condition holds or 10 s pass.
     */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }
}
