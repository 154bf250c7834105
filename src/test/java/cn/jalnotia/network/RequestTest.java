/*
 * Tests how Request delivers a server answer. A stub route echoes the posted "body" parameter back
 * as the response, so each test chooses the answer. Error-code bodies reach onError, JSON bodies
 * are parsed into a map, and an unparsable body becomes an error carrying the raw text. The code
 * E00049 reaches neither callback; instead it shows a tip and later returns to the splash screen.
 * A route the server doesn't have yields onError with null.
 */
package cn.jalnotia.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import apistub.ApiServer;
import cn.jalnotia.costoon.exam.QuestionExpiredActivity;
import cn.jalnotia.costoon.system.SplashActivity;
import cn.jalnotia.guokao.R;
import cn.jalnotia.testing.AppTestSupport;
import cn.jalnotia.utils.UrlHelper;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    /** What one request delivered: "ok:" and the parsed map, "error:" and the error text. */
    private static List<String> send(String body) throws Exception {
        // The route is registered on every call, on the one server that all tests share.
        ApiServer server = AppTestSupport.server();
        server.route("test/echo", call -> call.param("body"));
        final List<String> delivered = new ArrayList<>();
        // The anonymous subclass records which callback ran and what it received, so the returned
        // list shows exactly what was delivered.
        Request<Map<String, Object>> request = new Request<Map<String, Object>>(Map.class) {
            @Override
            protected void onPostExecute(Map<String, Object> result) {
                delivered.add("ok:" + result);
            }

            @Override
            protected void onError(String error) {
                delivered.add("error:" + error);
            }
        };
        // A tokenless POST to the echo route; the "body" parameter becomes the whole response.
        request.setRequestWithoutToken(Request.Method.POST, UrlHelper.getApiUrl("test/echo"),
                Collections.<String, Object>singletonMap("body", body));
        request.execute();
        // waitUntil keeps running the main looper, where AsyncTask hands over its result, until
        // the task's status is FINISHED.
        AppTestSupport.waitUntil(() -> request.getStatus() == android.os.AsyncTask.Status.FINISHED);
        return delivered;
    }

    @Test
    public void errorBodiesReachOnError() throws Exception {
        // Each code comes back unchanged as the error text, including the lower-case "e00200".
        for (String code : new String[] {"E00048", "e00200", "E00201", "E00202", "E00203", "E00204"}) {
            assertEquals(Collections.singletonList("error:" + code), send(code));
        }
    }

    @Test
    public void jsonIsParsedAndAnUnparsableBodyIsAnError() throws Exception {
        // Numbers come out of the map as doubles, so {"code":1} is delivered as code=1.0.
        assertEquals(Collections.singletonList("ok:{code=1.0}"), send("{\"code\":1}"));
        // The truncated JSON "[1," goes to onError, with the raw body as its text.
        assertEquals(Collections.singletonList("error:[1,"), send("[1,"));
    }

    @Test
    public void loggedInElsewhereDeliversNothing() throws Exception {
        // Unlike E00048, the code E00049 reaches neither callback.
        assertEquals(Collections.emptyList(), send("E00049"));
    }

    /** The open page shows the tip; 3 s later the pages close and the splash screen starts. */
    @Test
    public void loggedInElsewhereShowsTheTipThenReturnsToTheSplash() throws Exception {
        // An open activity is needed for the tip dialog to appear on.
        QuestionExpiredActivity page = Robolectric.buildActivity(QuestionExpiredActivity.class).setup().get();
        send("E00049");
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(tip.isShowing());
        assertEquals(page.getString(R.string.message_user_login), shadowOf(tip).getMessage().toString());
        // Advancing the main looper's clock by 3 s runs the delayed step that closes the tip and
        // starts the splash screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(tip.isShowing());
        assertEquals(SplashActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void noAnswerIsANullError() throws Exception {
        // Called only so that api.base.url points at the running server.
        AppTestSupport.server();
        final List<String> errors = new ArrayList<>();
        Request<String> request = new StringRequest(String.class) {
            @Override
            protected void onPostExecute(String result) {
                // The result is stored as is, without a prefix, so any successful answer would
                // appear here unmarked.
                errors.add(result);
            }

            @Override
            protected void onError(String error) {
                errors.add("error:" + error);
            }
        };
        // A GET to a path no route serves, with no parameters.
        request.setRequestWithoutToken(Request.Method.GET, UrlHelper.getApiUrl("no/such/call"), null);
        request.execute();
        AppTestSupport.waitUntil(() -> request.getStatus() == android.os.AsyncTask.Status.FINISHED);
        // The error is null, which string concatenation turns into "error:null".
        assertEquals(Collections.singletonList("error:null"), errors);
    }
}
