/*
 * Collects stateless static helpers for Android screens. They toggle view visibility, fit layouts
 * around the status bar, lock and unlock orientation, build and show alert dialogs, and turn
 * numeric camera, live-object and extra-control codes into localized text. The camera and
 * live-object text helpers first map a code to a string resource name, then resolve that name at
 * run time through getStringResId, so each returned key must exist as a string resource.
 * addStatusBarOverlay and removeStatusBarOverlay share the view id 9999, and unlockOrientation
 * undoes setOrientationFromRotation. The class is abstract only to hold statics and keeps no state
 * apart from one constant colour.
 */
package com.norbetra.antiradar.util;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.norbetra.antiradar.NavApplication;
import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.RadarDetectorEngine;

import java.util.HashMap;
import java.util.Map;

import uz.radaraniqlovchi.azizbek.R;

public abstract class UIHelper {

    /**
     * Translucent black, alpha 0x20 out of 0xFF, painted behind the status bar by
     * addStatusBarOverlay; it is parsed once when the class loads.
     */
    private static final int overlayColor = Color.parseColor("#20000000");

    /**
     * The keyboard is hidden for the window that owns view, found through the view's window token;
     * 0 passes no extra hide conditions.
     */
    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * true adds FLAG_FULLSCREEN to hide the status bar for this window, and false clears it again;
     * other window flags are left as they are.
     */
    public static void setFullscreen(Window window, boolean full) {
        if (full) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * True only for codes 42 to 49 and 52 to 63; every other category, including 0 to 22, gives
     * false. getCameraDescription uses this to decide whether to append the backshot label.
     */
    public static boolean isBackshotCategory(int cat) {
        switch (cat) {
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
            case 60:
            case 61:
            case 62:
            case 63:
                return true;
        }
        return false;
    }

    /**
     * Reads the tabletLayout boolean through the application's resources, so the value comes from
     * whichever resource qualifier set matches the current device configuration.
     */
    public static boolean isTabletLayout() {
        return NavApplication.get().getResources().getBoolean(R.bool.tabletLayout);
    }

    public static boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * Locks the activity to the orientation it currently shows by mapping the display rotation to
     * the matching fixed orientation; unlockOrientation releases the lock. Example: a display
     * reporting ROTATION_270 is locked in reverse landscape. If the window service is unavailable
     * nothing changes.
     */
    public static void setOrientationFromRotation(Activity activity) {
        final WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return;
        }
        int orientation;
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;

            case Surface.ROTATION_180:
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;

            case Surface.ROTATION_270:
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;

            // Any rotation value outside the four constants also falls back to portrait.
            case Surface.ROTATION_0:
            default:
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        activity.setRequestedOrientation(orientation);
    }

    /**
     * Calls listener once, with the view's measured width and height in pixels, after the next
     * global layout pass. The view's context is cast to Activity, so it must be one, and the
     * callback is skipped while that activity is finishing, so listeners need not check for that
     * themselves.
     */
    public static void whenMeasured(final View view, OnViewMeasuredListener listener) {
        UIHelper.addOnceGlobalLayoutListener(view, new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                Activity activity = (Activity) view.getContext();
                if (activity != null && !activity.isFinishing()) {
                    listener.onViewMeasured(view.getMeasuredWidth(), view.getMeasuredHeight());
                }
            }
        });
    }

    /**
     * The text is set in every case; null or empty text then hides the view with GONE so it takes
     * no layout space, and any other text makes it VISIBLE.
     */
    public static void setTextOrHide(TextView view, CharSequence text) {
        view.setText(text);
        setVisibleOrGone(!TextUtils.isEmpty(text), view);
    }

    public static void setTextAndShow(TextView view, CharSequence text) {
        view.setText(text);
        show(view);
    }

    /**
     * colorId is a colour resource id, not a colour value; ContextCompat resolves it before it is
     * applied.
     */
    public static void setStatusBarColor(Activity activity, int colorId) {
        Window window = activity.getWindow();
        // This allows to change color of status bar
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        int color = ContextCompat.getColor(activity, colorId);
        // finally change the color
        window.setStatusBarColor(color);
    }

    /**
     * Lets content draw under the status bar, then lays a translucent strip exactly as tall as the
     * status bar over the top of the decor view. The strip gets id 9999, which
     * removeStatusBarOverlay uses to find it. The decor view is cast to ViewGroup, and FrameLayout
     * parameters with TOP gravity keep the strip pinned to the top edge.
     */
    public static void addStatusBarOverlay(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        View v = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                UIHelper.getStatusBarHeight(activity));
        params.gravity = Gravity.TOP;
        v.setId(9999);
        v.setLayoutParams(params);
        v.setBackgroundColor(UIHelper.overlayColor);
        v.setVisibility(View.VISIBLE);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(v);
    }

    public static void show(View view) {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Each view in the array becomes VISIBLE; an empty array does nothing.
     */
    public static void showAll(View... views) {
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Yes and No tell the native engine to enable or disable live objects. Cancelling the dialog,
     * which is allowed, leaves the engine setting as it was.
     */
    public static void showLiveObjectsDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        builder.setTitle(R.string.use_live_objects_title);
        builder.setMessage(R.string.use_live_objects_question);

        builder.setPositiveButton(R.string.global_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                RadarDetectorEngine.nativeEnableLiveObjects(true);
            }
        });
        builder.setNegativeButton(R.string.global_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                RadarDetectorEngine.nativeEnableLiveObjects(false);
            }
        });

        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows dialog asking to activate premium with the given activation listener
     *
     */
    public static void showActivatePremiumDialog(Activity activity, DialogInterface.OnClickListener button
    ) {
        // A null activity makes the call a no-op. The positive button runs the caller's listener,
        // while Cancel and the back key only close the dialog.
        if (activity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        builder.setTitle(R.string.op_premium_purchased);
        builder.setMessage(R.string.op_activate_premium_title);

        builder.setPositiveButton(R.string.global_activate, button);
        builder.setNegativeButton(R.string.global_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Same shape as showActivatePremiumDialog, with the threshold title and message. A null
     * activity returns without showing anything, and only the Activate button runs button.
     */
    public static void showActivatePremiumByThresholdDialog(Activity activity, DialogInterface.OnClickListener button
    ) {
        if (activity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        builder.setTitle(R.string.op_activate_premium_by_threshold_title);
        builder.setMessage(R.string.op_activate_premium_by_threshold_message);

        builder.setPositiveButton(R.string.global_activate, button);
        builder.setNegativeButton(R.string.global_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows message dialog with given text and 'OK' button.
     */
    public static void showMessageDialog(Activity activity, int titleResId, String message) {
        // Returns without showing anything for a null activity; createMessageDialog decides
        // whether the title resource or the message fills the body.
        if (activity == null) {
            return;
        }
        AlertDialog alert = createMessageDialog(activity, titleResId, message);
        alert.show();
    }

    /**
     * Text-based twin of showMessageDialog: nothing happens for a null activity, and an empty
     * message makes the title string the dialog body.
     */
    public static void showMessageTextDialog(Activity activity, String title, String message) {
        if (activity == null) {
            return;
        }
        AlertDialog alert = createMessageTextDialog(activity, title, message);
        alert.show();
    }

    /**
     * Resolves the theme's homeAsUpIndicator attribute to a drawable resource id through
     * ThemeUtils and sets it as the toolbar's navigation icon, so the arrow follows the current
     * theme.
     */
    public static void setHomeAsUpIcon(Toolbar tb){
        int iconResId = ThemeUtils.resolveThemeResourceId(
                tb.getContext(), androidx.appcompat.R.attr.homeAsUpIndicator);
        tb.setNavigationIcon(iconResId);
    }

    /**
     * Confirms an image delete: only the Delete button runs deleteImageListener, and Cancel or
     * back close the dialog without calling it.
     */
    public static void showDeleteImageDialog(final Activity activity, DialogInterface.OnClickListener deleteImageListener) {
        String yesId = activity.getString(R.string.delete_image);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        builder.setTitle(R.string.delete_image);

        builder.setPositiveButton(R.string.global_delete, deleteImageListener);
        builder.setNegativeButton(R.string.global_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Same confirmation as showDeleteImageDialog, for a single object; deleteObjectListener runs
     * only on Delete.
     */
    public static void showDeleteObjectDialog(final Activity activity, DialogInterface.OnClickListener deleteObjectListener) {
        String yesId = activity.getString(R.string.delete_object);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        builder.setTitle(R.string.delete_object);

        builder.setPositiveButton(R.string.global_delete, deleteObjectListener);
        builder.setNegativeButton(R.string.global_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Plural variant with the delete_objects title; deleteObjectsListener runs only on Delete.
     */
    public static void showDeleteObjectsDialog(final Activity activity, DialogInterface.OnClickListener deleteObjectsListener) {
        String yesId = activity.getString(R.string.delete_object);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        builder.setTitle(R.string.delete_objects);

        builder.setPositiveButton(R.string.global_delete, deleteObjectsListener);
        builder.setNegativeButton(R.string.global_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * false uses GONE rather than INVISIBLE, so the view also gives up its layout space;
     * setVisibleOrInvisible keeps the space.
     */
    public static void setVisibleOrGone(boolean visible, View view) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Applies one visibility to every view: VISIBLE for true, GONE for false.
     */
    public static void setAllVisibleOrGone(boolean visible, View... views) {
        if (visible) {
            showAll(views);
        } else {
            setAllGone(views);
        }
    }

    /**
     * Resolves the app's powerOffIcon theme attribute and sets it as the toolbar's navigation
     * icon, so the icon can differ from one theme to another.
     */
    public static void setPowerOffIcon(Toolbar tb){
        int iconResId = ThemeUtils.resolveThemeResourceId(tb.getContext(), R.attr.powerOffIcon);
        tb.setNavigationIcon(iconResId);
    }

    /**
     * Shows a list with a single item, the in-app purchase entry. Tapping it calls
     * buyIapButtonClick with which equal to 0, and the list dialog then closes itself. Cancel only
     * dismisses.
     */
    public static void showBuyProDialog(Activity activity, DialogInterface.OnClickListener buyIapButtonClick) {

        String titles[] = {activity.getString(R.string.mm_purchase_iap_pro_version)};

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        builder.setTitle(R.string.mm_buy_pro_version);
        builder.setItems(titles, buyIapButtonClick);

        builder.setNegativeButton(R.string.global_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        final AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Builds message dialog with given text and 'OK' button.
     * Just builds dialog but does not show it.
     */
    public static AlertDialog createMessageDialog(Activity activity, int titleResId, String message) {

        // With a null or empty message, the title resource becomes the body text and no title is
        // set; otherwise only message is shown and titleResId goes unused. Both versions are
        // non-cancelable, so OK is the only way to close them. Example: an empty message with a
        // title id shows that string's text, while "Saved" shows "Saved".
        if (message == null || message.length() == 0) {
            return new AlertDialog.Builder(activity)
                    .setCancelable(false)
                    .setMessage(titleResId)
                    .setPositiveButton(R.string.global_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
        } else {
            return new AlertDialog.Builder(activity)
                    .setCancelable(false)
                    .setMessage(message)
                    .setPositiveButton(R.string.global_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
        }
    }

    // Display Toast

    public static void showLongToast(Context activity, String message) {

        // Shows message for Toast.LENGTH_LONG; any Context works, not only an activity.
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Same rules as createMessageDialog, but with plain strings: a null or empty message puts
     * title in the body, a non-empty one replaces it, and no dialog title is set. The caller must
     * call show.
     */
    public static AlertDialog createMessageTextDialog(Activity activity, String title, String message) {

        if (message == null || message.length() == 0) {
            return new AlertDialog.Builder(activity)
                    .setCancelable(false)
                    .setMessage(title)
                    .setPositiveButton(R.string.global_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
        } else {
            return new AlertDialog.Builder(activity)
                    .setCancelable(false)
                    .setMessage(message)
                    .setPositiveButton(R.string.global_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
        }
    }

    /**
     * Short-duration counterpart of showLongToast.
     */
    public static void showShortToast(Context activity, String message) {

        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Unlike the other message builders this one sets a real title. Passing message as a
     * SpannableStringBuilder keeps its styling spans in the body. The dialog is non-cancelable,
     * and the caller shows it.
     */
    public static AlertDialog createTitledDialog(Activity activity, SpannableStringBuilder message, String title) {

        return new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.global_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }

    /**
     * Releases the lock set by setOrientationFromRotation and lets the system choose the
     * orientation again.
     */
    public static void unlockOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Shows a single-line text input dialog and returns its EditText, so the done listener can
     * read the typed text once pressed. A null listener still lets its button close the dialog.
     */
    public static EditText showInputDialog(Context context, String title, DialogInterface.OnClickListener done, DialogInterface.OnClickListener cancel) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);

            final EditText input = new EditText(context);

            // TYPE_CLASS_TEXT gives ordinary text entry, with no password masking and no numeric
            // keypad.
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            builder.setView(input);

            // Set up the buttons
            builder.setPositiveButton(R.string.global_done, done);
            builder.setNegativeButton(R.string.global_cancel, cancel);

            // builder.show creates and displays the dialog in one step, so the returned field is
            // already on screen.
            builder.show();
            return input;
    }

    /**
     * Callback used by whenMeasured; width and height are measured sizes in pixels.
     */
    public interface OnViewMeasuredListener {
        void onViewMeasured(int width, int height);
    }

    /**
     * false uses INVISIBLE, so the view is hidden but keeps its layout space.
     */
    public static void setVisibleOrInvisible(boolean visible, View view) {
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Copy of addStatusBarOverlay() above, but to remove.
     */
    public static void removeStatusBarOverlay(Activity main) {
        // Looks the strip up by the same id 9999 that addStatusBarOverlay assigned. The
        // layout-fullscreen system UI flag set there is not cleared here.
        Window w = main.getWindow();
        ViewGroup parent = (ViewGroup) w.getDecorView();
        View v = parent.findViewById(9999); // id from addStatusBarOverlay() above
        // Does nothing when no overlay was added.
        if (v != null) {
            try {
                parent.removeView(v);
            } catch (IllegalStateException e) {
            }
        }
    }

    /**
     * Remove global layout listener after first call.
     */
    public static void addOnceGlobalLayoutListener(final View view, final ViewTreeObserver.OnGlobalLayoutListener callback) {
        // The wrapper removes itself before calling callback, so callback runs at most once even
        // if it triggers another layout. The observer is fetched again from the view at that
        // moment instead of being kept from registration.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                callback.onGlobalLayout();
            }
        });
    }

    /**
     * Resolves through the application context, so it can be called without an activity; the
     * result is a size in pixels.
     */
    public static int getDimension(int resId) {
        return getDimensionFromContext(NavApplication.get(), resId);
    }

    /**
     * getDimensionPixelSize rounds the dimension to whole pixels, and a non-zero value never
     * rounds down to 0.
     */
    public static int getDimensionFromContext(Context context, int resId) {
        return context.getResources().getDimensionPixelSize(resId);
    }

    /**
     * The start margin is reused for all four sides, and the top margin also gets the status bar
     * height added. Example: a 16 px start margin and a 24 px status bar give margins of 16, 40,
     * 16 and 16. Because of the cast, the view's layout params must be MarginLayoutParams.
     */
    public static void setTopMarginToStatusBar(View view) {
        Context context = view.getContext();
        int statusBarHeight = getStatusBarHeight(context);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        int startMargin = layoutParams.getMarginStart();
        layoutParams.setMargins(startMargin, startMargin + statusBarHeight, startMargin, startMargin);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Adds to the current top padding instead of replacing it and keeps the other three sides, so
     * calling it twice adds the amount twice.
     */
    private static void addTopPadding(View view, int additionalTopPadding) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + additionalTopPadding,
                view.getPaddingRight(), view.getPaddingBottom());
    }

    /**
     * Grows the view by the status bar height and pads its top by the same amount, so a view drawn
     * under the status bar keeps its content below it. Example: a 56 px height with a 24 px bar
     * becomes 80 px, with 24 px more top padding. height must be an exact pixel size, because
     * MATCH_PARENT and WRAP_CONTENT are negative codes that the addition would turn into other
     * numbers.
     */
    public static void increaseHeightByStatusBar(View view) {
        Context context = view.getContext();
        int statusBarHeight = getStatusBarHeight(context);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height += statusBarHeight;
        view.setLayoutParams(layoutParams);

        addTopPadding(view, statusBarHeight);
    }

    public static void setGone(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * Every view in the array gets GONE; an empty array does nothing.
     */
    public static void setAllGone(View... views) {
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up a drawable by resource name in the app's package and returns 0 when no drawable has
     * that name.
     */
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * Builds the camera's display name from getCameraNameKey and, for backshot categories, appends
     * ". " and the backshot label; dotted adds a final period in either case. Example: cat 43 with
     * dotted true gives the builtin camera name, then ". ", the backshot text and ".". The key
     * must exist as a string resource, since getString with id 0 throws.
     */
    public static String getCameraDescription(Context context, int cat, boolean dotted) {
        int keyId = getStringResId(context, getCameraNameKey(cat));
        String text = context.getString(keyId);
        if (isBackshotCategory(cat)) {
            text += ". " + context.getString(R.string.global_backshot);
            if (dotted) {
                text += ".";
            }
        } else {
            if (dotted) {
                text += ".";
            }
        }
        return text;
    }

    /**
     * Maps the live event to a string key with getLiveObjectKey, loads the localized text and
     * appends a period when dotted is true.
     */
    public static String getLiveObjectName(Context context, int event, boolean dotted) {
        int keyId = getStringResId(context, getLiveObjectKey(event));
        String text = context.getString(keyId);
        if (dotted) {
            text += ".";
        }
        return text;
    }

    /**
     * Only 231, 232, 233 and 235 have their own keys; every other event code, 234 included, falls
     * back to the road accident key.
     */
    public static String getLiveObjectKey(int event) {
        switch (event) {
            case 231:
                return "hz_cat_live_road_information";
            case 232:
                return "hz_cat_live_speed_camera";
            case 233:
                return "hz_cat_live_traffic_post";
            case 235:
                return "hz_cat_live_road_works";
        }
        return "hz_cat_live_road_accident"; // default
    }

    /**
     * seconds is taken as a point in time in Unix epoch seconds. The cast keeps whole milliseconds
     * and drops the rest. Example: 12.3456 becomes 12345 ms.
     */
    public static String formatRelativeSeconds(double seconds) {
        long ms = (long) (seconds * 1000);
        return getRelativeTimeString(ms);
    }

    /**
     * ms is an absolute epoch time compared with the current clock, so past times give an "ago"
     * phrase and future ones an "in" phrase. The smallest unit is one second, and unit words are
     * abbreviated.
     */
    public static String getRelativeTimeString(long ms) {
        return String.valueOf(DateUtils.getRelativeTimeSpanString(ms, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
    }

    /**
     * Returns an empty string when either argument is null; otherwise it appends a space and a
     * unit chosen by nativeIsISUnits. Example: "60" gives "60 " followed by the speedKm text when
     * that call returns true.
     */
    public static String formatSpeedWithUnit(Context context, CharSequence value) {
        if (context == null || value == null) {
            return "";
        }
        if (NavigationEngine.nativeIsISUnits()) {
            return value + " " + context.getString(R.string.speedKm);
        } else {
            return value + " " + context.getString(R.string.speedMi);
        }
    }

    /**
     * Builds the name-to-drawable table again on every call and returns null for a name that is
     * not in it, so callers must check for null before unboxing. Each base name has its own
     * separate _day entry.
     */
    public static Integer getPoiIconResId(String name) {
        Map<String, Integer> idMap = new HashMap<>();

        idMap.put("hz_atm", R.drawable.hz_atm);
        idMap.put("hz_atm_day", R.drawable.hz_atm_day);
        idMap.put("hz_bank", R.drawable.hz_bank);
        idMap.put("hz_bank_day", R.drawable.hz_bank_day);
        idMap.put("hz_cafe", R.drawable.hz_cafe);
        idMap.put("hz_cafe_day", R.drawable.hz_cafe_day);
        idMap.put("hz_car_parts", R.drawable.hz_car_parts);
        idMap.put("hz_car_parts_day", R.drawable.hz_car_parts_day);
        idMap.put("hz_car_repair", R.drawable.hz_car_repair);
        idMap.put("hz_car_repair_day", R.drawable.hz_car_repair_day);
        idMap.put("hz_rest_area", R.drawable.hz_truck_parking);
        idMap.put("hz_rest_area_day", R.drawable.hz_truck_parking_day);
        idMap.put("hz_car_shop", R.drawable.hz_car_shop);
        idMap.put("hz_car_shop_day", R.drawable.hz_car_shop_day);
        idMap.put("hz_car_wash", R.drawable.hz_car_wash);
        idMap.put("hz_car_wash_day", R.drawable.hz_car_wash_day);
        idMap.put("hz_convenience", R.drawable.hz_convenience);
        idMap.put("hz_convenience_day", R.drawable.hz_convenience_day);
        idMap.put("hz_fastfood", R.drawable.hz_fastfood);
        idMap.put("hz_fastfood_day", R.drawable.hz_fastfood_day);
        idMap.put("hz_fuel_gas", R.drawable.hz_fuel_gas);
        idMap.put("hz_fuel_gas_day", R.drawable.hz_fuel_gas_day);
        idMap.put("hz_fuel_petrol", R.drawable.hz_fuel_petrol);
        idMap.put("hz_fuel_petrol_day", R.drawable.hz_fuel_petrol_day);
        idMap.put("hz_fuel_petrol_gas", R.drawable.hz_fuel_petrol_gas);
        idMap.put("hz_fuel_petrol_gas_day", R.drawable.hz_fuel_petrol_gas_day);
        idMap.put("hz_hostel", R.drawable.hz_hostel);
        idMap.put("hz_hostel_day", R.drawable.hz_hostel_day);
        idMap.put("hz_hotel", R.drawable.hz_hotel);
        idMap.put("hz_hotel_day", R.drawable.hz_hotel_day);
        idMap.put("hz_mall", R.drawable.hz_mall);
        idMap.put("hz_mall_day", R.drawable.hz_mall_day);
        idMap.put("hz_motel", R.drawable.hz_motel);
        idMap.put("hz_motel_day", R.drawable.hz_motel_day);
        idMap.put("hz_parking", R.drawable.hz_parking);
        idMap.put("hz_parking_day", R.drawable.hz_parking_day);
        idMap.put("hz_parking_entrance", R.drawable.hz_parking_entrance);
        idMap.put("hz_parking_entrance_day", R.drawable.hz_parking_entrance_day);
        idMap.put("hz_parking_space", R.drawable.hz_parking_space);
        idMap.put("hz_parking_space_day", R.drawable.hz_parking_space_day);
        idMap.put("hz_pharmacy", R.drawable.hz_pharmacy);
        idMap.put("hz_pharmacy_day", R.drawable.hz_pharmacy_day);
        idMap.put("hz_restaurant", R.drawable.hz_restaurant);
        idMap.put("hz_restaurant_day", R.drawable.hz_restaurant_day);
        idMap.put("hz_supermarket", R.drawable.hz_supermarket);
        idMap.put("hz_supermarket_day", R.drawable.hz_supermarket_day);

        return idMap.get(name);
    }

    /**
     * Maps a category code to a category string key. Codes 0 and 1 share the stationary key, and
     * 41 and 42 share the stationary backshot key. Any code not listed reaches the parking control
     * backshot key returned at the end.
     */
    public static String getCameraCategoryKey(int cat) {
        switch (cat) {
            case 0:
            case 1:
                return "hz_cat_stationary_camera";
            case 2:
                return "hz_cat_builtin_camera";
            case 3:
                return "hz_cat_pair_camera";
            case 4:
                return "hz_cat_pair_end_camera";
            case 5:
                return "hz_cat_mobile_camera";
            case 6:
                return "hz_cat_fake_camera";
            case 7:
                return "hz_cat_red_light_control_camera";
            case 8:
                return "hz_cat_control_camera";
            case 9:
                return "hz_cat_video_control_camera";
            case 10:
                return "hz_cat_red_light_control_camera";
            case 11:
                return "hz_cat_variety_camera";
            case 12:
                return "hz_cat_truck_control_camera";
            case 13:
                return "hz_cat_mobile_post";
            case 14:
                return "hz_cat_parking_control";
            case 15:
                return "hz_cat_antivandal_box";
            case 16:
                return "hz_cat_cruising_control";
            case 17:
                return "hz_cat_quadrocopter";
            case 18:
                return "hz_cat_truck_mobile_camera";
            case 19:
                return "hz_cat_truck_inspection";
            case 20:
                return "hz_cat_truck_weight";
            case 21:
                return "hz_cat_truck_weight_mobile";
            case 22:
                return "hz_cat_truck_weight_size";

            // backshots:
            case 41:
            case 42:
                return "hz_cat_stationary_camera_backshot";
            case 43:
                return "hz_cat_builtin_camera_backshot";
            case 44:
                return "hz_cat_pair_camera_backshot";
            case 45:
                return "hz_cat_pair_end_camera_backshot";
            case 46:
                return "hz_cat_mobile_camera_backshot";
            case 47:
                return "hz_cat_fake_camera_backshot";
            case 48:
                return "hz_cat_red_light_control_camera_backshot";
            case 49:
                return "hz_cat_control_camera_backshot";
            case 50:
                return "hz_cat_video_control_camera";
            case 51:
                return "hz_cat_red_light_control_camera_backshot";
            case 52:
                return "hz_cat_variety_camera_backshot";
            case 53:
                return "hz_cat_truck_control_camera_backshot";
            case 54:
                return "hz_cat_mobile_post_backshot";
            case 56:
                return "hz_cat_antivandal_box_backshot";
            case 57:
                return "hz_cat_cruising_control_backshot";
            case 58:
                return "hz_cat_quadrocopter_backshot";
            case 59:
                return "hz_cat_truck_mobile_camera_backshot";
            case 60:
                return "hz_cat_truck_inspection_backshot";
            case 61:
                return "hz_cat_truck_weight_backshot";
            case 62:
                return "hz_cat_truck_weight_mobile_backshot";
            case 63:
                return "hz_cat_truck_weight_size_backshot";
        }
        return "hz_cat_parking_control_backshot"; // default
    }

    /**
     * Returns display-name keys rather than category keys. Each listed backshot code, 42 and up,
     * repeats the name key of the code 41 lower, for example 43 and 2 or 63 and 22, and
     * getCameraDescription adds the backshot label separately. Unlisted codes such as 0, 10 and 11
     * get the variety camera key.
     */
    public static String getCameraNameKey(int cat) {
        switch (cat) {
            case 1:
                return "hz_cat_stationary_camera";
            case 2:
                return "hz_speed_camera_builtin";
            case 3:
                return "hz_speed_camera_pair_begin";
            case 4:
                return "hz_speed_camera_pair_end";
            case 5:
                return "hz_speed_camera_mobile";
            case 6:
                return "hz_speed_camera_fake";
            case 7:
                return "hz_red_light_camera_control";
            case 8:
                return "hz_speed_camera_control";
            case 9:
                return "hz_video_control_camera";
            case 12:
                return "hz_truck_control_camera";
            case 13:
                return "hz_mobile_post";
            case 14:
                return "hz_parking_control";
            case 15:
                return "hz_antivandal_box";
            case 16:
                return "hz_cruising_control";
            case 17:
                return "hz_quadrocopter";
            case 18:
                return "hz_truck_mobile_camera";
            case 19:
                return "hz_truck_inspection";
            case 20:
                return "hz_truck_weight";
            case 21:
                return "hz_truck_weight_mobile";
            case 22:
                return "hz_truck_weight_size";

            // backshots:
            case 42:
                return "hz_cat_stationary_camera";
            case 43:
                return "hz_speed_camera_builtin";
            case 44:
                return "hz_speed_camera_pair_begin";
            case 45:
                return "hz_speed_camera_pair_end";
            case 46:
                return "hz_speed_camera_mobile";
            case 47:
                return "hz_speed_camera_fake";
            case 48:
                return "hz_red_light_camera_control";
            case 49:
                return "hz_speed_camera_control";
            case 50:
                return "hz_video_control_camera";
            case 53:
                return "hz_truck_control_camera";
            case 54:
                return "hz_mobile_post";
            case 55:
                return "hz_parking_control";
            case 56:
                return "hz_antivandal_box";
            case 57:
                return "hz_cruising_control";
            case 58:
                return "hz_quadrocopter";
            case 59:
                return "hz_truck_mobile_camera";
            case 60:
                return "hz_truck_inspection";
            case 61:
                return "hz_truck_weight";
            case 62:
                return "hz_truck_weight_mobile";
            case 63:
                return "hz_truck_weight_size";
        }
        return "hz_variety_speed_camera"; // default
    }

    /**
     * Reads the platform's status_bar_height dimension by name from the android package.
     * getIdentifier returns 0 when that dimension is absent, and the method then reports a height
     * of 0 instead of failing.
     */
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int result = 0;
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = res.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Each recognized set bit adds one localized feature name, in ascending bit order, joined with
     * ", "; bits 0x4 and 0x20, and any above 0x200, add nothing. The result always starts with the
     * cameraExtraControl label and ": ". Example: 0x0A, which is 0x2 plus 0x8, yields the label,
     * ": ", the crossroad text, ", " and the crosswalk text.
     */
    public static String getCameraExtraControlText(Activity activity, int extraControl) {
        String text = null;
        if ((extraControl & 0x1) != 0) {
            text = activity.getString(R.string.hz_feature_dedicated_lane_control);
        }
        if ((extraControl & 0x2) != 0) {
            if (text != null) {
                text += ", " + activity.getString(R.string.hz_feature_crossroad_control);
            } else {
                text = activity.getString(R.string.hz_feature_crossroad_control);
            }
        }
        if ((extraControl & 0x8) != 0) {
            if (text != null) {
                text += ", " + activity.getString(R.string.hz_feature_crosswalk_control);
            } else {
                text = activity.getString(R.string.hz_feature_crosswalk_control);
            }
        }
        if ((extraControl & 0x10) != 0) {
            if (text != null) {
                text += ", " + activity.getString(R.string.hz_feature_roadside_control);
            } else {
                text = activity.getString(R.string.hz_feature_roadside_control);
            }
        }
        if ((extraControl & 0x40) != 0) {
            if (text != null) {
                text += ", " + activity.getString(R.string.hz_feature_start_pair_camera_control);
            } else {
                text = activity.getString(R.string.hz_feature_start_pair_camera_control);
            }
        }
        if ((extraControl & 0x80) != 0) {
            if (text != null) {
                text += ", " + activity.getString(R.string.hz_feature_end_pair_camera_control);
            } else {
                text = activity.getString(R.string.hz_feature_end_pair_camera_control);
            }
        }
        if ((extraControl & 0x100) != 0) {
            if (text != null) {
                text += ", " + activity.getString(R.string.hz_feature_road_marking_control);
            } else {
                text = activity.getString(R.string.hz_feature_road_marking_control);
            }
        }
        if ((extraControl & 0x200) != 0) {
            if (text != null) {
                text += ", " + activity.getString(R.string.hz_feature_various_control);
            } else {
                text = activity.getString(R.string.hz_feature_various_control);
            }
        }
        // Reached when no recognized bit is set, including extraControl 0.
        if (text == null) {
            text = activity.getString(R.string.global_none);
        }
        return activity.getString(R.string.cameraExtraControl) + ": " + text;
    }

    /**
     * Returns the localized string for a resource name, or resId itself unchanged when no string
     * has that name. Example: "hz_mobile_post" resolves to its translation, while an unknown name
     * comes back as given. A NullPointerException during the lookup is caught and treated like a
     * missing name.
     */
    public static String getLocalizedOrRaw(Context context, String resId) {
        int result_id = 0;

        try {
            result_id = getStringResId(context, resId);
        } catch (NullPointerException ignored) {
        }

        if (result_id == 0) {
            return resId;
        } else {
            return context.getString(result_id);
        }
    }

    /**
     * Looks up a string by resource name in the app's package; getIdentifier returns 0 when no
     * string has that name.
     */
    public static int getStringResId(Context context, String id) {
        return context.getResources().getIdentifier(id, "string", context.getPackageName());
    }

    /**
     * Gives every AnimatorListener callback an empty body, so a subclass overrides only the events
     * it needs.
     */
    public static class SimpleAnimatorListener implements Animator.AnimatorListener {
        public void onAnimationRepeat(Animator animation) {
        }

        public void onAnimationEnd(Animator animation) {
        }

        public void onAnimationStart(Animator animation) {
        }

        public void onAnimationCancel(Animator animation) {
        }
    }

    /**
     * Same idea for the view Animation listener, which has no cancel callback.
     */
    public static class SimpleAnimationListener implements Animation.AnimationListener {
        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    }
}
