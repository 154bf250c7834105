/*
 * Runs the app end to end under Robolectric. It launches the splash and waits until a user id is
 * stored or the splash finishes. It then builds whatever activity the splash started, from that
 * same intent, and prints each visible non-empty text in its window, depth first. Output goes to
 * standard out, and there are no assertions.
 */
package cn.jalnotia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import cn.jalnotia.costoon.system.SplashActivity;
import cn.jalnotia.testing.AppTestSupport;

/**
 * The README's start command (not part of the test run): starts the API stand-in server, launches
 * the launcher activity under Robolectric, follows the app to its main screen and prints what it
 * shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("API stand-in server at " + AppTestSupport.server().baseUrl());
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The wait ends on a stored login (userID above 0 in settingpref) or on the splash
        // closing, so a splash that gives up still ends it.
        AppTestSupport.waitUntil(() -> RuntimeEnvironment.getApplication()
                .getSharedPreferences("settingpref", Context.MODE_PRIVATE).getInt("userID", 0) > 0
                || splash.isFinishing());
        // Advances the main looper two seconds so that work posted with delays up to that long
        // runs before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null) {
            System.out.println("The splash closed without opening the main screen.");
            return;
        }
        System.out.println("Logged in as user " + RuntimeEnvironment.getApplication()
                .getSharedPreferences("settingpref", Context.MODE_PRIVATE).getInt("userID", 0)
                + "; the splash opened " + next.getComponent().getClassName());
        // The class named in the intent is loaded by reflection and started with that same intent,
        // so its extras reach the main screen.
        Activity main = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        AppTestSupport.waitUntil(() -> true);
        // The extra second of idling lets work the main screen posted after setup run before its
        // views are printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        System.out.println("The main screen shows:");
        print(main.getWindow().getDecorView(), "  ");
    }

    /**
     * A hidden view skips its whole subtree. Each shown TextView with text, buttons included as
     * TextView subclasses, prints at the same indent whatever its depth.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
