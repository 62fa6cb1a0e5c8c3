/*
 * Shows the preferences defined in res/xml/preferences.xml, which the framework saves to the
 * default shared preferences.
 */
package es.fentenia.readmyfeed_lib;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen over res/xml/preferences.xml
 */
public class ActivitySettings extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
