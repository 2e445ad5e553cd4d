/*
 * Configures the shared image loader singleton once per process, before any widget update or
 * screen can ask it for an image.
 */
package biz.ixrefen.artwidget.library;

import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Initialises the image loader once for the widget and the screens, caching in memory and on disk.
 */
public class ArtWidgetApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // These become the default options, so every load that passes no options of its own caches
        // in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options).build());
    }
}
