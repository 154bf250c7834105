package cn.jalnotia.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import apistub.Store;
import cn.jalnotia.costoon.main.EntryActivity;
import cn.jalnotia.costoon.system.SplashActivity;

/**
 * The main screen as the launcher reaches it: the test device logged in, the splash shown, then
 * EntryActivity built with the Intent the splash started.
 */
public final class MainScreen {

    /** Stores the test device's user as the login does; call after AppTestSupport.server(). */
    public static Store.User logIn() throws Exception {
        return AppTestSupport.logIn("test-device");
    }

    /** Opens the splash of a logged-in device and follows it to the main screen. */
    public static ActivityController<EntryActivity> open() throws Exception {
        logIn();
        return follow();
    }

    /** Opens the splash with the stored user as it is and follows it to the main screen. */
    public static ActivityController<EntryActivity> follow() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(EntryActivity.class, next).setup();
    }

    /**
     * Opens the main screen (行测's home, its modules in sections) and taps the module of that name;
     * returns the Intent it starts, once the screen's requests have ended.
     */
    public static Intent module(String name) throws Exception {
        EntryActivity entry = open().get();
        AppTestSupport.waitUntil(() -> AppTestSupport.withText(entry.getWindow().getDecorView(), TextView.class, name) != null);
        AppTestSupport.withText(entry.getWindow().getDecorView(), TextView.class, name).performClick();
        AppTestSupport.settle();
        return shadowOf(entry).getNextStartedActivity();
    }

    /** The text of the latest toast, plain or with a picture (MessageUtil), or null. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || ShadowToast.getTextOfLatestToast() != null) {
            return ShadowToast.getTextOfLatestToast();
        }
        ViewGroup view = (ViewGroup) toast.getView();
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof TextView) {
                return ((TextView) view.getChildAt(i)).getText().toString();
            }
        }
        return null;
    }
}
