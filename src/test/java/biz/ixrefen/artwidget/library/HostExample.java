/*
 * Walks through the widget as a home screen would and prints what each stage shows. It waits for
 * the placed widget's image, then clicks refresh and waits for a different title with the image
 * visible again. Finally it replays the intent started by the artwork click to build the artwork
 * screen. print flattens a view tree, in layout order, into its visible non-empty texts and the
 * sizes of its loaded images.
 */
package biz.ixrefen.artwidget.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: does the home screen's part under Robolectric against the stand-in art web service.
 * Places a widget, lets it load, presses its refresh button, then opens the artwork screen from the
 * widget's artwork click. Run with: mvn -q test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample extends ArtServiceTestCase {

    @Test
    public void run() throws Exception {
        AppWidgetManager widgets = AppWidgetManager.getInstance(context);
        // Creating the widget through the shadow runs the provider's update, which starts the
        // first download.
        int widgetId = shadowOf(widgets).createWidget(ArtWidget.class, R.layout.widget);
        View widget = shadowOf(widgets).getViewFor(widgetId);
        TextView title = widget.findViewById(R.id.titleView);
        ImageView image = widget.findViewById(R.id.artworkView);
        // Waits until the download has put a drawable into the image view.
        idleUntil(() -> image.getDrawable() != null);
        print("Widget shows", widget);

        String first = title.getText().toString();
        widget.findViewById(R.id.refreshButton).performClick();
        // A changed title alone isn't enough: the image must also be visible again after the
        // refresh.
        idleUntil(() -> !title.getText().toString().equals(first) && image.getVisibility() == View.VISIBLE);
        print("After refresh", widget);

        image.performClick();
        // The artwork click starts an intent for the artwork screen. The test takes it from the
        // started-activity queue and launches MainActivity with it.
        Intent click = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(MainActivity.class, click).setup().get();
        print("Artwork screen", screen.findViewById(android.R.id.content));
    }

    private static void print(String heading, View root) {
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println(heading + ":" + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // Groups are walked depth first in child order, so the output follows the layout.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            // Images are reported by their drawable's intrinsic size, and image views without a
            // drawable are skipped.
            Drawable image = ((ImageView) view).getDrawable();
            texts.append("\n  [image ").append(image.getIntrinsicWidth()).append('x')
                    .append(image.getIntrinsicHeight()).append(']');
        } else if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && ((TextView) view).length() > 0) {
            // Only visible, non-empty text views reach this line, each on a line of its own.
            texts.append("\n  ").append(((TextView) view).getText());
        }
    }
}
