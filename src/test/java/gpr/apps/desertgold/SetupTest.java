/*
 * Tests the settings screen the way a user reaches it: through Desert's menu. The tests pick list
 * and dialog entries and drag the seek bars in custom rows. They then restart Desert to see the
 * stored values take effect. Helpers find a preference row by its key in the list adapter, click
 * it, or build its view. That view's children are read by index as label, spacer, seek bar and
 * value. Accessors reused from DesertTest read the same default shared preferences Desert reads.
 */
package gpr.apps.desertgold;

import static gpr.apps.desertgold.DesertTest.app;
import static gpr.apps.desertgold.DesertTest.background;
import static gpr.apps.desertgold.DesertTest.button;
import static gpr.apps.desertgold.DesertTest.idle;
import static gpr.apps.desertgold.DesertTest.launch;
import static gpr.apps.desertgold.DesertTest.menuItem;
import static gpr.apps.desertgold.DesertTest.musicVolume;
import static gpr.apps.desertgold.DesertTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {

    /** Opens the settings screen from Desert's menu, as the user does. */
    static PreferenceActivity openSettings(Activity desert) {
        shadowOf(desert).clickMenuItem(menuItem(desert, R.string.settings).getItemId());
        // The menu click only records the settings intent; building Setup from it is what starts
        // the screen.
        Intent intent = shadowOf(desert).getNextStartedActivity();
        return Robolectric.buildActivity(Setup.class, intent).setup().get();
    }

    static int position(PreferenceActivity setup, String key) {
        ListAdapter rows = setup.getListView().getAdapter();
        // Rows are matched by preference key; a key with no row fails the test.
        for (int i = 0; i < rows.getCount(); i++)
            if (key.equals(((Preference) rows.getItem(i)).getKey()))
                return i;
        throw new AssertionError("no row " + key);
    }

    static void click(PreferenceActivity setup, String key) {
        ListView list = setup.getListView();
        int i = position(setup, key);
        // Clicks by position and id with no view. idle(0) then runs whatever the click posted,
        // such as showing a dialog.
        list.performItemClick(null, i, list.getAdapter().getItemId(i));
        idle(0);
    }

    /** The row's view: label, spacer, seek bar, value. */
    static ViewGroup row(PreferenceActivity setup, String key) {
        ListView list = setup.getListView();
        // Builds a fresh row view on each call, bound to the stored value, so reading it after
        // reopening shows what was saved.
        return (ViewGroup) list.getAdapter().getView(position(setup, key), null, list);
    }

    static void drag(ViewGroup row, int to) {
        SeekBar bar = (SeekBar) row.getChildAt(2);
        // After setting the position, calls onStopTrackingTouch as the end of a real drag would.
        bar.setProgress(to);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    static String value(ViewGroup row) {
        return ((TextView) row.getChildAt(3)).getText().toString();
    }

    @Test
    public void settingsChosenInSetupShowInDesert() throws Exception {
        ActivityController<Activity> desert = launch();
        PreferenceActivity setup = openSettings(desert.get());
        // Each listed key must have a row; position fails the test otherwise.
        for (String key : new String[] {"type", "checkshow", "sound", "volumen", "checkvibrar", "checkshake", "time"})
            position(setup, key);

        click(setup, "type");
        // As the assertions below show, item 4 of the type list is black and item 2 of the sound
        // list is cs.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        idle(0);
        click(setup, "sound");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        idle(0);
        // Clicking the checkbox row turns checkshake off.
        click(setup, "checkshake");
        assertEquals(app().getString(R.string.black), prefs().getString("type", null));
        assertEquals(app().getString(R.string.cs), prefs().getString("sound", null));
        assertFalse(prefs().getBoolean("checkshake", true));

        // Returning from settings restarts Desert, whose onStart reads the new values: black shows
        // db1 and cs plays t3.
        desert.pause().stop().restart().start().resume();
        assertEquals(R.drawable.db1, background(desert.get()));
        button(desert.get(), R.id.B_G).performClick();
        assertTrue(DesertTest.sounds(desert.get()).wasResourcePlayed(R.raw.t3));
    }

    @Test
    public void timerRowStoresTheDelayForTheNextStart() throws Exception {
        ActivityController<Activity> desert = launch();
        ViewGroup timer = row(openSettings(desert.get()), "time");
        // Six steps of 5 s: progress p shows p*5 out of 30 s and stores p*5000 ms, padding a
        // single digit with a space, so 3 shows "15/30s" and stores 15000.
        assertEquals(6, ((SeekBar) timer.getChildAt(2)).getMax());
        assertEquals(" 0/30s", value(timer));
        drag(timer, 6);
        assertEquals("30/30s", value(timer));
        drag(timer, 3);
        assertEquals("15/30s", value(timer));
        assertEquals(15000, prefs().getInt("time", -1));
        drag(timer, 1);
        assertEquals(" 5/30s", value(timer));
        assertEquals(5000, prefs().getInt("time", -1));
        // Reopened, the row shows the stored 5000 ms as step 1.
        timer = row(openSettings(desert.get()), "time");
        assertEquals(1, ((SeekBar) timer.getChildAt(2)).getProgress());
        assertEquals(" 5/30s", value(timer));

        desert.pause().stop().restart().start().resume();
        assertFalse(button(desert.get(), R.id.B_G).isEnabled());
        // 5000 ms plus the extra second gives 6 s of countdown before the fire toast.
        idle(6000);
        assertEquals(desert.get().getString(R.string.fire), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void volumeRowSetsTheMusicStream() throws Exception {
        ActivityController<Activity> desert = launch();
        PreferenceActivity setup = openSettings(desert.get());
        ViewGroup volume = row(setup, "volumen");
        assertEquals(" 5/15", value(volume));
        assertEquals(15, ((SeekBar) volume.getChildAt(2)).getMax());
        drag(volume, 12);
        assertEquals("12/15", value(volume));
        assertEquals(12, prefs().getInt("volumen", -1));
        assertEquals(12, musicVolume());
        // Dragging to 0 stores and shows 1, and sets the stream to 1.
        drag(volume, 0);
        assertEquals(" 1/15", value(volume));
        assertEquals(1, prefs().getInt("volumen", -1));
        assertEquals(1, musicVolume());

        ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        // Building the row again shows the stored 1 even though the stream was set to 0 above, and
        // the stream reads 1 afterwards.
        volume = row(setup, "volumen");
        assertEquals(" 1/15", value(volume));
        assertEquals(1, musicVolume());
    }
}
