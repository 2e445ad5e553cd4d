/*
 * Builds the about screen. It shows the app label with the installed version name and fills up to
 * three text views from HTML string resources, with clickable links. It also starts a GetStatTask
 * that appends per-language artwork counts to the info view once its download finishes.
 */
package biz.ixrefen.artwidget.library;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class AboutActivity extends BaseArtWidgetActivity  {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		setContentView(R.layout.about);

		showAdView();
				
		final TextView aboutVersionView = (TextView) findViewById(R.id.aboutVersionView);
        // If the package lookup throws, only the label is shown, without a version.
        try {           
            aboutVersionView.setText(this.getString(R.string.app_label) + " " +
            		this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName);
        }
        catch(Exception ex) {
            aboutVersionView.setText(this.getString(R.string.app_label));        
        }
        
        //list of languages with artwork counts
		final TextView aboutInfoView = (TextView) findViewById(R.id.aboutInfoView);
		// Each optional view is checked for null, so a layout that lacks one skips that section.
		if (aboutInfoView != null) {

			//set the links
			String infoText = String.format( 
					this.getString(R.string.about_info), 
					"market://details?id=" + this.getPackageName());
			
			// about_info is a format string whose placeholder receives the store link built from
			// this package name; the result is then parsed as HTML.
			Spanned htmlText = Html.fromHtml(infoText);
			aboutInfoView.setText(htmlText);
			// LinkMovementMethod makes the anchors in the spanned text respond to taps.
			aboutInfoView.setMovementMethod(LinkMovementMethod.getInstance());
		
			//get the artwork counts from the server asynchronously
			GetStatTask getStatTask = new GetStatTask(
					this, aboutInfoView);
			// The task runs off the main thread and appends to this same view, so the counts end
			// up below the text set above.
			getStatTask.execute(this.getString(R.string.stat_server_url));
		}
		
        //link to pro version
		final TextView aboutProView = (TextView) findViewById(R.id.aboutProView);
		if (aboutProView != null) {			
			Spanned htmlText = Html.fromHtml(this.getResources().getString(R.string.about_pro));
			aboutProView.setText(htmlText);
			aboutProView.setMovementMethod(LinkMovementMethod.getInstance());
		}		
		
		//attribution links
		final TextView aboutLibrariesListView = (TextView) findViewById(R.id.aboutLibrariesListView);
		if (aboutLibrariesListView != null) {
			Spanned htmlText = Html.fromHtml(this.getResources().getString(R.string.about_libraries_list));
			aboutLibrariesListView.setText(htmlText);
			aboutLibrariesListView.setMovementMethod(LinkMovementMethod.getInstance());
		}				
	}

	@Override
	protected void onStop () {
	   super.onStop();		
	}

}
