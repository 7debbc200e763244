package com.pritatia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bralavia.util.config.GlobalConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/** Test helpers: stubs/engine served in-process on the engine URL's port, and waiting on Volley. */
public final class Engine {
    static final Path ROOT = Paths.get("stubs/engine").toAbsolutePath();

    private Engine() {
    }

    public static HttpServer serve() throws IOException {
        String feed = new GlobalConfig().getEngineConcert();
        URI base = URI.create(feed.substring(0, feed.length() - "feed/concert.json".length()));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", base.getPort()), 0);
        server.createContext(base.getPath(), exchange -> {
            Path file = ROOT.resolve(exchange.getRequestURI().getPath().substring(base.getPath().length())).normalize();
            byte[] body = file.startsWith(ROOT) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
        return server;
    }

    /** Runs the main looper until done holds, giving the request threads time between passes. */
    public static void until(BooleanSupplier done) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out");
    }
}
