/*
 * Common base for the app's screens: each gets a log tag named after its class and a way to reveal
 * the layout's ad slot.
 */
package biz.ixrefen.artwidget.library;

import android.app.Activity;
import android.view.View;

/**
 * Base of the artwork and about screens. The ad slot is a plain stand-in for an ad service: no ad
 * SDK is used, showAdView() only shows the layout's placeholder.
 */
public abstract class BaseArtWidgetActivity extends Activity {

    protected final String TAG = getClass().getSimpleName();

    /**
     * Call only after a layout with an adView is set, or findViewById returns null and this
     * throws.
     */
    protected void showAdView() {
        findViewById(R.id.adView).setVisibility(View.VISIBLE);
    }
}
