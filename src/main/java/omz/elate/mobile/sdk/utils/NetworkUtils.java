package omz.elate.mobile.sdk.utils;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts data to the backend. Callers run on the main thread, where Android forbids network I/O,
 * so each request runs on a thread of its own. A failure is logged, not thrown.
 */
public class NetworkUtils {

    private static final String TAG = NetworkUtils.class.getSimpleName();

    public static void sendPost(final String url, final String data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection con = null;
                try {
                    con = (HttpURLConnection) new URL(url).openConnection();
                    con.setRequestMethod("POST");
                    con.setDoOutput(true);
                    OutputStream out = con.getOutputStream();
                    out.write(data.getBytes("UTF-8"));
                    out.close();
                    Log.d(TAG, "sendPost() " + url + " -> " + con.getResponseCode());
                } catch (IOException e) {
                    Log.e(TAG, "sendPost() failed: " + url, e);
                } finally {
                    if (con != null) {
                        con.disconnect();
                    }
                }
            }
        }).start();
    }
}
