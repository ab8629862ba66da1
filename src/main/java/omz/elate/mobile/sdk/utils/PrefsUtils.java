/*
 * Wraps SharedPreferences for ElateSDK: it keeps the package name and a random UUID, each written
 * once, and saves and loads the Configuration under Configuration's keys. The preferences are held
 * weakly, and each method checks the reference first, so once it is cleared getters return "" or
 * null and setters do nothing. Writes use apply(), which updates the in-memory values at once and
 * writes to disk in the background.
 */
package omz.elate.mobile.sdk.utils;

import android.content.SharedPreferences;

import java.lang.ref.WeakReference;
import java.util.UUID;

import omz.elate.mobile.sdk.models.Configuration;

public class PrefsUtils {

    private static final String KEY_PACKAGE_NAME = "packageName";
    private static final String KEY_UUID = "uuid";

    WeakReference<SharedPreferences> mPrefsWeak;

    public PrefsUtils(SharedPreferences prefs, String packageName) {
        mPrefsWeak = new WeakReference<SharedPreferences>(prefs);
        // Values are filled only when empty, so the UUID made on first launch is read back on
        // later launches rather than replaced.
        if (getPackageName().isEmpty()) { setPackageName(packageName); }
        if (getUuid().isEmpty()) { setUuid(); }
    }

    public String getUuid() {
        if (WeakRefUtil.isActive(mPrefsWeak)) {
            return mPrefsWeak.get().getString(KEY_UUID, "");
        }
        return "";
    }

    public String getPackageName() {
        if (WeakRefUtil.isActive(mPrefsWeak)) {
            return mPrefsWeak.get().getString(KEY_PACKAGE_NAME, "");
        }
        return "";
    }

    public void setUuid() {
        if (WeakRefUtil.isActive(mPrefsWeak)) {
            // A new random UUID is stored; the constructor only calls this when none exists yet.
            mPrefsWeak.get().edit().putString(KEY_UUID, UUID.randomUUID().toString()).apply();
        }
    }

    public void setPackageName(String packageName) {
        if (WeakRefUtil.isActive(mPrefsWeak)) {
            mPrefsWeak.get().edit().putString(KEY_PACKAGE_NAME, packageName).apply();
        }
    }

    public void saveConfiguration(Configuration config) {
        if (WeakRefUtil.isActive(mPrefsWeak)) {
            // All five values go through one editor and are applied together.
            SharedPreferences.Editor editor = mPrefsWeak.get().edit();
            editor.putLong(Configuration.KEY_DELAY, config.getdelay());
            editor.putString(Configuration.KEY_TEXT, config.getRateAppDialogText());
            editor.putInt(Configuration.KEY_STATUS, config.getStatus());
            editor.putBoolean(Configuration.KEY_IS_TRAINING, config.isTraining());
            editor.putString(Configuration.KEY_TRACKING_HOST, config.getTrackingHost());
            editor.apply();
        }
    }

    public Configuration getConfiguration() {
        if (WeakRefUtil.isActive(mPrefsWeak)) {
            // Missing keys get the defaults of the SharedPreferences constructor, such as status
            // -1.
            return new Configuration(mPrefsWeak.get());
        }
        return null;
    }
}
