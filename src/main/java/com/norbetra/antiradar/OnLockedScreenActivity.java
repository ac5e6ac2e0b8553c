/*
 * Shows hazard alerts over the lock screen in a small overlay window and keeps them current from
 * location updates. onCreate picks a layout from the saved size and position settings, caches its
 * views in static fields and applies the day or night theme. onResume registers a static location
 * observer on a background thread and refreshes once; each refresh pulls hazard states and
 * sequence schemes from the native engines, filters them, and fills up to two slots plus the
 * speed, distance and progress views. The views live in static fields that static callbacks share,
 * so reset nulls them whenever the window closes. A tap, back press or leaving the app suppresses
 * the overlay until an update finds 15 seconds have passed, and a "finish_activity" broadcast
 * closes it from static code.
 */
package com.norbetra.antiradar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.threads.BackgroundExecutor;

import com.norbetra.antiradar.core.FeatureState;
import com.norbetra.antiradar.core.HazardState;
import com.norbetra.antiradar.core.RadarDetectorState;
import com.norbetra.antiradar.core.SeqScheme;
import com.norbetra.antiradar.location.LocationAnalyzer;
import com.norbetra.antiradar.location.LocationObserver;
import permissions.PermissionHelper;
import com.norbetra.antiradar.service.HazardSlotsView;
import com.norbetra.antiradar.service.MainService;
import com.norbetra.antiradar.service.SchemesObjects;
import com.norbetra.antiradar.service.VotesObjects;
import com.norbetra.antiradar.util.Setting;
import com.norbetra.antiradar.util.StringHelper;
import com.norbetra.antiradar.util.SystemHelper;
import com.norbetra.antiradar.util.UIHelper;
import com.norbetra.antiradar.util.UnitFormatter;
import com.norbetra.antiradar.widget.LineProgress;

import java.util.ArrayList;
import java.util.List;

import uz.radaraniqlovchi.azizbek.R;

public class OnLockedScreenActivity extends AppCompatActivity {
  
  /**
   * Shared by every instance and added or removed on a background thread; a location update
   * redraws the overlay only when NavApplication's background tracker reports the app is not in
   * the foreground, and location errors are ignored.
   */
  private static final LocationObserver locationObserver = new LocationObserver.Simple() {
    @Override
    public void updateLocation(Location newLocation) {
      if (!NavApplication.backgroundTracker().isForeground()) {
        refresh();
      }
    }
  
    @Override
    public void errorLocation(int code) {
    
    }
  };
  
  /**
   * Cleared to false in onDestroy.
   */
  public static boolean isActive;
  /**
   * Time in milliseconds; onConfigurationChanged ignores any change within 2000 ms after it.
   */
  public static long lastConfigChange;
  
  /**
   * Helpers shared across instances: onCreate binds them to the current slots layout and reset
   * clears their views.
   */
  static HazardSlotsView hazardController = new HazardSlotsView();
  static VotesObjects votes = new VotesObjects();
  static SchemesObjects schemes = new SchemesObjects();
  
  private static boolean nightMode;
  static boolean verticalLayout;
  private static float fontScale;
  private static boolean schemesEnabled;
  
  /**
   * Most recently created instance, kept so the static closeNotification can finish it.
   */
  private static Activity activity;
  
  static LinearLayout slotsLayout = null;
  
  static View slotOne = null;
  static View slotTwo = null;
  
  static View slotSpeed = null;
  static View slotSpeedOne = null;
  static View slotSpeedTwo = null;
  
  static TextView distanceOne = null;
  static ImageView signOneExtra = null;
  static ImageView signOneExtraExtra = null;
  
  static TextView distanceTwo = null;
  static ImageView signTwoExtra = null;
  static ImageView signTwoExtraExtra = null;
  
  static TextView speedText = null;
  static TextView speedMeasureText = null;
  
  static TextView speedTextOne = null;
  static TextView speedTextTwo = null;
  
  static LineProgress progress = null;
  
  /**
   * Identify the hazard shown in slot 0; when any of the three differs from the incoming hazard,
   * maxDist restarts from that hazard's distance. The -1 and zero starting values act as an
   * initial marker.
   */
  static double lastSignType = -1;
  static double lastLon = 0;
  static double lastLat = 0;
  
  /**
   * Distance to the slot-0 hazard when it was first seen, the base that the progress bar measures
   * covered distance against.
   */
  static double maxDist;
  
  /**
   * displayMode 2 forces night colors and 3 follows the engine's day or night state; textSizeMode
   * 1 picks the large layouts, 2 the small ones and any other value the medium ones.
   */
  static int displayMode = 0;
  static int textSizeMode = 0;
  
  static BroadcastReceiver finishReceiver = null;
  
  public static boolean isNightMode() {
    // Read once in onCreate, so a day or night switch under mode 3 takes effect only for a newly
    // created window.
    return displayMode == 2 || (displayMode == 3 && NavigationEngine.nativeIsActuallyNight());
  }
  
  private void onRootClick(View v) {
    dismissNotification();
  }
  
  /**
   * A tap on the first slot asks the hazard helper to mute slot 0 when it allows it; a long press
   * blocks that hazard instead.
   */
  private static void onSlotOneClick(View v) {
    hazardController.muteHazardIfAllowed(0);
  }
  
  private static boolean onSlotOneLongClick(View v) {
    blockHazard(0);
    return true;
  }
  
  private static void onSlotTwoClick(View v) {
    hazardController.muteHazardIfAllowed(1);
  }
  
  private static boolean onSlotTwoLongClick(View v) {
    blockHazard(1);
    return true;
  }
  
  /**
   * slotTwo gets listeners only when slotOne exists, since the method returns at the first missing
   * slot.
   */
  private void setupSlotClicks() {
    if (slotOne == null) return;
    slotOne.setOnClickListener(v -> onSlotOneClick(v));
    slotOne.setOnLongClickListener(v -> onSlotOneLongClick(v));
    if (slotTwo == null) return;
    slotTwo.setOnClickListener(v -> onSlotTwoClick(v));
    slotTwo.setOnLongClickListener(v -> onSlotTwoLongClick(v));
  }
  
  @Override
  public void onBackPressed() {
    dismissNotification();
  }
  
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Changes within 2 s of lastConfigChange are ignored; after that a landscape or portrait
    // change closes the window, while other orientation values leave it open.
    if (lastConfigChange + 2000 > System.currentTimeMillis())
      return;
    switch (newConfig.orientation) {
      case Configuration.ORIENTATION_LANDSCAPE:
        finishActivity();
        break;
      case Configuration.ORIENTATION_PORTRAIT:
        finishActivity();
        break;
    }
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    activity = OnLockedScreenActivity.this;
    
    // setShowWhenLocked and setTurnScreenOn exist from O_MR1; showing over the lock screen there
    // depends on the unlock-screen setting, while turning the screen on does not. The window flags
    // below are added on every version.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
      if (Setting.isAlertUnlockScreen())
        setShowWhenLocked(true);
      setTurnScreenOn(true);
    }
    
    Window window = getWindow();
    window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    
    // closeNotification broadcasts "finish_activity", which lets static code finish this instance;
    // any other action is ignored.
    finishReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null && action.equals("finish_activity"))
          OnLockedScreenActivity.this.finish();
      }
    };
    
    // From O the receiver is registered with the not-exported flag; a failed registration is
    // swallowed so creation continues.
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        registerReceiver(finishReceiver, new IntentFilter("finish_activity"), RECEIVER_NOT_EXPORTED);
      } else {
        registerReceiver(finishReceiver, new IntentFilter("finish_activity"));
      }
    } catch (Exception ignore) {}
    
    schemesEnabled = Setting.isShowCamProOnBackgroundNotifications();
    
    // Layout text sizes are divided by this factor, so the overlay keeps its designed size
    // whatever the system font scale is.
    fontScale = NavApplication.get().getResources()
      .getConfiguration().fontScale;
    textSizeMode = Setting.getBackgroundAlertSize();
    displayMode = Setting.getBackgroundNotificationsLightMode();
    nightMode = isNightMode();
    
    int position = Setting.getBackgroundAlertPosition();
    // Positions 3, 4 and 5 use the vertical layouts; 9, 10 and 11 get the same gravities as 3 to 5
    // but keep the horizontal layout.
    verticalLayout = (position == 3 || position == 4 || position == 5);
    
    if (textSizeMode == 1) {
      setContentView(verticalLayout ? R.layout.itm_notification_large_ver : R.layout.itm_notification_large_hor);
    } else if (textSizeMode == 2) {
      setContentView(verticalLayout ? R.layout.itm_notification_small_ver : R.layout.itm_notification_small_hor);
    } else {
      setContentView(verticalLayout ? R.layout.itm_notification_medium_ver : R.layout.itm_notification_medium_hor);
    }
    
    slotsLayout = findViewById(R.id.slots);
    // Without the transparency setting the root view behind the slots is painted black.
    if (!Setting.isBackgroundNotificationsTransparencyBackground())
      slotsLayout.getRootView().setBackgroundColor(getResources().getColor(R.color.black));
    
    slotOne = findViewById(R.id.slot_one);
    distanceOne = findViewById(R.id.notification_distance_one);
    scaleTextSize(distanceOne);
    
    signOneExtra = findViewById(R.id.notification_sign_one_extra);
    signOneExtraExtra = findViewById(R.id.notification_sign_one_extra_extra);
    
    slotTwo = findViewById(R.id.slot_two);
    
    // Second-slot children are looked up inside slotTwo rather than the whole window.
    distanceTwo = slotTwo.findViewById(R.id.notification_distance_two);
    scaleTextSize(distanceTwo);
    
    signTwoExtra = slotTwo.findViewById(R.id.notification_sign_two_extra);
    signTwoExtraExtra = slotTwo.findViewById(R.id.notification_sign_two_extra_extra);
    
    // The helpers receive the night flag and font scale as they stand now; changing either later
    // requires rebinding.
    hazardController.bindViews(slotsLayout, fontScale, nightMode);
    votes.bindViews(slotsLayout, fontScale, nightMode);
    
    slotSpeed = findViewById(R.id.slot_speed);
    slotSpeedOne = findViewById(R.id.slot_speed_one);
    slotSpeedTwo = findViewById(R.id.slot_speed_two);
    
    // The vertical layouts carry a speed text per slot; the horizontal ones share one speed text,
    // plus a separate unit text except in the large mode, where updateSlot puts the unit into
    // speedText itself.
    if (verticalLayout) {
      speedTextOne = findViewById(R.id.notification_speed_one);
      scaleTextSize(speedTextOne);
      speedTextTwo = findViewById(R.id.notification_speed_two);
      scaleTextSize(speedTextTwo);
    } else {
      speedText = slotsLayout.findViewById(R.id.notification_speed);
      scaleTextSize(speedText);
      if (textSizeMode != 1) {
        speedMeasureText = findViewById(R.id.notification_speed_measure);
        scaleTextSize(speedMeasureText);
      }
    }
    
    progress = findViewById(R.id.navigation_progress);
    
    // Schemes are bound only when enabled; updateNotifications, applyTheme and reset check the
    // same flag before using them.
    if (schemesEnabled) {
      schemes.bindViews(slotsLayout, fontScale, verticalLayout);
    }
    
    // Top-start stays the gravity for position 0 and any value not listed below.
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
      FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    params.gravity = Gravity.TOP | Gravity.START;
    
    if (position == 1) { // center top
      params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
    } else if (position == 2) { // right top
      params.gravity = Gravity.TOP | Gravity.END;
    } else if (position == 3) { // left center
      params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
    } else if (position == 4) { // full center
      params.gravity = Gravity.CENTER;
    } else if (position == 5) { // right center
      params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
    } else if (position == 6) { // left bottom
      params.gravity = Gravity.BOTTOM | Gravity.START;
    } else if (position == 7) { // center bottom
      params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    } else if (position == 8) { // right bottom
      params.gravity = Gravity.BOTTOM | Gravity.END;
    } else if (position == 9) {
      params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
    } else if (position == 10) {
      params.gravity = Gravity.CENTER;
    } else if (position == 11) {
      params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
    }
    
    slotsLayout.setLayoutParams(params);
    
    // Listeners and theme come last because both need every view above to be found.
    setupSlotClicks();
    slotsLayout.setOnClickListener(v -> onRootClick(v));
    
    applyTheme();
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
    
    // Observer removal runs on a background thread like the addObserver call in onResume, while
    // reset nulls the shared views straight away on this thread.
    BackgroundExecutor.executeBackground(new Runnable() {
      @Override
      public void run() {
        LocationAnalyzer.INSTANCE.removeObserver(locationObserver);
      }
    });
    
    isActive = false;
    reset();
  }
  
  @Override
  protected void onPause() {
    super.onPause();
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    
    // Keeps the display awake while the overlay is in front.
    SystemHelper.setKeepScreenOn(true, getWindow());
    
    // Nothing is registered when the permission flow is unsupported; if the core isn't initialized
    // yet, platform and core, the renderer and then LocationAnalyzer are set up in that order, and
    // a failed step stops before the observer is added.
    BackgroundExecutor.executeBackground(new Runnable() {
      @Override
      public void run() {
        if (!PermissionHelper.isPermissionFlowSupported()) {
          return;
        }
        
        NavApplication application = NavApplication.get();
        
        if (!application.isCoreInitialized()) {
          if (!application.initPlatformAndCore())
            return;
          if (!NavFragment.createRender())
            return;
          
          LocationAnalyzer.INSTANCE.initialize();
        }
        
        LocationAnalyzer.INSTANCE.addObserver(locationObserver, false);
      }
    });
    
    // Runs on the UI thread right away; refresh does nothing if the background initialization
    // above hasn't finished, and later location updates fill the slots.
    refresh();
  }
  
  @Override
  protected void onStart() {
    super.onStart();
  }
  
  @Override
  protected void onStop() {
    super.onStop();
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // The activity only sees touches its views did not consume, so lifting a finger anywhere else
    // dismisses the overlay.
    if (event.getAction() == MotionEvent.ACTION_UP) {
      dismissNotification();
      return true;
    }
    return false;
  }
  
  @Override
  public void onUserLeaveHint() {
    dismissNotification();
  }
  
  /**
   * Filters the hazards and schemes to those marked for local notification, then closes the
   * overlay or fills zero, one or two slots; lightExcess and deepExcess are passed down to
   * updateSlotStyle.
   */
  private static void updateNotifications(List<HazardState> notificationList, SeqScheme[] sequences, int lightExcess, int deepExcess) {
    if (!MainService.overlayAllowed)
      return;
    
    // The call that finds suppression older than 15000 ms clears the flag but still returns, so
    // drawing resumes on the next update. Example: dismissed at 0 s, an update at 10 s returns,
    // one at 16 s clears the flag, and the following one draws.
    if (MainService.suppressed) {
      if (MainService.suppressedSince + 15000 < System.currentTimeMillis())
        MainService.suppressed = false;
      return;
    }
    
    // An empty hazard list closes the window even when schemes are pending.
    if (notificationList == null || notificationList.size() == 0) {
      closeNotification();
      return;
    }
    
    // Keeps hazards flagged for local notification whose signType is not 2, in list order.
    ArrayList<HazardState> notifications = new ArrayList<>();
    for (int i = 0; i < notificationList.size(); i++) {
      if (notificationList.get(i).localNotification && notificationList.get(i).signType != 2)
        notifications.add(notificationList.get(i));
    }
    
    ArrayList<SeqScheme> schemeNotifications = new ArrayList<>();
    if (sequences != null && sequences.length > 0) {
      for (SeqScheme seqScheme : sequences) {
        if (seqScheme.isLocalNotifications())
          schemeNotifications.add(seqScheme);
      }
    }
    
    // Schemes count toward keeping the window only when they are enabled.
    if (notifications.isEmpty() && (!schemesEnabled || schemeNotifications.isEmpty())) {
      closeNotification();
      return;
    }
    
    // Slot views are gone after reset, so nothing below may run.
    if (slotTwo == null)
      return;
    
    // slotsLayout is passed to the schemes helper only when there are no hazard slots; otherwise
    // it gets null.
    if (schemesEnabled) {
      schemes.update(schemeNotifications,
        notifications.size() > 0 ? null : slotsLayout, fontScale, nightMode, verticalLayout);
    }
    
    // Only the first two filtered hazards are drawn; further ones are dropped.
    if (notifications.size() == 0) {
      hideSlots();
    } else if (notifications.size() == 1) {
      showSlots(false);
      updateSlot(0, notifications.get(0), lightExcess, deepExcess);
    } else if (notifications.size() >= 2) {
      showSlots(true);
      updateSlot(0, notifications.get(0), lightExcess, deepExcess);
      updateSlot(1, notifications.get(1), lightExcess, deepExcess);
    }
  }
  
  /**
   * Writes one hazard into slot 0 or 1: feature signs, distance, speed and its colors, and for
   * slot 0 the progress bar.
   */
  static void updateSlot(int slot, HazardState hazard, int lightExcess, int deepExcess) {
    hazardController.updateHazard(slot, hazard);
    votes.updateVoteState(slot, hazard);
    
    TextView distanceText = slot == 0 ? distanceOne : distanceTwo;
    
    ImageView signView = slot == 0 ? signOneExtra : signTwoExtra;
    ImageView auxSignView = slot == 0 ? signOneExtraExtra : signTwoExtraExtra;
    
    TextView speedSlot = slot == 0 ? speedTextOne : speedTextTwo;
    
    int ntfSize = Setting.getBackgroundAlertSize();
    
    // Signs are hidden when the hazard has no features or its signType is 1.
    if (hazard.mFeatures == null || hazard.mFeatures.isEmpty() || hazard.signType == 1) {
      UIHelper.setAllGone(signView, auxSignView);
    } else {
      boolean primaryVisible = false;
      boolean auxVisible = false;
      int markerType;
      // The first local feature with a nonzero type fills the main sign and the second fills the
      // extra sign; any more are ignored.
      for (int i = 0; i < hazard.mFeatures.size(); i++) {
        FeatureState feature = hazard.mFeatures.get(i);
        if (!feature.localNotification)
          continue;
        markerType = feature.type;
        if (markerType == 0)
          continue;
        if (!primaryVisible) {
          FeatureState.FeatureSign.getFeatureSign(markerType, nightMode).setFeatureDrawable(signView);
          primaryVisible = true;
        } else {
          if (!auxVisible) {
            FeatureState.FeatureSign.getFeatureSign(markerType, nightMode).setFeatureDrawable(auxSignView);
            auxVisible = true;
          }
        }
      }
      UIHelper.setVisibleOrGone(primaryVisible, signView);
      UIHelper.setVisibleOrGone(auxVisible, auxSignView);
    }
    
    // A distance of -1 means no distance, so the localized average label is shown instead, padded
    // with spaces.
    if (hazard.dist != -1) {
      // Size setting 1 picks large, 0 medium and anything else small; pixel sizes are divided by
      // fontScale like scaleTextSize does.
      int primarySizeRes = (ntfSize == 1) ? R.dimen.text_size_notification_large
        : (ntfSize == 0 ? R.dimen.text_size_notification_medium : R.dimen.text_size_notification_small);
      int secondarySizeRes = (ntfSize == 1) ? R.dimen.text_size_notification_large_additional
        : (ntfSize == 0 ? R.dimen.text_size_notification_medium_additional : R.dimen.text_size_notification_small_additional);
      distanceText.setText(StringHelper.buildTwoPixelSizeText(
        (int) (UIHelper.getDimensionFromContext(slotsLayout.getContext(), primarySizeRes) / fontScale),
        (int) (UIHelper.getDimensionFromContext(slotsLayout.getContext(), secondarySizeRes) / fontScale),
        UnitFormatter.formatDistanceValue(hazard.dist), UnitFormatter.getDistanceUnit(NavApplication.get(), hazard.dist, true)));
    } else {
      distanceText.setText(NavApplication.get().getString(R.string.average) + "     ");
    }
    
    // Only signType 0 carries a usable limit; 0 here turns off the overspeed colors in
    // updateSlotStyle.
    int limitValue = hazard.signType == 0 ? (int) hazard.limit : 0;
    // Vertical layouts show speed per slot, while horizontal ones update their shared speed text
    // from slot 0 only, with the unit built in for the large size or written to speedMeasureText
    // otherwise.
    if (verticalLayout) {
      updateSlotStyle(speedSlot, hazard.speed, limitValue, lightExcess, deepExcess);
      speedSlot.setText(UnitFormatter.formatSpeed(hazard.speed));
    } else {
      if (slot == 0) {
        if (ntfSize == 1) {
          updateSlotStyle(speedText, hazard.speed, limitValue, lightExcess, deepExcess);
          speedText.setText(StringHelper.buildTwoSizeText(NavApplication.get(), R.dimen.text_size_speed_notification_medium,
            R.dimen.text_size_speed_notification_medium_additional, UnitFormatter.formatSpeed(hazard.speed), UnitFormatter.getSpeedUnit(NavApplication.get())));
        } else {
          updateSlotStyle(speedText, hazard.speed, limitValue, lightExcess, deepExcess);
          updateSlotStyle(speedMeasureText, hazard.speed, limitValue, lightExcess, deepExcess);
          speedText.setText(UnitFormatter.formatSpeed(hazard.speed));
          speedMeasureText.setText(UnitFormatter.getSpeedUnit(NavApplication.get()));
        }
      }
    }
    
    if (slot == 0) {
      // a new hazard resets the distance the progress bar is measured against
      if (lastLon != hazard.lon || lastLat != hazard.lat || lastSignType != hazard.signType) {
        lastLon = hazard.lon;
        lastLat = hazard.lat;
        lastSignType = hazard.signType;
        maxDist = hazard.dist;
      }
      // Example: first seen at 500 m gives maxDist 500; at 200 m the value is 100 - 40 = 60, drawn
      // as 60 horizontally and 40 vertically. The bar changes only for values strictly between 0
      // and 100, and a missing distance hides it.
      int progressValue = 100 - (int) ((hazard.dist / maxDist) * 100);
      if (progressValue > 0 && progressValue < 100) {
        UIHelper.show(progress);
        progress.setProgress(verticalLayout ? 100 - progressValue : progressValue);
      }
      if (hazard.dist == -1)
        UIHelper.setGone(progress);
    }
  }
  
  /**
   * Reads the current hazards, schemes and radar state from the native engines and hands them to
   * updateNotifications; nothing happens before the core is initialized.
   */
  private static void refresh() {
    NavApplication application = NavApplication.get();
    if (!application.isCoreInitialized())
      return;
    
    // Hidden hazards are dropped here, before updateNotifications applies its own filter.
    HazardState[] hazards = RadarDetectorEngine.nativeGetHazardsState();
    List<HazardState> visibleHazards = new ArrayList<>();
    if (hazards != null && hazards.length > 0) {
      for (HazardState state : hazards) {
        if (!state.hidden)
          visibleHazards.add(state);
      }
    }
    
    SeqScheme[] sequences = RadarDetectorEngine.nativeGetSeqSchemes();
    RadarDetectorState info = NavigationEngine.nativeGetRadarDetectorState();
    // The legal excess becomes lightExcess and the legal safe excess becomes deepExcess.
    updateNotifications(visibleHazards, sequences, info.getLegalExcess(), info.getLegalSafeExcess());
  }
  
  /**
   * Colors the background, texts, shadows and progress bar for night or day; speedMeasureText is
   * null in the large horizontal layout, so it is checked first.
   */
  private static void applyTheme() {
    if (nightMode) {
      slotsLayout.setBackgroundResource(R.drawable.bg_notification_item_night);
      
      distanceOne.setTextColor(slotsLayout.getContext().getResources().getColor(R.color.textRDMainNight));
      setShadowColor(distanceOne, R.color.black);
      
      distanceTwo.setTextColor(slotsLayout.getContext().getResources().getColor(R.color.textRDMainNight));
      setShadowColor(distanceTwo, R.color.black);
      
      if (verticalLayout) {
        speedTextOne.setTextColor(slotsLayout.getContext().getResources().getColor(R.color.textRDMainNight));
        setShadowColor(speedTextOne, R.color.black);
        
        speedTextTwo.setTextColor(slotsLayout.getContext().getResources().getColor(R.color.textRDMainNight));
        setShadowColor(speedTextTwo, R.color.black);
      } else {
        speedText.setTextColor(slotsLayout.getContext().getResources().getColor(R.color.textRDMainNight));
        setShadowColor(speedText, R.color.black);
        
        if (speedMeasureText != null) {
          speedMeasureText.setTextColor(slotsLayout.getContext().getResources().getColor(R.color.textRDMainNight));
          setShadowColor(speedMeasureText, R.color.black);
        }
      }
      
      progress.setDotColor(slotsLayout.getContext().getResources().getColor(R.color.textRDMainNight));
      progress.setTrackColor(slotsLayout.getContext().getResources().getColor(R.color.text_system_alert));
      progress.setProgressColor(slotsLayout.getContext().getResources().getColor(R.color.bg_system_alert));
    } else {
      slotsLayout.setBackgroundResource(R.drawable.bg_notification_item_day);
      
      distanceOne.setTextColor(slotsLayout.getContext().getResources().getColor(R.color.textRDMain));
      setShadowColor(distanceOne, R.color.light_gray);
      
      distanceTwo.setTextColor(slotsLayout.getContext().getResources().getColor(R.color.textRDMain));
      setShadowColor(distanceTwo, R.color.light_gray);
      
      if (verticalLayout) {
        speedTextOne.setTextColor(slotsLayout.getContext().getResources().getColor(R.color.textRDMain));
        setShadowColor(speedTextOne, R.color.light_gray);
        
        speedTextTwo.setTextColor(slotsLayout.getContext().getResources().getColor(R.color.textRDMain));
        setShadowColor(speedTextTwo, R.color.light_gray);
      } else {
        speedText.setTextColor(slotsLayout.getContext().getResources().getColor(R.color.textRDMain));
        setShadowColor(speedText, R.color.light_gray);
        
        if (speedMeasureText != null) {
          speedMeasureText.setTextColor(slotsLayout.getContext().getResources().getColor(R.color.textRDMain));
          setShadowColor(speedMeasureText, R.color.light_gray);
        }
      }
      
      progress.setDotColor(slotsLayout.getContext().getResources().getColor(R.color.textRDMain));
      progress.setTrackColor(slotsLayout.getContext().getResources().getColor(R.color.textRDMain));
      progress.setProgressColor(slotsLayout.getContext().getResources().getColor(R.color.light_gray));
    }
    
    if (schemesEnabled)
      schemes.applyTheme(slotsLayout.getContext(), nightMode);
  }
  
  /**
   * Example: a 30 px size at font scale 1.5 becomes 20 px.
   */
  static void scaleTextSize(TextView textView) {
    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() / fontScale);
  }
  
  /**
   * Speed containers exist only in some layouts, so each is shown only when found; the second
   * speed container appears only with the second slot.
   */
  private static void showSlots(boolean showSecondary) {
    UIHelper.show(progress);
    UIHelper.show(slotOne);
    UIHelper.setVisibleOrGone(showSecondary, slotTwo);
    
    if (slotSpeed != null) UIHelper.show(slotSpeed);
    if (slotSpeedOne != null) UIHelper.show(slotSpeedOne);
    if (slotSpeedTwo != null && showSecondary) UIHelper.show(slotSpeedTwo);
  }
  
  private static void hideSlots() {
    UIHelper.setGone(progress);
    UIHelper.setGone(slotOne);
    UIHelper.setGone(slotTwo);
    
    if (slotSpeed != null) UIHelper.setGone(slotSpeed);
    if (slotSpeedOne != null) UIHelper.setGone(slotSpeedOne);
    if (slotSpeedTwo != null) UIHelper.setGone(slotSpeedTwo);
  }
  
  /**
   * Day text turns white above limit + 20 and otherwise uses the main color; night text always
   * uses the night color. The background goes red above limit + lightExcess, else yellow above
   * limit + deepExcess, else plain. Example with limit 60, lightExcess 20, deepExcess 10: 85 is
   * red, 75 yellow, 65 plain. The layout background is replaced on each call, so with two vertical
   * slots the slot-1 call decides it.
   */
  private static void updateSlotStyle(TextView view, double speed, double limit, int lightExcess, int deepExcess) {
    if (limit > 0 && speed > limit + 20) {
      view.setTextColor(NavApplication.get().getResources().getColor(nightMode ? R.color.textRDMainNight : R.color.white));
    } else if (limit > 0 && speed > limit + 5) {
      view.setTextColor(NavApplication.get().getResources().getColor(nightMode ? R.color.textRDMainNight : R.color.textRDMain));
    } else {
      view.setTextColor(NavApplication.get().getResources().getColor(nightMode ? R.color.textRDMainNight : R.color.textRDMain));
    }
    if (limit > 0 && speed > limit + lightExcess) {
      slotsLayout.setBackgroundResource(nightMode ? R.drawable.bg_notification_item_red_night : R.drawable.bg_notification_item_red_day);
    } else if (limit > 0 && speed > limit + deepExcess) {
      slotsLayout.setBackgroundResource(nightMode ? R.drawable.bg_notification_item_yellow_night : R.drawable.bg_notification_item_yellow_day);
    } else {
      slotsLayout.setBackgroundResource(nightMode ? R.drawable.bg_notification_item_night : R.drawable.bg_notification_item_day);
    }
  }
  
  /**
   * Keeps the existing shadow radius and offsets and changes only the color.
   */
  private static void setShadowColor(TextView textView, int colorId) {
    textView.setShadowLayer(textView.getShadowRadius(), textView.getShadowDx(), textView.getShadowDy(),
      slotsLayout.getContext().getResources().getColor(colorId));
  }
  
  /**
   * Acts only while views are bound: asks the engine to block the hazard at this slot and shows a
   * long toast.
   */
  private static void blockHazard(int slot) {
    if (slotsLayout != null) {
      RadarDetectorEngine.nativeBlockHazardAtSlot(slot);
      UIHelper.showLongToast(slotsLayout.getContext(), slotsLayout.getContext().getString(R.string.op_hazard_has_blocked));
    }
  }
  
  /**
   * Drops every cached view so static callbacks find nulls after the window closes; schemes are
   * reset only when enabled.
   */
  static void reset() {
    if (schemesEnabled)
      schemes.reset();
    
    slotsLayout = null;
    
    slotOne = null;
    slotTwo = null;
    
    slotSpeed = null;
    slotSpeedOne = null;
    slotSpeedTwo = null;
    
    distanceOne = null;
    signOneExtra = null;
    signOneExtraExtra = null;
    
    distanceTwo = null;
    signTwoExtra = null;
    signTwoExtraExtra = null;
    
    speedText = null;
    speedMeasureText = null;
    
    speedTextOne = null;
    speedTextTwo = null;
    
    progress = null;
    
    hazardController.clearViews();
    votes.clearViews();
  }
  
  /**
   * A second dismissal while suppressed does nothing; the timestamp is what updateNotifications
   * measures the 15 seconds from.
   */
  private void dismissNotification() {
    if (MainService.suppressed)
      return;
    
    MainService.suppressed = true;
    MainService.suppressedSince = System.currentTimeMillis();
    
    finishActivity();
  }
  
  /**
   * Broadcasts the finish action to any registered instance, clears the views, then finishes the
   * last created instance; an exception from finish, including a null activity, is ignored.
   */
  private static void closeNotification() {
    Intent intent = new Intent("finish_activity");
    NavApplication.get().sendBroadcast(intent);
    reset();
    
    try {
      activity.finish();
    } catch (Exception ignored) {
    }
  }
  
  /**
   * unregisterReceiver runs at most once per registration because the field is nulled after it.
   */
  private void finishActivity() {
    finish();
    reset();
    
    if (finishReceiver != null) {
      unregisterReceiver(finishReceiver);
      finishReceiver = null;
    }
  }
}
