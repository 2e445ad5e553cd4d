/*
 * Runs Robolectric checks on the per-widget settings screen, the about screen and the statistics
 * task. The settings test checks that a widget refresh is scheduled only when a preference
 * actually changed. The about test checks that the screen's views are filled once the statistics
 * arrive. The statistics test checks that counts become "<br />* "-prefixed lines, or an empty
 * string when the request fails. The tests use context, artService and idleUntil from
 * ArtServiceTestCase, and expect the served data to count three English and two Deutsch artworks.
 */
package biz.ixrefen.artwidget.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import biz.ixrefen.artwidget.library.util.Helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndAboutTest extends ArtServiceTestCase {

    /**
     * The preference file name is built from this id, so widget 7 reads and writes "widget_7".
     */
    private static final int WIDGET_ID = 7;

    /**
     * setup() takes the activity through create, start and resume, so pause().stop() on the result
     * acts as the user leaving.
     */
    private ActivityController<ArtPreferenceActivity> settings(Intent intent) {
        return Robolectric.buildActivity(ArtPreferenceActivity.class, intent).setup();
    }

    @Test
    public void settingsChangeRefreshesTheWidgetTwoSecondsAfterLeaving() {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, ArtPreferenceActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET_ID);

        // leaving without a change refreshes nothing
        settings(intent).pause().stop();
        // Null means the first visit set no alarm at all.
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());

        ActivityController<ArtPreferenceActivity> controller = settings(intent);
        ArtPreferenceActivity activity = controller.get();
        assertEquals("widget_" + WIDGET_ID, activity.getPreferenceManager().getSharedPreferencesName());
        // a tap on "show the artist", the second item
        activity.getPreferenceScreen().onItemClick(null, null, 1, 0);
        assertFalse(context.getSharedPreferences("widget_" + WIDGET_ID, 0).getBoolean("show_artist", true));
        // Recorded just before leaving, because the refresh is expected 2000 ms after this moment
        // with 500 ms slack. For example, a left of 10000 accepts a trigger between 11500 and
        // 12500.
        long left = System.currentTimeMillis();
        controller.pause().stop();

        assertTrue(activity.isFinishing());
        ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(left + 2000, alarm.getTriggerAtMs(), 500);
        // The alarm must fire the same update PendingIntent that Helper builds for widget 7.
        assertEquals(Helper.getUpdatePendingIntent(context, WIDGET_ID), alarm.operation);

        // An intent with no widget id extra makes the activity finish at once.
        assertTrue(settings(new Intent()).get().isFinishing());
    }

    @Test
    public void aboutShowsVersionCountsProLibrariesAndAd() throws Exception {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView info = activity.findViewById(R.id.aboutInfoView);
        // The statistics fill the view asynchronously, so the test waits for the English count
        // before reading any other view.
        idleUntil(() -> info.getText().toString().contains("English: 3"));

        assertEquals("ArtWidget 1.0", ((TextView) activity.findViewById(R.id.aboutVersionView)).getText().toString());
        assertTrue(info.getText().toString().contains("Deutsch: 2"));
        assertTrue(info.getUrls()[0].getURL().startsWith("market://details?id=biz.ixrefen.artwidget"));
        assertTrue(((TextView) activity.findViewById(R.id.aboutProView)).getText().length() > 0);
        assertTrue(((TextView) activity.findViewById(R.id.aboutLibrariesListView)).getText().toString().contains("Gson"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void statisticsTextListsCountsInTheOfferedLanguagesOrder() throws Exception {
        TextView view = new TextView(context);
        String url = context.getString(R.string.stat_server_url);

        // Lines are expected in the app's own language order, English before Deutsch, each after
        // "<br />* ".
        assertEquals(context.getString(R.string.about_info_count) + "<br />* English: 3<br />* Deutsch: 2",
                new GetStatTask(context, view).doInBackground(url));
        // Once the service is stopped the request fails, and the task is expected to give ""
        // instead of throwing.
        artService.stop();
        assertEquals("", new GetStatTask(context, view).doInBackground(url));
        // an empty answer
        File empty = File.createTempFile("stat", ".json");
        assertEquals("", new GetStatTask(context, view).doInBackground(empty.toURI().toString()));
    }
}
