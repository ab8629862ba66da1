package omz.elate.mobile.sdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ElateSDKTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("ElateSDK", Context.MODE_PRIVATE);
        ElateSDK.getInstance().init(app);
    }

    @Test
    public void initStoresUuidAndPackageNameOnce() {
        String uuid = prefs.getString("uuid", "");
        assertEquals(36, uuid.length());
        assertEquals("omz.elate.mobile.sdk", prefs.getString("packageName", ""));

        ElateSDK.getInstance().init((Context) app);

        assertEquals(uuid, prefs.getString("uuid", ""));
        assertEquals("omz.elate.mobile.sdk", prefs.getString("packageName", ""));
    }
}
