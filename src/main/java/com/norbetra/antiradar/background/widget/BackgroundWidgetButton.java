/*
 * Places one floating widget button inside a square area and moves it between a docked corner and
 * its own slot along the two edges away from that corner. setCorner must run first: it records the
 * corner and the area's side in dp, and snaps the container onto that corner. show animates the
 * container to the slot chosen by positionForType, whose coordinates come from per-corner helper
 * methods. hide and hideImmediately animate it back to the corner with alpha 0 and then make it
 * invisible. updateAppearance rebuilds the gradient background and icon from current settings; it
 * runs in the constructor, on every show and on each auto-hide change.
 */
package com.norbetra.antiradar.background.widget;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.norbetra.antiradar.NavApplication;
import com.norbetra.antiradar.util.AnimationHelper;
import com.norbetra.antiradar.util.Setting;
import com.norbetra.antiradar.util.SystemHelper;

import app.threads.BackgroundExecutor;
import uz.radaraniqlovchi.azizbek.R;

public class BackgroundWidgetButton {

    /**
     * Static, so one value is shared by every button; it is read each time setAutoHide(true) posts
     * its clearing task to BackgroundExecutor.postDelayed.
     */
    public static long autoHideDelay = 10000;

    /**
     * Seven slots along the two edges away from the dock: TOP and BOTTOM sit on the two corners
     * next to the docked one, MIDDLE on the diagonally opposite corner, MIDDLE_TOP and
     * MIDDLE_BOTTOM at the edge midpoints between them, and each HALF entry one 60 dp step inward
     * from TOP or MIDDLE_BOTTOM.
     */
    public enum ButtonPosition {
        TOP,
        TOP_HALF,
        MIDDLE_TOP,
        MIDDLE,
        MIDDLE_BOTTOM,
        MIDDLE_BOTTOM_HALF,
        BOTTOM
    };

    /**
     * When true, hide and hideImmediately apply computeScale to the target; both reset it to
     * false.
     */
    protected boolean animating;
    private boolean autoHide;
    /**
     * Null until setCorner runs; every position helper switches on it, and a Java switch on a null
     * enum throws NullPointerException.
     */
    ScreenCorner corner;
    /**
     * Records the forceFullscreen argument of the last show call.
     */
    protected boolean compact;
    private final ImageView icon;
    private final View container;
    private final ButtonType type;
    private int slot;
    protected WindowManager windowManager;
    /**
     * True after show, false after either hide method.
     */
    private boolean shown;
    /**
     * Side of the square area in dp, used for both x and y and converted with dpToPixels before
     * use.
     */
    private int screenSize;

    /**
     * Y for TOP and TOP_HALF: zero along the top edge for top docks; from a bottom corner the
     * slots run down a side edge, so TOP_HALF drops one 60 dp step below TOP.
     */
    private int computeTopInset(boolean top) {
        int y = 0;
        switch (corner) {
            case TOP_LEFT:
                y = 0;
                break;
            case TOP_RIGHT:
                y = 0;
                break;
            case BOTTOM_RIGHT:
                y = top ? dpToPixels(60) : 0;
                break;
            case BOTTOM_LEFT:
                y = top ? dpToPixels(60) : 0;
                break;
        }
        return y;
    }

    /**
     * X for BOTTOM: together with maxOffset this lands BOTTOM on the bottom corner next to the
     * dock, e.g. TOP_RIGHT gives the bottom-right corner.
     */
    private int bottomX() {
        int x = 0;
        switch (corner) {
            case TOP_LEFT:
                break;
            case TOP_RIGHT:
                x = dpToPixels(screenSize) - dpToPixels(60);
                break;
            case BOTTOM_RIGHT:
                break;
            case BOTTOM_LEFT:
                x = dpToPixels(screenSize) - dpToPixels(60);
                break;
        }
        return x;
    }

    /**
     * Y for BOTTOM; all four corners give the side minus one button. Example: if screenSize
     * converts to 720 px and 60 dp to 120 px, this is 600.
     */
    private int maxOffset() {
        int max = 0;
        switch (corner) {
            case TOP_LEFT:
                max = dpToPixels(screenSize) - dpToPixels(60);
                break;
            case TOP_RIGHT:
                max = dpToPixels(screenSize) - dpToPixels(60);
                break;
            case BOTTOM_LEFT:
                max = dpToPixels(screenSize) - dpToPixels(60);
                break;
            case BOTTOM_RIGHT:
                max = dpToPixels(screenSize) - dpToPixels(60);
                break;
        }
        return max;
    }

    /**
     * A hidden button waits invisible in the corner, so it takes no touches meant for the widget.
     */
    private final Runnable hiddenEnd = new Runnable() {
        @Override
        public void run() {
            // Runs as the fade's end action, so the view turns invisible only once it is back on
            // the corner.
            container.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Targets the docked corner from rightEdgeX and bottomEdgeY, the same spot setCorner uses,
     * fading to alpha 0 over 200; shown and animating change at once, before the animation ends.
     */
    public void hide() {
        // 1.0 unless animating is set; then 0.7 on small displays, see computeScale.
        float scale = animating ? computeScale() : 1.0f;
        AnimationHelper.animateWithAlpha(container, rightEdgeX(), bottomEdgeY(), scale, scale, hiddenEnd, 200, 0.0F);
        shown = false;
        animating = false;
    }

    /**
     * Per-type durations for show, so the buttons do not all arrive together; EXIT has no case and
     * takes the default 400.
     */
    private long animationDuration() {
        switch (type) {
            case STATIONARY_CAMERA:
                return 200;
            case MOBILE_CAMERA:
                return 250;
            case TRAFFIC_POST:
                return 300;
            case SOUND:
                return 350;
            case VOTE_UP:
            case VOTE_DOWN:
                return 200;
            default:
                return 400;
        }
    }

    /**
     * X of the docked corner: side minus one button for the right corners, zero for the left ones,
     * matching setCorner.
     */
    private int rightEdgeX() {
        int edge = 0;
        switch (corner) {
            case TOP_LEFT:
                break;
            case TOP_RIGHT:
                edge = dpToPixels(screenSize) - dpToPixels(60);
                break;
            case BOTTOM_RIGHT:
                edge = dpToPixels(screenSize) - dpToPixels(60);
                break;
            case BOTTOM_LEFT:
                break;
        }
        return edge;
    }

    /**
     * icon must be an ImageView or the cast throws ClassCastException; clicks go to the icon, not
     * the container. updateAppearance runs here, so its settings and resources are read at
     * construction.
     */
    public BackgroundWidgetButton(WindowManager windowManager, ButtonType type, View icon, View container, View.OnClickListener listener) {
        this.windowManager = windowManager;
        this.container = container;
        this.icon = (ImageView) icon;
        this.type = type;
        icon.setOnClickListener(listener);
        updateAppearance();
    }

    /**
     * The float is cast to int before conversion, so a fraction is dropped: -35.7f becomes -35 dp.
     */
    private int dpToPixelsF(float dp) {
        return (int) SystemHelper.dpToPx(NavApplication.get().getResources(), (int) dp);
    }
    private int dpToPixels(int dp) {
        return (int) SystemHelper.dpToPx(NavApplication.get().getResources(), dp);
    }

    /**
     * An empty setting selects the resource colour; any other string goes to Color.parseColor,
     * which throws IllegalArgumentException for text it cannot parse.
     */
    private int resolveTextColor() {
        String color = Setting.getBackgroundWidgetMainColor();
        if(color.equalsIgnoreCase("")) {
            return NavApplication.get().getResources().getColor(R.color.mainLogoTextMiddle);
        } else {
            return Color.parseColor(color);
        }
    }
    /**
     * Same empty-means-default rule, for the gradient's end colour.
     */
    private int resolveBackgroundEndColor() {
        String color = Setting.getBackgroundWidgetMainEndColor();
        if(color.equalsIgnoreCase("")) {
            return NavApplication.get().getResources().getColor(R.color.mainLogoBackgroundEnd);
        } else {
            return Color.parseColor(color);
        }
    }
    /**
     * Same empty-means-default rule, for the gradient's start colour.
     */
    private int resolveBackgroundStartColor() {
        String color = Setting.getBackgroundWidgetMainStartColor();
        if(color.equalsIgnoreCase("")) {
            return NavApplication.get().getResources().getColor(R.color.mainLogoBackgroundStart);
        } else {
            return Color.parseColor(color);
        }
    }

    public void updateAppearance() {
        int[] colors = new int[2];
        colors[0] = resolveBackgroundStartColor();
        colors[1] = resolveBackgroundEndColor();

        // Start colour at top-left, end colour at bottom-right; the 30 dp radius rounds the
        // container's corners.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
        gradientDrawable.setCornerRadius(dpToPixels(30));
        container.setBackground(gradientDrawable);

        // VOTE_UP and VOTE_DOWN skip setColorFilter, so the settings tint is not applied to them.
        switch (type) {
            case STATIONARY_CAMERA:
                icon.setColorFilter(resolveTextColor());
                icon.setImageDrawable(NavApplication.get().getResources().getDrawable(R.drawable.widget_speed_camera));
                break;
            case MOBILE_CAMERA:
                icon.setColorFilter(resolveTextColor());
                icon.setImageDrawable(NavApplication.get().getResources().getDrawable(R.drawable.widget_mobile_camera));
                break;
            case TRAFFIC_POST:
                icon.setColorFilter(resolveTextColor());
                icon.setImageDrawable(NavApplication.get().getResources().getDrawable(R.drawable.widget_mobile_post));
                break;
            case SOUND:
                icon.setColorFilter(resolveTextColor());
                // Enabled voice shows widget_sound_off, disabled shows widget_sound_on; since show
                // calls updateAppearance, a changed setting appears on the next show.
                icon.setImageDrawable(NavApplication.get().getResources().getDrawable(Setting.isVoiceEnabled()? R.drawable.widget_sound_off : R.drawable.widget_sound_on));
                break;
            case EXIT:
                icon.setColorFilter(resolveTextColor());
                icon.setImageDrawable(NavApplication.get().getResources().getDrawable(R.drawable.ic_power_settings_black));
                break;
            case VOTE_UP:
                icon.setImageDrawable(NavApplication.get().getResources().getDrawable(R.drawable.widget_thumb_up));
                break;
            case VOTE_DOWN:
                icon.setImageDrawable(NavApplication.get().getResources().getDrawable(R.drawable.widget_thumb_down));
                break;
            default:
                break;
        }
    }

    /**
     * Returns yForPosition's result, which show passes as the x target; positionY likewise returns
     * xForPosition's result as the y target.
     */
    private int positionX() {
        return yForPosition(positionForType());
    }

    private int positionY() {
        return xForPosition(positionForType());
    }

    /**
     * VOTE_DOWN's TOP_HALF sits one step from STATIONARY_CAMERA at TOP, and VOTE_UP's
     * MIDDLE_BOTTOM_HALF one step from SOUND at MIDDLE_BOTTOM.
     */
    ButtonPosition positionForType() {
        switch (type) {
            case STATIONARY_CAMERA:
                return ButtonPosition.TOP;
            case MOBILE_CAMERA:
                return ButtonPosition.MIDDLE;
            case TRAFFIC_POST:
                return ButtonPosition.MIDDLE_TOP;
            case SOUND:
                return ButtonPosition.MIDDLE_BOTTOM;
            case EXIT:
                return ButtonPosition.BOTTOM;
            case VOTE_UP:
                return ButtonPosition.MIDDLE_BOTTOM_HALF;
            case VOTE_DOWN:
                return ButtonPosition.TOP_HALF;
            default:
                return ButtonPosition.TOP;
        }
    }

    /**
     * Used as x for MIDDLE_BOTTOM slots: the midpoint for top docks; for bottom docks a side
     * column, HALF one button inward. Example: screenSize 360 dp at 2 px per dp gives
     * dpToPixels(300) / 2 = 300.
     */
    private int middleBottomY(boolean top) {
        int y = 0;
        switch (corner) {
            case TOP_LEFT:
                y = dpToPixels(screenSize - 60) / 2;
                break;
            case TOP_RIGHT:
                y = dpToPixels(screenSize - 60) / 2;
                break;
            case BOTTOM_RIGHT:
                y = top ? dpToPixels(60) : 0;
                break;
            case BOTTOM_LEFT:
                y = dpToPixels(screenSize) - dpToPixels(60) * (top ? 2 : 1);
                break;
        }
        return y;
    }

    /**
     * Y for MIDDLE_BOTTOM slots: bottom row for top docks, HALF one button higher; the midpoint
     * for bottom docks, where the slot is on a side edge.
     */
    private int middleBottomX(boolean top) {
        int x = 0;
        switch (corner) {
            case TOP_LEFT:
                x = dpToPixels(screenSize) - dpToPixels(60) * (top ? 2 : 1);
                break;
            case TOP_RIGHT:
                x = dpToPixels(screenSize) - dpToPixels(60) * (top ? 2 : 1);
                break;
            case BOTTOM_RIGHT:
                x = dpToPixels(screenSize - 60) / 2;
                break;
            case BOTTOM_LEFT:
                x = dpToPixels(screenSize - 60) / 2;
                break;
        }
        return x;
    }

    /**
     * Used as x for MIDDLE_TOP: right column for TOP_LEFT, left for TOP_RIGHT, the midpoint for
     * bottom docks.
     */
    private int middleTopY() {
        int y = 0;
        switch (corner) {
            case TOP_LEFT:
                y = dpToPixels(screenSize) - dpToPixels(60);
                break;
            case TOP_RIGHT:
                break;
            case BOTTOM_RIGHT:
                y = dpToPixels(screenSize - 60) / 2;
                break;
            case BOTTOM_LEFT:
                y = dpToPixels(screenSize - 60) / 2;
                break;
        }
        return y;
    }

    /**
     * Y for MIDDLE_TOP: the midpoint for top docks, the top row for bottom docks.
     */
    private int middleTopX() {
        int x = 0;
        switch (corner) {
            case TOP_LEFT:
                x = dpToPixels(screenSize - 60) / 2;
                break;
            case TOP_RIGHT:
                x = dpToPixels(screenSize - 60) / 2;
                break;
            case BOTTOM_RIGHT:
                break;
            case BOTTOM_LEFT:
                break;
        }
        return x;
    }

    /**
     * With middleX this puts MIDDLE diagonally opposite the dock, e.g. TOP_LEFT gives (side minus
     * button, side minus button).
     */
    private int middleY() {
        int y = 0;
        switch (corner) {
            case TOP_LEFT:
                y = dpToPixels(screenSize) - dpToPixels(60);
                break;
            case TOP_RIGHT:
                break;
            case BOTTOM_RIGHT:
                break;
            case BOTTOM_LEFT:
                y = dpToPixels(screenSize) - dpToPixels(60);
                break;
        }
        return y;
    }

    private int middleX() {
        int x = 0;
        switch (corner) {
            case TOP_LEFT:
                x = dpToPixels(screenSize) - dpToPixels(60);
                break;
            case TOP_RIGHT:
                x = dpToPixels(screenSize) - dpToPixels(60);
                break;
            case BOTTOM_RIGHT:
                break;
            case BOTTOM_LEFT:
                break;
        }
        return x;
    }

    /**
     * Maps each slot to its per-corner helper; positionX uses the result as x.
     */
    private int yForPosition(ButtonPosition position) {

        int y = 0;

        switch (position) {
            case TOP:
                y = topYOffset(false);
                break;
            case TOP_HALF:
                y = topYOffset(true);
                break;
            case MIDDLE_TOP:
                y = middleTopY();
                break;
            case MIDDLE:
                y = middleY();
                break;
            case MIDDLE_BOTTOM:
                y = middleBottomY(false);
                break;
            case MIDDLE_BOTTOM_HALF:
                y = middleBottomY(true);
                break;
            case BOTTOM:
                y = bottomX();
                break;
        }

        return y;

    }

    /**
     * Counterpart through positionY giving the vertical coordinate.
     */
    private int xForPosition(ButtonPosition position) {
        int x = 0;

        switch (position) {
            case TOP:
                x = computeTopInset(false);
                break;
            case TOP_HALF:
                x = computeTopInset(true);
                break;
            case MIDDLE_TOP:
                x = middleTopX();
                break;
            case MIDDLE:
                x = middleX();
                break;
            case MIDDLE_BOTTOM:
                x = middleBottomX(false);
                break;
            case MIDDLE_BOTTOM_HALF:
                x = middleBottomX(true);
                break;
            case BOTTOM:
                x = maxOffset();
                break;
        }

        return x;
    }

    /**
     * Used as x for TOP slots: far column for TOP_LEFT and BOTTOM_RIGHT, zero otherwise; HALF
     * shifts one button only for top docks, as bottom docks shift it vertically in
     * computeTopInset.
     */
    private int topYOffset(boolean top) {
        int y = 0;
        switch (corner) {
            case TOP_LEFT:
                y = dpToPixels(screenSize) - dpToPixels(60) * ((top) ? 2 : 1);
                break;
            case TOP_RIGHT:
                y = top ? dpToPixels(60) : 0;
                break;
            case BOTTOM_RIGHT:
                y = dpToPixels(screenSize) - dpToPixels(60);
                break;
            case BOTTOM_LEFT:
                break;
        }
        return y;
    }

   /**
    * Y of the docked corner: bottom row for bottom corners, zero for top ones, matching setCorner.
    */
   private int bottomEdgeY() {
       int edge = 0;
       switch (corner) {
           case TOP_LEFT:
               break;
           case TOP_RIGHT:
               break;
           case BOTTOM_RIGHT:
               edge = dpToPixels(screenSize) - dpToPixels(60);
               break;
           case BOTTOM_LEFT:
               edge = dpToPixels(screenSize) - dpToPixels(60);
               break;
       }
       return edge;
    }

    // Shrinks the buttons on small displays
    protected float computeScale() {
        float scale = 1.0f;
        Point point = SystemHelper.getDisplaySize(windowManager);

        // A display of 480 by 800 gives 0.7; 720 by 1280 keeps 1.0.
        if (Math.min(point.x, point.y) <= 480) {
            scale = 0.7f;
        }
        return scale;
    }

    /**
     * Visibility is restored first because the hide methods end in INVISIBLE. With forceFullscreen
     * the button goes to a fixed (-35 dp, -112 dp) over 200 instead of its slot.
     */
    public void show(boolean forceFullscreen) {
        updateAppearance();
        container.setVisibility(View.VISIBLE);
        this.compact = forceFullscreen;
        if (forceFullscreen) {
            AnimationHelper.animate(container, dpToPixelsF(-35), dpToPixelsF(-112), 1.0F, 1.0F, null, 200L);
        } else {
            AnimationHelper.animate(container, positionX(), positionY(), 1.0F, 1.0F, null, animationDuration());
        }

        shown = true;
    }

    /**
     * Same target, scale rule and end action as hide, with duration 0.
     */
    public void hideImmediately() {
        float scale = animating ? computeScale() : 1.0f;
        AnimationHelper.animateWithAlpha(container, rightEdgeX(), bottomEdgeY(), scale, scale, hiddenEnd, 0, 0.0F);
        shown = false;
        animating = false;
    }

    /**
     * The posted task calls setAutoHide(false), which refreshes appearance and posts nothing more.
     * Earlier tasks are not cancelled, so one from an earlier true call still clears the flag
     * after a later one.
     */
    public void setAutoHide(boolean autoHide) {
        this.autoHide = autoHide;
        updateAppearance();
        if (!autoHide) {
            return;
        }

        BackgroundExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {
                setAutoHide(false);
            }
        }, autoHideDelay);
    }

    /**
     * Snaps the container without animation; one side length serves both axes. Example: side 720
     * px and button 120 px put BOTTOM_RIGHT at (600, 600).
     */
    public void setCorner(ScreenCorner corner, int slot, int screenSize) {
        this.slot = slot;
        this.screenSize = screenSize;
        this.corner = corner;
        switch (corner) {
            case TOP_LEFT:
                container.setX(0);
                container.setY(0);
                break;
            case TOP_RIGHT:
                container.setX(dpToPixels(screenSize) - dpToPixels(60));
                container.setY(0);
                break;
            case BOTTOM_LEFT:
                container.setX(0);
                container.setY(dpToPixels(screenSize) - dpToPixels(60));
                break;
            case BOTTOM_RIGHT:
                container.setX(dpToPixels(screenSize) - dpToPixels(60));
                container.setY(dpToPixels(screenSize) - dpToPixels(60));
                break;
        }
    }

    private class ButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

        }
    }


    /**
     * Each type fixes the icon in updateAppearance, the slot in positionForType and the duration
     * in animationDuration.
     */
    public enum ButtonType {
        STATIONARY_CAMERA,
        MOBILE_CAMERA,
        TRAFFIC_POST,

        SOUND,
        EXIT,

        VOTE_UP,
        VOTE_DOWN
    }
}
