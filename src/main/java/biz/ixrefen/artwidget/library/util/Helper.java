/*
 * Static helpers for the widget that choose which image URL variant to load, build the broadcast
 * that refreshes one widget, and read per-widget settings. The URL choice compares an estimated
 * decode size for each variant against a memory budget derived from the display's pixel area. Each
 * widget's settings live in their own SharedPreferences file named by a prefix string plus the
 * widget id, and both settings readers write the key back when it is absent.
 */
package biz.ixrefen.artwidget.library.util;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import biz.ixrefen.artwidget.library.ArtWidget;
import biz.ixrefen.artwidget.library.R;
import biz.ixrefen.artwidget.library.dto.ImageDTO;
import biz.ixrefen.artwidget.library.dto.SizeType;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class Helper {

    private Helper() {
    }

    // as a rule of thumb the memory needed to build an image is four times the number of pixels of the shown image.
    public static int getMaxRemoteViewsSize(Context context) {
        ImageSize size = Helper.getDisplaySize(context);
        // The four-bytes-per-pixel estimate is raised by 45%, so a 1080x1920 display gives
        // 1080*1920*4*1.45 = 12,026,880.
        return (int)(size.getWidth() * size.getHeight() * 4 * 1.45);
    }

    public static String getUrl(ImageDTO imageDTO, Context context) {
        ImageSize size = Helper.getDisplaySize(context);
        // Same budget as getMaxRemoteViewsSize, computed inline. The checks run from largest to
        // smallest, and a variant is taken only when the display is wider than the next smaller
        // size and that variant's estimate fits the budget; otherwise the small URL is the
        // fallback.
        int maxsize = (int)(size.getWidth() * size.getHeight() * 4 * 1.45);

        if (size.getWidth() > SizeType.LARGE.getWidth() && Helper.getBytesForSize(SizeType.XLARGE, imageDTO) <= maxsize)
            return imageDTO.getXlarge();
        else
            if (size.getWidth() > SizeType.NORMAL.getWidth()&& Helper.getBytesForSize(SizeType.LARGE, imageDTO) <= maxsize)
                return imageDTO.getLarge();
            else
                if (size.getWidth() > SizeType.SMALL.getWidth()&& Helper.getBytesForSize(SizeType.NORMAL, imageDTO) <= maxsize)
                    return imageDTO.getNormal();
                else
                    return imageDTO.getSmall();
    }

    /**
     * Width is capped at the variant's width and height is scaled to keep the source ratio, with
     * integer division. For example, a 800 variant of a 1600x1200 image gives 800*600*2 = 960,000
     * bytes. The zero-width guard only avoids division by zero.
     */
    private static int getBytesForSize(SizeType sizeType, ImageDTO imageDTO) {
        // source image may be smaller than the limits
        int width = sizeType.getWidth() < imageDTO.getWidth() ? sizeType.getWidth() : imageDTO.getWidth();

        // keep aspect ratio
        int height = (width * imageDTO.getHeight()) / (imageDTO.getWidth() == 0 ? 1 : imageDTO.getWidth());

        // 2 bytes per pixel
        return width * height * 2;
    }

    private static ImageSize getDisplaySize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new ImageSize(metrics.widthPixels, metrics.heightPixels);
    }

    public static PendingIntent getUpdatePendingIntent(Context context, int appWidgetId) {
        Intent updateIntent = new Intent(context, ArtWidget.class);
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,new int[] { appWidgetId });
        // Using the widget id as request code keeps one PendingIntent per widget, and
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one.
        return PendingIntent.getBroadcast(context, appWidgetId, updateIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static int getUpdatePeriod(Context context, int appWidgetId) {
        Resources resources = context.getResources();

        SharedPreferences settings = context.getSharedPreferences(resources.getString(R.string.preference_prefix)
                + appWidgetId, Context.MODE_PRIVATE);

        int updatePeriodDefault = resources.getInteger(R.integer.widget_default_update_period);
        String updatePeriodPrefKey = resources.getString(R.string.update_period_pref_key);

        int updatePeriod;
        try {
            // A missing key yields the default string, and any value parseInt rejects, such as
            // "abc", falls back to the default.
            updatePeriod = Integer.parseInt(settings.getString(updatePeriodPrefKey, String.valueOf(updatePeriodDefault)));
        }
        catch (Exception e) {
            updatePeriod = updatePeriodDefault;
        }

        // check if key exist on the defined location and create it if not
        String value = settings.getString(updatePeriodPrefKey, null);
        // The key is rewritten when it is absent or not in canonical form, so a stored "030"
        // becomes "30".
        if (value == null || !value.equals(String.valueOf(updatePeriod)))
            settings.edit().putString(updatePeriodPrefKey, String.valueOf(updatePeriod)).commit();

        return updatePeriod;
    }

    public static String getLanguageCode(Context context, int appWidgetId) {
        Resources resources = context.getResources();
        String languageDefault =  Locale.getDefault().getLanguage();
        List<String> languageList = Arrays.asList(resources.getStringArray(R.array.language_pref_entry_values));
        // The device language is used only if it is one of the offered values; otherwise English
        // is the default.
        if (!languageList.contains(languageDefault)) {
            languageDefault = "en";
        }

        SharedPreferences settings = context.getSharedPreferences(resources.getString(R.string.preference_prefix)
                + appWidgetId, Context.MODE_PRIVATE);
        String  languagePrefKey = resources.getString(R.string.language_pref_key);
        String language = settings.getString(languagePrefKey, languageDefault);

        // check if key exist on the defined location and create it if not
        String value = settings.getString(languagePrefKey, null);

        // Unlike the default, an already stored language is returned as is, without checking it
        // against the offered list.
        if (value == null)
            settings.edit().putString(languagePrefKey, language).commit();

        return language;
    }

}
