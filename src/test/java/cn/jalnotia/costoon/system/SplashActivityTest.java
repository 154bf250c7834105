/*
 * Drives SplashActivity under Robolectric against the stub API server and reads back what it saves
 * in the settingpref preferences. A run with no stored userID is expected to log the device in by
 * uuid, store userID, token and uuid, and only after a delay open EntryActivity and finish. A run
 * with a stored login shows the splash, opens EntryActivity after the same delay, and makes no
 * login call. server.calls() is read as a list of called paths, and the stub's Store is used to
 * compare what the app saved with what the server created.
 */
package cn.jalnotia.costoon.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import apistub.ApiServer;
import apistub.Store;
import cn.jalnotia.costoon.main.EntryActivity;
import cn.jalnotia.guokao.R;
import cn.jalnotia.testing.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The login path as it appears in server.calls(); the later-run test checks that it is absent
     * from that run's calls.
     */
    private static final String LOGIN = "api30/user/login_register_service/loginByUUID";

    private ApiServer server;
    private SharedPreferences settings;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.server();
        // The same preferences file the activity writes its login to; reads below default to 0 or
        // null, so no login shows up as userID 0.
        settings = RuntimeEnvironment.getApplication().getSharedPreferences("settingpref", Context.MODE_PRIVATE);
    }

    @Test
    public void firstRunLogsTheDeviceInAndOpensTheMainScreen() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The login answer arrives asynchronously, so the test polls for a positive userID instead
        // of reading it right after setup.
        AppTestSupport.waitUntil(() -> settings.getInt("userID", 0) > 0);

        // The user the server created for that id must carry the token and uuid the activity
        // stored, so the stored values came from this login.
        Store.User user = server.store().user(settings.getInt("userID", 0));
        assertNotNull(user);
        assertEquals(user.token, settings.getString("token", null));
        assertEquals(settings.getString("uuid", null), user.uuid);

        // Nothing has started yet: the move to EntryActivity is delayed on the main looper's
        // clock, which Robolectric holds still until the test idles it.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Advancing 2000 ms lets the delayed start run; the later-run test shows it has not yet
        // run at 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(EntryActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterRunShowsTheSplashWithoutLogin() throws Exception {
        // A positive userID plus a token count as an earlier login; commit() writes at once, so
        // the activity sees them when it starts.
        settings.edit().putInt("userID", 7).putString("token", "t").commit();
        // Calls made so far, so only this run's calls are checked at the end.
        int calls = server.calls().size();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At 1000 ms the splash is still up, with its image and theme-coloured background, and the
        // activity is not finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        ImageView image = splash.findViewById(R.id.imageview_splash);
        assertNotNull(image.getDrawable());
        assertEquals(splash.getResources().getColor(R.color.theme),
                ((ColorDrawable) splash.findViewById(R.id.background).getBackground()).getColor());
        assertFalse(splash.isFinishing());

        // Another 1000 ms, 2000 in all, reaches the delayed start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(EntryActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // subList(calls, size) keeps only the calls made since the activity was built.
        assertFalse(server.calls().subList(calls, server.calls().size()).contains(LOGIN));
    }

    @Test
    public void devicesWithoutAnImeiGetTheirOwnUuidAndUser() throws Exception {
        // Two first runs without an IMEI (the stored login and uuid cleared between) log in as two different users.
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppTestSupport.waitUntil(() -> settings.getInt("userID", 0) > 0);
        String firstUuid = settings.getString("uuid", null);
        int firstUser = settings.getInt("userID", 0);

        settings.edit().remove("userID").remove("token").remove("uuid").commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppTestSupport.waitUntil(() -> settings.getInt("userID", 0) > 0);
        // Different uuids and user ids mean the server made a second user rather than finding the
        // first.
        assertNotEquals(firstUuid, settings.getString("uuid", null));
        assertNotEquals(firstUser, settings.getInt("userID", 0));
    }

    @Test
    public void refusedLoginToastsAndCloses() throws Exception {
        // With appid set to 999 in the stub's config the login is expected to be refused; the
        // finally puts 101 back for the tests that follow.
        server.store().config().addProperty("appid", 999);
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // A refused login ends with the activity finishing, so that is what the test waits
            // for.
            AppTestSupport.waitUntil(splash::isFinishing);
            assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
            assertEquals(0, settings.getInt("userID", 0));
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            server.store().config().addProperty("appid", 101);
        }
    }
}
