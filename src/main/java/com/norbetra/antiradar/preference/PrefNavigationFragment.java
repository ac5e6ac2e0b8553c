/*
 * Binds the navigation settings screen to values held by NavigationEngine and Setting. In onCreate
 * each init method finds its preference by key and returns if the XML lacks it; otherwise it loads
 * the current value into the widget and installs a listener that writes user changes back. Every
 * write path then calls applySettingsChange. Two items open other UI from onPreferenceTreeClick:
 * the hazard list fragment, and a color picker whose result comes back through colorChanged. The
 * track distance and accuracy sliders convert between the engine's stored miles and meters and the
 * meters or feet shown to the user.
 */
package com.norbetra.antiradar.preference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.common.BackPressHandler;
import com.norbetra.antiradar.core.TrackRecordingState;
import com.norbetra.antiradar.profile.AppProfile;
import com.norbetra.antiradar.util.Setting;
import com.norbetra.antiradar.util.SystemHelper;
import com.norbetra.antiradar.util.ThemeUtils;
import com.norbetra.antiradar.util.UnitFormatter;
import com.norbetra.antiradar.util.color.ColorPickerDialog;
import com.norbetra.antiradar.widget.ColorPreference;
import com.norbetra.antiradar.widget.SeekBarPreference;

import app.threads.BackgroundExecutor;
import uz.radaraniqlovchi.azizbek.R;

public class PrefNavigationFragment extends BasePreferenceFragment implements BackPressHandler, ColorPickerDialog.OnColorChangedObserver {

   @Override
   protected int getPreferenceXmlRes() {
      // Supplies the preference XML for this screen; every init method below finds its widget by
      // key in it and skips any key it lacks.
      return R.xml.preference_navigation;
   }

   @Override
   public void colorChanged(int color) {
      // Stores the picked color as hex in the engine, then initSimpleNavColor reads it back so the
      // swatch shows the value the engine now holds.
      NavigationEngine.nativeSetSimpleNavNightColor(SystemHelper.colorToHex(color));
      initSimpleNavColor();
      applySettingsChange();
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      if (context instanceof Activity) {
         Activity activity = (Activity) context;
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // These calls are independent of each other: each init reads only its own value and touches
      // only its own preference, so their order can change freely.
      initShowZoomButtons();
      initAutoZoom();
      initSimpleNavAutoZoom();
      initSmoothMovingType();
      initLightMode();
      initSimpleNavLightMode();
      initRadarDetectorZone();
      initContrastColors();
      initTransparentBuildings();
      initBookmarkNames();
      initSimpleNavColor();
      initAutoStartTrackRecording();
      initAutoDeletePeriod();
      initTrackAttractToRoad();
      initTrackDistance();
      initTrackAccuracy();
   }

   @Override
   public void onDetach() {
      super.onDetach();
   }

   @Override
   public boolean onPreferenceTreeClick(Preference preference) {
      // Keys can be null for plain preferences, hence the null check before equals. The hazard
      // list opens in visual-view mode, passed through the hazardListMode argument.
      if ((preference.getKey() != null) && (preference.getKey().equals(getString(R.string.settings_hazard_visual_list)))) {
         Bundle args = new Bundle();
         args.putInt("hazardListMode", PrefHazardVisualListAdapter.HazardListMode.HAZARD_MODE_VISUAL_VIEW.getValue());
         getSettingsActivity().openFragment(PrefHazardVisualListFragment.class, getString(R.string.op_hazard_visual_list), args);
      } else if ((preference.getKey() != null) && (preference.getKey().equals(getString(R.string.settings_simple_nav_color)))) {
         // Seeds the picker with the engine's current night color, converted from hex. This
         // fragment is the observer, so a confirmed pick arrives in colorChanged.
         ColorPickerDialog dialog = new ColorPickerDialog(getSettingsActivity(), this, SystemHelper.hexToColor(NavigationEngine.nativeGetSimpleNavNightColor()));
         dialog.show();
      }
      // Base handling runs for every click, including the two handled above.
      return super.onPreferenceTreeClick(preference);
   }

   @Override
   public void onResume() {
      super.onResume();
   }

   @Override
   public Fragment getCallbackFragment() {
      return this;
   }

   @Override
   public boolean onBackPressed() {
      return false;
   }

   /**
    * Same pattern as the init methods below: return if the key is absent, show the stored value,
    * and on change write it back and call applySettingsChange. This one reads and writes the
    * app-side Setting store rather than the engine.
    */
   private void initShowZoomButtons() {
      TwoStatePreference showZoomButtons = (TwoStatePreference) findPreference(getString(R.string.settings_show_zoom_buttons));
      if (showZoomButtons == null) {
         return;
      }
      showZoomButtons.setChecked(Setting.isShowZoomButtons());
      showZoomButtons.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
         @Override
         public boolean onPreferenceChange(Preference preference, Object newValue) {
            Setting.setShowZoomButtons((Boolean) newValue);
            applySettingsChange();
            // Returning true lets the switch accept its new checked state, which now matches the
            // value already written.
            return true;
         }
      });
   }

   private void initAutoZoom() {
      TwoStatePreference autoZoom = (TwoStatePreference) findPreference(getString(R.string.settings_auto_zoom_enabled));
      if (autoZoom == null) {
         return;
      }
      autoZoom.setChecked(NavigationEngine.nativeIsAutoZoom());
      autoZoom.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
         @Override
         public boolean onPreferenceChange(Preference preference, Object newValue) {
            NavigationEngine.nativeSetAutoZoom((Boolean) newValue);
            applySettingsChange();
            return true;
         }
      });
   }

   private void initSimpleNavAutoZoom() {
      TwoStatePreference simpleNavAutoZoom = (TwoStatePreference) findPreference(getString(R.string.settings_simple_nav_auto_zoom_enabled));
      if (simpleNavAutoZoom == null) {
         return;
      }
      simpleNavAutoZoom.setChecked(NavigationEngine.nativeIsAutoZoomSimpleNav());
      simpleNavAutoZoom.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
         @Override
         public boolean onPreferenceChange(Preference preference, Object newValue) {
            NavigationEngine.nativeSetAutoZoomSimpleNav((Boolean) newValue);
            applySettingsChange();
            return true;
         }
      });
   }

   private void initSmoothMovingType() {
      TwoStatePreference smoothMoving = (TwoStatePreference) findPreference(getString(R.string.settings_smooth_moving_type));
      if (smoothMoving == null) {
         return;
      }
      // Only moving type 1 shows as checked; any other engine value reads as unchecked, and
      // toggling afterwards writes only 1 or 0.
      smoothMoving.setChecked(NavigationEngine.nativeGetMovingType() == 1);
      smoothMoving.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
         @Override
         public boolean onPreferenceChange(Preference preference, Object newValue) {
            if ((Boolean) newValue) {
               NavigationEngine.nativeSetMovingType(1);
            } else {
               NavigationEngine.nativeSetMovingType(0);
            }
            applySettingsChange();
            return true;
         }
      });
   }

   private void initLightMode() {
      final ListPreference pref = (ListPreference) findPreference(getString(R.string.settings_light_mode));
      if (pref == null) {
         return;
      }
      // The engine's integer mode is matched against the list's entry values through its string
      // form, and the summary shows the matching entry's label.
      pref.setValue(String.valueOf(NavigationEngine.nativeGetLightingMode()));
      pref.setSummary(pref.getEntry());
      pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
         @Override
         public boolean onPreferenceChange(Preference preference, Object newValue) {
            int currentThemeId = NavigationEngine.nativeGetLightingMode();
            int newThemeId = Integer.valueOf((String) newValue);
            // Picking the mode that is already active returns early, so no theme work and no
            // settings refresh run.
            if (currentThemeId == newThemeId) {
               return true;
            }
            NavigationEngine.nativeMarkLightingMode(newThemeId);
            // Mode 3 goes through syncLightingMode; every other mode recreates the UI for the
            // chosen theme.
            if (newThemeId == 3) {
               ThemeUtils.syncLightingMode();
            } else {
               ThemeUtils.recreateForTheme();
            }
            // Deferred through BackgroundExecutor because a ListPreference stores its new value
            // only after this listener returns true; calling getEntry right now would still give
            // the old label.
            BackgroundExecutor.post(new Runnable() {
               @Override
               public void run() {
                  pref.setSummary(pref.getEntry());
               }
            });
            applySettingsChange();
            return true;
         }
      });
   }

   private void initSimpleNavLightMode() {
      final ListPreference pref = (ListPreference) findPreference(getString(R.string.settings_simple_nav_light_mode));
      if (pref == null) {
         return;
      }
      pref.setValue(String.valueOf(NavigationEngine.nativeGetSimpleNavLightingMode()));
      pref.setSummary(pref.getEntry());
      pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
         @Override
         public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Unlike the main lighting mode, there is no same-value check and no theme change
            // here; the engine is marked even when the value did not change.
            NavigationEngine.nativeMarkSimpleNavLightingMode(Integer.valueOf((String) newValue));
            BackgroundExecutor.post(new Runnable() {
               @Override
               public void run() {
                  pref.setSummary(pref.getEntry());
               }
            });
            applySettingsChange();
            return true;
         }
      });
   }

   private void initRadarDetectorZone() {
      TwoStatePreference radarDetectorZone = (TwoStatePreference) findPreference(getString(R.string.settings_radar_detector_zone));
      if (radarDetectorZone == null) {
         return;
      }
      radarDetectorZone.setChecked(NavigationEngine.nativeIsRadarDetectorZone());
      radarDetectorZone.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
         @Override
         public boolean onPreferenceChange(Preference preference, Object newValue) {
            NavigationEngine.nativeSetRadarDetectorZone((Boolean) newValue, false);
            applySettingsChange();
            return true;
         }
      });
   }

   private void initContrastColors() {
      TwoStatePreference contrastColors = (TwoStatePreference) findPreference(getString(R.string.settings_contrast_colors));
      if (contrastColors == null) {
         return;
      }
      contrastColors.setChecked(NavigationEngine.nativeIsContrastColors());
      contrastColors.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
         @Override
         public boolean onPreferenceChange(Preference preference, Object newValue) {
            NavigationEngine.nativeSetContrastColors((Boolean) newValue, true);
            applySettingsChange();
            return true;
         }
      });
   }

   private void initTransparentBuildings() {
      TwoStatePreference transparentBuildings = (TwoStatePreference) findPreference(getString(R.string.settings_transparent_buildings));
      if (transparentBuildings == null) {
         return;
      }
      transparentBuildings.setChecked(NavigationEngine.nativeIsTransparentBuildings());
      transparentBuildings.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
         @Override
         public boolean onPreferenceChange(Preference preference, Object newValue) {
            NavigationEngine.nativeSetTransparentBuildings((Boolean) newValue, true);
            applySettingsChange();
            return true;
         }
      });
   }

   private void initBookmarkNames() {
      TwoStatePreference bookmarkNames = (TwoStatePreference) findPreference(getString(R.string.settings_bookmark_names));
      if (bookmarkNames == null) {
         return;
      }
      bookmarkNames.setChecked(NavigationEngine.nativeIsBookmarkNames());
      bookmarkNames.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
         @Override
         public boolean onPreferenceChange(Preference preference, Object newValue) {
            NavigationEngine.nativeSetBookmarkNames((Boolean) newValue);
            applySettingsChange();
            return true;
         }
      });
   }

   private void initSimpleNavColor() {
      ColorPreference simpleNavColor = (ColorPreference) findPreference(getString(R.string.settings_simple_nav_color));
      if (simpleNavColor == null) {
         return;
      }
      // Reads the hex color back from the engine on every call, so calling this again after a
      // change refreshes the swatch; applyColor redraws it.
      simpleNavColor.setColor(SystemHelper.hexToColor(NavigationEngine.nativeGetSimpleNavNightColor()));
      simpleNavColor.applyColor();
   }

   private void initAutoStartTrackRecording() {
      TwoStatePreference autoStartTrackLogging = (TwoStatePreference) findPreference(getString(R.string.settings_auto_start_track_recording));
      if (autoStartTrackLogging == null) {
         return;
      }
      autoStartTrackLogging.setChecked(NavigationEngine.nativeIsAutoStartTrackRecording());
      autoStartTrackLogging.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
         @Override
         public boolean onPreferenceChange(Preference preference, Object newValue) {
            NavigationEngine.nativeSetAutoStartTrackRecording((Boolean) newValue);
            applySettingsChange();
            return true;
         }
      });
   }

   private void initAutoDeletePeriod() {
      final ListPreference pref = (ListPreference) findPreference(getString(R.string.settings_auto_delete_tracks_period));
      if (pref == null) {
         return;
      }
      // The period is an engine integer matched through its string form, like the lighting lists,
      // and its summary update is deferred for the same reason.
      pref.setValue(String.valueOf(NavigationEngine.nativeGetTracksAutoDeletePeriod()));
      pref.setSummary(pref.getEntry());
      pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
         @Override
         public boolean onPreferenceChange(Preference preference, Object newValue) {
            NavigationEngine.nativeSetTracksAutoDeletePeriod(Integer.valueOf((String) newValue));
            applySettingsChange();
            BackgroundExecutor.post(new Runnable() {
               @Override
               public void run() {
                  pref.setSummary(pref.getEntry());
               }
            });
            return true;
         }
      });
   }

   private void initTrackAttractToRoad() {
      TwoStatePreference attractToRoad = (TwoStatePreference) findPreference(getString(R.string.settings_track_attract_to_road));
      if (attractToRoad == null) {
         return;
      }
      // The flag is read from a fresh copy of the engine's track recording state, but writes go
      // through a dedicated engine setter rather than that object.
      attractToRoad.setChecked(NavigationEngine.nativeGetTrackRecordingState().isCaptureToRoad());
      attractToRoad.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
         @Override
         public boolean onPreferenceChange(Preference preference, Object newValue) {
            NavigationEngine.nativeSetTrackRecordingStateCaptureRoad((Boolean) newValue);
            applySettingsChange();
            return true;
         }
      });
   }

   private void initTrackDistance() {
      final SeekBarPreference seekPref = (SeekBarPreference) findPreference(getString(R.string.settings_track_distance));
      if (seekPref == null) {
         return;
      }

      // The engine stores the minimum distance in miles. It is converted to meters or feet for
      // display, and isMetric is kept final so the listener converts back the same way.
      TrackRecordingState state = NavigationEngine.nativeGetTrackRecordingState();
      final boolean isMetric = NavigationEngine.nativeIsISUnits();
      double minDistance = state.getMinDistance();

      if (isMetric) {
         minDistance = UnitFormatter.milesToMeters(minDistance);
      } else {
         minDistance = UnitFormatter.milesToFeet(minDistance);
      }

      // The seek bar works on a logarithmic scale of the distance
      final double bp = 1.21;
      // Zero stays zero, because log(0) would be negative infinity; it maps to slider position 0.
      double seekDistance = minDistance;
      if (seekDistance != 0.0) {
         seekDistance = Math.log(seekDistance) / Math.log(bp);
      }

      // Three slider steps per power of 1.21. For example, 10 m gives log(10)/log(1.21) ≈ 12.08,
      // and times 3 that is ≈ 36.2, so position 36.
      int seekValue = (int) (seekDistance * 3);
      seekPref.setValue(seekValue);
      // The summary shows the converted distance cut to a whole number, followed by the unit
      // label.
      seekPref.setSummary(String.valueOf((int) minDistance) + " " + (isMetric ? getContext().getString(R.string.mt) : getContext().getString(R.string.ft)));
      seekPref.setTitleText(getString(R.string.op_track_min_distance));
      seekPref.setListener(new SeekBar.OnSeekBarChangeListener() {

         @Override
         public void onStopTrackingTouch(SeekBar seekBar) {
            // Settings are refreshed once, when the drag ends, while the engine value itself is
            // written on every progress step.
            applySettingsChange();
         }

         @Override
         public void onStartTrackingTouch(SeekBar seekBar) {
         }

         @Override
         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress changes not made by the user are ignored, so only drags write to the
            // engine.
            if (!fromUser) {
               return;
            }

            seekPref.setValue(progress);

            // Inverse of the mapping above. Position 36 gives 1.21^12 ≈ 9.85, which the summary
            // shows as 9, so a round trip can land below the starting value. Position 0 stays 0
            // rather than 1.21^0 = 1.
            double minDistance = progress / 3.0;
            if (minDistance != 0.0) {
               minDistance = Math.pow(bp, minDistance);
            }

            // Caps the value at 300 in the user's unit, meters or feet, whatever the slider
            // position.
            final double maxDistance = 300.0;
            if (minDistance > maxDistance) {
               minDistance = maxDistance;
            }

            // Converts back to miles: meters go through kilometers, and feet are divided by 5280
            // feet per mile.
            NavigationEngine.nativeSetTrackRecordingStateMinDistance(isMetric ? UnitFormatter.kmToMiles(minDistance / 1000.0) : minDistance / 5280.0);

            seekPref.setSummary(String.valueOf((int) minDistance) + " " + (isMetric ? getContext().getString(R.string.mt) : getContext().getString(R.string.ft)));
         }
      });

   }

   private void initTrackAccuracy() {
      final SeekBarPreference seekPref = (SeekBarPreference) findPreference(getString(R.string.settings_track_accuracy));
      if (seekPref == null) {
         return;
      }

      TrackRecordingState state = NavigationEngine.nativeGetTrackRecordingState();
      final boolean isMetric = NavigationEngine.nativeIsISUnits();
      // The engine keeps horizontal precision in meters, and 3.28084 feet per meter converts it
      // for imperial display. A stored zero means no limit; it is shown as the infinity sign with
      // the slider at its end position, 500.
      double horPrecision = state.getHorPrecision();
      if (!isMetric) {
         horPrecision = horPrecision * 3.28084;
      }

      // Slider range is 0 to 500 in the user's unit.
      seekPref.setMax(500);
      if (horPrecision == 0.0) {
         seekPref.setSummary("\u221e");
         seekPref.setValue(500);
      } else {
         int seekValue = (int) horPrecision;
         seekPref.setValue(seekValue);
         seekPref.setSummary(String.valueOf(seekValue) + " " + (isMetric ? getContext().getString(R.string.mt) : getContext().getString(R.string.ft)));
      }

      seekPref.setTitleText(getString(R.string.op_track_hor_precision));
      seekPref.setListener(new SeekBar.OnSeekBarChangeListener() {
         @Override
         public void onStopTrackingTouch(SeekBar seekBar) {
            // As with the distance slider, the refresh waits for the end of the drag while every
            // step already updates the engine.
            applySettingsChange();
         }

         @Override
         public void onStartTrackingTouch(SeekBar seekBar) {
         }

         @Override
         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!fromUser) {
               return;
            }
            int validProgress = progress;
            // Positions up to 10 are raised to 10, so the smallest limit that can be set is 10
            // meters or feet.
            if (validProgress <= 10) {
               validProgress = 10;
            }

            seekPref.setValue(validProgress);

            // The maximum position means no precision limit
            double horPrecision = validProgress;
            // Stores 0, the value the setup above shows as infinity, so reopening the screen puts
            // the slider back at 500.
            if (horPrecision >= 500) {
               horPrecision = 0.0;
            }

            // Imperial values go back to meters; for example, 100 ft becomes about 30.48 m.
            NavigationEngine.nativeSetTrackRecordingStateHorPrecision(isMetric ? horPrecision : horPrecision / 3.28084);
            if (horPrecision == 0.0) {
               seekPref.setSummary("\u221e");
            } else {
               seekPref.setSummary(String.valueOf((int) horPrecision) + " " + (isMetric ? getContext().getString(R.string.mt) : getContext().getString(R.string.ft)));
            }
         }
      });
   }

   private void applySettingsChange() {
      // Every listener and colorChanged end here after their write, so a single call refreshes the
      // profile's navigation settings.
      AppProfile.INSTANCE.downloadNavigationSettings();
   }

}
