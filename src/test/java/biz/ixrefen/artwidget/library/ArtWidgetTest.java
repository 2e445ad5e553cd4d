/*
 * Drives the widget end to end under Robolectric. It places a widget through the shadow manager,
 * waits for each update to end by watching its progress views, and checks the texts, the
 * per-language list cache in shared preferences, the error toasts and the scheduled alarm.
 * placeWidget sets the shared widgetId field, so the refresh, wait and settings helpers work only
 * after it has run.
 */
package biz.ixrefen.artwidget.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import biz.ixrefen.artwidget.library.dto.ArtworkListDTO;
import biz.ixrefen.artwidget.library.util.Helper;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ArtWidgetTest extends ArtServiceTestCase {

    /**
     * Safe at field initialisation: the superclass fields, including context, are initialised
     * before this subclass's fields.
     */
    private final AppWidgetManager widgets = AppWidgetManager.getInstance(context);
    private int widgetId;

    /** Places a widget as the home screen does and waits until its update has ended. */
    private View placeWidget() throws InterruptedException {
        widgetId = shadowOf(widgets).createWidget(ArtWidget.class, R.layout.widget);
        return waitForUpdate();
    }

    private View pressRefresh() throws InterruptedException {
        // Clicks the refresh button in the rendered widget view. The tests expect this to run
        // another update of the same widget.
        shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.refreshButton).performClick();
        return waitForUpdate();
    }

    private View waitForUpdate() throws InterruptedException {
        View widget = shadowOf(widgets).getViewFor(widgetId);
        // An update has ended when the refresh button is back and the artwork spinner is
        // invisible. Both the success path and the error path must reach this state, or the wait
        // fails with a timeout.
        idleUntil(() -> widget.findViewById(R.id.refreshButton).getVisibility() == View.VISIBLE
                && widget.findViewById(R.id.progressBarArtwork).getVisibility() == View.INVISIBLE);
        return widget;
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private SharedPreferences cache(String language) {
        // Each language has its own preferences file, which keeps the not yet shown artworks as
        // JSON under artwork_list.
        return context.getSharedPreferences("artwork_cache_" + language, 0);
    }

    @Test
    public void placedWidgetShowsFirstArtworkOfItsLanguageAndCachesTheRest() throws Exception {
        View widget = placeWidget();

        assertEquals("Johannes Vermeer", text(widget, R.id.artistView));
        assertEquals("Girl with a Pearl Earring", text(widget, R.id.titleView));
        assertEquals("c. 1665", text(widget, R.id.creationView));
        ImageView image = widget.findViewById(R.id.artworkView);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(320, image.getDrawable().getIntrinsicWidth());
        assertEquals(View.GONE, widget.findViewById(R.id.progressBar).getVisibility());
        // The first of the three artworks is shown, and the other two are kept in order.
        ArtworkListDTO rest = new Gson().fromJson(cache("en").getString("artwork_list", null), ArtworkListDTO.class);
        assertEquals(2, rest.getArtworks().size());
        assertEquals("The Starry Night", rest.getArtworks().get(0).getTitle().getName());
    }

    @Test
    public void refreshShowsNextFromCacheAndDownloadsAgainWhenItRunsOut() throws Exception {
        placeWidget();
        // With the service down, the next two refreshes can only come from the cache.
        artService.stop();

        assertEquals("The Starry Night", text(pressRefresh(), R.id.titleView));
        assertEquals("The Night Watch", text(pressRefresh(), R.id.titleView));
        // Showing the last cached artwork removes the key rather than leaving an empty list.
        assertNull(cache("en").getString("artwork_list", null));

        artService = artservice.ArtService.start();
        // The cache is empty, so this refresh downloads the list again and starts over at its
        // first artwork.
        assertEquals("Girl with a Pearl Earring", text(pressRefresh(), R.id.titleView));
    }

    @Test
    public void failuresShowTheErrorAndKeepTheWidgetUsable() throws Exception {
        placeWidget();
        // an image that the service does not have
        cache("en").edit().putString("artwork_list", "{\"artworks\":[{\"title\":{\"name\":\"Lost\"},"
                + "\"image\":{\"small\":\"http://localhost:8642/image/99/small\"}}]}").commit();
        // The refresh shows the cached entry, whose image load fails.
        assertRecovers();
        // bad JSON in the cache
        cache("de").edit().putString("artwork_list", "not json").commit();
        // Switching the widget's language makes the next refresh read the de cache, which holds
        // the bad JSON.
        settings().putString("language", "de").commit();
        assertRecovers();
        // an empty list
        settings().putString("language", "fr").commit();
        // Nothing is cached for fr, so this refresh downloads the fr list.
        assertRecovers();
        // the service down
        artService.stop();
        settings().putString("language", "en").commit();
        // The refresh can't reach the stopped service.
        assertRecovers();
        // an empty answer
        File lists = Files.createTempDirectory("lists").toFile();
        new File(lists, "en").createNewFile();
        // As in the screen test, the list URL is the server URL with the language code appended. A
        // file URI of a directory that holds an empty file named en therefore gives an empty
        // answer. doInBackground is called directly and must return null.
        assertNull(new GetArtworkTask(context, widgets, null, widgetId).doInBackground(lists.toURI().toString()));
    }

    private SharedPreferences.Editor settings() {
        // Per-widget settings live in a preferences file named after the widget id.
        return context.getSharedPreferences("widget_" + widgetId, 0).edit();
    }

    private void assertRecovers() throws InterruptedException {
        // Counting toasts before the press ensures this case shows exactly one toast of its own
        // and doesn't pass on an earlier one.
        int toasts = ShadowToast.shownToastCount();
        View widget = pressRefresh();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(context.getString(R.string.error_loading_artwork), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, widget.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void settingsHideTheArtistAndSetTheNextUpdate() throws Exception {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long placed = System.currentTimeMillis();
        placeWidget();
        // The default 60-minute period puts the first alarm an hour after placing. The one-second
        // delta absorbs the time the update takes.
        assertEquals(placed + 60 * 60000, shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs(), 1000);

        // A 30-minute period and a hidden artist take effect at the next update.
        settings().putBoolean("show_artist", false).putString("update_period", "30").commit();
        long refreshed = System.currentTimeMillis();
        View widget = pressRefresh();

        assertEquals(View.GONE, widget.findViewById(R.id.artistView).getVisibility());
        assertEquals("The Starry Night", text(widget, R.id.titleView));
        // the next update replaces the last
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        ScheduledAlarm next = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(refreshed + 30 * 60000, next.getTriggerAtMs(), 1000);
        // Comparing the alarm with a freshly built pending intent shows that the same per-widget
        // intent is reused.
        assertEquals(Helper.getUpdatePendingIntent(context, widgetId), next.operation);
    }
}
