package omz.elate.mobile.sdk.models;

import android.support.annotation.ColorInt;

/**
 * DialogConfig provides getter and sets configuration of Rating Dialog
 */
public class DialogConfig {

    // data structure
    @ColorInt
    private int mTextColor;
    /**
     * All colors are packed ARGB ints, e.g. Color.BLACK is 0xFF000000. ElateSDK.bind passes white
     * text, a black background and a blue rating bar.
     */
    @ColorInt
    private int mBackgroundColor;
    @ColorInt
    private int mRatingBarColor;

    /**
     * Constructor for DialogConfig
     *
     * @param textColor Color value of the text
     * @param textBackgroundColor Color value of the text background
     * @param ratingBarColor Color value of the rating bar
     */
    public DialogConfig(@ColorInt int textColor, @ColorInt int textBackgroundColor,
        @ColorInt int ratingBarColor) {
        // Values are set only here, so an instance never changes after construction.
        mTextColor = textColor;
        mBackgroundColor = textBackgroundColor;
        mRatingBarColor = ratingBarColor;
    }

    /**
     * Returns Color value of the text
     *
     * @return ColorInt
     */
    @ColorInt
    public int getTextColor() {
        return mTextColor;
    }

    /**
     * Returns Color value of the text background
     *
     * @return ColorInt
     */
    @ColorInt
    public int getBackgroudColor() {
        return mBackgroundColor;
    }

    @ColorInt
    public int getRatingBarColor() {return mRatingBarColor;}
}
