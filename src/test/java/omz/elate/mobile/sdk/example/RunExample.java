/*
 * Builds ExampleActivity up to resumed under the chosen status and runs the configuration task
 * inline. It then advances the main looper past the prompt's delay and prints one line describing
 * what is on screen. The snackbar is checked before the latest dialog, so if both are present only
 * the snackbar is printed. Pausing at the end unbinds the SDK.
 */
package omz.elate.mobile.sdk.example;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import omz.elate.mobile.sdk.ElateSDK;
import omz.elate.mobile.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts ExampleActivity under Robolectric and prints the rating prompt that the SDK shows.
 * Run by name (see README); -Delate.status picks HARD_CODED_STATUS, 1 unless given.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    @Test
    public void run() throws Exception {
        // A value that is not an integer makes parseInt throw, and the run fails before the
        // Activity is built.
        ElateSDK.HARD_CODED_STATUS = Integer.parseInt(System.getProperty("elate.status", "1"));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        // Two seconds is longer than the 1.5 s the tests wait, so a prompt delayed by that much
        // has had time to appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Activity activity = controller.get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (activity.findViewById(R.id.sb_text) != null) {
            System.out.println("Snackbar: " + text(activity, R.id.sb_text) + " [rating bar] ["
                    + text(activity, R.id.sb_action) + "]");
        } else if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + ((TextView) dialog.findViewById(R.id.tvText)).getText() + " ["
                    + ((TextView) dialog.findViewById(R.id.bYes)).getText() + "] ["
                    + ((TextView) dialog.findViewById(R.id.bNo)).getText() + "]");
        } else {
            System.out.println("No prompt for status " + ElateSDK.HARD_CODED_STATUS);
        }
        controller.pause();
        // The pushes run on threads of their own; give them a moment before the JVM exits.
        Thread.sleep(1000);
    }

    /**
     * Reads the text of a view found in the Activity's content. The cast requires a TextView,
     * which a Button is.
     */
    private static CharSequence text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }
}
