package biz.ixrefen.artwidget.library;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/*
 * gets the artwork count for each language for statistics from the server
 */
class GetStatTask extends AsyncTask<String, Void, String> {
	
	private static final String TAG = GetStatTask.class.getSimpleName();	
	
	private final Context context;
	private final TextView textView;
		
	public GetStatTask(Context context, TextView textView) {
		this.context = context;
		this.textView = textView;
	}

	@Override
	protected String doInBackground(String... params) {
		
		Gson gson = new Gson();

		URL url;
		InputStream in;
		BufferedReader reader;
		String jsonString;

		try {
			url = new URL(params[0]);
			in = url.openStream();
			reader = new BufferedReader(new InputStreamReader(in));
			try {
				jsonString="";
				for(String s; (s = reader.readLine()) != null; ) {
					jsonString += s;
				}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "Error getting statistics", e);
			jsonString="{}";
		}
		
		Map<String, Double> counts = new HashMap<String, Double>();
		
		try {
			// Gson parses into a raw Map, so JSON numbers come back as Double; a failed parse
			// keeps the empty map, and an empty answer or a JSON null, which parse to null, get one.
			counts = gson.fromJson(jsonString, counts.getClass());
			if (counts == null) {
				counts = new HashMap<String, Double>();
			}
		} catch (Exception e) {
			Log.e(TAG, "Error parsing statistics", e);		
		}
	
		//iterate all the configured locales,
		//getting the native language name from the resources
		String[] localeCodes = context.getResources().
			    getStringArray(R.array.language_pref_entry_values);

		// Must be parallel to language_pref_entry_values, since one index is used for both arrays.
		String[] languageNames = context.getResources().
			    getStringArray(R.array.language_pref_entries);

		StringBuilder output = new StringBuilder();
		for(int index=0; index< localeCodes.length ; index++)
		{			
			if (counts.containsKey(localeCodes[index]) && 
					counts.get(localeCodes[index])!= null) {
				output.append("<br />* ");
				output.append(languageNames[index]);
				output.append(": ");
				// Doubles are truncated for display, e.g. 12.0 gives "<br />* name: 12".
				output.append(counts.get(localeCodes[index]).intValue());
			}
		}

		if (output.length() > 0) 
		{
			return context.getResources().getString(R.string.about_info_count) +
					output.toString();
		}
		else
		{
			// An empty result appends nothing to the view.
			return "";
		}
	}
		
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// append() keeps the link text that is already in the view.
		this.textView.append(Html.fromHtml(result));		
	}
}
