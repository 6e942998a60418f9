package com.aldevio.android;

import android.content.Context;
import android.os.Looper;

import com.aldevio.android.api.API;
import com.aldevio.android.api.responses.LoginResult;
import com.aldevio.android.utils.DataSaver;
import com.aldevio.android.utils.MainApplication;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: the tracking-server stand-in (stubs/server) as a rule, a login through the app's
 * API, and waiting on the main looper while the app's calls answer.
 */
public final class TestSupport {
    public static final int PORT = 8089;
    public static final String EMAIL = "user@example.com";
    public static final String PASSWORD = "secret";

    private TestSupport() {
    }

    /** Starts a fresh stand-in server for each test, so what one test changes no other sees. */
    public static class ServerRule extends ExternalResource {
        private Process process;

        @Override
        protected void before() throws Exception {
            new File("target").mkdirs();
            process = new ProcessBuilder("python3", "stubs/server/tracking_server.py", "--port", String.valueOf(PORT))
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/server.log")))
                    .start();
            long end = System.currentTimeMillis() + 10000;
            while (true) {
                try (Socket ignored = new Socket("localhost", PORT)) {
                    return;
                } catch (IOException e) {
                    if (System.currentTimeMillis() > end || !process.isAlive()) {
                        throw new IllegalStateException("stand-in server did not start; see target/server.log", e);
                    }
                    Thread.sleep(50);
                }
            }
        }

        @Override
        protected void after() {
            process.destroy();
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Logs in as the seeded user through the app's API and stores the key as the login screen does. */
    public static String login(Context context) throws IOException {
        DataSaver saver = DataSaver.getInstance(context);
        saver.save("server", context.getString(R.string.server_url));
        saver.save("server_base", context.getString(R.string.server_base_url));
        LoginResult result = API.get(context).login(EMAIL, PASSWORD).execute().body();
        saver.save("api_key", result.user_api_hash);
        MainApplication.get().getPrefManager().setAPIKey(result.user_api_hash);
        return result.user_api_hash;
    }

    /** The GoogleMap that the map screen's SupportMapFragment hands out, once it has one. */
    public static GoogleMap mapOf(MapActivity activity) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor("the map", () -> map[0] != null);
        return map[0];
    }

    /** Runs the map screen's private refresh() now instead of waiting for its 10 s timer. */
    public static void refresh(MapActivity activity) throws Exception {
        java.lang.reflect.Method refresh = MapActivity.class.getDeclaredMethod("refresh");
        refresh.setAccessible(true);
        refresh.invoke(activity);
    }

    /** Runs the main looper (and its clock) until the condition holds, or fails after 20 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
