/*
 * Decides when to ask the user to rate the app and shows that prompt. appLaunched loads the saved
 * counters from the package-named preferences into static fields. It then bumps the launch count,
 * restarting every counter when the installed version code differs from the stored one, and saves
 * them back. When the time, launch, decline, rated and reminder checks all pass, a background
 * thread checks that an HTTP request succeeds and then posts the dialog to the main thread. The
 * dialog buttons update the same static flags and save again.
 */
package gpr.apps.desertgold;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AppRater {

    private static final boolean DEBUG = false;

    private static final String APPIRATER_FIRST_USE_DATE = "APPIRATER_FIRST_USE_DATE";
    private static final String APPIRATER_USE_COUNT = "APPIRATER_USE_COUNT";
    private static final String APPIRATER_CURRENT_VERSION = "APPIRATER_CURRENT_VERSION";
    private static final String APPIRATER_RATED_CURRENT_VERSION = "APPIRATER_RATED_CURRENT_VERSION";
    private static final String APPIRATER_DECLINED_TO_RATE = "APPIRATER_DECLINED_TO_RATE";
    private static final String APPIRATER_REMINDER_REQUEST_DATE = "APPIRATER_REMINDER_REQUEST_DATE";

    /**
     * Both delay constants are whole days that ratingConditionsHaveBeenMet turns into
     * milliseconds. USES_UNTIL_PROMPT is compared with the count after the current launch is
     * added, so the third launch is the first that can qualify.
     */
    private static final int DAYS_UNTIL_PROMPT = 2;
    private static final int USES_UNTIL_PROMPT = 3;
    private static final int TIME_BEFORE_REMINDING = 2;

    /**
     * In-memory copies of the persisted values: loadSettings fills them and saveSettings writes
     * all of them at once, so a change lasts beyond the process only after saveSettings runs.
     */
    private static Date mFirstUseDate = null;
    private static int mUseCount = 0;
    private static int mCurrentVersion;
    private static boolean mRatedCurrentVersion = false;
    private static boolean mDeclinedToRate = false;
    private static Date mReminderRequestDate = null;

    static SharedPreferences prefs;
    static SharedPreferences.Editor editor;

    /**
     * Set by appLaunched and read by loadSettings and saveSettings, so those two need appLaunched
     * to have run first.
     */
    private static Context mContext = null;

    public static void appLaunched(final Context mContext) {

        AppRater.mContext = mContext;

        // Loading before incrementing makes the count build on the stored value rather than on the
        // in-memory default of 0.
        loadSettings();

        // incrementUseCount also saves, so the launch is recorded even when no prompt follows.
        incrementUseCount();

        // The network check is an HTTP request that runs on its own thread, and only after the
        // cheap local checks pass. The dialog is then shown on the main thread.
        if (ratingConditionsHaveBeenMet()) {
            new Thread(new Runnable() {
                public void run() {
                    if (connectedToNetwork()) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                showRatingAlert(mContext, editor);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    private static void incrementUseCount() {

        // Stays -1 if the package lookup fails.
        int appVersion = -1;
        try {
            appVersion =
                    mContext.getPackageManager().getPackageInfo(
                            mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Adopts the installed version only when the stored one is -1; otherwise the comparison
        // below decides.
        if (mCurrentVersion == -1) {
            mCurrentVersion = appVersion;
        }

        // The same version keeps counting. A different version, which includes a first run whose
        // installed version code is not 0 (nothing loaded leaves the stored value at 0), restarts
        // at 1 with a fresh first-use date and clears the rated, declined and reminder state, so
        // each new version can be prompted again.
        if (mCurrentVersion == appVersion) {
            if (mFirstUseDate == null) {
                mFirstUseDate = new Date();
            }
            mUseCount++;
        } else {
            mCurrentVersion = appVersion;
            mFirstUseDate = new Date();
            mUseCount = 1;
            mRatedCurrentVersion = false;
            mDeclinedToRate = false;
            mReminderRequestDate = null;
        }

        saveSettings();
    }

    /**
     * Runs on the thread started by appLaunched because it blocks on a network round trip. Any
     * status below 400, such as 200 or a 302 redirect, counts as connected, while a 4xx or 5xx
     * response or any exception returns false.
     */
    private static boolean connectedToNetwork() {
        try {
            HttpClient httpclient = new DefaultHttpClient(); // Create HTTP Client
            HttpGet httpget = new HttpGet("http://www.google.com/"); // Set the action you want to do
            HttpResponse response = httpclient.execute(httpget); // Execute it
            httpclient.getConnectionManager().shutdown();
            if (response.getStatusLine().getStatusCode() < 400)
                return true;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * The checks run in order and the first failing one returns false. mFirstUseDate is not null
     * here because incrementUseCount always sets it before appLaunched calls this method.
     */
    private static boolean ratingConditionsHaveBeenMet() {
        Date dateNow = new Date();

        // Have we ever set the first use date?
        long timeSinceFirstLaunch = dateNow.getTime() - mFirstUseDate.getTime();
        // With DAYS_UNTIL_PROMPT = 2 this is 1000 * 60 * 60 * 24 * 2 = 172,800,000 ms.
        long timeUntilRate = 1000L * 60L * 60L * 24L * DAYS_UNTIL_PROMPT;
        if (timeSinceFirstLaunch < timeUntilRate) {
            return false;
        }

        // check the launch times
        if (mUseCount < USES_UNTIL_PROMPT) {
            return false;
        }

        // if they declined to rate, don't bother them anymore
        if (mDeclinedToRate) {
            return false;
        }

        // if they rated the current version, don't bother them anymore
        if (mRatedCurrentVersion) {
            return false;
        }

        // check if apirater is in the reminder mode
        if (null != mReminderRequestDate) {
            // Reuses the same variables to measure the time since the user chose Later, which must
            // reach TIME_BEFORE_REMINDING days (172,800,000 ms).
            timeSinceFirstLaunch = dateNow.getTime() - mReminderRequestDate.getTime();
            timeUntilRate = 1000L * 60L * 60L * 24L * TIME_BEFORE_REMINDING;
            if (timeSinceFirstLaunch < timeUntilRate) {
                return false;
            }
        }

        return true;
    }

    /**
     * Builds a three-button dialog. Each button stores the user's choice in the static state and
     * saves it with saveSettings before dismissing.
     */
    public static void showRatingAlert(final Context mContext,
                                       final SharedPreferences.Editor editor) {
        final AlertDialog popup = new AlertDialog.Builder(mContext).create();
        popup.setTitle("Please rate Desert Eagle");
        popup.setMessage("If you like Desert Eagle, please take a moment to rate it.\n\nThanks for your support!");
        popup.setIcon(R.drawable.icon);

        popup.setButton2("Ok!", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // If no app handles the store link, the exception is swallowed and the version
                    // is still marked as rated below.
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=gpr.apps.desertgold")));
                } catch (ActivityNotFoundException e) {
                }
                mRatedCurrentVersion = true;
                saveSettings();

                popup.dismiss();
            }
        });


        popup.setButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // This flag is cleared only when incrementUseCount sees a new version.
                mDeclinedToRate = true;
                saveSettings();

                popup.dismiss();
            }
        });

        popup.setButton3("Later..", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Marks the start of the reminder wait checked in ratingConditionsHaveBeenMet.
                mReminderRequestDate = new Date();
                saveSettings();

                popup.dismiss();
            }
        });

        popup.show();
    }

    /**
     * Reads only when the first-use key exists. saveSettings always writes that key, so its
     * absence means nothing was saved yet and the static defaults stay.
     */
    private static void loadSettings() {
        SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);

        if (prefs.contains(APPIRATER_FIRST_USE_DATE)) {
            long dateValue = prefs.getLong(APPIRATER_FIRST_USE_DATE, -1);
            // -1 is the value saveSettings writes for an unset date.
            if (-1 != dateValue) {
                mFirstUseDate = new Date(dateValue);
            }

            dateValue = prefs.getLong(APPIRATER_REMINDER_REQUEST_DATE, -1);
            if (-1 != dateValue) {
                mReminderRequestDate = new Date(dateValue);
            }

            mUseCount = prefs.getInt(APPIRATER_USE_COUNT, 0);
            mCurrentVersion = prefs.getInt(APPIRATER_CURRENT_VERSION, 0);
            mRatedCurrentVersion = prefs.getBoolean(APPIRATER_RATED_CURRENT_VERSION, false);
            mDeclinedToRate = prefs.getBoolean(APPIRATER_DECLINED_TO_RATE, false);
        }
    }

    private static void saveSettings() {
        // Uses the same package-named preferences file as loadSettings.
        SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        long dateValue = -1;
        if (mFirstUseDate != null) {
            dateValue = mFirstUseDate.getTime();
        }
        editor.putLong(APPIRATER_FIRST_USE_DATE, dateValue);

        dateValue = -1;
        if (mReminderRequestDate != null) {
            dateValue = mReminderRequestDate.getTime();
        }
        editor.putLong(APPIRATER_REMINDER_REQUEST_DATE, dateValue);

        editor.putInt(APPIRATER_USE_COUNT, mUseCount);

        editor.putInt(APPIRATER_CURRENT_VERSION, mCurrentVersion);

        editor.putBoolean(APPIRATER_RATED_CURRENT_VERSION, mRatedCurrentVersion);

        editor.putBoolean(APPIRATER_DECLINED_TO_RATE, mDeclinedToRate);

        // commit writes synchronously, so the values are stored before the method returns.
        editor.commit();
    }
}
