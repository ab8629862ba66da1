/*
 * Shows the two rating prompts: a non-cancelable AlertDialog that links to the Play Store, and an
 * indefinite Snackbar whose built-in text is collapsed and replaced by an inflated layout with
 * text, a RatingBar and a No button. The latest dialog and snackbar sit in static fields so the
 * click listeners can dismiss them, and each new call replaces the stored reference. Answers go
 * back to ElateSDK: a rating through pushInternalRatingResult, a refusal through
 * pushNoToExternalRating or pushNoToInternalRating.
 */
package omz.elate.mobile.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import omz.elate.mobile.sdk.ElateSDK;
import omz.elate.mobile.sdk.R;
import omz.elate.mobile.sdk.models.DialogConfig;

public class DialogUtils {

    public static final String MARKET_GOOGLE_URL = "market://details?id=%s";

    private static final int VIEW_ID_BUTTON_YES = R.id.bYes;
    private static final int VIEW_ID_BUTTON_NO = R.id.bNo;

    /**
     * Only one dialog and one snackbar are tracked, so a second showDialog call overwrites mDialog
     * and No then dismisses only the newest one.
     */
    private static Dialog mDialog;
    private static Snackbar mInternalRatingSnackbar;

    public static void showDialog(final Context con, int layoutResId, String text) {

        LayoutInflater factory = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialoglayout = factory.inflate(layoutResId, null);

        // initialize button listener
        View.OnClickListener lis = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Yes branch opens the store listing but does not dismiss the dialog or push
                // an event.
                if (view.getId() == VIEW_ID_BUTTON_YES) {
                    try {
                        Uri uri = Uri.parse(String.format(MARKET_GOOGLE_URL, con.getPackageName()));
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        con.startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        // Reached when no installed app handles the market: scheme, so the web
                        // listing for the same package opens instead.
                        con.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + con.getPackageName())));
                    }
                } else if (view.getId() == VIEW_ID_BUTTON_NO) {
                    // The dialog is dismissed only if still showing, and the reference is cleared;
                    // the refusal event is pushed either way.
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                    ElateSDK.getInstance().pushNoToExternalRating();
                }
            }
        };

        // initialize buttons
        dialoglayout.findViewById(VIEW_ID_BUTTON_YES).setOnClickListener(lis);
        dialoglayout.findViewById(VIEW_ID_BUTTON_NO).setOnClickListener(lis);
        ((TextView) dialoglayout.findViewById(R.id.tvText)).setText(text);

        // initialize dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(con);
        // The back key cannot close the dialog, so No is the only control here that closes it.
        builder.setCancelable(false);
        builder.setView(dialoglayout);
        mDialog = builder.create();
        // The context is cast to Activity, and show is skipped while that Activity is finishing,
        // so no window is attached to a closing Activity; mDialog still keeps the unshown dialog.
        if (con != null && !(((Activity) con).isFinishing())) {
            mDialog.show();
        }
    }

    public static void createInternalRatingCustomSnackbar(final ElateSDK sdk, DialogConfig dConfig, String text) {
        final Activity activity = sdk.getActivity();
        // With no bound Activity, because it was unbound or collected, nothing is built or shown.
        if (activity != null){
        final Snackbar.SnackbarLayout sbView = manipulateOriginalSupportDesignLibSnackbarLayout(activity);

            // Inflate the custom snackbar view into the SnackbarLayout
            View root = LayoutInflater.from(activity).inflate(R.layout.internal_dialog_layout, null);
            TextView tvText = root.findViewById(R.id.sb_text);
            RatingBar ratingBar = root.findViewById(R.id.ratingBar);
            Button buttonNo = root.findViewById(R.id.sb_action);

            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // The isShown check keeps a rating from being sent when the snackbar is not on
                    // screen.
                    if (mInternalRatingSnackbar != null && mInternalRatingSnackbar.isShown()){
                        mInternalRatingSnackbar.dismiss();
                        sdk.pushInternalRatingResult(rating);
                    }
                }
            });

            buttonNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mInternalRatingSnackbar != null && mInternalRatingSnackbar.isShown()){
                        mInternalRatingSnackbar.dismiss();
                    }
                    // The refusal is pushed even if the snackbar was already gone.
                    ElateSDK.getInstance().pushNoToInternalRating();
                }
            });

            tvText.setText(text);
            sbView.addView(root);

            // The field shown here was set by the layout helper above, so the helper must run
            // first.
            mInternalRatingSnackbar.show();
        }
    }

    @NonNull
    private static Snackbar.SnackbarLayout manipulateOriginalSupportDesignLibSnackbarLayout(Activity activity) {
        // The snackbar is anchored to the first child of the content view and uses
        // LENGTH_INDEFINITE, so it stays until a listener dismisses it.
        mInternalRatingSnackbar = Snackbar.make (((ViewGroup) activity.findViewById (android.R.id.content)).getChildAt(0), "", Snackbar.LENGTH_INDEFINITE);
        Snackbar.SnackbarLayout sbView = (Snackbar.SnackbarLayout) mInternalRatingSnackbar.getView();
        //Hide the original Textview
        TextView tvOriginalSbText = sbView.findViewById(android.support.design.R.id.snackbar_text);
        LinearLayout.LayoutParams loparams = (LinearLayout.LayoutParams) tvOriginalSbText.getLayoutParams();
        // Zero width and weight collapse the built-in text view, leaving the row to the added
        // layout; the cast relies on the snackbar text having LinearLayout params.
        loparams.width = 0;
        loparams.weight = 0;
        tvOriginalSbText.setLayoutParams(loparams);
        return sbView;
    }
}
