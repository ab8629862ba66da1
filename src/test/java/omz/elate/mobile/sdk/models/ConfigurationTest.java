/*
 * Checks Configuration two ways: built from backend JSON, and written to and read back from the
 * "ElateSDK" preferences through PrefsUtils.
 */
package omz.elate.mobile.sdk.models;

import android.content.Context;

import omz.elate.mobile.sdk.utils.PrefsUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

    @Test
    public void readsBackendJsonAndStopsAtFirstMissingKey() throws Exception {
        Configuration full = new Configuration(new JSONObject(
                "{\"message\":\"Rate us\",\"status\":2,\"timeRatingPopUp\":500,\"isTraining\":1,"
                + "\"trackingHost\":\"http://127.0.0.1/\"}"));
        assertEquals("Rate us", full.getRateAppDialogText());
        assertEquals(2, full.getStatus());
        assertEquals(500, full.getdelay());
        // An isTraining of 1 in the JSON reads as true.
        assertTrue(full.isTraining());
        assertEquals("http://127.0.0.1/", full.getTrackingHost());

        // "status" is missing here. The test expects status, delay and training to come back as 0,
        // 0 and false even though timeRatingPopUp and isTraining are present. Only message, which
        // comes before status, is kept.
        Configuration partial = new Configuration(new JSONObject(
                "{\"message\":\"Rate us\",\"timeRatingPopUp\":500,\"isTraining\":1}"));
        assertEquals("Rate us", partial.getRateAppDialogText());
        assertEquals(0, partial.getStatus());
        assertEquals(0, partial.getdelay());
        assertFalse(partial.isTraining());
    }

    @Test
    public void prefsKeepEveryField() {
        PrefsUtils prefs = new PrefsUtils(RuntimeEnvironment.getApplication()
                .getSharedPreferences("ElateSDK", Context.MODE_PRIVATE), "omz.elate.mobile.sdk");
        // The five constructor arguments must come back unchanged through the matching getters.
        // This pins their order: message, status, delay, training flag, host.
        prefs.saveConfiguration(new Configuration("Rate us", 1, 1000, true, "http://127.0.0.1/"));

        Configuration read = prefs.getConfiguration();
        assertEquals("Rate us", read.getRateAppDialogText());
        assertEquals(1, read.getStatus());
        assertEquals(1000, read.getdelay());
        assertTrue(read.isTraining());
        assertEquals("http://127.0.0.1/", read.getTrackingHost());
    }
}
