/*
 * Checks ElateSDK against the loopback Backend. setUp clears the recorded requests, opens the
 * "ElateSDK" preferences and initialises the SDK. Each test then makes one SDK call and either
 * reads the preferences or waits for the matching POST. Backend records each request as "path
 * body", so the waits match on "/tracker/ " or "/rating/ " plus fragments of the body.
 */
package omz.elate.mobile.sdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ElateSDKTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("ElateSDK", Context.MODE_PRIVATE);
        // This runs before every test, so each test starts with the SDK initialised and the uuid
        // and package name already stored.
        ElateSDK.getInstance().init(app);
    }

    @Test
    public void initStoresUuidAndPackageNameOnce() {
        // The default "" keeps a missing key from becoming null. 36 is the length of a UUID in its
        // dashed text form.
        String uuid = prefs.getString("uuid", "");
        assertEquals(36, uuid.length());
        assertEquals("omz.elate.mobile.sdk", prefs.getString("packageName", ""));

        // A second init must keep the uuid written by the first, which the next two asserts check.
        ElateSDK.getInstance().init((Context) app);

        assertEquals(uuid, prefs.getString("uuid", ""));
        assertEquals("omz.elate.mobile.sdk", prefs.getString("packageName", ""));
    }

    @Test
    public void trackingEventIsPostedInEnvelope() throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        map.put("screen", "main");
        long before = System.currentTimeMillis();

        ElateSDK.getInstance().pushTrackingEvent(map);

        String request = Backend.await("/tracker/ ", "screen");
        // Cutting at the first space drops the path and leaves the JSON body. The envelope carries
        // the uuid under "u", the package under "p", the send time under "t" and the caller's map
        // under "g".
        JSONObject json = new JSONObject(request.substring(request.indexOf(' ') + 1));
        assertEquals(prefs.getString("uuid", ""), json.getString("u"));
        assertEquals("omz.elate.mobile.sdk", json.getString("p"));
        // t must fall between the time taken before the push and now, so it is the push's time in
        // milliseconds.
        assertTrue(json.getLong("t") >= before && json.getLong("t") <= System.currentTimeMillis());
        assertEquals("main", json.getJSONObject("g").getString("screen"));
    }

    @Test
    public void powerEventIsPostedUnderA() throws Exception {
        ElateSDK.getInstance().pushPowerActionShare();

        Backend.await("/tracker/ ", "\"g\":{\"a\":\"share\"}");
    }

    @Test
    public void ratingResultIsPostedToRating() throws Exception {
        // Under the German locale a default-locale format would write 4 as "4,0". The expected
        // "r=4.0" requires a dot.
        Locale.setDefault(Locale.GERMANY);
        // The "+" in this version name must reach the backend as "%2B". The value after "t=" is
        // left unchecked.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0+5";

        ElateSDK.getInstance().pushInternalRatingResult(4f);

        Backend.await("/rating/ ?r=4.0&u=" + prefs.getString("uuid", "")
                + "&p=omz.elate.mobile.sdk&v=1.0%2B5&t=");
    }

    @Test
    public void uncaughtExceptionPushesCrashAndReachesPreviousHandler() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        final AtomicReference<Throwable> handedOn = new AtomicReference<>();
        // The SDK is already installed from setUp, so the init below finds this lambda as the
        // current default and CrashManager keeps it as the handler to pass crashes on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.set(e));
        try {
            ElateSDK.getInstance().init(app);
            final RuntimeException crash = new RuntimeException("crash");
            Thread thread = new Thread(() -> {
                throw crash;
            });
            thread.start();
            // join returns only after the thread's uncaught handler has run, so handedOn is
            // already set. The crash post may still be in flight, hence the await.
            thread.join();

            Backend.await("/tracker/ ", "\"a\":\"crash\"");
            assertSame(crash, handedOn.get());
        } finally {
            // Puts back the handler that was the default before the test, so later tests don't
            // route crashes into the lambda.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
