/*
 * Inflates R.xml.preferences into a settings screen that stores the chosen values, with no other
 * logic of its own.
 */
package gpr.apps.desertgold;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen. Desert reads the chosen values back in onStart.
 */
public class Setup extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
