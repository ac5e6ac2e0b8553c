/*
 * Drives the main map screen. It hosts the map fragment, wires the on-screen controls to the
 * native NavigationEngine, RadarDetectorEngine and RouteEngine calls, and on each location update
 * from LocationAnalyzer refreshes the route panel, the radar detector view, audio alerts and
 * voting. Intents can carry serializable MapTask objects; these are queued on a stack and run once
 * the map renderer exists, either from the render callbacks or at once when it is already active.
 * The add-object buttons place an object at the current position and keep it pending for six
 * seconds before it is sent, and a second tap opens an editing panel that tracks the map centre.
 * Simple navigation, HUD mirroring and picture-in-picture each change which controls show, and
 * most native work is guarded by whether the core was initialized, because creation stops early
 * without location permission.
 */
package com.norbetra.antiradar;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.graphics.drawable.Icon;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.util.Rational;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputLayout;
import com.norbetra.antiradar.audio.AudioEngine;
import com.norbetra.antiradar.common.BaseActivity;
import com.norbetra.antiradar.common.MirroredRelativeLayout;
import com.norbetra.antiradar.core.HazardState;
import com.norbetra.antiradar.core.HazardType;
import com.norbetra.antiradar.core.MapObject;
import com.norbetra.antiradar.core.MapPoint;
import com.norbetra.antiradar.core.RadarDetectorState;
import com.norbetra.antiradar.core.SpeedometerState;
import com.norbetra.antiradar.downloader.SuggestDownloader;
import com.norbetra.antiradar.downloader.WebAssetManager;
import com.norbetra.antiradar.feedback.FeedbackManager;
import com.norbetra.antiradar.location.LocationAnalyzer;
import com.norbetra.antiradar.preference.PrefActivity;
import com.norbetra.antiradar.preference.PrefHazardVisualListAdapter;
import com.norbetra.antiradar.profile.AppProfile;
import com.norbetra.antiradar.profile.AuthService;
import com.norbetra.antiradar.profile.CameraCorrection;
import com.norbetra.antiradar.profile.ProfileSettings;
import com.norbetra.antiradar.profile.SuggestNewRoute;
import com.norbetra.antiradar.routedisplay.NavigationPanel;
import com.norbetra.antiradar.routedisplay.RadarDetectorController;
import com.norbetra.antiradar.service.MainServiceTrigger;
import com.norbetra.antiradar.storage.StorageManager;
import com.norbetra.antiradar.util.ActionSheet;
import com.norbetra.antiradar.util.AngleUtils;
import com.norbetra.antiradar.util.AppPreferences;
import com.norbetra.antiradar.util.HudHelper;
import com.norbetra.antiradar.util.RequestHelper;
import com.norbetra.antiradar.util.Setting;
import com.norbetra.antiradar.util.StringHelper;
import com.norbetra.antiradar.util.SystemHelper;
import com.norbetra.antiradar.util.ThemeUtils;
import com.norbetra.antiradar.util.UIHelper;
import com.norbetra.antiradar.view.FeedbackCorrection;
import com.norbetra.antiradar.view.PointView;
import com.norbetra.antiradar.view.ZoomButtonController;
import com.norbetra.antiradar.view.vote.VoteView;
import com.norbetra.antiradar.widget.AnimationRectangle;
import com.norbetra.antiradar.widget.RotatingDrawable;
import com.norbetra.antiradar.widget.TransparentView;
import com.norbetra.antiradar.widget.menu.ButtonAdd;
import com.norbetra.antiradar.widget.menu.ButtonInPosition;
import com.norbetra.antiradar.widget.menu.ButtonRecordTrack;
import com.norbetra.antiradar.widget.menu.ButtonSound;
import com.norbetra.antiradar.widget.menu.ButtonToggle2d3d;
import com.norbetra.antiradar.widget.menu.CommonMenu;
import com.norbetra.antiradar.widget.menu.StartMenu;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

import navigation.ExternalNavigator;
import permissions.PermissionHelper;
import app.threads.BackgroundExecutor;
import uz.radaraniqlovchi.azizbek.R;

/**
 * Besides the lifecycle callbacks, the activity is the map fragment's render and point-view
 * observer, the application's compass observer, the location analyzer's consumer and the click
 * listener for most control buttons. All of those callbacks land on the screen state kept in the
 * fields below.
 */
public class MainActivity extends BaseActivity
        implements View.OnTouchListener, com.norbetra.antiradar.NavFragment.MapRenderObserver, com.norbetra.antiradar.NavFragment.PointViewListener, com.norbetra.antiradar.NavApplication.CompassUpdatedObserver,
        LocationAnalyzer.ConsumeCallback, View.OnClickListener {

    /**
     * Intent extra keys read by processIntent and addTask. Each carries a serialized MapTask that
     * gets queued, and the extra is removed once queued so a later pass over the same Intent
     * object does not queue it again.
     */
    public static final String SHOW_ON_MAP = "show_on_map";
    public static final String MOVE_TO_EDITING = "move_to_editing";
    public static final String REVEAL_IN_MARKET = "reveal_in_market";

    /**
     * Bundle key under which onSaveInstanceState keeps RequestHelper's declined flag. safeOnCreate
     * restores it, and onLocationError checks it, so a recreated screen does not ask again about
     * location services the user already declined.
     */
    private static final String EXTRA_LOCATION_DIALOG_IS_ANNOYING = "LOCATION_DIALOG_IS_ANNOYING";
    /**
     * Set on an intent after one of its task extras has been queued, marking that intent as
     * handled.
     */
    private static final String EXTRA_CONSUMED = "app.extra.intent.processed";
    private static final String EXTRA_UPDATE_COUNTRIES = ".extra.update.countries";

    /**
     * Both delays are in milliseconds. The horizon buttons, and the exit and HUD buttons of simple
     * navigation, hide five seconds after their countdown was last restarted.
     */
    private static final long CLOSE_HOR_BUTTONS_DELAY = 5000L;
    private static final long HIDE_SN_BUTTONS_DELAY = 5000L;

    /**
     * Read from the application's resources when the class is first loaded, so
     * NavApplication.get() must already return the application at that point.
     */
    public static final int ANIMATION_DELAY = NavApplication.get().getResources().getInteger(R.integer.anim_menu);

    /**
     * Static, so it lives for the whole process. processCorrections refreshes the speed camera
     * assets at most once per process, on the first accepted correction it finds at the head of
     * the list.
     */
    private static boolean updateHazards = true;

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Found or created in initMap. It stays null while creation stops early for missing location
     * permission, and onRequestPermissionsResult uses that null to decide whether to recreate.
     */
    @Nullable
    private com.norbetra.antiradar.NavFragment mapFragment;
    @Nullable
    private RadarDetectorController mRadarDetectorController;
    private NavigationPanel navigationController;
    private StartMenu mStartMenu;
    @Nullable
    private SuggestNewRoute suggestNewRoute;
    @Nullable
    private SuggestDownloader suggestDownloader;
    @Nullable
    private FeedbackCorrection feedbackCorrection;
    @Nullable
    private PointView pointView;

    private TextView coordsInput;

    private TextView camPositionLimit;
    private TextView camPositionBearing;
    private TextView camPositionLength;
    private TextView camPositionType;

    private AlertDialog startUpNavigationDialog;

    private ImageButton btnExitSN;
    private ImageButton btnHUDSN;
    private ImageButton btnHorUp;
    private ImageButton btnHorDown;
    private ButtonAdd btnAddCamera;
    private ButtonAdd btnAddLiveRoadAccident;
    private ButtonAdd btnAddLiveRoadInformation;
    private ButtonAdd btnAddLiveRoadWorks;
    private ButtonAdd btnAddLiveSpeedCamera;
    private ButtonAdd btnAddLiveTrafficPost;
    private ImageButton btnSimpleNav;

    private ImageButton btnRoadObjects;
    private ImageButton btnRoadObjectsTwo;
    private ImageButton btnRoadObjectsThree;

    private ButtonToggle2d3d btn2d3d;
    private ButtonSound btnSound;
    private ButtonRecordTrack btnRecordTrack;
    private ImageButton btnCompass;

    private RotatingDrawable mToggleImage;

    private ZoomButtonController btnZoomIn;
    private ZoomButtonController btnZoomOut;

    private ButtonInPosition btnInPosition;

    private ImageButton emulateStop;
    private ImageButton emulatePause;
    private ImageButton emulatePlay;

    private MirroredRelativeLayout layout;
    private RequestHelper requestHelper;

    private Toast toast;

    // Live objects in motion
    private MapObject pendingMapObject;

    @Nullable
    private VoteView voteView;

    private AnimationRectangle mAnimationRectangle;
    private TransparentView mTransparentView;
    @NonNull
    private View mCamPosition;
    /**
     * True for the tablet layout (R.bool.tabletLayout). Only then is mAnimationRectangle created,
     * panels registered as its track listeners, and getFragment allowed to run.
     */
    private boolean mIsFragmentContainer;
    /**
     * Set once startPurchase has run, so this activity instance opens the purchase screen at most
     * once. It is not saved across recreation.
     */
    private boolean purchaseShown;
    /**
     * Queue of corrections, shown one per processCorrections call. Null means no batch is pending,
     * and an empty list is turned back into null.
     */
    private List<CameraCorrection> cameraCorrections;

    /**
     * Tasks from intents wait here until the renderer is active. Because it is a stack, runTasks
     * pops the most recently queued task first.
     */
    private final Stack<MapTask> mTasks = new Stack<>();
    private final StorageManager storageManager = new StorageManager();

    /**
     * Runs at the end of the four-second countdown in startUpNavigationApp: it closes the notice
     * and launches the selected external navigator once. The dismiss is wrapped because the dialog
     * may no longer be attached to a window by then.
     */
    @NonNull
    private final Runnable startUpNavigationDialogRunnable = new Runnable() {
        @Override
        public void run() {
            if (startUpNavigationDialog != null) {
                try {
                    startUpNavigationDialog.dismiss();
                } catch (Exception ignored) {
                }
            }
            ExternalNavigator.launchSelectedOnce();
        }
    };

    private boolean camPositionOnRoad;
    private boolean onPause;

    @NonNull
    private final View.OnClickListener rotateNavModeClickListener = new CurrentNavModeClickListener();
    /**
     * Registered in onResume and removed in onPause. Only a visible screen reacts to a map end
     * update: it reloads live bounding boxes, stamped with the current time, and refreshes the
     * editing panel.
     */
    private final NavApplication.MapEndUpdatedObserver mapEndUpdatedObserver = new NavApplication.MapEndUpdatedObserver() {
        @Override
        public void mapEndUpdated() {
            AppProfile.INSTANCE.loadLiveBoundBoxes(System.currentTimeMillis(), false);
            updateCamPosition();
        }
    };
    @NonNull
    private final View.OnClickListener addCameraClickListener = new AddCameraClickListener();
    @NonNull
    private final View.OnClickListener addLiveRoadAccidentListener = new AddLiveRoadAccidentListener();
    @NonNull
    private final View.OnClickListener addLiveRoadInformationListener = new AddLiveRoadInformationListener();
    @NonNull
    private final View.OnClickListener addLiveRoadWorksListener = new AddLiveRoadWorksListener();
    @NonNull
    private final View.OnClickListener addLiveSpeedCameraListener = new AddLiveSpeedCameraListener();
    @NonNull
    private final View.OnClickListener addLiveTrafficPostListener = new AddLiveTrafficPostListener();

    /**
     * Fires six seconds after addPendingMapObjectInMotion unless it is cancelled first. It acts
     * only on the type stored in the pending object. Type 3 sends the engine's last speed camera
     * object to AppProfile, type 4 reports the pending object itself, and any other type is left
     * alone.
     */
    @NonNull
    private final Runnable addPendingLiveObjectRunnable = new Runnable() {
        @Override
        public void run() {
            if (pendingMapObject == null) return;

            if (pendingMapObject.getType() == 3) {
                AppProfile.INSTANCE.addSpeedCamera(NavigationEngine.nativeGetLastSpeedCameraObject());
            } else if (pendingMapObject.getType() == 4)
                AppProfile.INSTANCE.reportObject(MainActivity.this, pendingMapObject);
        }
    };

    /**
     * Posted by hideHorButtons. It hides both horizon buttons when their countdown ends.
     */
    private Runnable mCloseHorButtonsRunnable = new Runnable() {
        @Override
        public void run() {
            btnHorUp.setVisibility(View.GONE);
            btnHorDown.setVisibility(View.GONE);
        }
    };

    /**
     * Posted by hideSNButtons. It hides the exit and HUD buttons of simple navigation when their
     * countdown ends.
     */
    private Runnable hideSNButtunsRunnable = new Runnable() {
        @Override
        public void run() {
            btnExitSN.setVisibility(View.GONE);
            btnHUDSN.setVisibility(View.GONE);
        }
    };

    /**
     * Posted by showAddLiveObjectsButtons after ButtonAdd.hideDelay to collapse the expanded add
     * buttons. hideAddLiveObjectsButtons cancels it first, so a manual collapse does not run
     * twice.
     */
    @NonNull
    private final Runnable hideAddLiveButtonsRunnable = new Runnable() {
        @Override
        public void run() {
            hideAddLiveObjectsButtons();
        }
    };

    /**
     * Posted by startPurchaseRunnable with a one-second delay and cancelled in onPause. The
     * purchase screen therefore opens only if the activity stays in front for that second.
     */
    @NonNull
    private final Runnable purchaseRunnable = new Runnable() {
        @Override
        public void run() {
            startPurchase();
        }
    };

    /**
     * Runs cat on /proc/cpuinfo as a child process and collects its standard output. Each read
     * fills the 1024-byte buffer, which is turned into a String with the platform charset and
     * appended. An IOException is printed and whatever was collected is returned, which is an
     * empty string if the process could not start.
     */
    private String ReadCPUinfo() {
        ProcessBuilder cmd;
        String result = "";

        try {
            String[] args = {"/system/bin/cat", "/proc/cpuinfo"};
            cmd = new ProcessBuilder(args);

            Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] re = new byte[1024];
            while (in.read(re) != -1) {
                result = result + new String(re);
            }
            in.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Built on the application context, so starting it from outside an activity needs
     * FLAG_ACTIVITY_NEW_TASK, as Android requires for non-activity contexts.
     */
    public static Intent createMainIntent() {
        return new Intent(NavApplication.get(), MainActivity.class);
    }

    /**
     * Creates intent that asks MainActivity to update countries.
     *
     * @return Intent to launch MainActivity with the update countries flag
     */
    public static Intent createUpdateMapsIntent() {
        return new Intent(NavApplication.get(), MainActivity.class)
                .putExtra(EXTRA_UPDATE_COUNTRIES, true);
    }

    /**
     * Queues the task from each of the three extras that is present, so one intent can queue up to
     * three tasks. Intents relaunched from the recent-apps history are skipped, which keeps an old
     * request from being replayed.
     */
    private void addTask(Intent intent) {
        if (intent != null && intent.hasExtra(SHOW_ON_MAP)
                && (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
            MapTask task = (MapTask) intent.getSerializableExtra(SHOW_ON_MAP);
            mTasks.add(task);

            // Removed before running, so that processing the same Intent object again later, for
            // example from onNewIntent, finds no extra and queues nothing.
            intent.removeExtra(SHOW_ON_MAP);

            // If the renderer is not ready yet, the task waits in mTasks until onRenderCreate or
            // onRenderRestore drains it.
            if (isMapRendererActive()) {
                runTasks();
            }

            intent.putExtra(EXTRA_CONSUMED, true);
        }

        // Same flow for a MoveToEditingTask. processIntent has already shown the editing panel for
        // this extra, unless SHOW_ON_MAP was present too, since processIntent checks that one
        // first.
        if (intent != null && intent.hasExtra(MOVE_TO_EDITING)
                && (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
            MoveToEditingTask task = (MoveToEditingTask) intent.getSerializableExtra(MOVE_TO_EDITING);
            mTasks.add(task);

            intent.removeExtra(MOVE_TO_EDITING);

            if (isMapRendererActive()) {
                runTasks();
            }

            intent.putExtra(EXTRA_CONSUMED, true);
        }

        if (intent != null && intent.hasExtra(REVEAL_IN_MARKET)
                && (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
            RevealInMarketTask task = (RevealInMarketTask) intent.getSerializableExtra(REVEAL_IN_MARKET);
            mTasks.add(task);

            intent.removeExtra(REVEAL_IN_MARKET);

            if (isMapRendererActive()) {
                runTasks();
            }

            intent.putExtra(EXTRA_CONSUMED, true);
        }
    }

    /**
     * Queues a task built in code and runs the queue at once when the renderer is active;
     * otherwise the render callbacks run it later.
     */
    private void addTask(MapTask task) {
        mTasks.add(task);
        if (isMapRendererActive()) {
            runTasks();
        }
    }

    /**
     * Drains the stack in last-in, first-out order. The boolean each task returns is not looked
     * at, so a task never stays queued after it runs.
     */
    private void runTasks() {
        while (!mTasks.isEmpty()) {
            mTasks.pop().run(this);
        }
    }

    public static Intent createShowMapIntent(Context context, String drawable, boolean add) {
        return null;
    }

    /**
     * A new object cancels any earlier pending one and restarts the six-second countdown, so only
     * the latest object is sent. A null clears the field without cancelling; a runnable already
     * posted then finds null and does nothing.
     */
    void addPendingMapObjectInMotion(MapObject mapObject) {
        if (mapObject == null) {
            pendingMapObject = null;
            return;
        }
        cancelAddPendingObject();

        pendingMapObject = mapObject;

        BackgroundExecutor.postDelayed(addPendingLiveObjectRunnable, 6000);
    }

    /**
     * Used when the object goes to the editing panel or is replaced, so that it is not also sent
     * by the countdown.
     */
    void cancelAddPendingObject() {
        BackgroundExecutor.cancel(addPendingLiveObjectRunnable);

        pendingMapObject = null;
    }

    /**
     * Hides the editing map object panel and cancels editing
     */
    void cancelEditingMapObject() {
        // There is nothing to undo when the panel is missing or hidden. Otherwise the engine
        // unpins the edited object and the panel is hidden.
        if (mCamPosition == null || !mCamPosition.isShown())
            return;

        unpinMapObjectAndHideCamPosition();
    }

    /**
     * Returns the add object buttons to their default state
     */
    private void hideAddLiveObjectsButtons() {
        BackgroundExecutor.cancel(hideAddLiveButtonsRunnable);

        // The button type from settings decides which add button stays in its default place. The
        // same index is passed to every button's animation.
        int index = Setting.getAddLiveObjectButtonType();

        btnAddCamera.animateDefault(index);
        btnAddLiveRoadAccident.animateDefault(index);
        btnAddLiveRoadInformation.animateDefault(index);
        btnAddLiveRoadWorks.animateDefault(index);
        btnAddLiveSpeedCamera.animateDefault(index);
        btnAddLiveTrafficPost.animateDefault(index);
    }

    /**
     * Without location permission the mode is not switched; the permission is asked for on the
     * first start or while the system still allows a rationale, otherwise a toast asks the user to
     * enable location.
     */
    private class CurrentNavModeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (!PermissionHelper.hasLocation()) {
                if (StartActivity.isFirstStart() || PermissionHelper.shouldShowRationale(MainActivity.this))
                    PermissionHelper.requestLocationPermissions(MainActivity.this, 1);
                else
                    Toast.makeText(MainActivity.this, R.string.enable_location_service, Toast.LENGTH_SHORT).show();
            } else
                rotateNavigationModeClick();
        }
    }

    /**
     * Hides the editing point panel and unpins the map object
     */
    void unpinMapObjectAndHideCamPosition() {
        NavigationEngine.nativeUnpinEditedObject();
        hideCamPosition();
    }

    /**
     * Looks up the custom_input TextInputLayout inside the given view and returns its EditText
     * with id input. The view must contain both, because the layout is used without a null check.
     */
    private static EditText findInputAndInitBlock(View view) {
        TextInputLayout textInputLayout;

        textInputLayout = view.findViewById(R.id.custom_input);

        EditText editText = textInputLayout.findViewById(R.id.input);
        return editText;
    }

    @Override
    @SuppressLint("InlinedApi")
    @CallSuper
    protected void safeOnCreate(Bundle savedInstanceState) {
        super.safeOnCreate(savedInstanceState);

        // Created before the permission check because onStart, onPause and onSaveInstanceState use
        // it even when creation returns early.
        requestHelper = new RequestHelper(this);
        if (savedInstanceState != null)
            requestHelper.setLocationServiceDeclined(savedInstanceState.getBoolean(EXTRA_LOCATION_DIALOG_IS_ANNOYING));

        setContentView(R.layout.act_map);

        mIsFragmentContainer = getResources().getBoolean(R.bool.tabletLayout);

        // Registers for compass updates even when creation stops early below. compassUpdated
        // checks its views for null, so it works before initControls has run.
        NavApplication.get().addObserver(this);

        if (!PermissionHelper.hasLocation()) {
            // Prompt the user for location permissions (a first start has no rationale yet)
            if (StartActivity.isFirstStart() || PermissionHelper.shouldShowRationale(MainActivity.this))
                PermissionHelper.requestLocationPermissions(MainActivity.this, 1);
            else
                UIHelper.showLongToast(this, getString(R.string.enable_location_service));

            // Everything below needs location permission. onRequestPermissionsResult recreates the
            // activity once the permission is granted.
            return;
        }

        // Initializes the native core if no earlier screen did. If that fails the screen closes.
        if (!NavApplication.get().isCoreInitialized() && !NavApplication.get().initPlatformAndCore()) {
            finish();
            return;
        }

        // Order matters here. The views must exist before processIntent can open the editing
        // panel, and initViews marks the application started, which startUpNavigationApp requires.
        initViews();
        processIntent(getIntent());
        startUpNavigationApp();
        createDynamicShortcut();
        // With background work on, the app's start starts the service, as the settings switch does.
        if (AppPreferences.isWorkBackground())
            MainServiceTrigger.applyServiceMode(false);
    }

    /**
     * True only when the fragment exists, the engine has created its renderer, and the fragment's
     * rendering context is up. Tasks run only then.
     */
    private boolean isMapRendererActive() {
        return mapFragment != null && NavigationEngine.nativeIsRenderCreated() && mapFragment.isContextCreated();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(EXTRA_LOCATION_DIALOG_IS_ANNOYING, requestHelper.getLocationServiceDeclined());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Called when the map renderer is ready. Storage is optimized, this activity starts receiving
     * location callbacks, the correction check is delayed by two seconds, and then any queued
     * intent tasks run.
     */
    @Override
    public void onRenderCreate() {
        storageManager.optimizeStorage(this);
        LocationAnalyzer.INSTANCE.attach(this, this);
        BackgroundExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {
                shouldUserBeInform();
            }
        }, 2000);
        runTasks();
    }

    /**
     * After the renderer is restored the queue is drained again, which covers tasks added while it
     * was down.
     */
    @Override
    public void onRenderRestore() {
        runTasks();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        processIntent(intent);
    }

    /**
     * Checks the extras in a fixed order, acts on the first one found and returns true; addTask
     * itself queues every task extra present. MOVE_TO_EDITING also opens the editing panel with
     * toCurrentPoint false, so saving or cancelling does not switch back to follow-road mode.
     */
    private boolean processIntent(Intent intent) {
        if (intent == null) {
            return false;
        }

        if (intent.hasExtra(SHOW_ON_MAP)) {
            addTask(intent);
            return true;
        }

        if (intent.hasExtra(MOVE_TO_EDITING)) {
            showCamPosition(false);
            addTask(intent);
            return true;
        }

        if (intent.hasExtra(REVEAL_IN_MARKET)) {
            addTask(intent);
            return true;
        }

        return false;
    }

    /**
     * On every fix the auto theme follows the engine's night flag and the route panel shows only
     * while a route is active. Hidden hazards are filtered out for the on-screen detector, but
     * audio and voting still receive the full array.
     */
    @Override
    public void onLocationUpdated(@NonNull Location newLocation) {
        ThemeUtils.updateAutoTheme();
        if (navigationController != null) {
            if (RouteEngine.nativeIsRouteActive()) {
                navigationController.setVisible(true);
                navigationController.update();
            } else {
                navigationController.setVisible(false);
            }
        }


        // The native call may return null or an empty array; both leave activeHazards empty.
        final HazardState[] allHazardStates = RadarDetectorEngine.nativeGetHazardsState();
        final java.util.List<HazardState> activeHazards = new java.util.ArrayList<>();
        if (allHazardStates != null && allHazardStates.length > 0) {
            for (final HazardState state : allHazardStates) {
                if (!state.hidden) activeHazards.add(state);
            }
        }
        final SpeedometerState speedometerState = NavigationEngine.nativeGetSpeedometerState();
        final RadarDetectorState radarDetectorState = NavigationEngine.nativeGetRadarDetectorState();

        if (mRadarDetectorController != null) {
            mRadarDetectorController.refresh(activeHazards, speedometerState, radarDetectorState);
        }

        // Audio gets the unfiltered array, which may be null here. showVote returns early for null
        // or empty input.
        AudioEngine.INSTANCE.updateAlerts(allHazardStates, speedometerState, radarDetectorState.phrases, radarDetectorState.getSoundId());
        showVote(allHazardStates);
    }

    /**
     * Rotates the compass drawable to the new angle and reveals the button, which onClick hid
     * after a rotation to north. Both views are null until initControls has run.
     */
    @Override
    public void compassUpdated(float angle) {
        if (mToggleImage != null)
            mToggleImage.setRotation(angle);
        if (btnCompass != null)
            UIHelper.show(btnCompass);
    }

    /**
     * An empty key or def leaves the system locale in place. Any other key is applied again on
     * every resume.
     */
    private void setLocale() {
        String languageKey = AppPreferences.getAppLocale();
        if (!languageKey.isEmpty() && !languageKey.equalsIgnoreCase("def")) {
            SystemHelper.setAppLocale(this, languageKey);
        }
    }

    /**
     * Tracking continues in the background unless the activity is finishing. When navigation
     * tracking was active and background work is on, location is restarted for that mode.
     */
    @Override
    protected void onStop() {
        super.onStop();
        boolean isTrackingNav = LocationAnalyzer.INSTANCE.isTracking();
        LocationAnalyzer.INSTANCE.setBackgroundTracking(!this.isFinishing());
        if (isTrackingNav && AppPreferences.isWorkBackground())
            LocationAnalyzer.INSTANCE.restartLocation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Location callbacks are re-attached only when both the core and the renderer exist;
     * onRenderCreate attaches them otherwise. The overlay permission check also needs the core.
     */
    @Override
    protected void onStart() {
        super.onStart();

        final NavApplication app = NavApplication.get();
        if (app.isCoreInitialized() && com.norbetra.antiradar.NavigationEngine.nativeIsRenderCreated())
            LocationAnalyzer.INSTANCE.attach(this, this);

        if (app.isCoreInitialized())
            requestHelper.checkOverlayPermission();
    }

    /**
     * Every step that touches native state is gated on initialized, because creation may have
     * stopped before the core started.
     */
    @CallSuper
    @Override
    protected void onResume() {
        super.onResume();

        final NavApplication app = NavApplication.get();
        final boolean initialized = app.isCoreInitialized();
        // Simple navigation and HUD states live in the engine, so the controls are brought back in
        // line with them each time the screen returns.
        final boolean simpleNav = initialized && NavigationEngine.nativeIsSimpleNav();

        if (initialized)
            refreshRoadObjects();

        if (simpleNav) {
            adjustSimpleNav(true);

            if (NavigationEngine.nativeIsHud())
                adjustHud(true);
        }

        if (initialized)
            adjustZoomButtons();

        setLocale();

        if (suggestDownloader != null)
            suggestDownloader.registerListeners();

        if (suggestNewRoute != null)
            suggestNewRoute.subscribeRoute();


        if (feedbackCorrection != null)
            feedbackCorrection.onShow();

        if (pointView != null)
            pointView.onShow();


        if (mRadarDetectorController != null)
            mRadarDetectorController.updateRouteLayout();


        // Emulation controls reappear while a route emulation is running, except under simple
        // navigation, which keeps them hidden.
        if (LocationAnalyzer.INSTANCE.isEmulating() && !simpleNav)
            showEmulateButtons(true);

        // The observer, the purchase prompt and pending dialogs need the core to be up. onPause
        // removes the observer and cancels the prompt.
        if (initialized) {
            app.addObserver(mapEndUpdatedObserver);
            startPurchaseRunnable();
            requestHelper.showPendingDialogs();
        }

        // Cleared last. shouldUserBeInform and its network callback check this flag and skip their
        // work while paused.
        onPause = false;
    }

    /**
     * Anything transient is closed before pausing: dialogs, the purchase prompt, the point panel,
     * and any edit in progress, whose pinned object is released in the engine.
     */
    @Override
    protected void onPause() {
        hideDialogs();

        cancelPurchaseRunnable();

        hidePointView();
        cancelEditingMapObject();

        // With background work enabled, the alerts keep sounding after the screen leaves.
        if (!AppPreferences.isWorkBackground()) {
            AudioEngine.INSTANCE.stop();
        }

        FeedbackManager.INSTANCE.pause();

        if (suggestDownloader != null)
            suggestDownloader.unregisterListeners();

        if (suggestNewRoute != null)
            suggestNewRoute.unsubscribeRoute();

        if (feedbackCorrection != null)
            feedbackCorrection.onHide();

        if (pointView != null)
            pointView.onHide();

        onPause = true;

        NavApplication.get().removeObserver(mapEndUpdatedObserver);
        requestHelper.cancelTimeouts();

        super.onPause();
    }

    /**
     * Checks the tablet flag first, so on phones it returns false instead of reaching
     * getFragment's exception.
     */
    public boolean containsFragment(@NonNull Class<? extends Fragment> fragmentClass) {
        return mIsFragmentContainer && getFragment(fragmentClass) != null;
    }

    @Override
    public FragmentActivity getActivity() {
        return this;
    }

    /**
     * Fragments are tagged with their class name, so the lookup uses that tag. Calling this on a
     * phone layout throws.
     */
    @Nullable
    public Fragment getFragment(Class<? extends Fragment> fragmentClass) {
        if (!mIsFragmentContainer)
            throw new IllegalStateException("Must be called for tablets only!");

        final FragmentManager manager = getSupportFragmentManager();
        return manager.findFragmentByTag(fragmentClass.getName());
    }

    /**
     * Cancelling before posting restarts the five-second countdown, so the buttons hide five
     * seconds after the last touch.
     */
    private void hideSNButtons() {
        BackgroundExecutor.cancel(hideSNButtunsRunnable);
        BackgroundExecutor.postDelayed(hideSNButtunsRunnable, HIDE_SN_BUTTONS_DELAY);
    }

    /**
     * Opens the road object list in its road-object mode, passed as the hazardListMode integer
     * extra.
     */
    private void startRoadObjectActivity() {
        Bundle bundle = new Bundle();
        bundle.putInt("hazardListMode", PrefHazardVisualListAdapter.HazardListMode.HAZARD_MODE_ROAD_OBJECT.getValue());
        startActivity(new Intent(this, RoadObjectsActivity.class)
                .putExtras(bundle));
    }

    /**
     * Runs two seconds after the renderer is created and needs stored credentials, a visible
     * screen and loaded profile settings. Once the count reaches the alert level while
     * isRussianSpeedcamsEnabled is false, the purchased mark is set and a dialog is shown whose
     * button resets radar defaults. For example, a count of 5 with alert level 5 triggers it, and
     * 4 does not.
     */
    void shouldUserBeInform() {
        if (!AppPreferences.hasAppCredentials()) return;
        if (onPause) return;

        final ProfileSettings settings = AppState.INSTANCE.getProfileSettings();
        if (settings == null) return;

        if (settings.getCount() >= settings.getAlertLevel()
                && !AppPreferences.isRussianSpeedcamsEnabled()) {
            AppPreferences.markRussianSpeedcamsPurchased();
            UIHelper.showActivatePremiumByThresholdDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SystemHelper.resetRadarDefaults();
                }
            });
        }

        // Corrections are fetched only when the settings enable them. The list is reused and
        // cleared, then handed to AppProfile.deleteObjects. On success, if the screen is still in
        // front, processCorrections starts showing them; a failure is ignored.
        if (!settings.isEnabled())
            return;
        if (cameraCorrections == null)
            cameraCorrections = new ArrayList<>();
        cameraCorrections.clear();
        AppProfile.INSTANCE.deleteObjects(cameraCorrections, new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
                if (onPause) return;
                processCorrections();
            }

            @Override
            public void onInvokeFail(AuthService.AuthErrorCode code, String description) {
            }
        });
    }

    /**
     * Shows the first queued correction and drops it from the list, one per call. For example,
     * with three entries three calls show them in order, and a fourth call finds the list empty
     * and sets it to null.
     */
    public void processCorrections() {
        if (cameraCorrections == null) {
            return;
        }

        if (cameraCorrections.isEmpty()) {
            cameraCorrections = null;
            return;
        }

        // The correction panel is created lazily, on the first correction to show.
        if (feedbackCorrection == null) {
            initReviewCorrection();
        }

        // Only the head entry is checked, and only while the static flag is still true.
        if (updateHazards && cameraCorrections.get(0)
                .getStatus() == CameraCorrection.CameraCorrectionStatus.Accepted) {
            WebAssetManager.INSTANCE.refreshSpeedcams();
            updateHazards = false;
        }

        feedbackCorrection.showCorrection(cameraCorrections.get(0));
        cameraCorrections.remove(0);
    }

    /**
     * Shows the object position panel and refreshes it shortly after
     */
    public void showCamPosition(boolean toCurrentPoint) {
        // Remembered for the save and cancel buttons, which switch the engine back to follow-road
        // mode when it is true.
        camPositionOnRoad = toCurrentPoint;

        camPositionLimit.setText("");
        camPositionBearing.setText("");
        camPositionLength.setText("");
        camPositionType.setText("");
        coordsInput.setText("");

        UIHelper.show(mCamPosition);

        // The fields stay blank until this refresh runs 2.5 seconds later.
        BackgroundExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateCamPosition();
            }
        }, 2500);
    }

    /**
     * Updates the object position panel during the map moving actions
     */
    void updateCamPosition() {
        // Leaves the panel alone unless it is shown and the engine has an object pinned.
        if (mCamPosition == null || !mCamPosition.isShown()) return;
        if (!NavigationEngine.nativeIsLiveObjectPinned() && !NavigationEngine.nativeIsMapObjectPinned())
            return;
        if (coordsInput.isInEditMode()) return;

        MapPoint center = NavigationEngine.nativeGetMapCenter();

        // Locale.UK keeps the decimal separator a dot, so the comma only separates latitude from
        // longitude, matching the split in updateCameraPositionByCoords. For example, centre 41.5,
        // 69.25 is written as 41.500000, 69.250000.
        coordsInput.setText(String.format(java.util.Locale.UK, "%f, %f", center.getLat(), center.getLon()));

        // A pinned map object takes precedence over a pinned live object here.
        if (NavigationEngine.nativeIsMapObjectPinned()) {
            MapObject pinnedCameraObject = NavigationEngine.nativeGetPinnedSpeedCamera();

            boolean backshot = UIHelper.isBackshotCategory(pinnedCameraObject.getRecordType());

            camPositionLimit.setText(String.format(java.util.Locale.UK, "%s: %d", getResources().getString(R.string.radar_limit), pinnedCameraObject.getLimit()));
            // The map angle is in radians. For a backshot camera it is first turned by pi, then
            // converted as pi minus the angle into degrees and shifted by 180 before normalizing.
            // For example, angle pi/2 gives 90 and then 270; with backshot it gives -90 and then
            // 90.
            double val = NavigationEngine.nativeGetMapAngle();
            if (backshot) {
                val += Math.PI;
            }
            val = Math.toDegrees(Math.PI - val);

            int bearing = (int) AngleUtils.normalizeDegrees(val + 180);
            camPositionBearing.setText(String.format(java.util.Locale.UK, "%s: %d", getResources().getString(R.string.global_bearing), bearing));
            int length = pinnedCameraObject.getLength();
            camPositionLength.setText(String.format(java.util.Locale.UK, "%s: %d", getResources().getString(R.string.radar_length), length));
            camPositionType.setText(UIHelper.getCameraDescription(this, pinnedCameraObject.getRecordType(), true));
        } else if (NavigationEngine.nativeIsLiveObjectPinned()) {
            MapObject pinnedLiveObject = NavigationEngine.nativeGetPinnedLiveObject();
            camPositionLimit.setText(String.format(java.util.Locale.UK, "%s: %d", getResources().getString(R.string.radar_limit), pinnedLiveObject.getLimit()));
            double val = NavigationEngine.nativeGetMapAngle();
            // Live objects skip both the backshot turn and the 180-degree shift, so angle pi/2
            // gives a bearing of 90.
            val = Math.toDegrees(Math.PI - val);
            int bearing = (int) AngleUtils.normalizeDegrees(val);
            camPositionBearing.setText(String.format(java.util.Locale.UK, "%s: %d", getResources().getString(R.string.global_bearing), bearing));
            int length = pinnedLiveObject.getLength();
            camPositionLength.setText(String.format(java.util.Locale.UK, "%s: %d", getResources().getString(R.string.radar_length), length));
            camPositionType.setText(UIHelper.getLiveObjectName(this, pinnedLiveObject.getRecordType(), true));
        }
    }

    /**
     * Hides the object position panel
     */
    private void hideCamPosition() {
        UIHelper.setGone(mCamPosition);
    }

    /**
     * Wires the editing panel once at start-up and hides it. If the layout has no panel, the
     * method returns and the panel's text fields stay null.
     */
    private void initCamPosition() {
        mCamPosition = findViewById(R.id.cam_position);
        if (mCamPosition == null)
            return;

        // Save commits the pinned object and sends it on: live objects are reported, and map
        // objects are added as speed cameras. Here live objects are checked first.
        mCamPosition.findViewById(R.id.save).setOnClickListener(v -> {
            if (NavigationEngine.nativeIsLiveObjectPinned()) {
                NavigationEngine.nativeUnpinAndSaveEditedObject();
                if (camPositionOnRoad)
                    NavigationEngine.nativeSetNavigationFollowRoadMode();
                AppProfile.INSTANCE.reportObject(MainActivity.this, NavigationEngine.nativeGetLastLiveObject());
            } else if (NavigationEngine.nativeIsMapObjectPinned()) {
                NavigationEngine.nativeUnpinAndSaveEditedObject();
                if (camPositionOnRoad)
                    NavigationEngine.nativeSetNavigationFollowRoadMode();
                AppProfile.INSTANCE.addSpeedCamera(NavigationEngine.nativeGetLastSpeedCameraObject());
            }
            hideCamPosition();
        });
        // Cancel drops the edit in the engine and hides the panel, then restores follow-road mode
        // when the panel was opened on the current point.
        mCamPosition.findViewById(R.id.cancel).setOnClickListener(v -> {
            unpinMapObjectAndHideCamPosition();
            if (camPositionOnRoad)
                NavigationEngine.nativeSetNavigationFollowRoadMode();
        });

        UIHelper.setTopMarginToStatusBar(mCamPosition);
        coordsInput = findInputAndInitBlock(mCamPosition);

        // TYPE_CLASS_PHONE asks the keyboard for phone-style digit entry.
        coordsInput.setInputType(InputType.TYPE_CLASS_PHONE);

        coordsInput.addTextChangedListener(new StringHelper.SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Done on the keyboard moves the map to the typed coordinates and consumes the action;
        // other actions are passed on.
        coordsInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    updateCameraPositionByCoords();
                    return true; // consume.
                }
                return false; // pass on to other listeners.
            }
        });

        coordsInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    hideKeyboard(v);
            }
        });

        ((ImageButton) mCamPosition.findViewById(R.id.position_button)).setOnClickListener(v -> updateCameraPositionByCoords());

        ((ImageButton) mCamPosition.findViewById(R.id.top_button)).setOnClickListener(v -> {
            // The arrow buttons step the edited object's speed limit up or down and its camera
            // type back or forth in the engine, then refresh the panel to show the new values.
            NavigationEngine.nativeIncreaseEditingCameraSpeedLimit();
            updateCamPosition();
        });
        ((ImageButton) mCamPosition.findViewById(R.id.bottom_button)).setOnClickListener(v -> {
            NavigationEngine.nativeDecreaseEditingCameraSpeedLimit();
            updateCamPosition();
        });

        ((ImageButton) mCamPosition.findViewById(R.id.left_button)).setOnClickListener(v -> {
            NavigationEngine.nativeDecreaseEditingCameraCameraType();
            updateCamPosition();
        });
        ((ImageButton) mCamPosition.findViewById(R.id.right_button)).setOnClickListener(v -> {
            NavigationEngine.nativeIncreaseEditingCameraCameraType();
            updateCamPosition();
        });

        camPositionLimit = (TextView) mCamPosition.findViewById(R.id.radar_limit);
        camPositionBearing = (TextView) mCamPosition.findViewById(R.id.radar_bearing);
        camPositionLength = (TextView) mCamPosition.findViewById(R.id.radar_length);
        camPositionType = (TextView) mCamPosition.findViewById(R.id.radar_type);

        UIHelper.setGone(mCamPosition);
    }

    /**
     * Moves the map to the entered geo coordinates
     */
    void updateCameraPositionByCoords() {
        // Expects latitude, a comma, then longitude, the same form updateCamPosition writes. Input
        // that does not split into exactly two parseable numbers is ignored.
        String geoPoint = coordsInput.getText().toString();
        if (geoPoint.length() == 0)
            return;

        String[] point = geoPoint.split(",");

        if (point.length != 2) return;

        String latString = point[0].trim();
        String lonString = point[1].trim();

        double lat, lng;
        try {
            lat = Double.valueOf(latString);
            lng = Double.valueOf(lonString);
        } catch (NumberFormatException e) {
            return;
        }
        // A coordinate of exactly zero on either axis is rejected. The engine takes longitude
        // first: for example, 41.5, 69.25 moves to lon 69.25, lat 41.5.
        if (lat != 0 && lng != 0) {
            SystemHelper.hideKeyboard(this);
            NavigationEngine.nativeMoveToPoint(lng, lat, true);
        }
    }

    /**
     * Hides the soft keyboard attached to the given view's window; the coordinates field calls it
     * when it loses focus.
     */
    public void hideKeyboard(View view) {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * initMainMenu must run before initSuggestDownloader and initSuggestNewRoute, because on
     * tablets it creates the AnimationRectangle they register with. mRadarDetectorController is
     * created before anything calls getCurrentMenu.
     */
    private void initViews() {
        initMap();
        initControls();
        initNavigationButtons();

        mRadarDetectorController = new RadarDetectorController(this);
        navigationController = new NavigationPanel(this);
        initMainMenu();

        initSuggestDownloader();
        initSuggestNewRoute();

        initCamPosition();

        mRadarDetectorController.setVisible(true);
        refreshRoadObjects();

        // The application-wide started flag makes this happen once per process rather than once
        // per activity. startUpNavigationApp later relies on the flag being set.
        if (!NavApplication.get().isStarted()) {
            NavApplication.get().setStarted(true);
            BackgroundExecutor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadInternalRoute();
                }
            }, 2000);
        }

        // If the engine is already in picture-in-picture, the controls are hidden right away.
        if (NavigationEngine.nativeIsPip())
            hideForPip();
    }

    private void loadInternalRoute() {

    }

    private void initNavigationButtons() {

    }

    /**
     * TOGGLE opens or closes the current menu and updates the fade; SETTINGS closes the menu and
     * then opens preferences. On tablets, the start menu follows the AnimationRectangle's track
     * events.
     */
    private void initMainMenu() {
        mStartMenu = new StartMenu(findViewById(R.id.menu_frame), new CommonMenu.ItemClickListener<StartMenu.Item>() {
            @Override
            public void onItemClick(StartMenu.Item item) {
                switch (item) {
                    case TOGGLE:
                        mStartMenu.isOpen();
                        toggleMenu();
                        break;
                    case SETTINGS:
                        openMenu();
                        break;
                }
            }
        });

        if (mIsFragmentContainer) {
            mAnimationRectangle = new AnimationRectangle(this);
            mAnimationRectangle.addTrackListener(mStartMenu.getTrackListener());
        }
    }

    private void initSuggestDownloader() {
        suggestDownloader = new SuggestDownloader(this);
        if (mIsFragmentContainer)
            mAnimationRectangle.addTrackListener(suggestDownloader);
    }

    private void initSuggestNewRoute() {
        suggestNewRoute = new SuggestNewRoute(this);
        if (mIsFragmentContainer)
            mAnimationRectangle.addTrackListener(suggestNewRoute);
    }

    private void initMap() {
        mTransparentView = (TransparentView) findViewById(R.id.fade_view);
        // A touch on the fade view closes the current menu, and the close result is returned as
        // the touch result.
        mTransparentView.setListener2(new TransparentView.Listener() {
            @Override
            public boolean onTouch() {
                return getCurrentMenu().close(true);
            }
        });

        // An existing fragment is reused only while the engine still has a renderer. Otherwise a
        // new one replaces it under the class-name tag, which later tag lookups depend on.
        mapFragment = (com.norbetra.antiradar.NavFragment) getSupportFragmentManager().findFragmentByTag(com.norbetra.antiradar.NavFragment.class.getName());

        if (mapFragment == null || !com.norbetra.antiradar.NavigationEngine.nativeIsRenderCreated()) {
            Bundle args = new Bundle();
            args.putBoolean("deep_link_launch", false);
            mapFragment = (com.norbetra.antiradar.NavFragment) Fragment.instantiate(this, com.norbetra.antiradar.NavFragment.class.getName(), args);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.map_fragment_container, mapFragment, com.norbetra.antiradar.NavFragment.class.getName())
                    .commit();
        }

        View mapFragmentContainer = findViewById(R.id.map_fragment_container);
        if (mapFragmentContainer != null) {
            // Touches on the container go through onTouch, which reveals the simple navigation
            // buttons before passing the event to the fragment.
            mapFragmentContainer.setOnTouchListener(this);
            ViewGroup parent = (ViewGroup) mapFragmentContainer.getParent();
        }
    }

    private void initPointView() {
        pointView = new PointView(this);
    }

    private void initControls() {
        layout = (MirroredRelativeLayout) findViewById(R.id.mirrored_layout);
        View controls = findViewById(R.id.map_controls);
        // Returns early when the layout has no map_controls, leaving every control field null.
        if (controls == null)
            return;

        boolean soundEnabled = false;
        boolean is3d = false;
        boolean recordTrack = false;
        final NavApplication app = NavApplication.get();

        // Initial button states come from the engine and settings only when the core is running;
        // otherwise they start as false.
        if (app.isCoreInitialized()) {
            soundEnabled = Setting.isVoiceEnabled();
            is3d = NavigationEngine.nativeIs3d();
            recordTrack = NavigationEngine.nativeIsTrackRecording();
        }

        // In each ButtonAdd the number is its index among the add buttons: camera 0, traffic post
        // 1, speed camera 2, works 3, information 4, accident 5. Setting.getAddLiveObjectButtonType picks
        // which one is shown.
        btnZoomIn = new ZoomButtonController(this, controls.findViewById(R.id.nav_zoom_in), true);
        btnZoomOut = new ZoomButtonController(this, controls.findViewById(R.id.nav_zoom_out), false);

        btn2d3d = new ButtonToggle2d3d(controls.findViewById(R.id.control_2d_3d),
                this, is3d);

        // The in-position button uses rotateNavModeClickListener, which checks location permission
        // before switching modes.
        btnInPosition = new ButtonInPosition(controls.findViewById(R.id.control_rotate_nav), rotateNavModeClickListener);

        btnAddCamera = new ButtonAdd(this, controls.findViewById(R.id.control_add_camera),
                addCameraClickListener, false, 0,
                ButtonAdd.AddObjectButtonPosition.PositionSixth,
                ButtonAdd.AddObjectButtonType.StationaryCamera);

        btnAddLiveRoadAccident = new ButtonAdd(this, controls.findViewById(R.id.control_add_live_road_accident),
                addLiveRoadAccidentListener, false, 5,
                ButtonAdd.AddObjectButtonPosition.PositionFifth,
                ButtonAdd.AddObjectButtonType.LiveRoadAccident);

        btnAddLiveRoadInformation = new ButtonAdd(this, controls.findViewById(R.id.control_add_live_road_information),
                addLiveRoadInformationListener, false, 4,
                ButtonAdd.AddObjectButtonPosition.PositionFourth,
                ButtonAdd.AddObjectButtonType.LiveRoadInformation);

        btnAddLiveRoadWorks = new ButtonAdd(this, controls.findViewById(R.id.control_add_live_road_works),
                addLiveRoadWorksListener, false, 3,
                ButtonAdd.AddObjectButtonPosition.PositionThird,
                ButtonAdd.AddObjectButtonType.LiveRoadWorks);

        btnAddLiveSpeedCamera = new ButtonAdd(this, controls.findViewById(R.id.control_add_live_speed_camera),
                addLiveSpeedCameraListener, false, 2,
                ButtonAdd.AddObjectButtonPosition.PositionSecond,
                ButtonAdd.AddObjectButtonType.LiveSpeedCamera);

        btnAddLiveTrafficPost = new ButtonAdd(this, controls.findViewById(R.id.control_add_live_traffic_post),
                addLiveTrafficPostListener, false, 1,
                ButtonAdd.AddObjectButtonPosition.PositionFirst,
                ButtonAdd.AddObjectButtonType.LiveTrafficPost);
        showDefaultAddButton();

        btnSound = new ButtonSound(controls.findViewById(R.id.control_sound_on_off),
                this, soundEnabled);

        btnRoadObjects = (ImageButton) controls.findViewById(R.id.control_road_objects);
        btnRoadObjects.setOnClickListener(this);

        btnRoadObjectsTwo = (ImageButton) controls.findViewById(R.id.control_road_objects_two);
        btnRoadObjectsTwo.setOnClickListener(this);

        btnRoadObjectsThree = (ImageButton) controls.findViewById(R.id.control_road_objects_three);
        btnRoadObjectsThree.setOnClickListener(this);

        btnRecordTrack = new ButtonRecordTrack(controls.findViewById(R.id.control_record_track),
                this, recordTrack);

        btnCompass = (ImageButton) controls.findViewById(R.id.control_compass);
        btnCompass.setOnClickListener(this);
        // The compass icon is wrapped in a RotatingDrawable so that compassUpdated can turn it
        // without replacing the image.
        mToggleImage = new RotatingDrawable(getResources().getDrawable(ThemeUtils.resolveThemeResourceId(this, R.attr.btnCompass)));
        btnCompass.setImageDrawable(mToggleImage);

        btnSimpleNav = (ImageButton) controls.findViewById(R.id.control_hud);
        btnSimpleNav.setOnClickListener(this);
        // A long press on the simple navigation button opens settings instead of toggling the
        // mode.
        btnSimpleNav.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                openMenu();
                return true;
            }
        });

        btnHorUp = (ImageButton) controls.findViewById(R.id.control_hor_up);
        btnHorUp.setOnClickListener(this);

        btnHorDown = (ImageButton) controls.findViewById(R.id.control_hor_down);
        btnHorDown.setOnClickListener(this);

        btnExitSN = (ImageButton) controls.findViewById(R.id.control_exit_sn);
        btnExitSN.setOnClickListener(this);

        btnHUDSN = (ImageButton) controls.findViewById(R.id.control_hud_sn);
        btnHUDSN.setOnClickListener(this);

        emulateStop = (ImageButton) controls.findViewById(R.id.emulate_stop);
        emulateStop.setOnClickListener(this);

        emulatePause = (ImageButton) controls.findViewById(R.id.emulate_pause);
        emulatePause.setOnClickListener(this);

        emulatePlay = (ImageButton) controls.findViewById(R.id.emulate_play);
        emulatePlay.setOnClickListener(this);
    }

    /**
     * Toggles the menu with animation, then updates the fade view to match the menu's new state.
     */
    private void toggleMenu() {
        getCurrentMenu().toggle(true);
        refreshFade();
    }

    public void refreshFade() {
        if (getCurrentMenu().isOpen()) {
            mTransparentView.fadeIn();
        } else {
            mTransparentView.fadeOut();
        }
    }

    /**
     * The fade is removed at once while the start menu closes. The runnable is handed to the menu,
     * which runs it after closing.
     */
    public void closeMenu(@Nullable Runnable runnable) {
        mTransparentView.fadeOut();
        mStartMenu.closeAndRun(true, runnable);
    }

    private void showLineFrame(boolean show, @Nullable Runnable runnable) {
        mStartMenu.showLineFrame(show, runnable);
    }

    /**
     * The first tap places a stationary camera at the current position and pins the button. A
     * second tap while pinned opens that camera in the editing panel instead of letting the
     * countdown send it.
     */
    private class AddCameraClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (btnAddCamera.isPinned()) {
                btnAddCamera.setPinned(false);

                NavigationEngine.nativeEditLastAddedCamera();
                // The panel follows the current point only when the button is not checked.
                showCamPosition(!btnAddCamera.isChecked());
                cancelAddPendingObject();
                hideAddLiveObjectsButtons();

            } else {
                // While the buttons are animating, tapping the camera keeps it as the default
                // button and removes the live object placed by another button. Otherwise the row
                // of add buttons expands.
                if (btnAddCamera.isAnimating()) {
                    btnAddCamera.saveDefaultButton();
                    cancelAddPendingObject();
                    NavigationEngine.nativeRemoveLastLiveObject();
                    hideAddLiveObjectsButtons();
                } else {
                    showAddLiveObjectsButtons();
                }

                // The engine returns an object without coordinates when it could not place one.
                // The direction is forced negative so that showNeedMotionAlert shows its toast,
                // and the button stays unpinned.
                MapObject newMapObject = NavigationEngine.nativeAddCameraInMotion();
                if (newMapObject.getCoords() == null || newMapObject.getCoords().length <= 0) {
                    newMapObject.setDir(-1.0);
                    showNeedMotionAlert(newMapObject);
                    return;
                }
                // Once placed, the object waits six seconds before it is sent, and the pinned
                // state lets the next tap open the editor.
                addPendingMapObjectInMotion(newMapObject);

                btnAddCamera.setPinned(true);
            }
        }
    }

    /**
     * Same two-tap flow as the camera button, passing 234 as the object type to the engine. A
     * first tap in the expanded row replaces what the row already placed: a camera is removed and
     * a new live object added, while a live object is retyped in place and queued again.
     */
    private class AddLiveRoadAccidentListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (btnAddLiveRoadAccident.isPinned()) {
                btnAddLiveRoadAccident.setPinned(false);

                NavigationEngine.nativeEditLastAddedLiveObject();
                showCamPosition(!btnAddLiveRoadAccident.isChecked());
                cancelAddPendingObject();
                hideAddLiveObjectsButtons();

            } else {
                if (btnAddLiveRoadAccident.isAnimating()) {

                    // isSelected on the camera button decides whether the earlier placement was a
                    // camera, which must be removed, or a live object, which can be retyped.
                    if (btnAddCamera.isSelected()) {
                        NavigationEngine.nativeRemoveLastAddedSpeedCamera();
                        MapObject newMapObject = NavigationEngine.nativeAddLiveObjectInMotion(234);

                        if (showNeedMotionAlert(newMapObject)) return;

                        addPendingMapObjectInMotion(newMapObject);
                    } else {
                        // Retyping keeps the same object, and queueing it again restarts its
                        // six-second countdown.
                        NavigationEngine.nativeUpdateLastLiveObject(234);
                        addPendingMapObjectInMotion(NavigationEngine.nativeGetLastLiveObject());
                    }

                    btnAddLiveRoadAccident.saveDefaultButton();
                    hideAddLiveObjectsButtons();
                } else {

                    showAddLiveObjectsButtons();

                    MapObject newMapObject = NavigationEngine.nativeAddLiveObjectInMotion(234);

                    // A negative direction means the engine could not place the object; the method
                    // returns before pinning.
                    if (showNeedMotionAlert(newMapObject)) return;

                    addPendingMapObjectInMotion(newMapObject);
                }

                // Reached on every path that placed an object; the alert paths have already
                // returned.
                btnAddLiveRoadAccident.setPinned(true);
            }
        }
    }

    /**
     * Same flow as the road accident button, with 231 as the object type.
     */
    private class AddLiveRoadInformationListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (btnAddLiveRoadInformation.isPinned()) {
                btnAddLiveRoadInformation.setPinned(false);

                NavigationEngine.nativeEditLastAddedLiveObject();
                showCamPosition(!btnAddLiveRoadInformation.isChecked());
                cancelAddPendingObject();
                hideAddLiveObjectsButtons();

            } else {
                if (btnAddLiveRoadInformation.isAnimating()) {

                    if (btnAddCamera.isSelected()) {
                        NavigationEngine.nativeRemoveLastAddedSpeedCamera();
                        MapObject newMapObject = NavigationEngine.nativeAddLiveObjectInMotion(231);

                        if (showNeedMotionAlert(newMapObject)) return;

                        addPendingMapObjectInMotion(newMapObject);
                    } else {
                        NavigationEngine.nativeUpdateLastLiveObject(231);
                        addPendingMapObjectInMotion(NavigationEngine.nativeGetLastLiveObject());
                    }

                    btnAddLiveRoadInformation.saveDefaultButton();
                    hideAddLiveObjectsButtons();
                } else {

                    showAddLiveObjectsButtons();

                    MapObject newMapObject = NavigationEngine.nativeAddLiveObjectInMotion(231);

                    if (showNeedMotionAlert(newMapObject)) return;

                    addPendingMapObjectInMotion(newMapObject);
                }

                btnAddLiveRoadInformation.setPinned(true);
            }
        }
    }

    /**
     * Same flow as the road accident button, with 235 as the object type.
     */
    private class AddLiveRoadWorksListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (btnAddLiveRoadWorks.isPinned()) {
                btnAddLiveRoadWorks.setPinned(false);

                NavigationEngine.nativeEditLastAddedLiveObject();
                showCamPosition(!btnAddLiveRoadWorks.isChecked());
                cancelAddPendingObject();
                hideAddLiveObjectsButtons();

            } else {
                if (btnAddLiveRoadWorks.isAnimating()) {

                    if (btnAddCamera.isSelected()) {
                        NavigationEngine.nativeRemoveLastAddedSpeedCamera();
                        MapObject newMapObject = NavigationEngine.nativeAddLiveObjectInMotion(235);

                        if (showNeedMotionAlert(newMapObject)) return;

                        addPendingMapObjectInMotion(newMapObject);
                    } else {
                        NavigationEngine.nativeUpdateLastLiveObject(235);
                        addPendingMapObjectInMotion(NavigationEngine.nativeGetLastLiveObject());
                    }

                    btnAddLiveRoadWorks.saveDefaultButton();
                    hideAddLiveObjectsButtons();
                } else {

                    showAddLiveObjectsButtons();

                    MapObject newMapObject = NavigationEngine.nativeAddLiveObjectInMotion(235);

                    if (showNeedMotionAlert(newMapObject)) return;

                    addPendingMapObjectInMotion(newMapObject);
                }

                btnAddLiveRoadWorks.setPinned(true);
            }
        }
    }

    /**
     * Same flow as the road accident button, with 232 as the object type.
     */
    private class AddLiveSpeedCameraListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (btnAddLiveSpeedCamera.isPinned()) {
                btnAddLiveSpeedCamera.setPinned(false);

                NavigationEngine.nativeEditLastAddedLiveObject();
                showCamPosition(!btnAddLiveSpeedCamera.isChecked());
                cancelAddPendingObject();
                hideAddLiveObjectsButtons();

            } else {
                if (btnAddLiveSpeedCamera.isAnimating()) {

                    if (btnAddCamera.isSelected()) {
                        NavigationEngine.nativeRemoveLastAddedSpeedCamera();
                        MapObject newMapObject = NavigationEngine.nativeAddLiveObjectInMotion(232);

                        if (showNeedMotionAlert(newMapObject)) return;

                        addPendingMapObjectInMotion(newMapObject);
                    } else {
                        NavigationEngine.nativeUpdateLastLiveObject(232);
                        addPendingMapObjectInMotion(NavigationEngine.nativeGetLastLiveObject());
                    }

                    btnAddLiveSpeedCamera.saveDefaultButton();
                    hideAddLiveObjectsButtons();
                } else {

                    showAddLiveObjectsButtons();

                    MapObject newMapObject = NavigationEngine.nativeAddLiveObjectInMotion(232);

                    if (showNeedMotionAlert(newMapObject)) return;

                    addPendingMapObjectInMotion(newMapObject);
                }

                btnAddLiveSpeedCamera.setPinned(true);
            }
        }
    }

    /**
     * Same flow as the road accident button, with 233 as the object type.
     */
    private class AddLiveTrafficPostListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (btnAddLiveTrafficPost.isPinned()) {
                btnAddLiveTrafficPost.setPinned(false);

                NavigationEngine.nativeEditLastAddedLiveObject();
                showCamPosition(!btnAddLiveTrafficPost.isChecked());
                cancelAddPendingObject();
                hideAddLiveObjectsButtons();

            } else {
                if (btnAddLiveTrafficPost.isAnimating()) {

                    if (btnAddCamera.isSelected()) {
                        NavigationEngine.nativeRemoveLastAddedSpeedCamera();
                        MapObject newMapObject = NavigationEngine.nativeAddLiveObjectInMotion(233);

                        if (showNeedMotionAlert(newMapObject)) return;

                        addPendingMapObjectInMotion(newMapObject);
                    } else {
                        NavigationEngine.nativeUpdateLastLiveObject(233);
                        addPendingMapObjectInMotion(NavigationEngine.nativeGetLastLiveObject());
                    }

                    btnAddLiveTrafficPost.saveDefaultButton();
                    hideAddLiveObjectsButtons();
                } else {

                    showAddLiveObjectsButtons();

                    MapObject newMapObject = NavigationEngine.nativeAddLiveObjectInMotion(233);

                    if (showNeedMotionAlert(newMapObject)) return;

                    addPendingMapObjectInMotion(newMapObject);
                }

                btnAddLiveTrafficPost.setPinned(true);
            }
        }
    }

    /**
     * Unchecks every add button, which makes a later edit open on the current point, and schedules
     * the automatic collapse.
     */
    private void showAddLiveObjectsButtons() {

        btnAddCamera.setChecked(false);
        btnAddLiveRoadAccident.setChecked(false);
        btnAddLiveRoadInformation.setChecked(false);
        btnAddLiveRoadWorks.setChecked(false);
        btnAddLiveSpeedCamera.setChecked(false);
        btnAddLiveTrafficPost.setChecked(false);

        BackgroundExecutor.postDelayed(hideAddLiveButtonsRunnable, ButtonAdd.hideDelay);
    }

    /**
     * Returns true and shows a warning when the object's direction is negative. The buttons then
     * collapse 0.7 seconds later.
     */
    private boolean showNeedMotionAlert(MapObject newMapObject) {
        if (newMapObject.getDir() < 0) {
            Toast.makeText(this, R.string.add_camera_in_motion, Toast.LENGTH_LONG).show();

            BackgroundExecutor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideAddLiveObjectsButtons();
                }
            }, 700);

            return true;
        }
        return false;
    }

    /**
     * Each button decides from the configured index whether it is the one shown.
     */
    private void showDefaultAddButton() {
        int index = Setting.getAddLiveObjectButtonType();

        btnAddCamera.setVisibleForIndex(index);
        btnAddLiveTrafficPost.setVisibleForIndex(index);
        btnAddLiveSpeedCamera.setVisibleForIndex(index);
        btnAddLiveRoadInformation.setVisibleForIndex(index);
        btnAddLiveRoadWorks.setVisibleForIndex(index);
        btnAddLiveRoadAccident.setVisibleForIndex(index);
    }

    /**
     * Opens the purchase screen one second after resume in two cases. The first is when the launch
     * intent sets purchaseNotification to pleasePurchase, in any letter case. The second is when
     * isRussianSpeedcamsEnabled is false, this session has not shown the screen yet, and the
     * session count is at least 10 and a multiple of 5. For example, session 12 shows nothing and
     * session 15 does.
     */
    private void startPurchaseRunnable() {
        if (purchaseShown) {
            return;
        }

        final Intent intent = getIntent();
        final String purchaseOperation
                = (intent == null)
                ? null : intent.getStringExtra("purchaseNotification");
        if (purchaseOperation != null
                && purchaseOperation.equalsIgnoreCase("pleasePurchase")) {
            cancelPurchaseRunnable();
            BackgroundExecutor.postDelayed(purchaseRunnable, 1000);
        } else if (!AppPreferences.isRussianSpeedcamsEnabled()
                && (AppPreferences.getPurchaseFlowShowedAtSession()
                != AppPreferences.getAppSessionCount())
                && AppPreferences.getAppSessionCount() >= 10) {
            if (AppPreferences.getAppSessionCount() % 5 != 0) {
                return;
            }

            BackgroundExecutor.postDelayed(purchaseRunnable, 1000);
        }
    }

    private void cancelPurchaseRunnable() {
        BackgroundExecutor.cancel(purchaseRunnable);
    }

    private void startPurchase() {
        try {
            // Set first so it holds even if the launch throws. The session number is recorded only
            // after a successful launch, so a failure leaves later eligible sessions free to try
            // again.
            purchaseShown = true;
            Intent intent = new Intent(this, PrefActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("SettingsShowPurchase", true);

            intent.putExtras(bundle);
            startActivity(intent);

            AppPreferences.setPurchaseFlowShowedAtSession(AppPreferences.getAppSessionCount());
        } catch (Exception e) {
        }
    }

    private void initReviewCorrection() {
        feedbackCorrection = new FeedbackCorrection(this);

        if (mIsFragmentContainer)
            mAnimationRectangle.addTrackListener(feedbackCorrection);
    }


    /**
     * The current menu belongs to mRadarDetectorController, so this needs initViews to have run.
     */
    private CommonMenu getCurrentMenu() {
        return mRadarDetectorController.getMenu();
    }

    /**
     * Three slots show the enabled road objects in order, and the first slot past them becomes an
     * add button. For example, with two enabled objects, slots one and two show them and slot
     * three is the add button; with three or more there is no add slot. Skipped in
     * picture-in-picture and when the buttons were never created.
     */
    private void refreshRoadObjects() {
        if (NavigationEngine.nativeIsPip()) return;
        if (btnRoadObjectsTwo != null
                && btnRoadObjectsThree != null
                && btnRoadObjects != null) {
            int enabledObjectsCount = RadarDetectorEngine.nativeGetEnabledRoadObjectsCount();
            if (enabledObjectsCount == 0) {
                UIHelper.setGone(btnRoadObjectsTwo);
                UIHelper.setGone(btnRoadObjectsThree);
                setRoadObjectsAdd(btnRoadObjects);
            } else if (enabledObjectsCount == 1) {
                UIHelper.show(btnRoadObjectsTwo);
                UIHelper.setGone(btnRoadObjectsThree);
                setRoadObjectImage(btnRoadObjects, getEnabledRoadObjectByIndex(enabledObjectsCount, 0));
                setRoadObjectsAdd(btnRoadObjectsTwo);
            } else if (enabledObjectsCount == 2) {
                UIHelper.show(btnRoadObjectsTwo);
                UIHelper.show(btnRoadObjectsThree);
                setRoadObjectImage(btnRoadObjects, getEnabledRoadObjectByIndex(enabledObjectsCount, 0));
                setRoadObjectImage(btnRoadObjectsTwo, getEnabledRoadObjectByIndex(enabledObjectsCount, 1));
                setRoadObjectsAdd(btnRoadObjectsThree);
            } else if (enabledObjectsCount >= 3) {
                UIHelper.show(btnRoadObjectsTwo);
                UIHelper.show(btnRoadObjectsThree);
                setRoadObjectImage(btnRoadObjects, getEnabledRoadObjectByIndex(enabledObjectsCount, 0));
                setRoadObjectImage(btnRoadObjectsTwo, getEnabledRoadObjectByIndex(enabledObjectsCount, 1));
                setRoadObjectImage(btnRoadObjectsThree, getEnabledRoadObjectByIndex(enabledObjectsCount, 2));
            }
        }
    }

    private void setRoadObjectsAdd(ImageButton imgButton) {
        if (ThemeUtils.isNightMode()) {
            imgButton.setImageResource(R.drawable.bt_road_objects_night);
        } else {
            imgButton.setImageResource(R.drawable.bt_road_objects);
        }
    }

    /**
     * Night mode uses the object's name as the icon key and day mode appends _day. When no icon
     * exists, the image is cleared with resource 0.
     */
    private void setRoadObjectImage(ImageButton imgButton, HazardType currentHazard) {
        Integer resourceId;
        if (ThemeUtils.isNightMode())
            resourceId = UIHelper.getPoiIconResId(currentHazard.getName());
        else
            resourceId = UIHelper.getPoiIconResId(currentHazard.getName() + "_day");
        if (resourceId != null) {
            imgButton.setImageResource(resourceId);
        } else {
            imgButton.setImageResource(0);
        }
    }

    /**
     * Returns the enabled object at the given zero-based position among enabled objects, or null
     * when fewer are enabled. For example, with enabled flags off, on, off, on, index 1 returns
     * the fourth object.
     */
    private HazardType getEnabledRoadObjectByIndex(int enabledObjectsCount, int index) {
        HazardType[] roadObjects = RadarDetectorEngine.nativeGetRoadObjects();
        int curIndex = 0;
        for (int i = 0; i < roadObjects.length; i++) {
            if (roadObjects[i].isEnabled()) curIndex++;
            if (index + 1 == curIndex) {
                return roadObjects[i];
            }
        }
        return null;
    }

    /**
     * Uses the same counting as getEnabledRoadObjectByIndex, toggles the object found by its
     * position in the full array, and redraws the slots.
     */
    private void disableRoadObjectAtIndex(int index) {
        if (RadarDetectorEngine.nativeGetEnabledRoadObjectsCount() == 0) return;
        HazardType[] roadObjects = RadarDetectorEngine.nativeGetRoadObjects();

        int curIndex = 0;
        for (int i = 0; i < roadObjects.length; i++) {
            if (roadObjects[i].isEnabled()) curIndex++;
            if (index + 1 == curIndex) {
                RadarDetectorEngine.nativeToggleRoadObject(i);
                refreshRoadObjects();
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Any control click first closes the point panel.
        hidePointView();

        switch (v.getId()) {
            // The horizon buttons appear only in 3D and hide after five seconds. Each horizon step
            // restarts that countdown and downloads the general settings again.
            case R.id.control_2d_3d:
                boolean is3d = NavFragment.nativeToggle2d3d();
                btn2d3d.setState(is3d);
                showHorButtons(is3d);
                break;
            case R.id.control_sound_on_off:
                boolean isSoundEnabled = Setting.isVoiceEnabled();
                Setting.setVoiceEnabled(!isSoundEnabled);
                btnSound.setState(!isSoundEnabled);
                break;
            case R.id.control_hor_up:
                NavigationEngine.nativeHorUp();
                hideHorButtons();
                updateServerProfile();
                break;
            case R.id.control_hor_down:
                NavigationEngine.nativeHorDown();
                hideHorButtons();
                updateServerProfile();
                break;
            case R.id.control_record_track:
                recordTrack();
                break;
            // After rotating north the compass button stays hidden until the next compass update
            // shows it.
            case R.id.control_compass:
                NavigationEngine.nativeRotateToNorth();
                UIHelper.setGone(btnCompass);
                break;
            case R.id.control_hud:
                toggleSimpleNav();
                break;
            case R.id.control_hud_sn:
                toggleHud();
                break;
            case R.id.control_exit_sn:
                toggleSimpleNav();
                break;
            // Each slot checks whether, for the current count, it is the add slot, which opens the
            // road object list, or holds an object, which goes to disableRoadObjectAtIndex. For
            // example, slot two opens the list when one object is enabled and handles the second
            // object when two or more are. Settings are downloaded again either way.
            case R.id.control_road_objects:
                int enabledObjectsCount = RadarDetectorEngine.nativeGetEnabledRoadObjectsCount();
                if (enabledObjectsCount == 0) {
                    startRoadObjectActivity();
                } else if (enabledObjectsCount >= 1) {
                    disableRoadObjectAtIndex(0);
                }
                updateServerProfile();
                break;
            case R.id.control_road_objects_two:
                enabledObjectsCount = RadarDetectorEngine.nativeGetEnabledRoadObjectsCount();
                if (enabledObjectsCount == 1) {
                    startRoadObjectActivity();
                } else if (enabledObjectsCount >= 2) {
                    disableRoadObjectAtIndex(1);
                }
                updateServerProfile();
                break;

            case R.id.control_road_objects_three:
                enabledObjectsCount = RadarDetectorEngine.nativeGetEnabledRoadObjectsCount();
                if (enabledObjectsCount == 2) {
                    startRoadObjectActivity();
                } else if (enabledObjectsCount >= 3) {
                    disableRoadObjectAtIndex(2);
                }
                updateServerProfile();
                break;

            case R.id.emulate_stop:
                stopRouteEmulation();
                break;
            case R.id.emulate_pause:
                pauseRouteEmulation();
                break;
            case R.id.emulate_play:
                startRouteEmulation();
                break;
        }
    }

    /**
     * Bypasses the panel logic below and goes straight to the base class replacement.
     */
    public void replaceFragmentInternal(Class<? extends Fragment> fragmentClass, Bundle args) {
        super.replaceFragment(fragmentClass, args, null);
    }

    /**
     * Relies on mAnimationRectangle, which exists only in the tablet layout. If the panel is
     * already showing that fragment, only the completion listener runs; otherwise the rectangle
     * shows the fragment.
     */
    @Override
    public void replaceFragment(@NonNull Class<? extends Fragment> fragmentClass,
                                @Nullable Bundle args, @Nullable Runnable completionListener) {
        if (mAnimationRectangle.isPanelVisible()
                && getFragment(fragmentClass) != null) {
            if (completionListener != null) {
                completionListener.run();
            }
        } else {
            mAnimationRectangle.showFragment(fragmentClass, args, completionListener);
        }
    }

    /**
     * Only stop and pause are toggled here. The play button follows simple navigation and
     * picture-in-picture instead.
     */
    void showEmulateButtons(boolean visible) {
        UIHelper.setVisibleOrGone(visible, emulateStop);
        UIHelper.setVisibleOrGone(visible, emulatePause);
    }

    /**
     * Zoom buttons show only outside simple navigation and when settings allow them.
     */
    private void adjustZoomButtons() {
        if (btnZoomIn == null || btnZoomOut == null) {
            return;
        }

        if (NavigationEngine.nativeIsSimpleNav() || !Setting.isShowZoomButtons()) {
            btnZoomIn.setVisible(false);
            btnZoomOut.setVisible(false);
        } else {
            btnZoomIn.setVisible(true);
            btnZoomOut.setVisible(true);
        }
    }

    private void updateServerProfile() {
        AppProfile.INSTANCE.downloadGeneralSettings();
    }

    /**
     * Stopping returns location to real updates and cancels the emulated route in the engine.
     */
    private void stopRouteEmulation() {
        showEmulateButtons(false);
        LocationAnalyzer.INSTANCE.stopEmulation();
        LocationAnalyzer.INSTANCE.restartLocation();
        RouteEngine.nativeCancelRoute();
    }

    private void pauseRouteEmulation() {
        LocationAnalyzer.INSTANCE.pauseEmulation();
    }

    /**
     * Needs an active route and no emulation already running. The map flies to the profile's last
     * point before emulated updates start.
     */
    private void startRouteEmulation() {
        if (!AppProfile.INSTANCE.hasActiveRoute()) return;
        if (LocationAnalyzer.INSTANCE.isEmulating()) return;
        LocationAnalyzer.INSTANCE.startEmulation();
        LocationAnalyzer.INSTANCE.resetEmulation();

        MapPoint startPoint = AppProfile.INSTANCE.getLastPoint();
        NavigationEngine.nativeMoveToPointFly(startPoint.getLon(), startPoint.getLat(), false);
        LocationAnalyzer.INSTANCE.startEmulationUpdates(this);
        showEmulateButtons(true);
    }

    /**
     * Shows a four-second notice that the selected external navigator will start, then launches it
     * unless Cancel is pressed. It runs only after initViews has marked the application started,
     * and not when the navigator was already launched or is not ready.
     */
    private void startUpNavigationApp() {
        if (!NavApplication.get().isStarted()
                || ExternalNavigator.isLaunched()
                || !ExternalNavigator.isReady()) {
            return;
        }

        final String TEMPLATE = "%s %s";
        final String templateApp = UIHelper.getLocalizedOrRaw(this, ExternalNavigator.getInstalledSelectedName());
        final String messageUp = String.format(java.util.Locale.UK, TEMPLATE, templateApp, getString(R.string.op_app_will_be_started));

        startUpNavigationDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(messageUp)
                .setPositiveButton(R.string.global_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BackgroundExecutor.cancel(startUpNavigationDialogRunnable);
                        try {
                            dialog.dismiss();
                        } catch (Exception ignored) {
                        }
                    }
                })
                .create();
        startUpNavigationDialog.show();

        BackgroundExecutor.postDelayed(startUpNavigationDialogRunnable, 4000);
    }

    /**
     * Losing focus outside picture-in-picture raises the fragment's ignoreTimes flag. In
     * picture-in-picture the flag stays false even though the window lacks focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!NavApplication.get().isCoreInitialized()) {
            return;
        }

        if (mapFragment != null) {
            mapFragment.ignoreTimes = !com.norbetra.antiradar.NavigationEngine.nativeIsPip() && !hasFocus;
        }
    }

    /**
     * A manual mode change clears the declined flag and the stopped state, so location errors can
     * prompt again.
     */
    private void rotateNavigationModeClick() {
        requestHelper.setLocationServiceDeclined(false);
        final LocationAnalyzer analyzer = LocationAnalyzer.INSTANCE;
        analyzer.setLocationStopped(false);

        analyzer.switchNavigationMode();
    }

    /**
     * Enabling hides the editing and menu controls and goes fullscreen. Disabling restores them,
     * the default add button and the status bar overlay.
     */
    private void adjustSimpleNav(boolean enabled) {
        btn2d3d.setVisible(!enabled);
        btnSound.setVisible(!enabled);
        btnRecordTrack.setVisible(!enabled);

        btnAddCamera.setVisible(!enabled);

        if (enabled) {
            enterFullScreen(true);
            UIHelper.removeStatusBarOverlay(this);

            UIHelper.setGone(btnCompass);

            btnAddLiveRoadAccident.setVisible(false);
            btnAddLiveRoadInformation.setVisible(false);
            btnAddLiveRoadWorks.setVisible(false);
            btnAddLiveTrafficPost.setVisible(false);
            btnAddLiveSpeedCamera.setVisible(false);
            btnInPosition.setShown(false);

        } else {
            enterFullScreen(false);
            UIHelper.addStatusBarOverlay(this);

            showDefaultAddButton();

            UIHelper.show(btnCompass);
            // setMode(3) resets the in-position button when leaving simple navigation.
            btnInPosition.setMode(3);
        }

        UIHelper.setVisibleOrGone(!enabled, btnSimpleNav);
        UIHelper.setVisibleOrGone(!enabled, emulatePlay);
        UIHelper.setVisibleOrGone(!enabled, btnRoadObjects);
        UIHelper.setVisibleOrGone(!enabled, btnRoadObjectsTwo);
        UIHelper.setVisibleOrGone(!enabled, btnRoadObjectsThree);
        UIHelper.setVisibleOrGone(!enabled, btnCompass);

        UIHelper.setVisibleOrGone(enabled, btnExitSN);
        UIHelper.setVisibleOrGone(enabled, btnHUDSN);

        // In simple navigation the zoom and emulation buttons are hidden and the exit and HUD
        // buttons start their five-second countdown. Leaving brings the emulation buttons back
        // while emulation runs.
        adjustZoomButtons();
        if (enabled) {
            btnZoomIn.setVisible(false);
            btnZoomOut.setVisible(false);
            showEmulateButtons(false);
            hideSNButtons();
        } else if (LocationAnalyzer.INSTANCE.isEmulating()) {
            showEmulateButtons(true);
        }

        getCurrentMenu().setVisible(!enabled);
        if (!enabled) {
            refreshRoadObjects();
        }
    }

    /**
     * Shows or hides both buttons and starts the countdown that hides them again after five
     * seconds.
     */
    private void showHorButtons(boolean visible) {
        UIHelper.setVisibleOrGone(visible, btnHorUp);
        UIHelper.setVisibleOrGone(visible, btnHorDown);

        hideHorButtons();
    }

    private void hideHorButtons() {
        BackgroundExecutor.cancel(mCloseHorButtonsRunnable);
        BackgroundExecutor.postDelayed(mCloseHorButtonsRunnable, CLOSE_HOR_BUTTONS_DELAY);
    }

    /**
     * The engine owns the simple navigation state and returns it after toggling. Entering
     * reapplies HUD mirroring if the engine still has HUD on; leaving unmirrors a layout that is
     * still mirrored.
     */
    private void toggleSimpleNav() {
        hidePointView();
        cancelEditingMapObject();

        boolean enabled = NavigationEngine.nativeToggleSimpleNav();

        adjustSimpleNav(enabled);

        if (enabled) {
            if (NavigationEngine.nativeIsHud())
                adjustHud(true);
        } else if (layout.isMirrored()) {
            adjustHud(false);
        }

        if (mRadarDetectorController != null)
            mRadarDetectorController.updateRouteLayout();
    }

    /**
     * HUD mirrors the whole layout, swaps the backgrounds of the two simple navigation buttons and
     * flips them horizontally. It also locks orientation to the current rotation and goes
     * fullscreen; turning it off unlocks orientation and leaves fullscreen.
     */
    private void adjustHud(boolean enabled) {
        layout.setMirrored(enabled);
        layout.invalidate();

        btnHUDSN.setBackgroundResource(enabled ? R.drawable.bt_exit_sn : R.drawable.bt_hud_sn);
        btnExitSN.setBackgroundResource(!enabled ? R.drawable.bt_exit_sn : R.drawable.bt_hud_sn);

        if (enabled) {
            btnExitSN.setScaleX(-1);
            btnHUDSN.setScaleX(-1);
        } else {
            btnExitSN.setScaleX(1);
            btnHUDSN.setScaleX(1);
        }

        if (enabled) {
            UIHelper.setOrientationFromRotation(this);
            UIHelper.setFullscreen(getWindow(), true);
            HudHelper.enter(this);
        } else {
            UIHelper.unlockOrientation(this);
            UIHelper.setFullscreen(getWindow(), false);
            HudHelper.exit(this);
        }
    }

    /**
     * The engine decides the new HUD state, and the layout only follows it.
     */
    private void toggleHud() {
        boolean enabled = NavigationEngine.nativeToggleHud();
        adjustHud(enabled);
    }

    /**
     * Offers continuing, which starts location if it is not active, or stopping, which marks
     * location as stopped. The continue action sits on the negative button and stop on the
     * positive one.
     */
    private void revealNoLocation() {
        String message = "%s\n\n\n%s";
        message = String.format(message,
                this.getString(R.string.location_service_not_found),
                this.getString(R.string.location_service_not_found_title));


        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final LocationAnalyzer analyzer = LocationAnalyzer.INSTANCE;
                analyzer.setLocationStopped(true);
            }
        };

        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final LocationAnalyzer analyzer = LocationAnalyzer.INSTANCE;
                if (!analyzer.isLocationActive()) {
                    analyzer.startLocation();
                }
            }
        };

        new AlertDialog.Builder(this)
                .setMessage(message)
                .setNegativeButton(R.string.global_continue, positiveListener)
                .setPositiveButton(R.string.global_stop, negativeListener)
                .show();
    }

    /**
     * False before requestHelper exists.
     */
    public boolean isDialogsShowing() {
        return requestHelper != null &&
                requestHelper.isAnyDialogShowing();
    }

    public void hideDialogs() {
        if (requestHelper != null) requestHelper.dismissAllDialogs();
    }

    public boolean isFragmentAttached() {
        return mapFragment != null && mapFragment.isAdded();
    }

    @Override
    public void onUserLeaveHint() {
    }

    /**
     * Back never closes the activity; it tries to enter picture-in-picture and moves the app to the
     * background when PiP is refused.
     */
    @Override
    public void onBackPressed() {
        enterPip();
    }

    /**
     * Immersive sticky mode hides the status and navigation bars and lets a swipe show them
     * briefly. False restores the normal system UI.
     */
    public void enterFullScreen(boolean enable) {
        if (enable) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    /**
     * Requires the core and a live map context, and does nothing when already in
     * picture-in-picture. When the system refuses, the task moves to the background instead. On
     * success the controls are hidden before the engine and the location analyzer switch modes.
     */
    public void enterPip() {
        if (!NavApplication.get().isCoreInitialized()) return;
        if (NavigationEngine.nativeIsPip()) return;

        if (mapFragment == null || !mapFragment.isContextCreated()) {
            return;
        }

        if (!enterPipMode()) {
            moveTaskToBack(true);
            return;
        }

        hideForPip();

        NavigationEngine.nativeTogglePip();
        LocationAnalyzer.INSTANCE.updatePipMode();
    }

    /**
     * Undoes enterPip: controls come back through adjustSimpleNav(false), the engine leaves
     * picture-in-picture, and the status bar overlay returns.
     */
    public void exitPip() {
        if (!NavApplication.get().isCoreInitialized()) return;
        if (!NavigationEngine.nativeIsPip()) return;

        adjustSimpleNav(false);

        NavigationEngine.nativeTogglePip();
        UIHelper.addStatusBarOverlay(this);

        LocationAnalyzer.INSTANCE.updatePipMode();
    }

    /**
     * Needs Android 8.0 (API 26), the picture-in-picture system feature, and the app-op allowed.
     * The setting maps to an aspect ratio: 0 gives 100:200, 2 gives 1:1, 3 gives 5:3, 4 gives 2:1,
     * and 1 or any other value gives 200:250. Any exception counts as a refusal.
     */
    private boolean enterPipMode() {
        try {
            if (Build.VERSION.SDK_INT < 26
                    || !getPackageManager().hasSystemFeature("android.software.picture_in_picture")) {
                return false;
            }

            if (!PermissionHelper.isPictureInPictureAllowed(this, AppOpsManager.OPSTR_PICTURE_IN_PICTURE)) {
                return false;
            }

            int width;
            int hight;
            final PictureInPictureParams.Builder builder = new PictureInPictureParams.Builder();
            final int ratio = Setting.getPipWindowType();
            switch (ratio) {
                case 0:
                    width = 100;
                    hight = 200;
                    break;
                case 2:
                    width = 1;
                    hight = 1;
                    break;
                case 3:
                    width = 5;
                    hight = 3;
                    break;
                case 4:
                    width = 2;
                    hight = 1;
                    break;
                case 1:
                default:
                    width = 200;
                    hight = 250;
            }

            builder.setAspectRatio(new Rational(width, hight)).build();
            enterPictureInPictureMode(builder.build());
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Only leaving picture-in-picture is handled here; entering was already prepared by enterPip.
     */
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        if (Build.VERSION.SDK_INT >= 26) {
            super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        }

        if (!isInPictureInPictureMode) {
            exitPip();
        }
    }

    /**
     * Hides every control for the small window. The menu is hidden last, inside a try, so an
     * exception there is swallowed.
     */
    void hideForPip() {
        UIHelper.removeStatusBarOverlay(getActivity());

        btn2d3d.setVisible(false);
        btnSound.setVisible(false);
        btnRecordTrack.setVisible(false);
        btnAddCamera.setVisible(false);
        btnAddLiveRoadAccident.setVisible(false);
        btnAddLiveRoadInformation.setVisible(false);
        btnAddLiveRoadWorks.setVisible(false);
        btnAddLiveTrafficPost.setVisible(false);
        btnAddLiveSpeedCamera.setVisible(false);
        btnInPosition.setShown(false);

        UIHelper.setGone(btnSimpleNav);
        UIHelper.setGone(emulatePlay);
        UIHelper.setGone(btnRoadObjects);
        UIHelper.setGone(btnRoadObjectsTwo);
        UIHelper.setGone(btnRoadObjectsThree);
        UIHelper.setGone(btnCompass);

        UIHelper.setGone(btnExitSN);
        UIHelper.setGone(btnHUDSN);

        btnZoomIn.setVisible(false);
        btnZoomOut.setVisible(false);

        showEmulateButtons(false);

        try {
            getCurrentMenu().setVisible(false);
        } catch (Exception ex) {
        }
    }

    /**
     * There are three cases. A running recording stops and its track goes to AppProfile. With
     * stored tracks, the user chooses between a new track and continuing the last one. With no
     * stored tracks, a new recording starts at once.
     */
    private void recordTrack() {
        if (NavigationEngine.nativeIsTrackRecording()) {
            MapObject track = NavigationEngine.nativeStopRecordTrack();
            btnRecordTrack.setState(false);
            UIHelper.showShortToast(this, this.getString(R.string.stop_track_recording));
            AppProfile.INSTANCE.addTrack(track);
        } else if (NavigationEngine.nativeGetTracksCount() > 0) {
            java.util.List<String> items = new java.util.ArrayList<String>();
            items.add(this.getString(R.string.ud_start_record_new_track));
            items.add(this.getString(R.string.ud_continue_last_track));

            ActionSheet.createBuilder(this, getSupportFragmentManager())
                    .setCancelButtonTitle(getString(R.string.global_cancel))
                    .setOtherButtonTitles(items)
                    .setCancelableOnTouchOutside(true)
                    .setListener(new ActionSheet.ActionSheetListener() {
                @Override
                public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                    // Item 0 starts a new track and item 1 continues the last one, matching the
                    // order of the list built above.
                    if (index == 0) {
                        NavigationEngine.nativeStartRecordNewTrack();
                        btnRecordTrack.setState(true);
                        UIHelper.showShortToast(MainActivity.this, MainActivity.this.getString(R.string.start_track_recording));
                    } else if (index == 1) {
                        NavigationEngine.nativeContinueRecordLastTrack();
                        btnRecordTrack.setState(true);
                        UIHelper.showShortToast(MainActivity.this, MainActivity.this.getString(R.string.start_track_recording));
                    }
                }

                @Override
                public void onDismiss(ActionSheet actionSheet, boolean isCancel) { }
            }).show();
        } else {
            NavigationEngine.nativeStartRecordNewTrack();
            btnRecordTrack.setState(true);
            UIHelper.showShortToast(MainActivity.this, MainActivity.this.getString(R.string.start_track_recording));
        }
    }

    @Override
    public void hidePointView() {
        if (pointView != null)
            pointView.setPanelShown(false, false);
    }

    /**
     * A long tap cancels any object edit, creates the point panel on first use, and shows the
     * tapped point.
     */
    @Override
    public void onLongTap(String phone, double lat, double lon, int zoom, boolean animate, MapObject mapObject) {
        cancelEditingMapObject();
        if (pointView == null)
            initPointView();

        pointView.showPoint(phone, lat, lon, zoom, animate, mapObject);
    }

    @Override
    public void onNavigationModeChanged(int newNavigationMode) {
        if (btnInPosition != null)
            btnInPosition.setMode(newNavigationMode);
    }

    /**
     * In simple navigation any touch on the map reveals the exit and HUD buttons for five seconds.
     * The event itself goes to the map fragment, and false is returned when there is no fragment.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (NavApplication.get().isCoreInitialized()) {
            final boolean simpleNav = NavigationEngine.nativeIsSimpleNav();
            if (simpleNav) {
                showSNButtons();
            }
        }
        return mapFragment != null && mapFragment.onTouch(view, motionEvent);
    }

    public void showSNButtons() {
        UIHelper.show(btnExitSN);
        UIHelper.show(btnHUDSN);
        hideSNButtons();
    }

    /**
     * Vote mode 1 turns voting off. For each votable hazard whose type is in the listed codes,
     * which include the five the add buttons place, the position is packed into a key. A hazard
     * seen with direction 1 is remembered; when the same key later appears with direction 2, the
     * vote view is shown for it once and the key is forgotten.
     */
    void showVote(HazardState[] hazards) {
        if (hazards == null || hazards.length == 0 || Setting.getVoteMode() == 1) return;
        for (HazardState state : hazards) {
            if (state.canVote) {
                initVoteView();
                if (state.type == 169 ||
                        state.type == 231 ||
                        state.type == 232 ||
                        state.type == 233 ||
                        state.type == 234 ||
                        state.type == 235
                        ) {
                    // Longitude and latitude are scaled by 100000, truncated, and packed into the
                    // high and low halves. For example, lon 69.5 and lat 41.25 give 6950000
                    // shifted left 32 bits, ORed with 4125000.
                    long pairLocation = ((long) (state.lon * 100000)) << 32 | ((long) (state.lat * 100000));
                    if (state.eDirection == 1) {
                        voteView.getVotedObjects().add(pairLocation);
                    } else if (state.eDirection == 2) {
                        if (voteView.getVotedObjects().contains(pairLocation)) {
                            voteView.setHazard(state);
                            voteView.getVotedObjects().remove(pairLocation);
                        }
                    }
                }
            }
        }
    }

    /**
     * Created lazily on the first votable hazard. On tablets it also follows the
     * AnimationRectangle's track events.
     */
    private void initVoteView() {
        if (voteView != null) return;
        voteView = new VoteView(this);

        if (mIsFragmentContainer) {
            mAnimationRectangle.addTrackListener(voteView);
        }
    }

    /**
     * Needs Android 8.0 (API 26). setDynamicShortcuts replaces the whole dynamic set, so calling
     * this on every creation keeps a single shortcut, which opens StartServiceActivity with
     * ACTION_VIEW.
     */
    void createDynamicShortcut() {
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
        Intent backgroundIntent = new Intent(this, StartServiceActivity.class);
        backgroundIntent.setAction(Intent.ACTION_VIEW);

        ShortcutInfo backgroundShortcut = new ShortcutInfo.Builder(this, "backgroundWidgetShortcut")
                .setShortLabel(getResources().getString(R.string.android_background_shortcut))
                .setLongLabel(getResources().getString(R.string.android_background_shortcut))
                .setIcon(Icon.createWithResource(this, R.drawable.ic_widget_on))
                .setIntent(backgroundIntent)
                .build();

        shortcutManager.setDynamicShortcuts(Arrays.asList(backgroundShortcut));
    }

    /**
     * Preferences open only after the menu has finished closing.
     */
    void openMenu() {
        closeMenu(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(MainActivity.this, PrefActivity.class));
            }
        });
    }

    /**
     * The map fragment's rendering context is torn down before the activity is recreated.
     */
    @Override
    public void recreate() {
        if (mapFragment != null)
            mapFragment.destroyContext();
        super.recreate();
    }

    /**
     * New-version feedback is shown on the first run of this version or while the
     * isShowFeedbackToOldUser08 flag is set. Otherwise FeedbackManager decides whether regular
     * feedback is due.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (AppPreferences.isFirstInstalledInCurrentVersion() || AppPreferences.isShowFeedbackToOldUser08()) {
            FeedbackManager.INSTANCE.showNewVersionFeedback(this);
        } else if (!AppPreferences.isShowFeedbackToOldUser08()) {
            FeedbackManager.INSTANCE.showFeedbackIfNeeded(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 1001 counts as feedback sent only for result codes 102 and 103; any other code
        // is shown as a toast.
        if (requestCode == 1001) {
            if (resultCode != 102 && resultCode != 103) {
                Toast.makeText(this, String.valueOf(resultCode), Toast.LENGTH_SHORT).show();
            } else {
                FeedbackManager.INSTANCE.onFeedbackSent();
            }
        }

        // Request 3453 returns from the overlay settings, and the setting is stored only if the
        // permission is now granted.
        if (Build.VERSION.SDK_INT >= 23 && requestCode == 3453 && Settings.canDrawOverlays(this)) {
            Setting.setOverlapWindowsPermission(true);
        }

        // Request 2 returns a picked image. It is copied into the cache under a generated camera
        // file name, compressed with the value 200, and uploaded by the point panel. A copy error,
        // a null result from compression, or a cancelled pick all reset the panel and show it
        // again.
        if (resultCode == RESULT_OK) {
            if (requestCode == 2) {
                Uri data = intent.getData();
                if (data != null) {
                    String fileName = SystemHelper.getFileExtension(SystemHelper.getFilePathFromUri(this, data));
                    String cachedName = SystemHelper.buildCameraFileName(fileName);
                    String cachedPath = SystemHelper.getCacheDirPath() + cachedName;
                    File file;
                    try {
                        SystemHelper.copyStreamToFile(getContentResolver().openInputStream(intent.getData()), cachedPath);
                        file = SystemHelper.compressImage(new File(cachedPath), fileName, 200);
                    } catch (IOException e) {
                        if (pointView != null) {
                            pointView.resetState();
                            pointView.setPanelShown(true, true);
                        }
                        return;
                    }
                    if (file == null) {
                        if (pointView != null) {
                            pointView.resetState();
                            pointView.setPanelShown(true, true);
                        }
                        return;
                    }
                    if (pointView != null) {
                        pointView.uploadImage(cachedPath);
                        pointView.setPanelShown(true, false);
                    }
                }
            }
        } else if (requestCode == 2) {
            if (pointView != null) {
                pointView.resetState();
                pointView.setPanelShown(true, true);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // safeOnCreate asked with request 1 and returned before the map was set up.
        if (requestCode == 1 && mapFragment == null && PermissionHelper.hasLocation())
            recreate();
    }

    /**
     * Skipped when the user declined earlier or the annoying flag is set. Location settings are
     * preferred and security settings are the fallback; if neither screen exists, nothing is
     * shown.
     */
    @Override
    public void onLocationError() {
        if (requestHelper.getLocationServiceDeclined() || AppPreferences.isLocationErrorAnnoying()) return;

        Intent showLocationServicesIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        if (showLocationServicesIntent.resolveActivity(NavApplication.get().getPackageManager()) == null) {
            showLocationServicesIntent = new Intent(Settings.ACTION_SECURITY_SETTINGS);

            if (showLocationServicesIntent.resolveActivity(NavApplication.get().getPackageManager()) == null)
                return;
        }

        requestHelper.showLocationServiceDialog(showLocationServicesIntent);
    }

    /**
     * Called when no location source is found; the dialog asks whether to keep trying.
     */
    @Override
    public void onLocationNotFound() {
        revealNoLocation();
    }

    /**
     * Serializable so that tasks can travel as intent extras. Every task here returns true, and
     * runTasks does not check the result.
     */
    public interface MapTask extends Serializable {
        boolean run(MainActivity target);
    }

    /**
     * Carries the position, direction, folder id and object index that the engine uses to open a
     * saved object for editing, half a second after the task runs.
     */
    public static class MoveToEditingTask implements MapTask {
        private static final long serialVersionUID = 1L;
        private double lon;
        private double lat;
        private double dir;
        private int folderId;
        private int objectIndex;

        public MoveToEditingTask(double lon, double lat, double dir, int folderId, int objectIndex) {
            this.lon = lon;
            this.lat = lat;
            this.dir = dir;
            this.folderId = folderId;
            this.objectIndex = objectIndex;
        }

        @Override
        public boolean run(MainActivity target) {
            BackgroundExecutor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NavigationEngine.nativeMoveToEditing(lon, lat, dir, folderId, objectIndex);
                }
            }, 500);
            return true;
        }
    }

    /**
     * Opens the app's own store listing one second after the task runs.
     */
    public static class RevealInMarketTask implements MapTask {
        private static final long serialVersionUID = 1L;

        @Override
        public boolean run(MainActivity target) {
            BackgroundExecutor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SystemHelper.openUrl(target, "market://details?id=com.norbetra.antiradar");
                }
            }, 1000);
            return true;
        }
    }

    /**
     * Three callbacks named for the start, offset and end of a left animation track.
     */
    public interface LeftAnimationTrackListener {
        void onTrackFinished(boolean finished);

        void onTrackLeftAnimation(float offset);

        void onTrackStarted(boolean started);
    }

    /**
     * Reloads tracks in the engine and moves the map to the point straight away.
     */
    public static class ReloadTracksTask implements MapTask {
        private static final long serialVersionUID = 1L;
        private double lon;
        private double lat;

        public ReloadTracksTask(double lon, double lat) {
            this.lon = lon;
            this.lat = lat;
        }

        @Override
        public boolean run(MainActivity target) {
            NavigationEngine.nativeReloadTracks();
            NavigationEngine.nativeMoveToPoint(lon, lat, true);
            return true;
        }
    }

    /**
     * Flying waits one second before moving, while a plain move happens at once.
     */
    public static class ShowMapPointTask implements MapTask {
        private static final long serialVersionUID = 1L;
        private double lon;
        private double lat;
        private boolean fly;

        public ShowMapPointTask(double lon, double lat, boolean fly) {
            this.lon = lon;
            this.lat = lat;
            this.fly = fly;
        }

        @Override
        public boolean run(MainActivity target) {
            if (fly) {
                BackgroundExecutor.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NavigationEngine.nativeMoveToPointFly(lon, lat, true);
                    }
                }, 1000);
            } else {
                NavigationEngine.nativeMoveToPoint(lon, lat, true);
            }
            return true;
        }
    }
}
