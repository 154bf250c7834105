package cn.jalnotia.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import apistub.ApiServer;

/**
 * One API stand-in server for all tests of this JVM (UrlHelper reads its address once), and a
 * wait that runs the main looper while background requests finish.
 */
public final class AppTestSupport {

    private static ApiServer server;

    public static synchronized ApiServer server() throws IOException {
        if (server == null) {
            server = ApiServer.start(new File("stubs/data"));
        }
        // Another sandbox (another Robolectric configuration) has its own server and sets its own.
        System.setProperty("api.base.url", server.baseUrl());
        return server;
    }

    /** Runs the main looper until the condition holds; fails after 30 s (a loaded machine is slow). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in 30 s");
    }
}
