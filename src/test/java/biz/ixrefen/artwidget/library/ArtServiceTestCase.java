/*
 * Base for tests that need the art service. A fresh service is started before each test and
 * stopped after it. The image loader singleton is then torn down so that the next test's
 * application can initialise it again.
 */
package biz.ixrefen.artwidget.library;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import artservice.ArtService;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Runs each test against the stand-in art web service and lets the app's background work finish. */
public abstract class ArtServiceTestCase {

    protected final Context context = RuntimeEnvironment.getApplication();
    protected ArtService artService;

    @Before
    public void startArtService() throws Exception {
        artService = ArtService.start();
    }

    @After
    public void stopArtService() {
        artService.stop();
        // the image loader keeps the application of this test in a singleton
        ImageLoader.getInstance().destroy();
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Each round first idles the main looper, so results posted by background tasks are
        // handled before the condition is checked.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        // Checked once more after the last sleep, so a condition met during that sleep still
        // passes.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
