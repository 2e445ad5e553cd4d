/*
 * Shows one artwork's details for a home-screen widget. onCreate sets the layout and passes its
 * own launch intent to onNewIntent, which reads a widget id and a serialized ArtworkDTO from the
 * extras. When both are present, it loads the image asynchronously, fills the text views through
 * setTextView and shows or hides each separator by the visibility of its neighbours; otherwise the
 * activity finishes. widgetId and artworkDTO carry over between intents and are read again by the
 * options menu for sharing and settings. Link targets travel as Uri tags on views, which
 * textLinkListener opens in BrowserActivity.
 */
package biz.ixrefen.artwidget.library;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import biz.ixrefen.artwidget.library.dto.ArtworkDTO;
import biz.ixrefen.artwidget.library.dto.LinkDTO;
import biz.ixrefen.artwidget.library.util.Helper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Main activity
 * 
 */
public class MainActivity extends BaseArtWidgetActivity {

    /**
     * Filled from the ws_version integer resource in onCreate, before the launch intent is
     * handled.
     */
    protected int wsVersion;

    /**
     * Stays invalid until an intent with extras arrives; an intent without extras keeps the
     * previous id.
     */
    private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Replaced only by an intent that has extras; the image-load callback reads this field when
     * the load completes, not when it started.
     */
    private ArtworkDTO artworkDTO = null;

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: widgetId=" + widgetId);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "onRestart: widgetId=" + widgetId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: widgetId=" + widgetId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: 1 widgetId=" + widgetId);
        wsVersion = getResources().getInteger(R.integer.ws_version);
        // Must come before onNewIntent(getIntent()) below, because that path looks up views by id.
        setContentView(R.layout.main);

        showAdView();

        // Sends the launch intent through the same path as later re-deliveries, so first display
        // and updates share one code path.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent 1: widgetId=" + widgetId);

        // With no extras, both fields keep their earlier values; on a first launch they stay
        // invalid and null, and the activity finishes.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // A missing id gives INVALID_APPWIDGET_ID, which leads to finish() below.
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            try {
                // A missing key yields null, which also ends in finish(); a cast or
                // deserialization failure is logged and leaves the previous artwork in place.
                artworkDTO = (ArtworkDTO) extras.getSerializable(getResources().getString(R.string.artwork_extra));
            } catch (Exception e) {
                Log.w(TAG, "Can't get artworkDTO from extras", e);
            }
        }

        Log.d(TAG, "onNewIntent 2: widgetId=" + widgetId + "; artwork="
                + (artworkDTO != null && artworkDTO.getTitle() != null ? artworkDTO.getTitle().getName() : ""));

        // Both an id and an artwork are needed to render; either one missing closes the screen.
        if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID && artworkDTO != null) {
            final ImageView artworkView = (ImageView) findViewById(R.id.mainArtworkView);

            // Loading is asynchronous, so the text fields below are filled before the bitmap
            // arrives.
            ImageLoader.getInstance().displayImage(Helper.getUrl(artworkDTO.getImage(), artworkView.getContext()),
                    artworkView, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String url, View view) {
                            Log.d("loader", "started");
                        }

                        @Override
                        public void onLoadingFailed(String url, View view, FailReason failReason) {
                            Log.d("loader", "failed");
                        }

                        @Override
                        public void onLoadingComplete(String url, View view, Bitmap img) {
                            Log.d("loader", "complete");
                            ImageView iv = (ImageView) view;
                            // Sets the decoded bitmap explicitly; the share action later reads it
                            // back as a BitmapDrawable.
                            iv.setImageBitmap(img);
                            // a reused screen drops the last artwork's link first
                            iv.setTag(null);
                            // The link is attached only when the image has a non-empty descurl,
                            // but the Uri comes from the title's href; a null title or href
                            // throws, is logged, and leaves the tag cleared.
                            if (!TextUtils.isEmpty(artworkDTO.getImage().getDescurl())) {
                                try {
                                    iv.setTag(Uri.parse(artworkDTO.getTitle().getHref()));
                                    // The touch listener is given textLinkListener, which opens
                                    // the Uri stored in the view's tag.
                                    artworkView.setOnTouchListener(new ZoomOnTouchListener(textLinkListener));
                                } catch (Exception e) {
                                    Log.e(TAG, "Error while setting listener", e);
                                }
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String url, View view) {
                            Log.d("loader", "cancelled");
                        }
                    });

            TextView artistView = (TextView) findViewById(R.id.artistView);
            TextView titleView = (TextView) findViewById(R.id.titleView);
            TextView creationView = (TextView) findViewById(R.id.creationView);
            TextView originalView = (TextView) findViewById(R.id.originalView);
            TextView materialView = (TextView) findViewById(R.id.materialView);
            TextView techniqueView = (TextView) findViewById(R.id.techniqueView);
            TextView dimensionsView = (TextView) findViewById(R.id.dimensionsView);
            TextView museumView = (TextView) findViewById(R.id.museumView);
            TextView locationView = (TextView) findViewById(R.id.locationView);

            TextView placeSeparatorView = (TextView) findViewById(R.id.placeSeparatorView);
            TextView detailsSeparatorView1 = (TextView) findViewById(R.id.detailsSeparatorView1);
            TextView detailsSeparatorView2 = (TextView) findViewById(R.id.detailsSeparatorView2);
            TextView titulusSeparatorView = (TextView) findViewById(R.id.titulusSeparatorView);
            TextView artistTitleSeparatorView = (TextView) findViewById(R.id.artistTitleSeparatorView);

            // Each call shows or hides its view; the separator steps further down read that
            // visibility, so they must run afterwards.
            setTextView(artistView, artworkDTO.getArtist());
            setTextView(titleView, artworkDTO.getTitle());
            setTextView(creationView, artworkDTO.getCreation());
            setTextView(originalView, artworkDTO.getOriginal());
            setTextView(materialView, artworkDTO.getMaterial());
            setTextView(techniqueView, artworkDTO.getTechnique());
            setTextView(museumView, artworkDTO.getMuseum());
            setTextView(locationView, artworkDTO.getLocation());

            // Example: height "50 cm" and width "40 cm" give "50 cm×40 cm"; height alone gives "50
            // cm" with no sign; neither gives an empty string and the view is hidden.
            String dimensionsText = (TextUtils.isEmpty(artworkDTO.getHeight()) ? "" : artworkDTO.getHeight())
                    + (TextUtils.isEmpty(artworkDTO.getHeight()) || TextUtils.isEmpty(artworkDTO.getWidth()) ? ""
                            : "\u00D7")
                    + (TextUtils.isEmpty(artworkDTO.getWidth()) ? "" : artworkDTO.getWidth());

            if (TextUtils.isEmpty(dimensionsText)) {
                dimensionsView.setText(null);
                dimensionsView.setVisibility(View.GONE);
            } else {
                dimensionsView.setText(dimensionsText);
                dimensionsView.setVisibility(View.VISIBLE);
            }

            // Each separator appears only when both of its neighbours are shown.
            hideSeparatorView(artistView, titleView, artistTitleSeparatorView);
            hideSeparatorView(museumView, locationView, placeSeparatorView);
            hideSeparatorView(originalView, creationView, titulusSeparatorView);
            // The details row has three views and two separators, so it uses the five-argument
            // variant.
            hideSeparatorView(materialView, techniqueView, dimensionsView, detailsSeparatorView1, detailsSeparatorView2);

        } else {
            // Without a widget id and an artwork there is nothing to show.
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: widgetId=" + widgetId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d(TAG, "onCreateOptionsMenu: widgetId=" + widgetId);
        getMenuInflater().inflate(R.menu.main, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected: widgetId=" + widgetId);
        // Opens the link from the action_pro_link resource through whichever app handles
        // ACTION_VIEW.
        if (item.getItemId() == R.id.action_pro) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getResources().getString(R.string.action_pro_link)));
            startActivity(intent);
            return false;
        } else if (item.getItemId() == R.id.action_share) {
            ImageView artworkView = (ImageView) findViewById(R.id.mainArtworkView);

            // Example: artist "A" and title "B" give "A: B"; no artist gives "B"; an artist with
            // no title name gives "A: ".
            String title = (artworkDTO.getArtist() == null ? ""
                    : (artworkDTO.getArtist().getName() == null ? "" : artworkDTO.getArtist().getName() + ": ")) + 
                    (artworkDTO.getTitle() == null ? ""
                    : (artworkDTO.getTitle().getName() == null ? "" : artworkDTO.getTitle().getName()));

            // Before the image has come, or when it failed, there is no bitmap: the error toast follows.
            String pathofBmp = artworkView.getDrawable() instanceof BitmapDrawable
                    ? MediaStore.Images.Media.insertImage(getContentResolver(),
                    ((BitmapDrawable) artworkView.getDrawable()).getBitmap(), title, title) : null;
            // insertImage returns null when it cannot store the bitmap, and a missing bitmap also
            // leaves this null; both cases show the share_error toast.
            if (pathofBmp != null) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(pathofBmp));
                intent.setType("image/*");
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_with)));
            } else {
                Toast.makeText(this, getResources().getString(R.string.share_error), Toast.LENGTH_SHORT).show();
            }
            return false;
        } else if (item.getItemId() == R.id.action_settings) {
            Intent settingsIntent = new Intent(this, ArtPreferenceActivity.class);
            settingsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            settingsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            // Putting the intent's own URI in its data makes settings intents for different
            // widgets unequal under Intent.filterEquals, which ignores extras.
            settingsIntent.setData(Uri.parse(settingsIntent.toUri(Intent.URI_INTENT_SCHEME)));
            // Returning false after setIntent lets the framework start this intent as the item's
            // default action.
            item.setIntent(settingsIntent);
            return false;
        } else if (item.getItemId() == R.id.action_about) {
            Intent aboutIntent = new Intent(this, AboutActivity.class);
            aboutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            item.setIntent(aboutIntent);
            return false;
        }
        // Items not matched above go to the base class.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the separator when either neighbour is GONE and clears its text; otherwise shows it
     * with the separator string. A null separator view is skipped.
     */
    private static void hideSeparatorView(TextView textView1, TextView textView2, TextView separatorView) {
        if (separatorView != null) {
            if (textView1.getVisibility() == View.GONE || textView2.getVisibility() == View.GONE) {
                separatorView.setVisibility(View.GONE);
                separatorView.setText(null);
            } else {
                separatorView.setVisibility(View.VISIBLE);
                separatorView.setText(R.string.separator);
            }
        }
    }

    /**
     * Five-view variant for the material, technique and dimensions row.
     */
    private static void hideSeparatorView(TextView textView1, TextView textView2, TextView textView3,
            TextView separatorView1, TextView separatorView2) {
        // && binds tighter than ||, so the first separator hides when textView1 is gone, or when
        // textView2 and textView3 are both gone; material shown, technique gone and dimensions
        // shown leaves it visible.
        if (textView1.getVisibility() == View.GONE || textView2.getVisibility() == View.GONE
                && textView3.getVisibility() == View.GONE) {
            separatorView1.setVisibility(View.GONE);
            separatorView1.setText(null);
        } else {
            separatorView1.setVisibility(View.VISIBLE);
            separatorView1.setText(R.string.separator);
        }

        // The second separator needs both later views VISIBLE, so an INVISIBLE view counts as
        // hidden here.
        if (textView2.getVisibility() == View.VISIBLE && textView3.getVisibility() == View.VISIBLE) {
            separatorView2.setVisibility(View.VISIBLE);
            separatorView2.setText(R.string.separator);
        } else {
            separatorView2.setVisibility(View.GONE);
            separatorView2.setText(null);
        }
    }

    /**
     * Shows the link's name when it is non-empty, and otherwise clears and hides the view so the
     * separator logic sees it as absent. When there is also an href, the view gets a Uri tag, the
     * shared click listener and a link style chosen by its id.
     */
    private void setTextView(TextView textView, LinkDTO linkDTO) {
        // a reused screen drops the last artwork's link first
        textView.setTag(null);
        if (linkDTO != null && !TextUtils.isEmpty(linkDTO.getName())) {
            textView.setText(linkDTO.getName());
            textView.setVisibility(View.VISIBLE);
            // A later artwork without an href leaves the earlier click listener and style in
            // place; the cleared tag makes textLinkListener ignore the click.
            if (!TextUtils.isEmpty(linkDTO.getHref())) {
                try {
                    textView.setTag(Uri.parse(linkDTO.getHref()));
                    textView.setOnClickListener(textLinkListener);
                    // Artist and title get their own link styles; every other field uses the
                    // generic link style.
                    if (textView.getId() == R.id.artistView) {
                        textView.setTextAppearance(this, R.style.artist_link);
                    } else if (textView.getId() == R.id.titleView) {
                        textView.setTextAppearance(this, R.style.title_link);
                    } else {
                        textView.setTextAppearance(this, R.style.link);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error while setting listener", e);
                }
            }
        } else {
            textView.setText(null);
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by every linked text view and by the image's zoom listener; a view whose tag is not a
     * Uri does nothing on click.
     */
    private View.OnClickListener textLinkListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view.getTag() != null && view.getTag() instanceof Uri) {
                Intent browserIntent = new Intent(view.getContext(), BrowserActivity.class);
                browserIntent.setData((Uri) view.getTag());
                MainActivity.this.startActivity(browserIntent);
            }
        }
    };
}
