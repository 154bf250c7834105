package cn.jalnotia.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import apistub.ApiServer;
import apistub.Store;
import cn.jalnotia.support.MotoonApplication;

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

    /**
     * Starts the server and stores the login of a test device's user in "settingpref" (userID and
     * token), as the splash does.
     */
    public static Store.User logIn(String device) throws IOException {
        Store.User user = server().store().userForDevice(device);
        RuntimeEnvironment.getApplication().getSharedPreferences("settingpref", Context.MODE_PRIVATE).edit()
                .putInt("userID", user.userId).putString("token", user.token).commit();
        return user;
    }

    /** The button of a dialog (or any view tree) showing the given text, or null. */
    public static View button(View root, String text) {
        return withText(root, Button.class, text);
    }

    /** The first view of that kind in the tree (depth first) showing the given text, or null. */
    public static View withText(View root, Class<? extends TextView> kind, String text) {
        if (kind.isInstance(root) && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), kind, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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

    /**
     * Waits until no request of the app is running and runs the main looper once more, so that no
     * answer reaches a screen after its test has ended.
     */
    public static void settle() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) MotoonApplication.THREAD_POOL_EXECUTOR;
        waitUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
