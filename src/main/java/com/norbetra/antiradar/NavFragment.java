/*
 * Hosts the map on a SurfaceView and connects the Android surface lifecycle and touch input to a
 * native map engine through static native methods. The surface callbacks either create the native
 * render or reattach a new surface to an existing one, and surfaceChanged later applies the size.
 * mContextCreated is the shared flag that controls all native drawing work. onTouch sends down,
 * move and up events to native, handles long press through a delayed Runnable and double tap
 * through event times, and feeds a ScaleGestureDetector whose listener sends pinch begin, scale
 * and end. java.util.Timer instances run the native smoothing and heading steps while the fragment
 * is resumed, and fling steps after fast gestures until native reports they are done.
 */
package com.norbetra.antiradar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MotionEventCompat;
import androidx.fragment.app.FragmentActivity;

import app.threads.BackgroundExecutor;
import com.norbetra.antiradar.common.BaseFragment;
import com.norbetra.antiradar.core.CapturedObject;
import com.norbetra.antiradar.core.MapObject;
import com.norbetra.antiradar.location.LocationAnalyzer;
import com.norbetra.antiradar.util.Setting;
import com.norbetra.antiradar.util.ThemeUtils;

import java.util.Timer;
import java.util.TimerTask;

import uz.radaraniqlovchi.azizbek.R;

public class NavFragment extends BaseFragment implements View.OnTouchListener, SurfaceHolder.Callback {
    /**
     * Milliseconds. Two ACTION_DOWN events whose event times differ by less than this count as a
     * double tap; for example, 250 ms apart calls nativeScaleMapBy(-1.5).
     */
    private static final long DOUBLE_CLICK_TIME_DELTA = 300;

    /**
     * Argument key read in onCreate. Its boolean is passed as launchByDeepLink when surfaceCreated
     * builds a new render.
     */
    public static final String KEY_DEEP_LINK_LAUNCH = "deep_link_launch";

    /**
     * Notified by the fragment when the map render is created or restored.
     */
    interface MapRenderObserver {
        /**
         * Called from surfaceCreated only after a brand new native render was created, not when a
         * surface is reattached to an existing render.
         */
        void onRenderCreate();
        /**
         * Called from surfaceChanged each time the native surface size is applied, including the
         * resize that follows a reattach.
         */
        void onRenderRestore();
    }

    /**
     * Callbacks the host activity gets only if it implements this interface: long-tap results and
     * requests to hide the point view while dragging.
     */
    interface PointViewListener {

        /**
         * Receives the fields of the CapturedObject returned by nativeOnLongTap; lat and lon are
         * passed from its getX and getY.
         */
        void onLongTap(String name, double lat, double lon, int typeCapture, boolean blocked, MapObject mapLabel);

        /**
         * Called on each ACTION_MOVE whose shift from the previous move is more than 3 pixels on
         * either axis.
         */
        void hidePointView();
    }


    /**
     * True from pinch begin until pinch end; set and cleared only by ScaleListener.
     */
    boolean bScale = false;
    /**
     * Set on ACTION_DOWN when no pinch is running. Any scale callback clears it, which stops move
     * and up events from reaching nativeOnTouch until the next down.
     */
    boolean bMove = false;
    /**
     * startTouch is the event time of the pinch begin, scaleCount counts onScale calls in the
     * current pinch, and moveCount counts ACTION_MOVE events with two or more pointers since the
     * last down.
     */
    long startTouch, scaleCount, moveCount;
    /**
     * Position of the last ACTION_DOWN; the long-press runnable queries native at this point.
     */
    float screenX, screenY;
    /**
     * Positions of pointers 0 and 1, passed with every pinch update. With a single pointer, both
     * pairs hold pointer 0.
     */
    float x1, y1, x2, y2;
    /**
     * Sum of scale changes within one pinch. onScaleEnd divides it by the pinch duration to get a
     * fling velocity.
     */
    private double scaleFactor;
    private float deviceDpi;
    /**
     * Set when the long-press runnable fires; ACTION_UP then skips the native up event.
     */
    boolean longTouch;
    /**
     * Set true on down, false on pinch begin, and true again by onScaleEnd for a brief, tiny
     * pinch. If it is still true at ACTION_UP after 1 to 4 two-pointer moves, the map zooms by
     * 1.5, so a two-finger tap zooms.
     */
    boolean scaleOut;
    /**
     * When true, all four timer tick methods return at once without calling native.
     */
    public boolean ignoreTimes = false;
    /**
     * Obtained on the first ACTION_DOWN and cleared on later ones, so velocities only cover the
     * current gesture.
     */
    private VelocityTracker velocityTracker = null;
    private Timer smoothMovingTimer;
    private Timer smoothHeadingTimer;
    private Timer velocityMoveTimer;
    private Timer velocityScaleTimer;
    /**
     * Position from the previous move event. Move deltas are measured against this point, not
     * against the down position.
     */
    float mLastTouchX;
    float mLastTouchY;
    /**
     * Pointer id whose coordinates drive single-finger moves; it is handed over in
     * ACTION_POINTER_UP.
     */
    private int mActivePointerId = MotionEvent.INVALID_POINTER_ID;
    /**
     * Event time of the last qualifying tap. Moves over 3 px and pinch ends reset it to 0, so they
     * never form the first half of a double tap.
     */
    private long lastClickTime;

    private boolean mLaunchByDeepLink;
    // Window's color scheme is stored to recognize when UI need to be recreated on start after change theme and returning to app.
    @Nullable
    private String mUiThemeOnPause;

    /**
     * Set in onCreateView, where this fragment registers as the holder callback.
     */
    @NonNull
    private SurfaceView surfaceView;

    /**
     * True while the native render has a surface attached. It gates the smoothing procedures and
     * surfaceChanged, and destroyContext clears it.
     */
    private boolean mContextCreated;
    /**
     * Set when a surface is reattached to an existing render, so the next surfaceChanged applies
     * the size even while the holder is still creating.
     */
    private boolean mRequireResize;

    private ScaleGestureDetector scaleDetector;

    /**
     * Used only to post and cancel the long-press runnable.
     */
    final Handler handler = new Handler();

    /**
     * Runs 1000 ms after ACTION_DOWN unless a move over 3 px, an up, a cancel or a pointer up
     * removes it first. In map editing mode it does nothing, so longTouch stays false.
     */
    Runnable mLongPressed = new Runnable() {
        public void run() {
            CapturedObject obj;
            if (!NavigationEngine.nativeIsInMapEditingMode() ) {
                longTouch = true;
                obj = nativeOnLongTap(screenX, screenY);
                FragmentActivity activity = getActivity();
                if (activity instanceof PointViewListener) {
                    PointViewListener listener = (PointViewListener) activity;
                    listener.onLongTap(obj.getStreetName(), obj.getX(), obj.getY(), obj.getCaptureType(), obj.isBlockedObject(), obj.getObject());
                }
            }
        }
    };


    /**
     * Shown when render creation or surface attach fails. The caller returns without setting
     * mContextCreated, and OK sends the task to the back instead of closing the dialog into a
     * blank map.
     */
    private void tellDeviceIsNotSupported() {
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.android_unsupported_device))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.global_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        getActivity().moveTaskToBack(true);
                    }
                })
                .show();
    }

    /**
     * Notifies only while the fragment is added and the activity implements MapRenderObserver;
     * otherwise it does nothing.
     */
    private void onRenderCreate() {
        final FragmentActivity activity = getActivity();
        if (isAdded() && activity instanceof MapRenderObserver) {
            ((MapRenderObserver) activity).onRenderCreate();
        }
    }

    private void onRenderRestore() {
        final FragmentActivity activity = getActivity();
        if (isAdded() && activity instanceof MapRenderObserver) {
            ((MapRenderObserver) activity).onRenderRestore();
        }
    }

    //******************************************************************************************************************
    // lifecycle
    //******************************************************************************************************************
    public NavFragment() {
        super();
    }


    /**
     * Detaches at most once per created context, and only while attached. Clearing the flag also
     * stops the smoothing timers from calling native.
     */
    void destroyContext() {
        if( mContextCreated && isAdded() ) {
            nativeDetachSurface(true);
            mContextCreated = false;
        }
    }

    boolean isContextCreated() {
        return mContextCreated;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The retained instance keeps fields such as mContextCreated and the timers across
        // configuration changes, so onCreate and the detector setup run once per instance.
        setRetainInstance(true);

        final Bundle args = getArguments();
        if (args != null) {
            // A missing key gives false.
            mLaunchByDeepLink = args.getBoolean(KEY_DEEP_LINK_LAUNCH);
        }

        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_map, container, false);

        surfaceView = (SurfaceView) view.findViewById(R.id.map_surfaceview);
        surfaceView.getHolder().addCallback(this);

        return view;
    }

    private boolean isNeedRecreated()
    {
        // False before the first pause, because no scheme is stored yet. After that it is true
        // only when the current scheme differs from the one saved in onPause.
        return mUiThemeOnPause != null && !mUiThemeOnPause.equals(ThemeUtils.getColorScheme());
    }

    @Override
    public void onStart()
    {
        super.onStart();

        if (isNeedRecreated())
            ThemeUtils.recreateForTheme();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each create method cancels its existing timer first, so repeated resumes do not stack
        // timers.
        createTimers();
    }

    @Override
    public void onPause() {
        // Velocity procedures are invalidated with 0 here, while onTouch passes 1.
        nativeInvalidateVelocityProcs(0);
        destroyTimers();
        mUiThemeOnPause = ThemeUtils.getColorScheme();
        super.onPause();
    }

    public void createTimers() {
        createSmoothMovingTimer();
        createSmoothHeadingTimer();
    }

    /**
     * Fling timers are always cancelled. The smoothing and heading timers keep running while
     * native reports picture-in-picture, so the map keeps animating then.
     */
    public void destroyTimers() {
        destroyVelocityMoveTimer();
        destroyVelocityScaleTimer();
        if( !NavigationEngine.nativeIsPip()){
            destroySmoothMovingTimer();
            destroySmoothHeadingTimer();
        }
    }


//******************************************************************************************************************
// events
//******************************************************************************************************************

    private void SmoothMovingProcMethod() {
        // Called on the Timer thread every 66 ms and moved to the UI thread; native is called only
        // once a context exists.
        if (ignoreTimes) return;
        try {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (mContextCreated) {
                        nativeSmoothProc();
                    }
                }
            });
        } catch (NullPointerException e) {
            // A null activity makes the call throw. Recreating the timer cancels the current one
            // and schedules a new one with the 3000 ms start delay.
            createSmoothMovingTimer();
        }
    }

    private void SmoothHeadingProcMethod() {
        // Same pattern as the moving step, but the timer runs every 10 ms.
        if (ignoreTimes) return;
        try {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (mContextCreated) {
                        nativeHeadingProc();
                    }
                }
            });
        } catch (NullPointerException e) {
            createSmoothHeadingTimer();
        }
    }

    /**
     * Runs every 13 ms after a fast ACTION_UP. The native step runs on the background executor,
     * and the timer is cancelled once native returns true.
     */
    private void velocityMoveTimerMethod() {
        if (ignoreTimes) return;
        try {
            BackgroundExecutor.executeBackground(new Runnable() {
                public void run() {
                    if (nativeVelocityMoveProc()) {
                        if (velocityMoveTimer != null) {
                            velocityMoveTimer.cancel();
                            velocityMoveTimer = null;
                        }
                    }
                }
            });
        } catch (NullPointerException e) {
            destroyVelocityMoveTimer();
        }
    }

    /**
     * Scale fling step, run on the UI thread; the timer is cancelled when native returns true.
     */
    private void velocityScaleTimerMethod() {
        if (ignoreTimes) return;
        try {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (nativeVelocityScaleProc()) {
                        if (velocityScaleTimer != null) {
                            velocityScaleTimer.cancel();
                            velocityScaleTimer = null;
                        }
                    }
                }
            });
        } catch (NullPointerException e) {
            destroyVelocityScaleTimer();
        }
    }

    /**
     * Builds a render with no surface, using the width, height and dpi stored by an earlier
     * surfaceCreated.
     */
    public static boolean createRender()
    {
        return nativeCreateRender(null, Setting.getDeviceWidth(), Setting.getDeviceHeight(), Setting.getDeviceDpi(), false, false, false);
    }

    private void createSmoothMovingTimer() {
        destroySmoothMovingTimer();
        smoothMovingTimer = new Timer();
        // First run after 3000 ms, then every 66 ms, about 15 times a second.
        smoothMovingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                SmoothMovingProcMethod();
            }
        }, 3000, 66);
    }

    private void createSmoothHeadingTimer() {
        destroySmoothHeadingTimer();
        smoothHeadingTimer = new Timer();
        // First run after 3000 ms, then every 10 ms.
        smoothHeadingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                SmoothHeadingProcMethod();
            }
        }, 3000, 10);
    }

    private void destroySmoothMovingTimer() {
        if (smoothMovingTimer != null) {
            smoothMovingTimer.cancel();
            smoothMovingTimer = null;
        }
    }

    private void destroySmoothHeadingTimer() {
        if (smoothHeadingTimer != null) {
            smoothHeadingTimer.cancel();
            smoothHeadingTimer = null;
        }
    }

    private void destroyVelocityMoveTimer() {
        if (velocityMoveTimer != null) {
            velocityMoveTimer.cancel();
            velocityMoveTimer = null;
        }
    }

    private void destroyVelocityScaleTimer() {
        if (velocityScaleTimer != null) {
            velocityScaleTimer.cancel();
            velocityScaleTimer = null;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch first invalidates the velocity procedures and cancels the move fling, so
        // touching the map stops a running fling.
        nativeInvalidateVelocityProcs(1);
        destroyVelocityMoveTimer();
        int action = event.getActionMasked();
        // touch types passed to native: 0 = down, 1 = move, 2 = up
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // A new down also stops a running scale fling.
                destroyVelocityScaleTimer();
                scaleOut = true;
                moveCount = 0;
                if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
                else velocityTracker.clear();
                // Queued here and removed on large moves, up, cancel or pointer up; it fires only
                // if the finger stays 1000 ms.
                handler.postDelayed(mLongPressed, 1000);
                final int pointerIndex = event.getActionIndex();
                final float x = event.getX(pointerIndex);
                final float y = event.getY(pointerIndex);
                if (event.getPointerCount() >= 2) {
                    x1 = event.getX(0);
                    y1 = event.getY(0);
                    x2 = event.getX(1);
                    y2 = event.getY(1);
                } else {
                    x1 = event.getX(0);
                    y1 = event.getY(0);
                    x2 = event.getX(0);
                    y2 = event.getY(0);
                }
                screenX = x;
                screenY = y;
                longTouch = false;
                mLastTouchX = x;
                mLastTouchY = y;
                // While a pinch is in progress, the down is not sent to native and is not counted
                // as a tap.
                if (!scaleDetector.isInProgress()) {
                    bMove = true;
                    nativeOnTouch(0, x, y, 0, 0);

                    // проверяем на двойной клик
                    final long clickTime = event.getEventTime();
                    // For example, a previous down at 1000 ms and this one at 1200 ms gives 200 <
                    // 300, so zoom. lastClickTime then becomes 1200, so a third tap at 1400 also
                    // zooms.
                    if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA) {
                        nativeScaleMapBy(-1.5);
                    }
                    lastClickTime = clickTime;
                }
                // The first pointer of the gesture becomes the active pointer.
                mActivePointerId = event.getPointerId(0);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Find the index of the active pointer and fetch its position
                final int pointerIndex =
                        event.findPointerIndex(mActivePointerId);

                final float x, y;
                // findPointerIndex returns -1 when the active id is not in this event, for example
                // after ACTION_CANCEL; pointer 0 is used instead.
                if (pointerIndex != -1) {
                    x = event.getX(pointerIndex);
                    y = event.getY(pointerIndex);
                } else {
                    x = event.getX(0);
                    y = event.getY(0);
                }
                // Only moves with two or more pointers are counted, which feeds the two-finger tap
                // check at ACTION_UP.
                if (event.getPointerCount() >= 2) {
                    x1 = event.getX(0);
                    y1 = event.getY(0);
                    x2 = event.getX(1);
                    y2 = event.getY(1);
                    moveCount++;
                }
                // Calculate the distance moved
                final float dx = x - mLastTouchX;
                final float dy = y - mLastTouchY;

                if (bMove) {
                    if (!scaleDetector.isInProgress()) {
                        // Sent only while bMove is set and no pinch runs, so after a pinch the
                        // remaining finger does not pan the map.
                        nativeOnTouch(1, x, y, 0, 0);
                    }
                }
                // A shift of more than 3 pixels in any direction cancels the pending long press and
                // hides the point view.
                if (Math.abs(dx) > 3 || Math.abs(dy) > 3) {
                    handler.removeCallbacks(mLongPressed);
                    final FragmentActivity activity = getActivity();
                    if (activity instanceof PointViewListener) {
                        ((PointViewListener) activity).hidePointView();
                    }
                }

                // A real drag also stops the next down from being taken as the second tap of a
                // double tap.
                if (Math.abs(dx) > 3 || Math.abs(dy) > 3)
                    lastClickTime = 0;


                mLastTouchX = x;
                mLastTouchY = y;
                velocityTracker.addMovement(event);
                // Units of 1000 give velocities in pixels per second for the ACTION_UP threshold.
                velocityTracker.computeCurrentVelocity(1000);
                break;
            }
            case MotionEvent.ACTION_UP: {
                handler.removeCallbacks(mLongPressed);
                mActivePointerId = MotionEvent.INVALID_POINTER_ID;
                final int pointerIndex = event.getActionIndex();
                final float x = event.getX(pointerIndex);
                final float y = event.getY(pointerIndex);
                final float xvelocity = velocityTracker.getXVelocity(pointerIndex);
                final float yvelocity = velocityTracker.getYVelocity(pointerIndex);
                // Threshold is 250 px/s on either axis. For example, xvelocity 300 and yvelocity 0
                // start a move fling that ticks every 13 ms.
                if (xvelocity > 250 || xvelocity < -250 || yvelocity > 250 || yvelocity < -250) {
                    velocityMoveTimer = new Timer();
                    velocityMoveTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            velocityMoveTimerMethod();
                        }
                    }, 0, 13);

                }
                if (bMove && !scaleDetector.isInProgress() && !longTouch) {
                    // Velocities are halved before native sees them. A long press or a running
                    // pinch suppresses this up event.
                    nativeOnTouch(2, x, y, xvelocity * 0.5, yvelocity * 0.5);
                }

                // For example, two fingers touch, moveCount reaches 3 and no pinch began, so
                // scaleOut is still true and the map zooms by 1.5.
                if( moveCount != 0 && moveCount < 5 && scaleOut ) {
                    nativeScaleMapBy(1.5);
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                handler.removeCallbacks(mLongPressed);
                mActivePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                handler.removeCallbacks(mLongPressed);
                // When the active pointer lifts, the other one of indices 0 and 1 takes over, and
                // the last position resets so the next move delta does not jump.
                final int pointerIndex = MotionEventCompat.getActionIndex(event);
                final int pointerId = MotionEventCompat.getPointerId(event, pointerIndex);

                if (pointerId == mActivePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    mLastTouchX = MotionEventCompat.getX(event, newPointerIndex);
                    mLastTouchY = MotionEventCompat.getY(event, newPointerIndex);
                    mActivePointerId = MotionEventCompat.getPointerId(event, newPointerIndex);
                }
                break;
            }
        }

        try {
            // The detector sees every event after this handling. An IllegalStateException from it
            // is dropped so the touch is still consumed.
            scaleDetector.onTouchEvent(event);
        } catch (IllegalStateException ex) {
        }

        return true;
    }

    /**
     * Sends pinch phases to native: 0 at begin, 1 per scale step and 2 at end. startScale is a
     * running total that starts at the detector's first factor.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        float startScale;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            final float xCenter = detector.getFocusX();
            final float yCenter = detector.getFocusY();
            bScale = true;
            bMove = false;
            scaleCount++;

            // Both branches add getScaleFactor() - 1; for example, 1.1 adds 0.1 and 0.9 subtracts
            // 0.1.
            if (detector.getScaleFactor() > 1) {
                startScale += detector.getScaleFactor() - 1.0;
                scaleFactor += detector.getScaleFactor() - 1.0;
            } else {
                startScale -= 1.0 - detector.getScaleFactor();
                scaleFactor -= 1.0 - detector.getScaleFactor();
            }
            nativeOnPinchTouch(1, xCenter, yCenter, startScale, x1, y1, x2, y2, 0);
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            final float xCenter = detector.getFocusX();
            final float yCenter = detector.getFocusY();
            startScale = detector.getScaleFactor();
            scaleFactor = 0;
            bScale = true;
            bMove = false;
            startTouch = detector.getEventTime();
            scaleCount = 0;
            scaleOut = false;
            nativeOnPinchTouch(0, xCenter, yCenter, detector.getScaleFactor(), x1, y1, x2, y2, 0);
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            bScale = false;
            bMove = false;

            final long endTime = detector.getEventTime();
            final long time = endTime - startTouch;
            // Scale per second: for example, 0.6 over 400 ms gives 1.5, which is above 1 and
            // starts the scale fling. With zero duration the double division gives Infinity, or
            // NaN when scaleFactor is 0, and NaN fails the check.
            double velocityScale = (scaleFactor / (time / 1000.0));

            nativeOnPinchTouch(2, 0, 0, startScale, 0, 0, 0, 0, velocityScale);
            // A pinch shorter than 1 s with fewer than 5 steps and a small, nonzero total change
            // counts as a tap, so ACTION_UP may then zoom by 1.5.
            final float scaleDiff = Math.abs(startScale - detector.getScaleFactor());
            if ((Math.abs(endTime - startTouch) < 1000 ) && scaleDiff < 0.05f ) {
                if (scaleCount < 5) {
                    if( scaleDiff != 0 )
                        scaleOut = true;
                }
            }

            // The fling timer is created from the background executor, and its ticks stop once
            // native returns true.
            BackgroundExecutor.post(new Runnable() {
                public void run() {
                    if (Math.abs(velocityScale) > 1) {
                        velocityScaleTimer = new Timer();
                        velocityScaleTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                velocityScaleTimerMethod();
                            }
                        }, 0, 13);
                    }
                }
            });

            lastClickTime = 0; // при изменении масштаба, не двигаем карту и не проверяем на двойной клик
        }

    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        Surface surface = holder.getSurface();
        // An existing render only needs the new surface; the size is applied in the following
        // surfaceChanged through mRequireResize.
        if (NavigationEngine.nativeIsRenderInited()) {
            if (!nativeAttachSurface(surface)) {
                tellDeviceIsNotSupported();
                return;
            }
            mContextCreated = true;
            mRequireResize = true;
            return;
        }

        // Create the render for the new surface
        mRequireResize = false;
        holder.getSurfaceFrame();
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // dpi comes from display metrics and is truncated to int, while width and height come from
        // the default Display.
        deviceDpi = displayMetrics.densityDpi;
        Display d = getActivity().getWindowManager().getDefaultDisplay();
        final int width = d.getWidth();
        final int height = d.getHeight();
        final boolean firstStart = StartActivity.isFirstStart();
        int dpi = (int) deviceDpi;
        // On failure, the sizes are not stored and mContextCreated stays false.
        if (!nativeCreateRender(surface, width, height, dpi, false, mLaunchByDeepLink, false)) {
            tellDeviceIsNotSupported();
            return;
        }
        // Stored so the static createRender can rebuild a render without a surface.
        Setting.setDeviceWidth(width);
        Setting.setDeviceHeight(height);
        Setting.setDeviceDpi(dpi);

        // The first-start flag is read before the render is created, and the location work runs
        // only after creation succeeds.
        if (firstStart) {
            BackgroundExecutor.executeBackground(new Runnable() {
                @Override
                public void run() {
                    LocationAnalyzer.INSTANCE.onFirstStart();
                }
            });
        }
        mContextCreated = true;
        // After 500 ms, nativeMoveToEarth is called through the background executor.
        BackgroundExecutor.postDelayed(new Runnable() {
            public void run() {
                nativeMoveToEarth();
            }
        }, 500);

        onRenderCreate();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, final int width, final int height) {
        // A new render already has the display size, so a surfaceChanged that arrives during
        // creation is skipped unless a reattach set mRequireResize.
        if ( mContextCreated && (mRequireResize ||
                !holder.isCreating())) {
            final float w1 = width;
            final float h1 = height;

            nativeSurfaceChanged((int) w1, (int) h1);
            mRequireResize = false;
            onRenderRestore();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        destroyContext();
    }

    /**
     * Returns false when the render cannot be created; callers then show the unsupported-device
     * dialog.
     */
    static native boolean nativeCreateRender(Surface surface, int w, int h, int density, boolean firstLaunch, boolean launchByDeepLink, boolean doRequestLocation);

    private static native boolean nativeAttachSurface(Surface surface);

    private static native void nativeDetachSurface(boolean doSetVisible);

    public static native void nativeSurfaceChanged(int x, int y);

    /**
     * type is 0 for down, 1 for move and 2 for up; velocities are non-zero only for up.
     */
    private static native void nativeOnTouch(int type, double x, double y, double velocityX, double velocityY);

    static native boolean nativeToggle2d3d();

    /**
     * type is 0 at begin, 1 per step and 2 at end; velocityScale is set only at end.
     */
    private static native void nativeOnPinchTouch(int type, double xCenter, double yCenter, double scale,
                                                  double x1, double y1, double x2, double y2, double velocityScale);

    public static native void nativeZoomIn();

    public static native void nativeZoomOut();

    /**
     * The result is read without a null check in the long-press runnable.
     */
    public static native CapturedObject nativeOnLongTap(double x, double y);

    private static native void nativeInvalidateVelocityProcs(int a);

    public static native void nativeMoveToEarth();

    /**
     * Returns true when the move fling is finished; callers then cancel the timer.
     */
    private static native boolean nativeVelocityMoveProc();

    private static native boolean nativeVelocityScaleProc();

    private static native boolean nativeSmoothProc();

    private static native void nativeHeadingProc();

    /**
     * Called with -1.5 for a double tap and 1.5 for a two-finger tap.
     */
    private static native void nativeScaleMapBy(double a);

    public static native void nativeScaleMapLoop(double a);

    public static native boolean nativeScaleMapLoopStart();

    public static native void nativeScaleMapLoopStop();
}
