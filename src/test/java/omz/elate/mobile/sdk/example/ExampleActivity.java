package omz.elate.mobile.sdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import java.util.HashMap;

import omz.elate.mobile.sdk.ElateSDK;

/**
 * The host app's part: an Activity with an AppCompat theme that initialises the SDK, binds and
 * unbinds it, and pushes an event and a share of its own.
 */
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        ElateSDK.getInstance().init(getApplication());

        HashMap<String, Object> event = new HashMap<>();
        event.put("screen", "example");
        ElateSDK.getInstance().pushTrackingEvent(event);
        ElateSDK.getInstance().pushPowerActionShare();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ElateSDK.getInstance().bind(this);
    }

    @Override
    protected void onPause() {
        ElateSDK.getInstance().unbind(this);
        super.onPause();
    }
}
