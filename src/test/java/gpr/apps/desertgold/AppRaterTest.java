/*
 * Drives AppRater's rating prompt through real launches of the app. used sets up the stored rater
 * state, and a local HTTP server answers the network check. promptOnLaunch holds the server's
 * reply until the launch has returned, so a test can see that no dialog appears before the check
 * answers. It then polls the main looper until a dialog shows or about two seconds pass. At most
 * one server runs at a time, and stopServer closes it after each test.
 */
package gpr.apps.desertgold;

import static gpr.apps.desertgold.DesertTest.app;
import static gpr.apps.desertgold.DesertTest.idle;
import static gpr.apps.desertgold.DesertTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The test JVM resolves www.google.com to this machine (src/test/hosts), where a test may serve
 * AppRater's network check.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    static final long DAY = 24L * 60 * 60 * 1000;
    private HttpServer server;
    /** The server answers the check only once the test releases it, or after 3 s. */
    private final Semaphore answer = new Semaphore(0);

    private void serve(int status) throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        server.createContext("/", exchange -> {
            try {
                // The result of the wait is ignored, so after 3 s without a permit the handler
                // answers anyway.
                answer.tryAcquire(3, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            // A length of -1 sends the status with no body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        if (server != null)
            server.stop(0);
    }

    static SharedPreferences rater() {
        return app().getSharedPreferences(app().getPackageName(), 0);
    }

    /**
     * Stored state of a user who first launched daysAgo, launched launches times before and was
     * last reminded three days ago.
     */
    static void used(int daysAgo, int launches) {
        long now = System.currentTimeMillis();
        // commit writes synchronously, so the values are stored before the next launch reads them.
        rater().edit().putLong("APPIRATER_FIRST_USE_DATE", now - daysAgo * DAY)
                .putLong("APPIRATER_REMINDER_REQUEST_DATE", now - 3 * DAY)
                .putInt("APPIRATER_USE_COUNT", launches).putInt("APPIRATER_CURRENT_VERSION", 1)
                .putBoolean("APPIRATER_RATED_CURRENT_VERSION", false)
                .putBoolean("APPIRATER_DECLINED_TO_RATE", false).commit();
    }

    /** The prompt shown once the check has answered, if any; the launch does not wait for it. */
    AlertDialog promptOnLaunch() throws Exception {
        ShadowAlertDialog.reset();
        // Drops permits left over from an earlier call whose check was never served, so this
        // launch cannot be answered before the assertion below.
        answer.drainPermits();
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        answer.release();
        // Up to 200 rounds of 10 ms, about 2 s. Each round runs the main-looper tasks that are
        // due, so a dialog posted back from the check can show. Returns null if none appears.
        for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(10);
            idle(0);
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void promptSavesEachAnswer() throws Exception {
        serve(200);

        used(2, 2);
        AlertDialog popup = promptOnLaunch();
        // Negative is the button that opens the store listing and marks the current version rated.
        popup.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(rater().getBoolean("APPIRATER_RATED_CURRENT_VERSION", false));
        Intent store = shadowOf(app()).getNextStartedActivity();
        assertEquals("market://details?id=gpr.apps.desertgold", store.getDataString());

        // No store app on this device: Ok still counts.
        used(2, 2);
        // Makes starting an intent that no activity resolves fail, as it would on a device without
        // a store app.
        shadowOf(app()).checkActivities(true);
        promptOnLaunch().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(rater().getBoolean("APPIRATER_RATED_CURRENT_VERSION", false));

        used(2, 2);
        // Positive records that the user declined.
        promptOnLaunch().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(rater().getBoolean("APPIRATER_DECLINED_TO_RATE", false));

        used(2, 2);
        long before = System.currentTimeMillis();
        promptOnLaunch().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle(0);
        // The stored date is compared with a time taken before the click, because the click itself
        // writes the date.
        assertTrue(rater().getLong("APPIRATER_REMINDER_REQUEST_DATE", -1) >= before);
        // Reminded just now: no prompt on the next launch.
        assertNull(promptOnLaunch());
    }

    @Test
    public void noPromptTooSoonOrOffline() throws Exception {
        // No server is running yet, so the check gets no answer and no prompt shows, even with the
        // same stored state that prompted in the other test.
        used(2, 2);
        assertNull(promptOnLaunch());

        // An answer of 500 also prevents the prompt.
        serve(500);
        used(2, 2);
        assertNull(promptOnLaunch());

        // The 500 server must release port 80 before the next one can bind it.
        stopServer();
        serve(200);
        // Only one day since first use is too soon, even though the check now answers 200.
        used(1, 2);
        assertNull(promptOnLaunch());
        // A single earlier launch is too few.
        used(2, 1);
        assertNull(promptOnLaunch());
    }
}
