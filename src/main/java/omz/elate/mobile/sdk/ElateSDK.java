package omz.elate.mobile.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;

import omz.elate.mobile.sdk.managers.CrashManager;
import omz.elate.mobile.sdk.models.Configuration;
import omz.elate.mobile.sdk.models.DialogConfig;
import omz.elate.mobile.sdk.utils.DialogUtils;
import omz.elate.mobile.sdk.utils.NetworkUtils;
import omz.elate.mobile.sdk.utils.PrefsUtils;
import omz.elate.mobile.sdk.utils.WeakRefUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ElateSDK provides static methods to use for configuration and user experience.
 * Use bind()/unbind() methods to bind the desired {@link Activity}.
 * Use init() to register {@link Application} and initialize internal {@link Activity#MODE_PRIVATE} SharedPreferences.
 * Use pushTrackingEvent() to send {@link HashMap} immediately to the backend.
 */
public class ElateSDK {

    // *** TAG
    private static final String TAG = ElateSDK.class.getSimpleName();

    // *** CONSTANTS
    // services
    private static final String BASE_MASTER_URL = System.getProperty("elate.backend.url", "http://203.0.113.10:8081/");
    /**
     * Tracking, rating and configuration requests all go to this host. Each endpoint below is
     * appended to it, e.g. BASE_TRACKING_URL + "tracker/".
     */
    public static final String BASE_TRACKING_URL = BASE_MASTER_URL;
    private static final String ENDPOINT_PUSH_TRACKING_EVENTS = "tracker/";
    private static final String ENDPOINT_PUSH_RATING_RESULTS = "rating/";
    private static final String ENDPOINT_FETCH_CONFIGURATION = "config/";
    // keys
    private static final String KEY_UUID = "u";
    /**
     * These single-letter keys make up the request envelope: {"u": uuid, "p": package, "t":
     * millis, "g": {event map}}. Power events put their value under "a" inside "g".
     */
    private static final String KEY_POWER_ACTION = "a";
    private static final String KEY_EVENT = "g";
    private static final String KEY_PACKAGE_NAME = "p";
    private static final String KEY_TIMESTAMP = "t";
    // predefined events
    private static final String POWER_ACTION_SHARE = "share";
    private static final String POWER_EVENT_CRASH = "crash";
    private static final String POWER_EVENT_RESPOND_NO_TO_INTERNAL_RATING = "noInternal";
    private static final String POWER_EVENT_RESPOND_NO_TO_EXTERNAL_RATING = "noExternal";
    /**
     * This is the status of the locally built Configuration. Only 1 (internal dialog) and 2 (store
     * dialog) post a dialog in fireRatingDialogProcess; 0 falls to the default branch and shows
     * nothing.
     */
    public static int HARD_CODED_STATUS = 0;

    // *** Singleton
    private static ElateSDK mInstance;

    // *** Contexts
    private WeakReference<Context> mContextWeak;
    private WeakReference<Activity> mActivityWeak;

    // *** Preference Manager
    private PrefsUtils mPrefs;

    // *** Locale
    private String mLocaleLanguage;

    // *** Rating Dialog Config
    private DialogConfig mDialogConfig;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs ElateSDK. The
     * first getInstance() call must therefore run on a thread with a Looper, normally the main
     * thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Returns Singleton of {@link ElateSDK}.
     *
     * @return Instance of {@link ElateSDK}.
     */
    public static ElateSDK getInstance() {
        // The instance is created on first use and every later call returns it, so the Handler and
        // the bound Activity are shared by all callers.
        if (mInstance == null) {
            mInstance = new ElateSDK();
        }
        return mInstance;
    }

    /**
     * Initialize {@link ElateSDK} with an application {@link Context}.
     *
     * @param app Application
     */
    public void init(Application app) {
        // initialize context
        mContextWeak = new WeakReference<Context>(app.getApplicationContext());
        // initialize crash manager
        CrashManager.getInstance().init();
        // initialize preference manager
        mPrefs = new PrefsUtils(app.getSharedPreferences(TAG, Context.MODE_PRIVATE),
                app.getPackageName());
    }

    /**
     * Initialize {@link ElateSDK} with an application {@link Context}.
     *
     * @param con ApplicationContext
     */
    public void init(Context con) {
        // initialize context
        mContextWeak = new WeakReference<Context>(con);
        // initialize crash manager
        CrashManager.getInstance().init();
        // initialize preference manager
        mPrefs = new PrefsUtils(con.getSharedPreferences(TAG, Context.MODE_PRIVATE),
                con.getPackageName());
    }

    /**
     * Returns bound {@link Activity}.
     *
     * @return Activity
     */
    public Activity getActivity() {
        // Returns null when nothing is bound, after unbind(), or once the Activity has been
        // collected.
        if (WeakRefUtil.isActive(mActivityWeak)) {
            return mActivityWeak.get();
        }
        return null;
    }

    /**
     * Bind an {@link Activity} to SDK.
     *
     * @param activity Activity
     */
    public void bind(Activity activity) {
        // initialize active activity
        mActivityWeak = new WeakReference<Activity>(activity);
        // device locale language
        mLocaleLanguage = Locale.getDefault().getDisplayLanguage();
        // Colors are reset to white text, black background and a blue rating bar on every bind.
        mDialogConfig = new DialogConfig(Color.WHITE, Color.BLACK, Color.BLUE);
        // Call this only after init(), because fetchConfiguration reads mPrefs and mContextWeak.
        // It also needs mLocaleLanguage, captured just above as a display name in the default
        // locale, e.g. "English" or "Deutsch".
        fetchConfiguration();
    }

    /**
     * The stored configuration is read once, then the task waits for its delay before choosing a
     * dialog. With the local configuration the delay is 1000 ms, so a dialog comes about one
     * second after the fetch task finishes.
     */
    private void fireRatingDialogProcess(){
        final Configuration config = mPrefs.getConfiguration();
        mHandler.postDelayed(new Runnable() {
            public void run() {
                // The Activity may have been unbound or collected during the delay. The pending
                // runnable is never cancelled, so this check is what keeps it from running without
                // an Activity.
                if(WeakRefUtil.isActive(mActivityWeak)) {
                    switch (config.getStatus()) {
                        case Configuration.VALUE_STATUS_INTERNAL_DIALOG:
                            // runOnUiThread runs the dialog at once when already on the UI thread
                            // and posts it otherwise.
                            mActivityWeak.get().runOnUiThread(new ShowInternalRatingDialog(
                                    ElateSDK.getInstance(), mDialogConfig, config.getRateAppDialogText()));
                            break;
                        case Configuration.VALUE_STATUS_APP_STORE_DIALOG:
                            mActivityWeak.get().runOnUiThread(new ShowPlayStoreRatingDialog(
                                    ElateSDK.getInstance(), mDialogConfig, config.getRateAppDialogText()));
                            break;
                        // Any other status shows nothing, including -1 for missing stored values
                        // and HARD_CODED_STATUS 0.
                        default:
                            break;
                    }
                }
            }
        }, config.getdelay());
    }

    /**
     * Unbind an {@link Activity} from SDK.
     *
     * @param activity Activity
     */
    public void unbind(Activity activity) {
        // Only the bound Activity is dropped, so a later Activity's binding survives an earlier
        // one's unbind. Pending rating runnables then find no Activity and do nothing.
        if (getActivity() == activity) {
            mActivityWeak = null;
        }
    }

    /**
     * Pushes a {@link HashMap} to the backend.
     *
     * @param map HashMap
     */
    public void pushTrackingEvent(HashMap<String, Object> map) {
        Log.d(TAG, "pushTrackingEvent()");
        try {
            // A JSON failure drops the event silently: nothing is sent and the caller is not told.
            NetworkUtils.sendPost(BASE_TRACKING_URL + ENDPOINT_PUSH_TRACKING_EVENTS, createRequestJson(map));
        } catch (JSONException e) {
            // ignored
        }
    }

    /**
     * Sends {"g": {"a": value}} plus the common uuid, package and timestamp fields. For example,
     * pushPowerActionShare sends "a":"share" to the tracker endpoint.
     */
    public void pushPowerEvent(String value) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(KEY_POWER_ACTION, value);
        try {
            NetworkUtils.sendPost(BASE_TRACKING_URL + ENDPOINT_PUSH_TRACKING_EVENTS, createRequestJson(map));
        } catch (JSONException e) {
            // ignored
        }
    }

    /**
     * Pushes Power Action Share
     */
    public void pushPowerActionShare() {
        Log.d(TAG, "pushPowerActionShare()");
        pushPowerEvent(POWER_ACTION_SHARE);
    }

    /**
     * Pushes Power Action of the crash
     */
    public void pushPowerEventCrash() {
        Log.d(TAG, "pushPowerEventCrash()");
        pushPowerEvent(POWER_EVENT_CRASH);
    }
    /**
     * Pushes Power Action of a NO to an external Rating
     */
    public void pushNoToExternalRating(){
        Log.d(TAG, "pushNoToExternalRating()");
        pushPowerEvent(POWER_EVENT_RESPOND_NO_TO_EXTERNAL_RATING);
    }
    /**
     * Pushes Power Action of a NO to an internal Rating
     */
    public void pushNoToInternalRating(){
        Log.d(TAG, "pushNoToInternalRating()");
        pushPowerEvent(POWER_EVENT_RESPOND_NO_TO_INTERNAL_RATING);
    }

    /**
     * The caller's map is nested under "g", so its keys never collide with u, p and t. Requires
     * init() first because mPrefs is read; t is milliseconds since the epoch.
     */
    private String createRequestJson(HashMap<String, Object> map) throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KEY_UUID, mPrefs.getUuid());
        json.put(KEY_PACKAGE_NAME, mPrefs.getPackageName());
        json.put(KEY_TIMESTAMP, System.currentTimeMillis());
        json.put(KEY_EVENT, new JSONObject(map));
        return json.toString();
    }

    public void pushInternalRatingResult(float stars) {
        Log.d(TAG, "pushInternalRatingResult()");
        // Locale.US keeps the decimal point, so 4 stars is "4.0" on every device; the values are
        // URL-encoded.
        String data = String.format(Locale.US, "?r=%.1f&u=%s&p=%s&v=%s&t=%s", stars,
                Uri.encode(mPrefs.getUuid()), Uri.encode(mPrefs.getPackageName()),
                Uri.encode(getAppVersionName()), System.currentTimeMillis());
        NetworkUtils.sendPost(BASE_TRACKING_URL + ENDPOINT_PUSH_RATING_RESULTS, data);
    }

    /**
     * Runs only while the Context is still reachable. Otherwise no configuration is stored and no
     * dialog is scheduled.
     */
    private void fetchConfiguration() {
        if (WeakRefUtil.isActive(mContextWeak)) {
            // Builds a string like "?l=English&u=<uuid>&p=<package>&v=1.2". The language is a
            // display name, not an ISO code, and the values are URL-encoded.
            String params = String.format("?l=%s&u=%s&p=%s&v=%s", Uri.encode(mLocaleLanguage),
                    Uri.encode(mPrefs.getUuid()), Uri.encode(mPrefs.getPackageName()),
                    Uri.encode(getAppVersionName()));
            new GetConfigurationAsyncTask().execute(BASE_TRACKING_URL + ENDPOINT_FETCH_CONFIGURATION, params);
        }
    }

    /**
     * Returns "" when the package lookup fails. Requires init() first because mContextWeak is
     * dereferenced.
     */
    @NonNull
    private String getAppVersionName() {
        PackageInfo pInfo = null;
        Context con = mContextWeak.get();
        try {
            pInfo = con.getPackageManager().getPackageInfo(con.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String versionName = "";
        if (pInfo != null) {
            versionName = pInfo.versionName;
        }
        return versionName;
    }

    /**
     * AsyncTask that stores a hard-coded {@link Configuration} and then starts the rating dialog process.
     */
    private class GetConfigurationAsyncTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Runs off the main thread. saveConfiguration uses apply(), which updates the in-memory
         * preferences at once, so onPostExecute reads the new values before the disk write ends.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Text, status HARD_CODED_STATUS, a 1000 ms delay, training on, and
                // BASE_TRACKING_URL as tracking host.
                Configuration config = new Configuration("Wie findest Du unsere App?",
                        HARD_CODED_STATUS, 1000, true, BASE_TRACKING_URL);
                mPrefs.saveConfiguration(config);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Runs on the main thread whatever the result, so a failed save still starts the dialog
         * process with whatever configuration was stored before.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            ElateSDK.this.fireRatingDialogProcess();
        }
    }

    /**
     * Static, so the posted runnables keep no hidden reference to an enclosing instance; the SDK
     * is passed in as a field instead.
     */
    private static class ShowRatingDialog {
        protected ElateSDK sdk;
        protected DialogConfig mDialogConfig;
        protected String mText;

        public ShowRatingDialog(ElateSDK sdk, DialogConfig config, String text){
            this.sdk = sdk;
            mDialogConfig = config;
            mText = text;

        }
    }


    private static class ShowInternalRatingDialog extends ShowRatingDialog implements Runnable {

        public ShowInternalRatingDialog(ElateSDK sdk, DialogConfig config, String text){
            super(sdk, config, text);
        }

        @Override
        public void run() {
            Log.d(TAG, "Internal Rating dialog shown");
            DialogUtils.createInternalRatingCustomSnackbar(sdk,mDialogConfig,mText);
        }
    }
    private static class ShowPlayStoreRatingDialog extends ShowRatingDialog implements Runnable {

        public ShowPlayStoreRatingDialog(ElateSDK sdk, DialogConfig config, String text){
            super(sdk, config, text);
        }

        @Override
        public void run() {
            Log.d(TAG, "App Store Rating dialog shown");
            // showDialog casts its Context to Activity, so this must receive the bound Activity.
            DialogUtils.showDialog(sdk.getActivity(), R.layout.dialog_layout, mText);
        }
    }

}
