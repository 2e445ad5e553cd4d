/*
 * Edits the settings of one widget. The widget id comes from an intent extra, and the settings are
 * stored in a SharedPreferences file named by a prefix plus that id. The file name is chosen
 * before the XML screen is loaded, so the loaded preferences bind to that file. A single change
 * listener on four preferences raises a flag. When the activity stops with the flag set, an alarm
 * fires the widget's update intent about two seconds later. The activity finishes on every stop.
 */
package biz.ixrefen.artwidget.library;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;

import biz.ixrefen.artwidget.library.util.Helper;

public class ArtPreferenceActivity extends PreferenceActivity {
	
	private static final String TAG = ArtPreferenceActivity.class.getSimpleName();
	
	/**
	 * Stays INVALID_APPWIDGET_ID unless a valid extra is read; it names both the preference file
	 * and the widget that the update intent targets.
	 */
	private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	/**
	 * Raised by the listener and read in onStop; onCreate clears it before the listeners are
	 * attached.
	 */
	private boolean widgetUpdateNeeded = false;
		
	/*
	 * lifecycle method override
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
							
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);

			Log.d(TAG, "onCreate: widgetId=" + widgetId);			
		}
		
		// A missing extra and an invalid id both end up here and close the screen.
		if(widgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
		{
			finish();
		}
		else {	
		    // create preference file to store widget settings, if it does not exist
			getPreferenceManager().setSharedPreferencesName(this.getResources().
					getString(R.string.preference_prefix) + widgetId); 
			// construct preference screen by loading prefs from xml file
			addPreferencesFromResource(R.xml.pref);
			
			//set a preference change listener to detect if widget refresh is needed
			widgetUpdateNeeded = false;
			// Each key must exist in R.xml.pref, because the result of findPreference is used
			// without a null check.
			Preference preference = findPreference(this.getResources().
					getString(R.string.language_pref_key));
			preference.setOnPreferenceChangeListener(onPreferenceChangeListener);		
			preference = findPreference(this.getResources().
					getString(R.string.show_artist_key));
			preference.setOnPreferenceChangeListener(onPreferenceChangeListener);
			preference = findPreference(this.getResources().
					getString(R.string.show_title_key));
			preference.setOnPreferenceChangeListener(onPreferenceChangeListener);
			preference = findPreference(this.getResources().
					getString(R.string.show_creation_key));
			preference.setOnPreferenceChangeListener(onPreferenceChangeListener);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
			
	}
	
	@Override
    protected void onStop() {
        super.onStop();
		
		if (widgetUpdateNeeded) {
			Context context = getBaseContext();
			AlarmManager alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			// RTC does not wake the device; the update intent for this widget is due 2000 ms after
			// now, for example at t+2 s when stopping at t.
			alarmManager.set(AlarmManager.RTC,
					System.currentTimeMillis() + 2000,
					Helper.getUpdatePendingIntent(context, widgetId));
		}
				
		// Finishing on every stop means that the next launch goes through onCreate again, with
		// fresh extras and a cleared flag.
		finish();
    }
	
    private Preference.OnPreferenceChangeListener onPreferenceChangeListener = 
    		new Preference.OnPreferenceChangeListener() {
				
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				widgetUpdateNeeded = true;
				// Returning true lets the new value be saved; the flag, just set, doubles as that
				// return value.
				return widgetUpdateNeeded;
			}
		
	};		
}
