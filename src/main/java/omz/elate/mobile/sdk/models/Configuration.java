/*
 * Holds the rating-dialog settings: prompt text, status, delay, training flag and tracking host.
 * Three constructors build it from a JSON object, from explicit values, or from SharedPreferences
 * entries written under the same KEY_ constants by PrefsUtils.saveConfiguration. ElateSDK reads
 * the status to choose a dialog and the delay to schedule it.
 */
package omz.elate.mobile.sdk.models;

import android.content.SharedPreferences;

import omz.elate.mobile.sdk.ElateSDK;

import org.json.JSONException;
import org.json.JSONObject;

public class Configuration {

    public static final String KEY_TEXT = "message";
    public static final String KEY_STATUS = "status";
    public static final String KEY_DELAY = "timeRatingPopUp";
    public static final String KEY_TRACKING_HOST = "trackingHost";
    public static final String KEY_IS_TRAINING = "isTraining";

    /**
     * ElateSDK's switch matches only these two values; any other status, including 0 or -1, shows
     * no dialog.
     */
    public static final int VALUE_STATUS_INTERNAL_DIALOG = 1;
    public static final int VALUE_STATUS_APP_STORE_DIALOG = 2;

    // data structure
    private String mRateAppDialogText = "";
    private int mStatus;
    private long mDelay;
    private boolean mIsTraining;
    /**
     * This default is also the fallback host used by the SharedPreferences constructor.
     */
    private String mTrackingHost = ElateSDK.BASE_TRACKING_URL;

    public Configuration(JSONObject input) {
        // Keys are read in order, and the first missing or mistyped key ends the try block. Fields
        // before it keep their parsed values and the rest keep their defaults. For example, a
        // missing "status" leaves text parsed but status 0, delay 0, training false and the
        // default host.
        try {
            mRateAppDialogText = input.getString(KEY_TEXT);
            mStatus = input.getInt(KEY_STATUS);
            mDelay = input.getLong(KEY_DELAY);
            // The JSON carries the training flag as an int, and only 1 counts as true.
            mIsTraining = input.getInt(KEY_IS_TRAINING) == 1;
            mTrackingHost = input.getString(KEY_TRACKING_HOST);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Configuration(String rateText, int status, long delay, boolean isTraining, String trackingHost){
        mRateAppDialogText = rateText;
        mStatus = status;
        mDelay = delay;
        mIsTraining = isTraining;
        mTrackingHost = trackingHost;
    }

    /**
     * Missing entries give "", status -1, delay -1, training false and the default host. Status -1
     * matches neither dialog constant.
     */
    public Configuration(SharedPreferences prefs) {
        mRateAppDialogText = prefs.getString(KEY_TEXT, "");
        mStatus = prefs.getInt(KEY_STATUS, -1);
        mDelay = prefs.getLong(KEY_DELAY, -1);
        mIsTraining = prefs.getBoolean(KEY_IS_TRAINING, false);
        mTrackingHost = prefs.getString(KEY_TRACKING_HOST, mTrackingHost);
    }

    public int getStatus() {
        return mStatus;
    }

    public long getdelay() {
        return mDelay;
    }

    public String getRateAppDialogText() {
        return mRateAppDialogText;
    }

    public boolean isTraining(){
        return mIsTraining;
    }

    public String getTrackingHost(){
        return mTrackingHost;
    }
}
