/*
 * Tests Desert, the launcher activity, on Robolectric. Each test launches it as the launcher
 * would, then clicks buttons and menu items, feeds accelerometer events and advances the
 * main-looper clock. It checks sounds played, vibration time, the background drawable, toasts and
 * stored preferences. The static helpers are shared with AppRaterTest and SetupTest: launch builds
 * and resumes the activity, idle runs delayed main-thread work, and sounds reads Desert's private
 * SoundPool by reflection. Preferences persist across launches within one test, so a test changes
 * them before the launch that should read them.
 */
package gpr.apps.desertgold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import java.lang.reflect.Field;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class DesertTest {

    static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** Starts the manifest's launcher activity as the launcher would. */
    @SuppressWarnings("unchecked")
    static ActivityController<Activity> launch() throws Exception {
        // The launch intent comes from the manifest, and its component names the activity class to
        // build.
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<Activity> main = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible, so onStart has already read
        // the stored preferences when this returns.
        return Robolectric.buildActivity(main, intent).setup();
    }

    static int background(Activity a) {
        // Returns the drawable resource id the Desert view's background was created from, so tests
        // can compare it with R.drawable ids.
        return shadowOf(a.findViewById(R.id.Desert).getBackground()).getCreatedFromResId();
    }

    static ShadowSoundPool sounds(Activity a) throws Exception {
        // soundPool is private in Desert; reflection reads it so its shadow can report what was
        // played.
        Field f = Desert.class.getDeclaredField("soundPool");
        f.setAccessible(true);
        return shadowOf((android.media.SoundPool) f.get(a));
    }

    static Button button(Activity a, int id) {
        return (Button) a.findViewById(id);
    }

    static MenuItem menuItem(Activity a, int title) {
        // Matches items by their title text against the string resource and fails the test when no
        // item has that title.
        Menu menu = shadowOf(a).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).getTitle().toString().equals(a.getString(title)))
                return menu.getItem(i);
        throw new AssertionError("no menu item " + a.getString(title));
    }

    static android.os.Vibrator vibrator() {
        return (android.os.Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
    }

    static void idle(long ms) {
        // Advances the main looper's clock by ms and runs the tasks that fall due; idle(0) runs
        // only tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static int musicVolume() {
        return ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Test
    public void startShowsFullGoldPistolWithReloadDisabled() throws Exception {
        // The music stream starts at 0, so the 5 seen after launch shows that Desert set it.
        assertEquals(0, musicVolume());
        launch();
        // Read after one launch, so the second launch must add exactly one to it.
        int launches = AppRaterTest.rater().getInt("APPIRATER_USE_COUNT", 0);
        Activity a = launch().get();

        assertTrue(a instanceof Desert);
        assertTrue(button(a, R.id.B_G).isEnabled());
        assertFalse(button(a, R.id.B_R).isEnabled());
        // With no type saved before, the gun type preference reads gold after launch.
        assertEquals(a.getString(R.string.gold), prefs().getString("type", null));
        assertEquals(R.drawable.dg1, background(a));
        assertEquals(5, musicVolume());
        assertEquals(launches + 1, AppRaterTest.rater().getInt("APPIRATER_USE_COUNT", 0));
    }

    @Test
    public void triggerFiresEightRoundsThenClicksEmpty() throws Exception {
        Activity a = launch().get();
        ShadowSoundPool sounds = sounds(a);
        Button trigger = button(a, R.id.B_G);

        for (int round = 1; round <= 8; round++) {
            // Reset every round, so the vibration read below belongs to this shot alone.
            ShadowVibrator.reset();
            trigger.performClick();
            assertEquals(round, sounds.getResourcePlaybacks(R.raw.t).size());
            // Vibration is not immediate: there is none right after the click, and 100 ms once 150
            // ms of looper time has passed.
            assertEquals(0, shadowOf(vibrator()).getMilliseconds());
            idle(150);
            assertEquals(100, shadowOf(vibrator()).getMilliseconds());
            assertTrue(button(a, R.id.B_R).isEnabled());
            // Round r moves the background to dg(r+1), so dg2 through dg8, and the eighth round
            // leaves dg9.
            if (round < 8)
                assertEquals(R.drawable.class.getField("dg" + (round + 1)).getInt(null), background(a));
        }
        assertEquals(R.drawable.dg9, background(a));

        ShadowVibrator.reset();
        // A ninth pull plays the empty click, does not vibrate, and leaves the image at dg9.
        trigger.performClick();
        idle(500);
        assertTrue(sounds.wasResourcePlayed(R.raw.tic));
        assertEquals(0, shadowOf(vibrator()).getMilliseconds());
        assertEquals(R.drawable.dg9, background(a));
    }

    @Test
    public void reloadRefillsAfterOneAndAHalfSeconds() throws Exception {
        Activity a = launch().get();
        ShadowSoundPool sounds = sounds(a);
        // Nine pulls: eight rounds and then one empty click.
        for (int i = 0; i < 9; i++)
            button(a, R.id.B_G).performClick();
        assertTrue(sounds.wasResourcePlayed(R.raw.tic));

        button(a, R.id.B_R).performClick();
        assertTrue(sounds.wasResourcePlayed(R.raw.recarga));
        assertFalse(button(a, R.id.B_R).isEnabled());
        assertFalse(button(a, R.id.B_G).isEnabled());
        // dg10 shows while reloading, with both buttons disabled until the reload ends.
        assertEquals(R.drawable.dg10, background(a));

        idle(1500);
        assertEquals(R.drawable.dg1, background(a));
        assertTrue(button(a, R.id.B_G).isEnabled());
        // Cleared so the next checks see only the shot fired after the reload.
        sounds.clearPlayed();
        button(a, R.id.B_G).performClick();
        assertTrue(sounds.wasResourcePlayed(R.raw.t));
        assertFalse(sounds.wasResourcePlayed(R.raw.tic));
    }

    @Test
    public void storedOptionsShowOnNextStart() throws Exception {
        // Each launch below also reads the preferences left by the earlier steps, not only the
        // newest change.
        prefs().edit().putString("type", app().getString(R.string.black)).commit();
        assertEquals(R.drawable.db1, background(launch().get()));

        // With checkshow false, black shows db instead of db1.
        prefs().edit().putBoolean("checkshow", false).commit();
        assertEquals(R.drawable.db, background(launch().get()));

        // Tiger with the power sound plays t2 instead of t, and checkvibrar false stops vibration.
        prefs().edit().putString("type", app().getString(R.string.tiger))
                .putString("sound", app().getString(R.string.power)).putBoolean("checkvibrar", false).commit();
        ShadowVibrator.reset();
        Activity a = launch().get();
        assertEquals(R.drawable.dti, background(a));
        button(a, R.id.B_G).performClick();
        idle(500);
        assertTrue(sounds(a).wasResourcePlayed(R.raw.t2));
        assertFalse(sounds(a).wasResourcePlayed(R.raw.t));
        assertEquals(0, shadowOf(vibrator()).getMilliseconds());
        // Tiger has no per-shot images.
        assertEquals(R.drawable.dti, background(a));
    }

    @Test
    public void timerCountsDownThenEmptiesTheGun() throws Exception {
        // A stored delay disables the trigger at launch and shows a toast each second.
        prefs().edit().putInt("time", 5000).commit();
        Activity a = launch().get();
        assertFalse(button(a, R.id.B_G).isEnabled());

        // The stored 5000 ms gets one second more.
        for (int left = 6; left >= 1; left--) {
            assertEquals(a.getString(R.string.restante) + " " + left, ShadowToast.getTextOfLatestToast());
            idle(1000);
        }
        // After the countdown comes the fire toast. Within 3 s all eight rounds fire on their own,
        // leaving dg9 with both buttons enabled. The stored delay is reset to 0, so the next start
        // has none.
        assertEquals(a.getString(R.string.fire), ShadowToast.getTextOfLatestToast());
        idle(3000);
        assertEquals(8, sounds(a).getResourcePlaybacks(R.raw.t).size());
        assertEquals(R.drawable.dg9, background(a));
        assertTrue(button(a, R.id.B_G).isEnabled());
        assertTrue(button(a, R.id.B_R).isEnabled());
        assertEquals(0, prefs().getInt("time", -1));
    }

    @Test
    public void moreAppsOpensTheStoreSearch() throws Exception {
        Activity a = launch().get();
        // The menu click is dispatched as a user's would be; the started intent is recorded
        // instead of run.
        shadowOf(a).clickMenuItem(menuItem(a, R.string.moreapps).getItemId());
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("market://search?q="));

        // No store app on this device.
        shadowOf(app()).checkActivities(true);
        // Returns true rather than throwing when no activity can take the store intent.
        assertTrue(a.onOptionsItemSelected(menuItem(a, R.string.moreapps)));
    }

    static SensorManager sensorsWithAccelerometer() {
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        // Robolectric lists no accelerometer by default; adding one lets Desert find it when it
        // launches.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        return sensors;
    }

    /**
     * Times are given in ms and sent in ns, the unit ShakeEventListener divides back out.
     */
    static void accelerate(SensorManager sensors, long ms, float x, float y, float z) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {x, y, z}).setTimestamp(ms * 1000000).build());
    }

    @Test
    public void shakeFiresOneRoundAndRestFiresNone() throws Exception {
        SensorManager sensors = sensorsWithAccelerometer();
        Activity a = launch().get();
        ShadowSoundPool sounds = sounds(a);

        // Lying still reads 1 g and the gentle move about 1.13 g; both are under 2.5 g, so nothing
        // fires.
        accelerate(sensors, 1000, 0, 0, 9.81f);
        accelerate(sensors, 1100, 3, 2, 10.5f);
        assertFalse(sounds.wasResourcePlayed(R.raw.t));
        assertEquals(R.drawable.dg1, background(a));

        // About 2.9 g fires one round. The reverse swing 100 ms later, at about 2.7 g, falls
        // inside the 500 ms window and is ignored.
        accelerate(sensors, 1200, 22, 15, 9.81f);
        accelerate(sensors, 1300, -20, -14, 9.81f);
        assertEquals(1, sounds.getResourcePlaybacks(R.raw.t).size());
        assertEquals(R.drawable.dg2, background(a));

        // This comes 600 ms after the first shake, past the window, so it fires again.
        accelerate(sensors, 1800, 22, 15, 9.81f);
        assertEquals(2, sounds.getResourcePlaybacks(R.raw.t).size());
    }

    @Test
    public void shakeFiresNothingWhenOffOrEmpty() throws Exception {
        SensorManager sensors = sensorsWithAccelerometer();
        // With checkshake false, a strong reading fires nothing.
        prefs().edit().putBoolean("checkshake", false).commit();
        Activity a = launch().get();
        accelerate(sensors, 1000, 22, 15, 9.81f);
        assertFalse(sounds(a).wasResourcePlayed(R.raw.t));

        // The setting is read at launch, so Desert is launched again after it is turned back on.
        prefs().edit().putBoolean("checkshake", true).commit();
        a = launch().get();
        for (int i = 0; i < 8; i++)
            button(a, R.id.B_G).performClick();
        sounds(a).clearPlayed();
        // With the gun empty, a shake plays nothing at all, not even the empty click that a
        // trigger pull plays.
        accelerate(sensors, 2000, 22, 15, 9.81f);
        assertFalse(sounds(a).wasResourcePlayed(R.raw.tic));
    }
}
