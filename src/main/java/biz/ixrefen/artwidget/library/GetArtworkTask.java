/*
 * Fetches the next artwork for one widget and draws it. In the background, the artwork list for
 * the widget's language is read from a per-language SharedPreferences cache. If there is none, it
 * is downloaded from the first parameter with the language code appended. The head entry is
 * returned and the rest is written back. On the main thread the widget's RemoteViews get the
 * refresh button and progress bars, the image via Universal Image Loader, text fields filtered by
 * the widget's settings, and a tap intent that opens MainActivity with the artwork. Failures go to
 * recover().
 */
package biz.ixrefen.artwidget.library;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import biz.ixrefen.artwidget.library.dto.ArtworkDTO;
import biz.ixrefen.artwidget.library.dto.ArtworkListDTO;
import biz.ixrefen.artwidget.library.dto.LinkDTO;
import biz.ixrefen.artwidget.library.util.Helper;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

class GetArtworkTask extends AsyncTask<String, Void, ArtworkDTO> {
	
	private static final String TAG = GetArtworkTask.class.getSimpleName();	
	
	/**
	 * Created once in the constructor and shown by recover() on each failure path.
	 */
	private final Toast failureToast;
	private Context context;
	private AppWidgetManager appWidgetManager;
	private RemoteViews widgetView;
	private int widgetId;
		
	@SuppressLint("ShowToast")
	public GetArtworkTask(Context context, AppWidgetManager appWidgetManager, RemoteViews widgetView, int widgetId) {
		this.context = context;
		this.appWidgetManager = appWidgetManager;
		this.widgetView = widgetView;
		this.widgetId = widgetId;
		failureToast = Toast.makeText(context, context.getResources().getString(R.string.error_loading_artwork), Toast.LENGTH_SHORT);
	}

	@Override
	protected ArtworkDTO doInBackground(String... params) {
		Gson gson = new Gson();
		
		//process cached artwork list
		String language = Helper.getLanguageCode(this.context, this.widgetId);
		
		SharedPreferences settings = context.getSharedPreferences(
				context.getResources().getString(R.string.preference_cache_prefix) + language, Context.MODE_PRIVATE);
		String artworkListCache = context.getResources().getString(R.string.artwork_list_cache);
		// A null value means no list remains cached for this language, which triggers a download.
		String jsonString = settings.getString(artworkListCache, null);
		
		// not in the cache, download from the server
		if (jsonString == null) {
			URL url;
			InputStream in;
			BufferedReader reader;
			
			try {
				// The language code is concatenated to the base URL with no separator, so the base
				// must end where the code belongs.
				url = new URL(params[0] + language);
				in = url.openStream();
				reader = new BufferedReader(new InputStreamReader(in));
				try {
					jsonString="";
					// Lines are joined without separators, which leaves JSON content intact.
					for(String s; (s = reader.readLine()) != null; ) {
						jsonString += s;
					}
				} finally {
					reader.close();
				}
			} catch (Exception e) {
				Log.e(TAG, "Error getting artwork list", e);
				// A failed download becomes an empty list, so null is returned and onPostExecute
				// calls recover().
				jsonString="{\"artworks\":[]}";
			}
		}
		
		ArtworkListDTO artworkList = new ArtworkListDTO();
		try {
			// If parsing throws, the empty default list is kept; an empty answer, which parses to
			// null, gets an empty list too.
			artworkList = gson.fromJson(jsonString, ArtworkListDTO.class);
			if (artworkList == null) {
				artworkList = new ArtworkListDTO();
			}
		} catch (Exception e) {
			Log.e(TAG, "Error parsing artwork list", e);		
		}
		
		//take the first artwork and remove it from the list
		ArtworkDTO cached = null;
		// The cached list works as a queue, and each run consumes its head. For example, a list of
		// three returns the first item and stores two; the third run empties it.
		if (artworkList.getArtworks().size() > 0) {
			cached = artworkList.getArtworks().get(0);
			artworkList.getArtworks().remove(0);
		}
		
		if (artworkList.getArtworks().size() == 0) {
			// putString with null removes the entry, so the next run downloads a fresh list.
			jsonString = null;
		}
		else {
			//save the remaining list to the preferences cache
			jsonString = gson.toJson(artworkList);
		}
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(artworkListCache, jsonString);
		// commit writes synchronously, which does not block the UI because this runs in
		// doInBackground.
		editor.commit();
		
		return cached;
	}
	
	@Override
	protected void onPostExecute(ArtworkDTO result) {
		super.onPostExecute(result);

		if (result == null) {
			Log.e(TAG, "Artwork not loaded");
			recover();
		} else {						
			// The refresh button is wired and shown, and the views are pushed, before the image
			// starts loading.
			widgetView.setOnClickPendingIntent(R.id.refreshButton,
					Helper.getUpdatePendingIntent(this.context, widgetId));
			widgetView.setViewVisibility(R.id.progressBar, View.GONE);
			widgetView.setViewVisibility(R.id.refreshButton, View.VISIBLE);
			appWidgetManager.updateAppWidget(widgetId, widgetView);
			
			//load the artwork image
			ImageLoader.getInstance().loadImage(
					Helper.getUrl(result.getImage(), this.context), 
					new ImageLoadingListener(){

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							// RemoteViews only records these actions; they reach the widget at the
							// next updateAppWidget call for this view.
							widgetView.setViewVisibility(R.id.artworkView, View.INVISIBLE);
							widgetView.setViewVisibility(R.id.progressBarArtwork, View.VISIBLE);						
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							recover();
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// Any exception while setting or pushing the bitmap falls back to
							// recover().
							try {
								//populate the artwork view and show the refresh button
								widgetView.setImageViewBitmap(R.id.artworkView, loadedImage);
								widgetView.setViewVisibility(R.id.artworkView, View.VISIBLE);
								widgetView.setViewVisibility(R.id.progressBarArtwork, View.INVISIBLE);	
								widgetView.setViewVisibility(R.id.refreshButton, View.VISIBLE);
								widgetView.setViewVisibility(R.id.progressBar, View.GONE);
								appWidgetManager.updateAppWidget(widgetId, widgetView);
							}
							catch (Exception e) {
								//if the layout goes wrong, restore the refresh button
								Log.e(TAG, "loader complete failed");
								recover();
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
							//ignore
						}
						
					});
						
			//set the visibility of artists and titles depending on the preferences
			Resources resources = this.context.getResources();
			// Each flag defaults to true, so a widget whose settings were never saved shows
			// artist, title and creation.
			SharedPreferences settings = this.context.
		    		getSharedPreferences(resources.getString(R.string.preference_prefix) + widgetId, Context.MODE_PRIVATE);			
			this.setTextView(R.id.artistView, result.getArtist(), 
					settings.getBoolean(resources.getString(R.string.show_artist_key), true));
			this.setTextView(R.id.titleView, result.getTitle(), 
					settings.getBoolean(resources.getString(R.string.show_title_key), true));
			this.setTextView(R.id.creationView, result.getCreation(), 
					settings.getBoolean(resources.getString(R.string.show_creation_key), true));
						
			//refresh button
			widgetView.setOnClickPendingIntent(R.id.refreshButton,
					Helper.getUpdatePendingIntent(this.context, widgetId));
					
			//show artwork button, title and creation
			String language = Helper.getLanguageCode(this.context, widgetId);		
			Intent intent = new Intent(this.context, MainActivity.class); 
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setAction(resources.getString(R.string.show_artwork));		
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			intent.putExtra(resources.getString(R.string.artwork_extra), result);
			// Data takes part in PendingIntent matching while extras do not. Using the intent's
			// URI form as data, with widgetId as the request code, keeps one PendingIntent per
			// widget, and FLAG_UPDATE_CURRENT swaps in the new artwork extra.
			intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));		
			PendingIntent pIntent = PendingIntent.getActivity(this.context, widgetId, intent, 
					PendingIntent.FLAG_UPDATE_CURRENT);
			widgetView.setOnClickPendingIntent(R.id.artworkView, pIntent);
			widgetView.setOnClickPendingIntent(R.id.titleView, pIntent);
			appWidgetManager.updateAppWidget(widgetId, widgetView);		
			
			//pre-load the images of the cached artwork list if not in the disk cache
			Gson gson = new Gson();

			//process cached artwork list
			settings = context.getSharedPreferences(
					context.getResources().getString(R.string.preference_cache_prefix) + language, Context.MODE_PRIVATE);
			String artworkListCache = context.getResources().getString(R.string.artwork_list_cache);
			// Reads back the remainder that doInBackground stored after removing the shown
			// artwork.
			String jsonString = settings.getString(artworkListCache, null);
			
			if (jsonString != null) {
				ArtworkListDTO artworkList = new ArtworkListDTO();
				try {
					// A parse failure keeps the empty default list, so no images are preloaded.
					artworkList = gson.fromJson(jsonString, ArtworkListDTO.class);
				} catch (Exception e) {
					Log.e(TAG, "Error parsing artwork list", e);		
				}
				
				//iterate the list, and start caching images
				for(ArtworkDTO artworkItem : artworkList.getArtworks()) {
					String uri = Helper.getUrl(artworkItem.getImage(), context);
					
					// Only images missing from the disk cache are requested; with a null listener
					// the load just fills the caches, so later runs find the image locally.
					if(DiskCacheUtils.findInCache(uri, 
							ImageLoader.getInstance().getDiskCache()) == null) {						
						//caching handles memory and filesystem caching
						ImageLoader.getInstance().loadImage(uri, null);
					}
				}
			}
		}
	}

	/**
	 * Used by onPostExecute and by the image-loader callbacks. It shows the toast, rewires and
	 * shows the refresh button, hides both progress indicators and pushes the views so the user
	 * can retry.
	 */
	private void recover() {
		// re-enable the refresh button
		failureToast.show();
		widgetView.setOnClickPendingIntent(R.id.refreshButton,
				Helper.getUpdatePendingIntent(this.context, widgetId));		
		widgetView.setViewVisibility(R.id.progressBarArtwork, View.INVISIBLE);
		widgetView.setViewVisibility(R.id.refreshButton, View.VISIBLE);
		widgetView.setViewVisibility(R.id.progressBar, View.GONE);
		appWidgetManager.updateAppWidget(widgetId, widgetView);		
	}
	
	/**
	 * Shows the name only when the setting allows it and the link has a non-empty name; otherwise
	 * it clears the text and uses GONE so the view takes no space.
	 */
	private void setTextView(int id, LinkDTO linkDTO, boolean isVisible) {
		if(isVisible && linkDTO !=null && !TextUtils.isEmpty(linkDTO.getName())) {
			widgetView.setTextViewText(id, linkDTO.getName());
			widgetView.setViewVisibility(id, View.VISIBLE);
		}
		else {
			widgetView.setTextViewText(id, null);
			widgetView.setViewVisibility(id, View.GONE);
		}
	}
}
