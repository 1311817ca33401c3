package au.com.solrevo.framework.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import au.com.solrevo.ACApplication;
import au.com.solrevo.ACConstants;
import au.com.solrevo.framework.R;
import au.com.solrevo.framework.job.DropDownJob;

public class UIUtils implements ACConstants{
    /**
     * Alpha values are on the 0-255 scale that setImageViewAlpha expects. 100 is about 39%
     * opacity.
     */
    public static final int ENABLED_ALPHA = 255;
    public static final int DISABLED_ALPHA = 100;

    /**
     * If the Android version is lower than Honeycomb, then it does not support
     * native fragments.
     */
    public static boolean isNativeFragmentsSupported() {
        return isAtLeastHoneycomb();
    }

    /**
     * Checks if the Android version is running Gingerbread or later.
     *
     * @return True if Gingerbread or later is running.
     */
    public static boolean isAtLeastGingerbread() {
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        return sdkVersion >= android.os.Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * Checks if the Android version is running Honeycomb or later.
     *
     * @return True if Honeycomb or later is detected.
     */
    public static boolean isAtLeastHoneycomb() {
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        return sdkVersion >= android.os.Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Sets the activated status of a specified view, if the Android version on
     * device is Honeycomb or later. Otherwise, not of the views will have the
     * activated status.
     *
     * @param view      The view to set activated status.
     * @param activated The status of the view.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void setActivatedCompat(View view, boolean activated) {
        if (isAtLeastHoneycomb()) {
            view.setActivated(activated);
        }
    }

    /**
     * Checks if the device is a tablet using the screen layout size.
     *
     * @return True if the device is on tablet.
     */
    public static boolean isTablet(Context context) {
        // Only the size bits of screenLayout are compared, so both LARGE and XLARGE count as
        // tablet while SMALL, NORMAL and UNDEFINED do not.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Check if the device is in landscape mode.
     *
     * @return True if the device is in landscape mode.
     */
    public static boolean isInLandscape(Context context) {
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Check if the device is in landscape mode on tablet,
     * which can display two-pane user interface.
     *
     * @return True if the device is in landscape mode on tablet.
     */
    public static boolean isTabletInLandscape(Context context) {
        return isTablet(context)
                && context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Check if the device is in portrait mode on tablet.
     *
     * @return True if the device is in portrait mode on tablet.
     */
    public static boolean isTabletInPortrait(Context context) {
        // Any orientation other than landscape, including square or undefined, counts as portrait
        // here.
        return isTablet(context)
                && context.getResources().getConfiguration().orientation
                != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean hasHighResolution(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // Both a density of at least 1.5 and at least 600 pixels of width are required.
        // widthPixels follows the current orientation, so rotating can change the answer: for
        // example, density 2.0 with 540 px portrait width gives false, and with 960 px landscape
        // width gives true.
        if(density < 1.5 || width < 600){
            return false;
        }
        return true;
    }

    /**
     * Configures phone to use portrait mode only, and tablet to use any mode.
     *
     * @param activity The activity that will set orientation mode.
     */
    public static void configureOrientationByDevice(Activity activity) {
        // Tablets keep whatever orientation the activity already requests. Only phones are locked
        // to portrait.
        if (!isTablet(activity)) {
            activity.setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @SuppressLint("NewApi")
    public static int getDeviceWidth(Context context) {

        int width = 0;
        int height = 0;
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Display.getSize exists only from API 13. Older devices fall back to the deprecated
        // getWidth and getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
        } else {
            width = display.getWidth();  // deprecated
            height = display.getHeight();
        }

        // This returns the shorter side, so the result does not depend on rotation. For example, a
        // 1920x1080 display gives 1080 in both orientations.
        return Math.min(width, height);
    }


    @SuppressLint("NewApi")
    public static Point getDeviceDimensions(Context context) {

        int width = 0;
        int height = 0;
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
        } else {
            width = display.getWidth();  // deprecated
            height = display.getHeight();
        }

        return new Point(width, height);
    }

    @SuppressLint("NewApi")
    public static void setImageViewAlpha(ImageView view, int val) {
        // setImageAlpha exists from API 16. Before that, ImageView.setAlpha(int) takes the same
        // 0-255 value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setImageAlpha(val);
        } else {
            view.setAlpha(val);
        }
    }

    @SuppressLint("NewApi")
    public static void setBackground(View view, Drawable icon) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(icon);
        } else {
            view.setBackgroundDrawable(icon);
        }
    }

    public static void hideSoftKeyboard(Activity activity){
        if(activity != null){
            InputMethodManager inputManager = (InputMethodManager)
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE);

            // check if no focus
            View view = activity.getCurrentFocus();
            // Without a focused view there is no window token to pass, so the keyboard is left as
            // it is.
            if(view != null) inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static int dpToPx(Context context, int dp){
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // densityDpi / 160 is the dp scale factor. For example, 10 dp at 480 dpi gives 30 px.
        // Rounding means a round trip through pxToDp may not return the same value.
        return Math.round(dp * (displayMetrics.densityDpi / 160f));
    }

    public static int pxToDp(Context context, int px){
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // This is the inverse of dpToPx. For example, 25 px at 240 dpi gives 16.67, which rounds
        // to 17 dp, and 17 dp converts back to 26 px.
        return Math.round(px / (displayMetrics.densityDpi / 160f));
    }


    /**
     * Shows or hides an intermediate progress bar in the Action Bar.
     *
     * @param activity         The activity that holds the Action Bar.
     * @param progressBarResId The progress bar resource id.
     * @param show             True to enable the progress bar, false to disable.
     */
    public static void showIntermediateProgressBar(
            ActionBarActivity activity,
            int progressBarResId,
            boolean show) {

        ProgressBar progressBar =
                (ProgressBar) activity.findViewById(progressBarResId);

        // If the id is not in the current layout, this call does nothing.
        if (progressBar != null) {
            if (show) {
                // The red tint is applied each time the bar is shown. SRC_IN keeps the drawable's
                // shape and replaces its colour.
                progressBar.getIndeterminateDrawable()
                        .setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    public static View.OnTouchListener viewTouchAnimationListener(){
        return viewTouchAnimationListener(false);
    }

    /**
     * ACTION_DOWN plays the press animation. With the timeout, the release animation also plays
     * after 1000 ms even if no UP or CANCEL event arrives.
     */
    public static View.OnTouchListener viewTouchAnimationListener(final boolean oneSecondTimeout){
        return new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                Log.d("UIUtils", "Action is " + event.getAction());
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.image_down));
                        if(oneSecondTimeout)
                            v.postDelayed(new Runnable() {
                                // The parameter v is not final, so the runnable cannot capture it
                                // directly. init hands the view over explicitly instead.
                                View v;

                                public Runnable init(View v) {
                                    this.v = v;
                                    return this;
                                }

                                @Override
                                public void run() {
                                    v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.image_up));
                                }
                            }.init(v), 1000);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.image_up));
                        break;
                }

                // Returning false leaves the event unconsumed, so the view's own touch and click
                // handling still runs.
                return false;
            }
        };
    }



    /**
     * These calls only queue a background job and return at once. Their results are delivered
     * elsewhere.
     */
    public static void getPriceTypeDropDown(){
        ACApplication.getInstance().getJobManager()
                .addJobInBackground(new DropDownJob(DROPDOWN_PRICE_TYPES));
    }

    public static void getClassifiedPurposeDropDown(){
        ACApplication.getInstance().getJobManager()
                .addJobInBackground(new DropDownJob(DROPDOWN_CLASSIFIED_PURPOSE));
    }

    public static void getDropDownByGuid(String dropDownGuid){
        ACApplication.getInstance().getJobManager()
                .addJobInBackground(new DropDownJob(dropDownGuid, DropDownJob.FieldType.GUID));
    }
}
