/*
 * Checks Helper's rules for choosing an image size step, the widget language and the update
 * period, and checks that ping responses compare by their status. Settings are kept per widget in
 * preferences named widget_ plus the id, and widgets 3 and 4 are used.
 */
package biz.ixrefen.artwidget.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.content.SharedPreferences;

import biz.ixrefen.artwidget.library.dto.ImageDTO;
import biz.ixrefen.artwidget.library.dto.PingResponse;
import biz.ixrefen.artwidget.library.dto.ReturnStatus;
import biz.ixrefen.artwidget.library.dto.StatusCode;
import biz.ixrefen.artwidget.library.util.Helper;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences settings = context.getSharedPreferences("widget_3", 0);

    private static ImageDTO image(int width, int height) {
        // Builds an image whose step URLs are the steps' initial letters, so the chosen URL names
        // the step directly.
        return new Gson().fromJson("{\"xlarge\":\"xl\",\"large\":\"l\",\"normal\":\"n\",\"small\":\"s\",\"width\":"
                + width + ",\"height\":" + height + "}", ImageDTO.class);
    }

    @Test
    public void urlIsTheLargestStepThatTheDisplayAndItsBudgetAllow() {
        // The qualifiers set the screen size in dp at mdpi, where one dp is one pixel.
        RuntimeEnvironment.setQualifiers("w1080dp-h1920dp-mdpi");
        // A 1600x1200 image on a large display gets the largest step.
        assertEquals("xl", Helper.getUrl(image(1600, 1200), context));
        // a tall image: 1024x10240 would take more than 12026880 bytes, 720x7200 not
        assertEquals("l", Helper.getUrl(image(1000, 10000), context));
        RuntimeEnvironment.setQualifiers("w400dp-h700dp-mdpi");
        // On a smaller display the same image gets normal, and on a smaller one still it gets
        // small.
        assertEquals("n", Helper.getUrl(image(1600, 1200), context));
        RuntimeEnvironment.setQualifiers("w320dp-h470dp-mdpi");
        assertEquals("s", Helper.getUrl(image(1600, 1200), context));
    }

    @Test
    public void languageDefaultsToTheSystemsOrEnglishAndIsKept() {
        Locale system = Locale.getDefault();
        try {
            Locale.setDefault(Locale.JAPANESE);
            // With the system in Japanese the default is en. Widget 3 then keeps en after the
            // system switches to German, so the first value is kept, while new widget 4 takes de
            // and stores it.
            assertEquals("en", Helper.getLanguageCode(context, 3));
            Locale.setDefault(Locale.GERMAN);
            assertEquals("en", Helper.getLanguageCode(context, 3));
            assertEquals("de", Helper.getLanguageCode(context, 4));
            assertEquals("de", context.getSharedPreferences("widget_4", 0).getString("language", null));
        } finally {
            // Restoring the default locale keeps other tests unaffected.
            Locale.setDefault(system);
        }
    }

    @Test
    public void updatePeriodDefaultsAndReplacesBadValues() {
        // Reading a missing period stores the default 60 as text.
        assertEquals(60, Helper.getUpdatePeriod(context, 3));
        assertEquals("60", settings.getString("update_period", null));
        settings.edit().putString("update_period", "30").commit();
        assertEquals(30, Helper.getUpdatePeriod(context, 3));
        settings.edit().putString("update_period", "often").commit();
        // A value that isn't a number is replaced by the default, which is written back.
        assertEquals(60, Helper.getUpdatePeriod(context, 3));
        assertEquals("60", settings.getString("update_period", null));
    }

    @Test
    public void pingResponsesCompareByReturnStatus() {
        PingResponse success = new PingResponse();
        success.setReturnStatus(new ReturnStatus(StatusCode.SUCCESS));
        PingResponse alsoSuccess = new PingResponse();
        alsoSuccess.setReturnStatus(new ReturnStatus(StatusCode.SUCCESS));
        PingResponse failed = new PingResponse();
        failed.setReturnStatus(new ReturnStatus(StatusCode.DB_ERROR));

        // Equality and the hash code come from the return status code.
        assertEquals(success, alsoSuccess);
        assertEquals(success.hashCode(), alsoSuccess.hashCode());
        assertNotEquals(success, failed);
        // A response with no status differs from one that has a status.
        assertNotEquals(success, new PingResponse());
        // The string nests the base response's string and the status string, and DB_ERROR shows as
        // code 5.
        assertEquals("PingResponse [toString()=BaseResponse [returnStatus=ReturnStatus [code=5]]]", failed.toString());
    }
}
