/*
 * Tests the artwork screen opened with an artwork and a widget id in its intent. It covers which
 * text views and separators show, the closing when an extra is missing, the link clicks that open
 * the browser screen, the zoom listener on the loaded image, sharing and the options menu.
 * Artworks are fetched from the running service the way the widget fetches them, so the expected
 * texts follow its en list. Started activities are taken from the application shadow's queue, one
 * per call.
 */
package biz.ixrefen.artwidget.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import biz.ixrefen.artwidget.library.dto.ArtworkDTO;
import biz.ixrefen.artwidget.library.dto.ArtworkListDTO;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class ArtworkScreenTest extends ArtServiceTestCase {

    /**
     * The screen needs a widget id to stay open, and the settings test checks that this id is
     * passed on.
     */
    private static final int WIDGET_ID = 5;

    /** The artwork at index of the stand-in's list, as the widget gets it. */
    private ArtworkDTO artwork(int index) throws Exception {
        // Reads the en list from the server URL with the language code appended and parses it with
        // Gson. The reader is closed even when parsing throws.
        try (Reader in = new InputStreamReader(new URL(context.getString(R.string.artwork_server_url) + "en").openStream())) {
            return new Gson().fromJson(in, ArtworkListDTO.class).getArtworks().get(index);
        }
    }

    /** Opens the artwork screen as the widget's artwork click does. */
    private MainActivity open(ArtworkDTO artwork) {
        // The artwork goes as a Serializable extra under the key held in the artwork_extra string.
        Intent intent = new Intent(context, MainActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET_ID)
                .putExtra(context.getString(R.string.artwork_extra), artwork);
        // setup() runs create, start and resume, so the views are filled when this returns.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Returns null for a hidden or gone view, so asserting null checks that a field or
        // separator isn't shown.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private Intent nextStarted() {
        // Takes the next started activity intent off the queue, or null when none is left, which
        // assertNull relies on.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private ImageView loadedImage(MainActivity activity) throws InterruptedException {
        ImageView image = activity.findViewById(R.id.mainArtworkView);
        // The tests treat the touch listener being set as the sign that the image has loaded.
        idleUntil(() -> shadowOf(image).getOnTouchListener() != null);
        return image;
    }

    private static boolean select(Activity activity, int itemId) {
        // Runs an options menu item as a user's selection would and returns whether it was
        // handled.
        return activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, itemId, 0);
    }

    @Test
    public void showsTheArtworkWithLinksAndSeparators() throws Exception {
        MainActivity activity = open(artwork(0));

        assertEquals("Johannes Vermeer", text(activity, R.id.artistView));
        // A separator shows only between two fields that are both shown. Artist and title both
        // exist here, while the missing original title keeps the separator beside the creation
        // hidden.
        assertEquals(" · ", text(activity, R.id.artistTitleSeparatorView));
        assertEquals("Girl with a Pearl Earring", text(activity, R.id.titleView));
        assertNull(text(activity, R.id.originalView));
        assertNull(text(activity, R.id.titulusSeparatorView));
        assertEquals("c. 1665", text(activity, R.id.creationView));
        // Joining each view with its separators checks the texts and also that separators appear
        // only between fields that are present. The dimensions join the height and the width with
        // ×.
        assertEquals("Oil · on canvas · 44.5 cm×39 cm", text(activity, R.id.materialView)
                + text(activity, R.id.detailsSeparatorView1) + text(activity, R.id.techniqueView)
                + text(activity, R.id.detailsSeparatorView2) + text(activity, R.id.dimensionsView));
        assertEquals("Mauritshuis · The Hague", text(activity, R.id.museumView)
                + text(activity, R.id.placeSeparatorView) + text(activity, R.id.locationView));
        // Linked views carry their URI as the tag. Location has no link, so it gets no click
        // listener.
        assertEquals(Uri.parse("https://en.wikipedia.org/wiki/Mauritshuis"),
                activity.findViewById(R.id.museumView).getTag());
        assertNull(shadowOf(activity.<View>findViewById(R.id.locationView)).getOnClickListener());
        // Opening the screen reveals the ad slot.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        assertNotNull(loadedImage(activity).getDrawable());
    }

    @Test
    public void separatorsAndDimensionsFollowWhatTheArtworkHas() throws Exception {
        // material and dimensions without technique; an original title beside the creation
        MainActivity activity = open(artwork(1));
        // With no technique, the first separator joins material to dimensions and the second
        // separator stays hidden.
        assertEquals("Oil on canvas · 73.7 cm×92.1 cm", text(activity, R.id.materialView)
                + text(activity, R.id.detailsSeparatorView1) + text(activity, R.id.dimensionsView));
        assertNull(text(activity, R.id.detailsSeparatorView2));
        // This artwork has an original title, so its separator shows.
        assertEquals(" · ", text(activity, R.id.titulusSeparatorView));

        // a technique alone
        activity = open(artwork(2));
        assertEquals("Oil on canvas", text(activity, R.id.techniqueView));
        // With only a technique, every other detail and both separators are hidden.
        for (int id : new int[] { R.id.materialView, R.id.detailsSeparatorView1, R.id.detailsSeparatorView2,
                R.id.dimensionsView }) {
            assertNull(text(activity, id));
        }
    }

    @Test
    public void closesWithoutWidgetIdOrArtwork() throws Exception {
        // The screen finishes at once when the widget id, the artwork or both are missing.
        assertTrue(Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get().isFinishing());
        Intent noArtwork = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET_ID);
        assertTrue(Robolectric.buildActivity(MainActivity.class, noArtwork).setup().get().isFinishing());
        Intent noWidget = new Intent().putExtra(context.getString(R.string.artwork_extra), artwork(0));
        assertTrue(Robolectric.buildActivity(MainActivity.class, noWidget).setup().get().isFinishing());
    }

    @Test
    public void linkedTextOpensTheBrowserScreen() throws Exception {
        // A click on linked text opens the in-app browser with the link as the intent data.
        open(artwork(0)).findViewById(R.id.artistView).performClick();

        Intent browse = nextStarted();
        assertEquals(BrowserActivity.class.getName(), browse.getComponent().getClassName());
        assertEquals("https://en.wikipedia.org/wiki/Johannes_Vermeer", browse.getDataString());
        // Launching BrowserActivity with that intent shows that the WebView, the first child of
        // its content view, loaded the same URL.
        Activity browser = Robolectric.buildActivity(BrowserActivity.class, browse).setup().get();
        WebView webView = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(browse.getDataString(), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void imageZoomsMovesAndOpensTheTitleLinkOnTap() throws Exception {
        // fitted is the scale the image view chose to fit the image, before any touch.
        ImageView image = loadedImage(open(artwork(0)));
        float fitted = scale(image);

        // a pinch from 50 to 150 pixels apart, then a drag of 30 pixels with one finger left
        touch(image, MotionEvent.ACTION_DOWN, 100, 100);
        // The pointer index in the action's upper bits marks index 1 as the finger going down. The
        // fingers are 50 px apart, with their midpoint at 125,100.
        touch(image, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 150, 100);
        // Spreading the fingers to 150 px apart gives a scale of 150/50 = 3 about that midpoint,
        // so the final scale is three times the fitted one.
        touch(image, MotionEvent.ACTION_MOVE, 50, 100, 200, 100);
        // Lifting index 1 leaves index 0 at 50,100 as the new drag start.
        touch(image, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 100, 200, 100);
        assertEquals(3 * fitted, scale(image), 0.01);
        float[] zoomed = new float[9];
        image.getImageMatrix().getValues(zoomed);
        // Moving the remaining finger from 50,100 to 80,130 pans by 30 px on each axis, because
        // the pinch already cleared the tap flag.
        touch(image, MotionEvent.ACTION_MOVE, 80, 130);
        touch(image, MotionEvent.ACTION_UP, 80, 130);
        float[] moved = new float[9];
        image.getImageMatrix().getValues(moved);
        assertEquals(zoomed[Matrix.MTRANS_X] + 30, moved[Matrix.MTRANS_X], 0.01);
        assertEquals(zoomed[Matrix.MTRANS_Y] + 30, moved[Matrix.MTRANS_Y], 0.01);
        // The gesture started as a pinch, so lifting the finger opened nothing.
        assertNull(nextStarted());

        touch(image, MotionEvent.ACTION_DOWN, 100, 100);
        // A wobble of 2 px and 1 px stays within the tap slop, and there is no move event, so
        // lifting counts as a tap and opens the title's link.
        touch(image, MotionEvent.ACTION_UP, 102, 101);
        assertEquals("https://en.wikipedia.org/wiki/Girl_with_a_Pearl_Earring", nextStarted().getDataString());
    }

    private static float scale(ImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        // Reads the horizontal scale. The zoom is uniform, so one axis is enough.
        return values[Matrix.MSCALE_X];
    }

    /** Sends a touch with one pointer per x, y pair. */
    private static void touch(View view, int action, float... xy) {
        // Pointers get ids 0, 1 and so on in pair order, and each x, y pair fills one
        // PointerCoords.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // The down time and the event time are both now. After the pointers come meta state,
        // button state, x and y precision of 1, device, edge flags, source and flags, the rest all
        // 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void shareSendsTheImageThroughAChooser() throws Exception {
        MainActivity activity = open(artwork(0));
        // Sharing needs the loaded image, so the test waits for it first.
        loadedImage(activity);

        select(activity, R.id.action_share);

        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent, which carries the image as a stream extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // No toast means the share went through without an error.
        assertNull(ShadowToast.getLatestToast());

        // before the image has come, or when it can't
        ArtworkDTO unloaded = artwork(1);
        // The artwork is fetched before the service stops, so the extra is valid while its image
        // can't load.
        artService.stop();
        select(open(unloaded), R.id.action_share);
        // Without an image, sharing shows an error toast instead of a chooser.
        assertEquals(context.getString(R.string.share_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuOpensProLinkSettingsAndAbout() throws Exception {
        MainActivity activity = open(artwork(0));

        // The pro item opens its link with a view intent.
        select(activity, R.id.action_pro);
        Intent pro = nextStarted();
        assertEquals(Intent.ACTION_VIEW, pro.getAction());
        assertEquals(context.getString(R.string.action_pro_link), pro.getDataString());

        select(activity, R.id.action_settings);
        Intent settings = nextStarted();
        assertEquals(ArtPreferenceActivity.class.getName(), settings.getComponent().getClassName());
        // The settings screen receives this screen's widget id.
        assertEquals(WIDGET_ID, settings.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

        select(activity, R.id.action_about);
        assertEquals(AboutActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
