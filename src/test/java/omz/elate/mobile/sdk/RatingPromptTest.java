/*
 * Drives the rating prompt through ExampleActivity for each HARD_CODED_STATUS value used here.
 * Status 0 shows nothing, 1 shows a snackbar with a rating bar and a refusal button, and 2 shows a
 * dialog with Yes and No. Each test sets the static status before the Activity is built and runs
 * it to resumed, so the SDK is initialised and bound. It then advances the main looper past the
 * prompt's delay and checks the views and the Backend requests.
 */
package omz.elate.mobile.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import omz.elate.mobile.sdk.example.ExampleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {

    private ActivityController<ExampleActivity> controller;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // The configuration task then runs at once; its result still comes through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // HARD_CODED_STATUS is static and outlives the test, so it goes back to 0 for the tests
        // that follow.
        ElateSDK.HARD_CODED_STATUS = 0;
    }

    /** Starts the example Activity (init, bind) and lets the main looper pass the prompt's delay. */
    private Activity startWithStatus(int status) {
        // This must be set before setup(), because setup runs onCreate and onResume, which init
        // and bind the SDK.
        ElateSDK.HARD_CODED_STATUS = status;
        controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        idlePastDelay();
        return controller.get();
    }

    private static void idlePastDelay() {
        // Moves the paused main looper's clock 1.5 s ahead and runs every message due in that
        // span, including ones posted with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    @Test
    public void otherStatusOrUnbindShowsNothing() {
        Activity activity = startWithStatus(0);
        assertSame(activity, ElateSDK.getInstance().getActivity());
        assertNull(activity.findViewById(R.id.sb_text));
        assertNull(ShadowDialog.getLatestDialog());

        // Binds again under status 1 and then pauses, which calls unbind. The test expects no
        // snackbar even once the delay has passed.
        ElateSDK.HARD_CODED_STATUS = 1;
        ElateSDK.getInstance().bind(activity);
        controller.pause();
        assertNull(ElateSDK.getInstance().getActivity());
        idlePastDelay();
        assertNull(activity.findViewById(R.id.sb_text));
    }

    @Test
    public void internalSnackbarTakesRatingOrRefusal() throws Exception {
        Activity activity = startWithStatus(1);
        assertEquals("Wie findest Du unsere App?", ((TextView) activity.findViewById(R.id.sb_text)).getText().toString());
        assertEquals("No, thanks", ((Button) activity.findViewById(R.id.sb_action)).getText().toString());

        ((RatingBar) activity.findViewById(R.id.ratingBar)).setRating(4f);
        // Setting the rating is expected to post it to rating/, and after the delay the snackbar
        // must be gone.
        Backend.await("/rating/ ?r=");
        idlePastDelay();
        assertNull(activity.findViewById(R.id.sb_text));

        // A fresh Activity replaces both controller and activity, so the refusal path starts from
        // a new snackbar.
        activity = startWithStatus(1);
        activity.findViewById(R.id.sb_action).performClick();
        Backend.await("/tracker/ ", "\"a\":\"noInternal\"");
        idlePastDelay();
        assertNull(activity.findViewById(R.id.sb_text));
    }

    @Test
    public void storeDialogOpensStoreOrRefuses() throws Exception {
        Activity activity = startWithStatus(2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Yes", ((Button) dialog.findViewById(R.id.bYes)).getText().toString());

        dialog.findViewById(R.id.bYes).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=omz.elate.mobile.sdk", intent.getDataString());

        // No must dismiss the dialog and post the noExternal power event.
        dialog.findViewById(R.id.bNo).performClick();
        assertFalse(dialog.isShowing());
        Backend.await("/tracker/ ", "\"a\":\"noExternal\"");
    }
}
