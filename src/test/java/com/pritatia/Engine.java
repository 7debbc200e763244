package com.pritatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.bralavia.util.config.GlobalConfig;
import com.bralavia.util.sequence.AudioSyncSequence;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helpers: stubs/engine served in-process on the engine URL's port, the main looper, rows and the started player. */
public final class Engine {
    static final Path ROOT = Paths.get("stubs/engine").toAbsolutePath();

    private Engine() {
    }

    public static HttpServer serve() throws IOException {
        return serve("", null);
    }

    /** Serves stubs/engine, but body in place of the file at path (relative to the engine's base). */
    public static HttpServer serve(String path, String replacement) throws IOException {
        String feed = new GlobalConfig().getEngineConcert();
        URI base = URI.create(feed.substring(0, feed.length() - "feed/concert.json".length()));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", base.getPort()), 0);
        server.createContext(base.getPath(), exchange -> {
            Path file = ROOT.resolve(exchange.getRequestURI().getPath().substring(base.getPath().length())).normalize();
            byte[] body = file.startsWith(ROOT) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            if (file.equals(ROOT.resolve(path)) && replacement != null) {
                body = replacement.getBytes(StandardCharsets.UTF_8);
            }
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

    /** The text of a file: under stubs/engine for a relative path. */
    public static String text(File file) throws IOException {
        return new String(Files.readAllBytes(ROOT.resolve(file.toPath())), StandardCharsets.UTF_8);
    }

    /** Clicks the row at position as a user's tap does. */
    public static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts that the row at position shows, joined by " | ". */
    public static String row(ListView list, int position) {
        StringBuilder line = new StringBuilder();
        texts(list.getAdapter().getView(position, null, list), line);
        return line.substring(3);
    }

    private static void texts(View view, StringBuilder line) {
        if (view instanceof TextView) {
            line.append(" | ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), line);
            }
        }
    }

    /** Runs the main looper's clock on by millis. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for the player that the app starts next, and checks it plays the sequence type. */
    public static Intent player(Application app, String type) {
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(AudioSyncSequence.class.getName(), player.getComponent().getClassName());
        assertEquals(type, player.getStringExtra("SEQUENCE_TYPE"));
        return player;
    }

    /** How many of Volley's request threads (network and cache dispatchers) are alive. */
    public static long requestThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.isAlive()
                && (thread instanceof NetworkDispatcher || thread instanceof CacheDispatcher)).count();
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
