/*
 * Backs the hazard settings screens with one RecyclerView adapter whose rows depend on a
 * HazardListMode chosen through setHazardMode. reloadItems copies arrays from the native
 * RadarDetectorEngine into per-section lists. In city and highway modes eight of those lists are
 * laid end to end, so getItemViewKind, getHeaderId, the header binder and ViewHolderWrapper.bind
 * all find a row's section and local index from the same running sums of list sizes. Each view
 * kind gets its own BindableViewHolder subclass that draws names, icons and a status circle or
 * checkbox. On click a row toggles a native setting and reloads, opens a profile fragment in
 * PrefActivity with an int Bundle, or shows an action sheet for a blocked hazard. Sticky section
 * titles come from modeTitles through the decoration this adapter builds.
 */
package com.norbetra.antiradar.preference;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norbetra.antiradar.MainActivity;
import com.norbetra.antiradar.RadarDetectorEngine;
import com.norbetra.antiradar.common.BindableViewHolder;
import com.norbetra.antiradar.common.CommonNavRecyclerFragment;
import com.norbetra.antiradar.core.HazardCategory;
import com.norbetra.antiradar.core.HazardFeature;
import com.norbetra.antiradar.core.HazardFeatureSeq;
import com.norbetra.antiradar.core.HazardType;
import com.norbetra.antiradar.core.MapObject;
import com.norbetra.antiradar.profile.AppProfile;
import com.norbetra.antiradar.util.ActionSheet;
import com.norbetra.antiradar.util.UIHelper;
import com.norbetra.antiradar.util.ThemeUtils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import uz.radaraniqlovchi.azizbek.R;

/**
 * the adapter for the hazard types list
 */
public class PrefHazardVisualListAdapter extends
        RecyclerView.Adapter
        implements StickyRecyclerHeadersAdapter {

    /**
     * Built in the constructor with this adapter as its header source and handed out by
     * getStickyDecoration. reloadItems invalidates its cached headers whenever section sizes may
     * have changed.
     */
    private final StickyRecyclerHeadersDecoration stickyDecoration;
    /**
     * Section titles keyed 0..7 in the same order as the city and highway sections: stationary
     * cameras, safe, stationary places, live, truck, feature sequences, features, low hazards.
     * Header code reads a key as the row's view kind minus 3.
     */
    private final SparseArray modeTitles = new SparseArray();
    /**
     * Host fragment. Holders use its context to resolve strings, and in black-list mode
     * reloadItems casts it to PrefHazardBlackListFragment to show or hide the summary.
     */
    private CommonNavRecyclerFragment fragment;
    /**
     * Read once in the constructor. Click handlers cast it to PrefActivity to open fragments and
     * reach its fragment manager, and openOnMap starts MainActivity from it.
     */
    private Activity activity;
    /**
     * Filled only in road-object mode. It fills the whole adapter, so a row's position is its list
     * index.
     */
    private List roadObjects = new ArrayList<>();
    /**
     * Filled only in visual-view mode. Position equals list index, and that index is what the
     * checkbox handler sends to the engine.
     */
    private List visualCategories = new ArrayList<>();
    /**
     * First city and highway section, starting at position 0. Its size is the first term of every
     * running sum that locates a later section.
     */
    private List cameraCategories = new ArrayList<>();
    /**
     * Third section, placed after cameras and safe categories (view kind 5).
     */
    private List stationaryPlaces = new ArrayList<>();
    /**
     * Seventh section (view kind 9). It is the only city or highway section with its own
     * itm_feature layout.
     */
    private List features = new ArrayList<>();
    /**
     * Sixth section (view kind 8). It is bound by FeatureSeqHazardViewHolder.
     */
    private List featureSeqs = new ArrayList<>();
    /**
     * Fourth section (view kind 6).
     */
    private List liveHazards = new ArrayList<>();
    /**
     * Fifth section (view kind 7).
     */
    private List truckCategories = new ArrayList<>();
    /**
     * Second section (view kind 4), starting at the camera list's size.
     */
    private List safeCategories = new ArrayList<>();
    /**
     * Last section (view kind 10). getItemViewKind gives this kind to every position past the
     * first seven sections.
     */
    private List lowHazards = new ArrayList<>();
    /**
     * Blocked map objects for black-list mode. A row's position is passed to
     * nativeRemoveBlockedHazardAtIndex, so this list's order must match the native list it is
     * copied from.
     */
    private List blockedHazards = new ArrayList<>();
    /**
     * Null until setHazardMode runs. reloadItems, getItemCount and getItemViewType switch on it,
     * and a switch on a null enum throws NullPointerException, so setHazardMode has to come before
     * the adapter is used.
     */
    private PrefHazardVisualListAdapter.HazardListMode hazardMode;
    /**
     * Category name to drawable id, read by the category and visual category rows. A name without
     * an entry gets its image cleared and hidden.
     */
    HashMap categoryIcons;
    /**
     * Feature name to drawable id, read by FeatureHazardViewHolder. A miss hides the image.
     */
    HashMap featureIcons;
    /**
     * Feature sequence name to drawable id, read by FeatureSeqHazardViewHolder. A miss hides the
     * image.
     */
    HashMap featureSeqIcons;
    /**
     * Left null until the first getHazardIcon call builds it. Only black-list rows read it,
     * through that method.
     */
    HashMap hazardIconsByName;
    /**
     * Filled in the constructor, with every key pointing at the same drawable.
     */
    HashMap hazardNameIcons;

    /**
     * The activity from fragment.getActivity() is dereferenced at once to read the title strings,
     * so it must be non-null when the adapter is built.
     */
    public PrefHazardVisualListAdapter(CommonNavRecyclerFragment fragment) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        this.modeTitles.put(0, this.activity.getResources().getString(
                R.string.hz_stationary_categories));
        this.modeTitles.put(1, this.activity.getResources().getString(
                R.string.hz_safe_category));
        this.modeTitles.put(2, this.activity.getResources().getString(
                R.string.hz_stationary_places));
        this.modeTitles.put(3, this.activity.getResources().getString(
                R.string.hz_live_categories));
        this.modeTitles.put(4, this.activity.getResources().getString(
                R.string.hz_truck_category));
        this.modeTitles.put(5, this.activity.getResources().getString(
                R.string.hz_feature_seq));
        this.modeTitles.put(6, this.activity.getResources().getString(
                R.string.hz_attributes_categories));
        this.modeTitles.put(7, this.activity.getResources().getString(
                R.string.hz_hazard_categories));
        // The decoration keeps this adapter and calls getHeaderId and the header create and bind
        // methods to draw section titles.
        this.stickyDecoration = new StickyRecyclerHeadersDecoration(this);

        // Camera, live and truck category icons. More road-sign category entries are added to this
        // same map after featureSeqIcons is filled.
        this.categoryIcons = new HashMap();
        this.categoryIcons.put("hz_cat_control_camera",
                R.drawable.hz_cat_control_camera_backshot);
        this.categoryIcons.put("hz_cat_builtin_camera",
                R.drawable.hz_cat_builtin_camera_backshot);
        this.categoryIcons.put("hz_cat_pair_camera",
                R.drawable.hz_cat_pair_camera_backshot);
        this.categoryIcons.put("hz_cat_red_light_control_camera",
                R.drawable.hz_cat_red_light_control_camera_backshot);
        this.categoryIcons.put("hz_cat_stationary_camera",
                R.drawable.hz_cat_stationary_camera_backshot);
        this.categoryIcons.put("hz_cat_variety_camera",
                R.drawable.hz_cat_variety_camera_backshot);
        this.categoryIcons.put("hz_cat_parking_control",
                R.drawable.hz_cat_parking_control_backshot);
        this.categoryIcons.put("hz_cat_antivandal_box",
                R.drawable.hz_cat_antivandal_box_backshot);
        this.categoryIcons.put("hz_cat_fake_camera",
                R.drawable.hz_cat_fake_camera_backshot);
        this.categoryIcons.put("hz_cat_video_control_camera",
                R.drawable.hz_cat_video_control_camera_backshot);
        this.categoryIcons.put("hz_cat_mobile_camera",
                R.drawable.hz_cat_mobile_camera_backshot);
        this.categoryIcons.put("hz_cat_mobile_post",
                R.drawable.hz_cat_mobile_post_backshot);
        this.categoryIcons.put("hz_cat_cruising_control",
                R.drawable.hz_cat_cruising_control_backshot);
        this.categoryIcons.put("hz_cat_quadrocopter",
                R.drawable.hz_cat_quadrocopter_backshot);
        this.categoryIcons.put("hz_cat_live_road_accident",
                R.drawable.hz_cat_live_road_accident);
        this.categoryIcons.put("hz_cat_live_road_information",
                R.drawable.hz_cat_live_road_information);
        this.categoryIcons.put("hz_cat_live_road_works",
                R.drawable.hz_cat_live_road_works);
        this.categoryIcons.put("hz_cat_live_speed_camera",
                R.drawable.hz_cat_live_speed_camera);
        this.categoryIcons.put("hz_cat_live_traffic_post",
                R.drawable.hz_cat_live_traffic_post);
        this.categoryIcons.put("hz_cat_truck_control_camera",
                R.drawable.hz_cat_truck_control_backshot);
        this.categoryIcons.put("hz_cat_truck_mobile_camera",
                R.drawable.hz_cat_truck_mobile_camera_backshot);
        this.categoryIcons.put("hz_cat_truck_inspection",
                R.drawable.hz_cat_truck_inspection_backshot);
        this.categoryIcons.put("hz_cat_truck_weight",
                R.drawable.hz_cat_truck_weight_backshot);
        this.categoryIcons.put("hz_cat_truck_weight_mobile",
                R.drawable.hz_cat_truck_weight_mobile_backshot);
        this.categoryIcons.put("hz_cat_truck_weight_size",
                R.drawable.hz_cat_truck_weight_size_backshot);
        // Icons for HazardFeature rows, keyed by the feature's name string.
        this.featureIcons = new HashMap();
        this.featureIcons.put("hz_feature_backshot_camera",
                R.drawable.hz_feature_backshot_camera);
        this.featureIcons.put("hz_feature_crossroad_control",
                R.drawable.hz_feature_crossroad_control);
        this.featureIcons.put("hz_feature_crosswalk_control",
                R.drawable.hz_feature_crosswalk_control);
        this.featureIcons.put("hz_feature_dedicated_lane_control",
                R.drawable.hz_feature_dedicated_lane_control);
        this.featureIcons.put("hz_feature_roadside_control",
                R.drawable.hz_feature_roadside_control);
        this.featureIcons.put("hz_feature_road_marking_control",
                R.drawable.hz_feature_road_marking_control);
        this.featureIcons.put("hz_feature_various_control",
                R.drawable.hz_feature_various_control);
        // Icons for HazardFeatureSeq rows, keyed by the sequence's name string.
        this.featureSeqIcons = new HashMap();
        this.featureSeqIcons.put("hz_feature_seq_mobile_speed_control",
                R.drawable.hz_feature_seq_mobile_speed_control);
        this.featureSeqIcons.put("hz_feature_seq_stationary_speed_control",
                R.drawable.hz_feature_seq_stationary_speed_control);
        this.featureSeqIcons.put("hz_feature_seq_average_speed_control",
                R.drawable.hz_feature_seq_average_speed_control);
        this.featureSeqIcons.put("hz_feature_seq_total_control",
                R.drawable.hz_feature_seq_total_control);
        // These entries go into categoryIcons, not featureSeqIcons, so road-sign categories such
        // as crossings and stop signs also get icons in category rows.
        this.categoryIcons.put("hz_cat_traffic_post",
                R.drawable.hz_cat_traffic_post);
        this.categoryIcons.put("hz_cat_traffic_signals",
                R.drawable.hz_cat_traffic_lights);
        this.categoryIcons.put("hz_cat_traffic_calming",
                R.drawable.hz_cat_traffic_calming);
        this.categoryIcons.put("hz_cat_crossing", R.drawable.hz_cat_crossing);
        this.categoryIcons.put("hz_cat_give_way_sign",
                R.drawable.hz_cat_give_way_sign);
        this.categoryIcons.put("hz_cat_stop_sign", R.drawable.hz_cat_stop_sign);
        this.categoryIcons.put("hz_cat_level_crossing",
                R.drawable.hz_cat_level_crossing);
        this.categoryIcons.put("hz_cat_rough_road",
                R.drawable.hz_cat_rough_road);

        // hazard category drawable 
        this.hazardNameIcons = new HashMap();
        // Each key here maps to the one rough road drawable, whatever place or category it names.
        this.hazardNameIcons.put("hz_cat_fuel", R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_cat_road", R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_cat_parking",
                R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_cat_rest_area",
                R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_cat_food", R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_cat_bar", R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_cat_bank", R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_cat_medical",
                R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_cat_shop", R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_cat_barrier",
                R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_cat_tourism",
                R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_cat_accomodation",
                R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_cat_facilities",
                R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_cat_historic",
                R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_hostel", R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_hotel", R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_motel", R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_atm", R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_bank", R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_bar", R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_bier_bar", R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_barrier_lift_gage",
                R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_pub", R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_aerodrome", R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_bus_station",
                R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_bus_stop", R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_fire_station",
                R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_post_office",
                R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_railway_halt",
                R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_railway_station",
                R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_subway_station",
                R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_toilet", R.drawable.hz_cat_rough_road);
        this.hazardNameIcons
                .put("hz_tram_stop", R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_police", R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_cafe", R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_fastfood", R.drawable.hz_cat_rough_road);
        this.hazardNameIcons
                .put("hz_restaurant", R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_charging_station",
                R.drawable.hz_cat_rough_road);
        this.hazardNameIcons
                .put("hz_fuel_petrol", R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_fuel_gas", R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_fuel_petrol_gas",
                R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_car_rental", R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_car_repair", R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_car_sharing",
                R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_car_wash", R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_ferry", R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_car_parts", R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_car_shop", R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_convenience",
                R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_mall", R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_supermarket",
                R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_view_point", R.drawable.hz_cat_rough_road);
        this.hazardNameIcons
                .put("hz_information", R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_museum", R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_zoo", R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_cinema", R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_theatre", R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_hair_dresser",
                R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_massage", R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_shop", R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_memorial", R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_monument", R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_ice_cream", R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_bbq", R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_golf", R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_bicycle_rental",
                R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_cemetery", R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_club", R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_library", R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_place_of_worship",
                R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_prison", R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_school", R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_sport_center",
                R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_stadium", R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_swimming_pool",
                R.drawable.hz_cat_rough_road);
        this.hazardNameIcons.put("hz_taxi", R.drawable.hz_cat_rough_road);
    }

    /**
     * Needs a record with at least one coordinate, since getCoords()[0] throws
     * ArrayIndexOutOfBoundsException on an empty array. The first point's longitude and latitude,
     * in that order, plus false, go into a ShowMapPointTask for MainActivity.
     */
    private void openOnMap(MapObject record) {
        Intent i = new Intent(this.activity, MainActivity.class);

        // The switch to the map has no transition animation.
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // MainActivity reads the point from the "show_on_map" extra. The trailing false is passed
        // as is.
        i.putExtra("show_on_map", new MainActivity.ShowMapPointTask(record
                .getCoords()[0].getLon(), record.getCoords()[0].getLat(), false));
        this.activity.startActivity(i);
        // When the adapter sits in any activity other than MainActivity, that activity is finished
        // after the map starts and so leaves the back stack. Inside MainActivity nothing is
        // closed.
        if (!(this.activity instanceof MainActivity)) {
            this.activity.finish();
        }
    }

    /**
     * Asks AppProfile.INSTANCE to download navigation settings. Only the visual category checkbox
     * calls it, after toggling the engine and reloading.
     */
    private void updateProfile() {
        AppProfile.INSTANCE.downloadNavigationSettings();
    }

    /**
     * Kinds 0 and 1 share the checkbox layout, kind 2 is the blocked-hazard row and kind 9 the
     * feature row. All other kinds (3 to 8 and 10) use itm_hazard. Passing null as the parent
     * means the layout root's XML layout params are not applied.
     */
    private View createItemView(ViewGroup parent, int viewType) {
        if (viewType == 0)
            return LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.lay_visual_hazard, null);
        if (viewType == 1)
            return LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.lay_visual_hazard, null);
        if (viewType == 9)
            return LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.itm_feature, null);
        if (viewType == 2) {
            return LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.itm_blocked_hazard, null);
        }

        return LayoutInflater.from(parent.getContext()).inflate(
                R.layout.itm_hazard, null);
    }

    /**
     * Returns the drawable for a hazard type name, or 0 when the name has no entry. Several names
     * share one image, e.g. "hz_speed_camera_pair" and "hz_speed_camera_builtin" both give the
     * stationary camera drawable.
     */
    private int getHazardIcon(String hazardTypeName) {
        // The map is built on first use only and reused on later calls.
        if (this.hazardIconsByName == null) {
            this.hazardIconsByName = new HashMap<String, Integer>();

            // speed camera 
            this.hazardIconsByName.put("hz_cat_stationary_camera",
                    R.drawable.hz_cat_stationary_camera);
            this.hazardIconsByName.put("hz_speed_camera_pair",
                    R.drawable.hz_cat_stationary_camera);
            this.hazardIconsByName.put("hz_speed_camera_builtin",
                    R.drawable.hz_cat_stationary_camera);

            this.hazardIconsByName.put("hz_speed_camera_mobile",
                    R.drawable.imgmobilecamera);
            this.hazardIconsByName.put("hz_video_control_camera",
                    R.drawable.imgvideocontrol);
            this.hazardIconsByName.put("hz_truck_control_camera",
                    R.drawable.img_truck_fee);
            this.hazardIconsByName.put("hz_truck_mobile_camera",
                    R.drawable.img_truck_fee_mobile);
            this.hazardIconsByName.put("hz_truck_inspection",
                    R.drawable.img_truck_inspection);
            this.hazardIconsByName.put("hz_truck_weight",
                    R.drawable.img_truck_weight);
            this.hazardIconsByName.put("hz_truck_weight_mobile",
                    R.drawable.img_truck_weight_mobile);
            this.hazardIconsByName.put("hz_truck_weight_size",
                    R.drawable.img_truck_weight_size);
            this.hazardIconsByName.put("hz_red_light_camera_control",
                    R.drawable.imgtrafficlightswarn);
            this.hazardIconsByName.put("hz_speed_camera_fake",
                    R.drawable.imgmaxspeedsigncamfake);
            this.hazardIconsByName.put("hz_speed_camera_control",
                    R.drawable.imgmaxspeedsigncam);
            this.hazardIconsByName.put("hz_parking_control",
                    R.drawable.imgparkingcontrol);
            this.hazardIconsByName.put("hz_mobile_post",
                    R.drawable.imgmobilepost);
            this.hazardIconsByName.put("hz_traffic_post",
                    R.drawable.imgtrafficpost);
            this.hazardIconsByName.put("hz_level_crossing",
                    R.drawable.imglevelcrossing);
            this.hazardIconsByName.put("hz_crossing", R.drawable.imgcrossing);
            this.hazardIconsByName.put("hz_stop_sign", R.drawable.imgstopsign);
            this.hazardIconsByName.put("hz_give_way_sign",
                    R.drawable.imggiveway);
            this.hazardIconsByName.put("hz_traffic_calming",
                    R.drawable.imgtrafficcalming);
            this.hazardIconsByName.put("hz_traffic_signals",
                    R.drawable.imgtrafficlights);
            this.hazardIconsByName.put("hz_rough_road", R.drawable.imgroughroad);

            // Place names share the lookup with hazard names. Both the parking entrance and
            // parking space names reuse the plain parking image.
            this.hazardIconsByName.put("hz_hostel", R.drawable.imghostel);
            this.hazardIconsByName.put("hz_hotel", R.drawable.imghotel);
            this.hazardIconsByName.put("hz_motel", R.drawable.imgmotel);
            this.hazardIconsByName.put("hz_atm", R.drawable.imgatm);
            this.hazardIconsByName.put("hz_bank", R.drawable.imgbank);
            this.hazardIconsByName.put("hz_cafe", R.drawable.imgcafe);
            this.hazardIconsByName.put("hz_fastfood", R.drawable.imgfastfood);
            this.hazardIconsByName.put("hz_restaurant",
                    R.drawable.imgrestaurant);
            this.hazardIconsByName.put("hz_pharmacy", R.drawable.imgpharmacy);

            this.hazardIconsByName.put("hz_supermarket",
                    R.drawable.imgsupermarket);
            this.hazardIconsByName.put("hz_mall", R.drawable.imgmall);
            this.hazardIconsByName.put("hz_rest_area",
                    R.drawable.img_truck_parking);
            this.hazardIconsByName.put("hz_convenience",
                    R.drawable.imgconvenience);

            this.hazardIconsByName.put("hz_car_shop", R.drawable.imgcarshop);
            this.hazardIconsByName.put("hz_car_parts", R.drawable.imgcarparts);
            this.hazardIconsByName.put("hz_parking", R.drawable.imgparking);
            this.hazardIconsByName.put("hz_parking_entrance",
                    R.drawable.imgparking);
            this.hazardIconsByName.put("hz_parking_space",
                    R.drawable.imgparking);
            this.hazardIconsByName.put("hz_car_wash", R.drawable.imgcarwash);
            this.hazardIconsByName.put("hz_car_repair", R.drawable.imgcarrepair);
            this.hazardIconsByName.put("hz_fuel_petrol_gas",
                    R.drawable.imgfuelpetrolgas);

            this.hazardIconsByName.put("hz_fuel_gas", R.drawable.imgfuelgas);
            this.hazardIconsByName.put("hz_fuel_petrol",
                    R.drawable.imgfuelpetrol);
        }

        // Exact, case-sensitive key match. A miss returns 0 rather than throwing.
        Integer typeIconId = (Integer) this.hazardIconsByName.get(hazardTypeName);

        if (typeIconId == null) {
            return 0;
        }

        return typeIconId.intValue();
    }

    /**
     * Turns a numeric name into a speed sign drawable name, or null. "60" gives
     * "imgmaxspeedsign60_menu" and "150" is clamped to "imgmaxspeedsign130_menu". "0", "-5", "200"
     * and "abc" give null.
     */
    private String getSpeedSignImage(String name) {
        if (name == null) {
            return null;
        }

        int speedSign = 0;
        try {
            // Integer.valueOf throws NumberFormatException for text that is not a plain integer,
            // and that case returns null.
            speedSign = Integer.valueOf(name).intValue();
        } catch (NumberFormatException e) {
            return null;
        }

        // Only 1 to 180 is accepted, and everything from 130 up shares one image.
        if ((0 >= speedSign) || (speedSign > 180)) {
            return null;
        }

        if (speedSign >= 130) {
            return "imgmaxspeedsign130_menu";
        }

        return "imgmaxspeedsign" + speedSign + "_menu";
    }

    /**
     * The background is reset from the theme's cellBackground attribute on every bind, so a
     * recycled row starts from the same color before its holder fills it.
     */
    public void bindItem(ViewHolderWrapper holder, int position) {

        holder.itemView.setBackgroundColor(ThemeUtils.resolveThemeColor(fragment.getContext(), R.attr.cellBackground));
        holder.bind(position);
    }

    /**
     * Headers use the itm_downloader_hd layout, and HeaderViewHolder fills its title view.
     */
    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new HeaderViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.itm_downloader_hd, null));
    }

    /**
     * The wrapper inflates the row itself and picks its inner holder from viewType, so this method
     * only forwards both values.
     */
    @Override
    public ViewHolderWrapper onCreateViewHolder(ViewGroup parent,
                                                int viewType) {
        return new ViewHolderWrapper(parent, viewType);
    }

    /**
     * Rebuilds all lists from the engine for the current mode: it clears every list, fetches only
     * that mode's arrays, skips null arrays, then refreshes headers and rows. HAZARD_MODE_NONE
     * fetches nothing and leaves everything empty.
     */
    public void reloadItems() {
        this.roadObjects.clear();
        this.visualCategories.clear();
        this.cameraCategories.clear();
        this.safeCategories.clear();
        this.stationaryPlaces.clear();
        this.liveHazards.clear();
        this.truckCategories.clear();
        this.features.clear();
        this.featureSeqs.clear();
        this.lowHazards.clear();

        // The blocked list is cleared in every mode, so switching away from black-list mode leaves
        // none of its rows behind.
        this.blockedHazards.clear();

        // These locals shadow the fields of the same names. All start null so that only the branch
        // taken below fills any of them.
        HazardType roadObjects[] = null;
        HazardCategory visualCategories[] = null, safeCategories[] = null;

        HazardCategory cameraCategories[] = null, stationaryPlaces[] = null, liveHazards[] = null, truckCategories[] = null;
        HazardFeatureSeq featureSeqs[] = null;
        HazardFeature features[] = null;
        HazardCategory lowHazards[] = null;
        MapObject hazards[] = null;

        // HAZARD_MODE_NONE has no case here, so every array stays null.
        switch (this.hazardMode) {
            case HAZARD_MODE_ROAD_OBJECT:
                roadObjects = RadarDetectorEngine.nativeGetRoadObjects();
                break;
            case HAZAR_MODE_BLACK_LIST:
                hazards = RadarDetectorEngine.nativeGetBlockedHazards();
                break;
            case HAZARD_MODE_VISUAL_VIEW:
                visualCategories = RadarDetectorEngine.nativeGetHazardCategories();
                break;
            // City and highway fetch the same eight arrays. The mode only matters later, when rows
            // ask the engine for per-mode state with 0 or 1.
            case HAZARD_MODE_CITY:
            case HAZAR_MODE_HIGHWAY:
                cameraCategories = RadarDetectorEngine.nativeGetStationaryCamerasCategories();
                safeCategories = RadarDetectorEngine.nativeGetSafeCategories();
                stationaryPlaces = RadarDetectorEngine.nativeGetStationaryPlacesCategories();
                liveHazards = RadarDetectorEngine.nativeGetLiveHazardsCategories();
                truckCategories = RadarDetectorEngine.nativeGetTruckCategories();
                featureSeqs = RadarDetectorEngine.nativeGetVisibleHazardFeatureSeqs();
                features = RadarDetectorEngine.nativeGetVisibleHazardFeatures();
                lowHazards = RadarDetectorEngine.nativeGetLowHazardsCategories();
                break;
        }


        // Arrays.asList gives a fixed-size view of the array. addAll copies its elements into the
        // field's own list, which stays mutable.
        if (roadObjects != null) {
            this.roadObjects.addAll(Arrays.<HazardType>asList(roadObjects));
        }
        if (visualCategories != null) {
            this.visualCategories.addAll(Arrays.<HazardCategory>asList(visualCategories));
        }

        if (cameraCategories != null) {
            this.cameraCategories.addAll(Arrays.<HazardCategory>asList(cameraCategories));
        }
        if (safeCategories != null) {
            this.safeCategories.addAll(Arrays.<HazardCategory>asList(safeCategories));
        }
        if (stationaryPlaces != null) {
            this.stationaryPlaces.addAll(Arrays.<HazardCategory>asList(stationaryPlaces));
        }
        if (liveHazards != null) {
            this.liveHazards.addAll(Arrays.<HazardCategory>asList(liveHazards));
        }
        if (truckCategories != null) {
            this.truckCategories.addAll(Arrays.<HazardCategory>asList(truckCategories));
        }
        if (featureSeqs != null) {
            this.featureSeqs.addAll(Arrays.<HazardFeatureSeq>asList(featureSeqs));
        }
        if (features != null) {
            this.features.addAll(Arrays.<HazardFeature>asList(features));
        }
        if (lowHazards != null) {
            this.lowHazards.addAll(Arrays.<HazardCategory>asList(lowHazards));
        }
        if (hazards != null) {
            this.blockedHazards.addAll(Arrays.<MapObject>asList(hazards));
        }


        // In black-list mode the fragment must be a PrefHazardBlackListFragment, or the cast
        // throws ClassCastException. The summary is shown when at least one hazard is blocked and
        // hidden otherwise.
        if (this.hazardMode == HazardListMode.HAZAR_MODE_BLACK_LIST) {
            if (this.blockedHazards != null && this.blockedHazards.size() > 0) {
                ((PrefHazardBlackListFragment) this.fragment).showSummary();
            } else {
                ((PrefHazardBlackListFragment) this.fragment).hideSummary();
            }
        }

        // Header caches are dropped before notifyDataSetChanged, so sticky titles are rebuilt
        // against the new section boundaries instead of sizes from the previous load.
        this.stickyDecoration.invalidateHeaders();
        notifyDataSetChanged();
    }

    /**
     * Does nothing outside black-list mode. The engine drops the entry at this position first,
     * then the removal is announced. reloadItems then re-reads the shorter native list, so later
     * positions again match native indices.
     */
    void removeBlockedHazard(int position) {
        if (this.hazardMode == HazardListMode.HAZAR_MODE_BLACK_LIST) {
            RadarDetectorEngine.nativeRemoveBlockedHazardAtIndex(position);
            notifyItemRemoved(position);
            reloadItems();
        }
    }

    /**
     * Indexes values() by declaration order, which equals getValue for every constant: 3 gives
     * HAZARD_MODE_CITY and 5 gives HAZAR_MODE_BLACK_LIST. Values outside 0..5 throw
     * ArrayIndexOutOfBoundsException. Lists are not reloaded here, so reloadItems fetches rows for
     * the new mode.
     */
    public void setHazardMode(int value) {
        this.hazardMode = PrefHazardVisualListAdapter.HazardListMode.values()[value];
    }

    /**
     * Returns the section id 0..7 for a position that starts a section and -1 for any other, using
     * the same sums as getItemViewKind. Checks run in order, so an empty section yields the
     * earlier id. With 3 cameras and no safe categories, position 3 matches both the first and
     * second sums and returns 1. When all city lists are empty, only position 0 gets an id.
     */
    @Override
    public long getHeaderId(int position) {
        if (position == 0) return 0;
        if (this.cameraCategories.size() == position) return 1;
        if (this.cameraCategories.size() + this.safeCategories.size() == position)
            return 2;
        if (this.cameraCategories.size() + this.safeCategories.size()
                + this.stationaryPlaces.size() == position) return 3;
        if (this.cameraCategories.size() + this.safeCategories.size()
                + this.stationaryPlaces.size() + this.liveHazards.size() == position)
            return 4;
        if (this.cameraCategories.size() + this.safeCategories.size()
                + this.stationaryPlaces.size() + this.liveHazards.size()
                + this.truckCategories.size() == position) return 5;
        if (this.cameraCategories.size() + this.safeCategories.size()
                + this.stationaryPlaces.size() + this.liveHazards.size()
                + this.truckCategories.size() + this.featureSeqs.size() == position)
            return 6;
        if (this.cameraCategories.size() + this.safeCategories.size()
                + this.stationaryPlaces.size() + this.liveHazards.size()
                + this.truckCategories.size() + this.featureSeqs.size() + this.features.size() == position)
            return 7;

        return -1;
    }

    /**
     * In city and highway modes the count is the sum of all eight section sizes, the same total
     * that getItemViewKind splits into kinds 3 to 10.
     */
    @Override
    public int getItemCount() {

        switch (this.hazardMode) {
            case HAZARD_MODE_NONE:
                return 0;
            case HAZARD_MODE_ROAD_OBJECT:
                return this.roadObjects.size();
            case HAZARD_MODE_VISUAL_VIEW:
                return this.visualCategories.size();
            case HAZAR_MODE_HIGHWAY:
            case HAZARD_MODE_CITY:
                return this.cameraCategories.size() + this.safeCategories.size() + this.stationaryPlaces.size() + this.liveHazards.size() + this.truckCategories.size() + this.featureSeqs.size() + this.features.size() + this.lowHazards.size();
            case HAZAR_MODE_BLACK_LIST:
                return this.blockedHazards.size();
        }

        return 0;
    }

    /**
     * Visual view always gives 1 and black list 2. Road-object and none fall through to 0. Kinds 3
     * to 10 come only from city and highway, split by section.
     */
    @Override
    public int getItemViewType(int position) {
        switch (this.hazardMode) {
            case HAZARD_MODE_VISUAL_VIEW:
                return 1;
            case HAZAR_MODE_HIGHWAY:
            case HAZARD_MODE_CITY:
                return getItemViewKind(position);
            case HAZAR_MODE_BLACK_LIST:
                return 2;
        }
        return 0;
    }

    /**
     * The decoration passes a holder made by onCreateHeaderViewHolder, so the cast to
     * HeaderViewHolder holds.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder,
                                       int position) {
        bindHeader((PrefHazardVisualListAdapter.HeaderViewHolder) holder,
                position);
    }

    /**
     * Every row holder comes from onCreateViewHolder, which only builds ViewHolderWrapper, so this
     * cast holds.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((PrefHazardVisualListAdapter.ViewHolderWrapper) viewHolder, i);
    }

    /**
     * The decoration bound to this adapter, built once in the constructor.
     */
    StickyRecyclerHeadersDecoration getStickyDecoration() {
        return this.stickyDecoration;
    }

    /**
     * Finds a city or highway row's section by comparing its position with growing sums of section
     * sizes. Kinds 3 to 10 are cameras, safe, stationary places, live, truck, feature sequences,
     * features and low hazards. With sizes 2, 1, 0, 4, position 2 is kind 4, and position 3 skips
     * the empty stationary section to become kind 6.
     */
    private int getItemViewKind(int position) {
        if (position < this.cameraCategories.size()) {
            return 3;
        }

        if (position < this.cameraCategories.size() + this.safeCategories.size()) {
            return 4;
        }

        if (position < this.cameraCategories.size() + this.safeCategories.size() + this.stationaryPlaces.size()) {
            return 5;
        }

        if (position < this.cameraCategories.size() + this.safeCategories.size() + this.stationaryPlaces.size() + this.liveHazards.size()) {
            return 6;
        }

        if (position < this.cameraCategories.size() + this.safeCategories.size() + this.stationaryPlaces.size() + this.liveHazards.size() + this.truckCategories.size()) {
            return 7;
        }

        if (position < this.cameraCategories.size() + this.safeCategories.size() + this.stationaryPlaces.size() + this.liveHazards.size() + this.truckCategories.size() + this.featureSeqs.size()) {
            return 8;
        }

        if (position < this.cameraCategories.size() + this.safeCategories.size() + this.stationaryPlaces.size() + this.liveHazards.size() + this.truckCategories.size() + this.featureSeqs.size() + this.features.size()) {
            return 9;
        }

        // Any position beyond the first seven sections lands here without a check against the
        // total, so it is read from the low hazards list.
        return 10;
    }

    /**
     * Forwards to the holder. onBindHeaderViewHolder calls it after casting.
     */
    public void bindHeader(HeaderViewHolder holder, int position) {
        holder.bind(position);
    }

    /**
     * Each constant's value equals its ordinal, and setHazardMode depends on that when it indexes
     * values() with an int.
     */
    public static enum HazardListMode {
        HAZARD_MODE_NONE(0),
        HAZARD_MODE_ROAD_OBJECT(1),
        HAZARD_MODE_VISUAL_VIEW(2),
        HAZARD_MODE_CITY(3),
        HAZAR_MODE_HIGHWAY(4),
        HAZAR_MODE_BLACK_LIST(5);

        private final int value;

        HazardListMode(int value) {
            this.value = value;
        }

        /**
         * Returns the number setHazardMode accepts, so getValue then setHazardMode selects the
         * same constant.
         */
        public int getValue() {
            return value;
        }
    }

    /**
     * Holds the one title view of a sticky header. bind picks the text from the position the
     * decoration asks about.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        @NonNull
        private final TextView mTitle;

        HeaderViewHolder(View itemView) {
            super(itemView);
            // Looks up R.id.title in the inflated header once, at creation.
            mTitle = (TextView) itemView.findViewById(R.id.title);
        }

        /**
         * In city and highway modes the title is that of the section holding the item at the
         * position, so an empty section's title is never shown. Otherwise the title key is the
         * section a position starts, with 0 as the fallback. Keys 0..7 match the entries put into
         * modeTitles in the constructor. Position 0 always gets key 0, as in getHeaderId.
         */
        void bind(int position) {
            // Uses the adapter's view type, so city and highway headers follow exactly the same
            // section split as the rows beneath them.
            int kind = PrefHazardVisualListAdapter.this.getItemViewType(position);
            if (kind >= 3) {
                // Kind minus 3 is the modeTitles key. Kind 6 (live hazards) reads key 3 and kind
                // 10 (low hazards) reads key 7.
                mTitle.setText((CharSequence) modeTitles.get(kind - 3));
                return;
            }
            int type;
            if (position > 0 && position == PrefHazardVisualListAdapter.this.cameraCategories.size()) {
                type = 1;
            } else if (position == PrefHazardVisualListAdapter.this.cameraCategories.size() + PrefHazardVisualListAdapter.this.safeCategories.size()) {
                type = 1 + 1;
            } else if (position == PrefHazardVisualListAdapter.this.cameraCategories.size() + PrefHazardVisualListAdapter.this.safeCategories.size() + PrefHazardVisualListAdapter.this.stationaryPlaces.size()) {
                type = 1 + 2;
            } else if (position == PrefHazardVisualListAdapter.this.cameraCategories.size() + PrefHazardVisualListAdapter.this.safeCategories.size() + PrefHazardVisualListAdapter.this.stationaryPlaces.size() + PrefHazardVisualListAdapter.this.liveHazards.size()) {
                type = 1 + 3;
            } else if (position == PrefHazardVisualListAdapter.this.cameraCategories.size() + PrefHazardVisualListAdapter.this.safeCategories.size() + PrefHazardVisualListAdapter.this.stationaryPlaces.size() + PrefHazardVisualListAdapter.this.liveHazards.size() + PrefHazardVisualListAdapter.this.truckCategories.size()) {
                type = 1 + 4;
            } else if (position == PrefHazardVisualListAdapter.this.cameraCategories.size() + PrefHazardVisualListAdapter.this.safeCategories.size() + PrefHazardVisualListAdapter.this.stationaryPlaces.size() + PrefHazardVisualListAdapter.this.liveHazards.size() + PrefHazardVisualListAdapter.this.truckCategories.size() + PrefHazardVisualListAdapter.this.featureSeqs.size()) {
                type = 1 + 5;
            } else if (position == PrefHazardVisualListAdapter.this.cameraCategories.size() + PrefHazardVisualListAdapter.this.safeCategories.size() + PrefHazardVisualListAdapter.this.stationaryPlaces.size() + PrefHazardVisualListAdapter.this.liveHazards.size() + PrefHazardVisualListAdapter.this.truckCategories.size() + PrefHazardVisualListAdapter.this.featureSeqs.size() + PrefHazardVisualListAdapter.this.features.size()) {
                type = 1 + 6;
            } else {
                type = 0;
            }
            mTitle.setText((CharSequence) modeTitles.get(type));
        }
    }

    /**
     * Single holder class for every row. It owns the row view and hands filling and click handling
     * to a BindableViewHolder chosen by kind, so rows differ in layout and behavior while the
     * adapter keeps one holder type.
     */
    class ViewHolderWrapper extends RecyclerView.ViewHolder {
        @NonNull
        private final BindableViewHolder mHolder;
        private final int mKind;

        ViewHolderWrapper(ViewGroup parent, int kind) {
            // The row is inflated before the inner holder exists, and the inner holder is built on
            // the same itemView, so both share one view.
            super(PrefHazardVisualListAdapter.this.createItemView(parent, kind));
            // Stored at creation. bind recomputes the type from the position instead of reading
            // it.
            this.mKind = kind;
            if (kind == 0) {
                mHolder = new PrefHazardVisualListAdapter.RoadObjectViewHolder(itemView);
            } else if (kind == 1) {
                mHolder = new CategoryVisualHazardViewHolder(itemView);
            } else if (kind == 2) {
                mHolder = new CategoryBlackListHazardViewHolder(itemView);
            } else if (kind == 9) {
                mHolder = new FeatureHazardViewHolder(itemView);
            } else if (kind == 8) {
                mHolder = new FeatureSeqHazardViewHolder(itemView);
            } else {
                mHolder = new CategoryHazardViewHolder(itemView);
            }
        }

        /**
         * Recomputes the type from the position and subtracts the sizes of earlier sections to get
         * an index inside that section, which is passed on as the holder's index. With sizes 2, 1,
         * 0, 4, position 5 is kind 6 and binds liveHazards.get(2) with index 2.
         */
        void bind(int position) {
            int type = PrefHazardVisualListAdapter.this.getItemViewType(position);
            if (type == 0) {
                // Road-object and visual lists fill the whole adapter, so the position is used
                // directly as both list index and holder index.
                mHolder.bind(roadObjects.get(position), position);
            } else if (type == 1) {
                mHolder.bind(visualCategories.get(position), position);
            } else if (type == 3) {
                mHolder.bind(cameraCategories.get(position), position);
            } else if (type == 4) {
                mHolder.bind(safeCategories.get(position - cameraCategories.size()), position - cameraCategories.size());
            } else if (type == 5) {
                mHolder.bind(stationaryPlaces.get(position - cameraCategories.size() - safeCategories.size()), position - cameraCategories.size() - safeCategories.size());
            } else if (type == 6) {
                mHolder.bind(liveHazards.get(position - cameraCategories.size() - safeCategories.size() - stationaryPlaces.size()), position - cameraCategories.size() - safeCategories.size() - stationaryPlaces.size());
            } else if (type == 7) {
                mHolder.bind(truckCategories.get(position - cameraCategories.size() - safeCategories.size() - stationaryPlaces.size() - liveHazards.size()), position - cameraCategories.size() - safeCategories.size() - stationaryPlaces.size() - liveHazards.size());
            } else if (type == 8) {
                mHolder.bind(featureSeqs.get(position - cameraCategories.size() - safeCategories.size() - stationaryPlaces.size() - liveHazards.size() - truckCategories.size()), position - cameraCategories.size() - safeCategories.size() - stationaryPlaces.size() - liveHazards.size() - truckCategories.size());
            } else if (type == 9) {
                mHolder.bind(features.get(position - cameraCategories.size() - safeCategories.size() - stationaryPlaces.size() - liveHazards.size() - truckCategories.size() - featureSeqs.size()), position - cameraCategories.size() - safeCategories.size() - stationaryPlaces.size() - liveHazards.size() - truckCategories.size() - featureSeqs.size());
            } else if (type == 10) {
                mHolder.bind(lowHazards.get(position - cameraCategories.size() - safeCategories.size() - stationaryPlaces.size() - liveHazards.size() - truckCategories.size() - featureSeqs.size() - features.size()), position - cameraCategories.size() - safeCategories.size() - stationaryPlaces.size() - liveHazards.size() - truckCategories.size() - featureSeqs.size() - features.size());
            } else if (type == 2) {
                // The position is passed unchanged, and removeBlockedHazard later hands it to the
                // engine as a native index.
                mHolder.bind(blockedHazards.get(position), position);
            }
        }
    }

    /**
     * Row for a HazardFeatureSeq in city or highway mode. It shows a localized name, an optional
     * icon and a colored status circle, and a click opens the feature sequence profile.
     */
    private class FeatureSeqHazardViewHolder extends BindableViewHolder {
        /**
         * Last resolved localized name, used as the title of the fragment opened on click. It is
         * replaced only when a string resource is found.
         */
        private String localeName = "";
        private ImageView imageView;
        private TextView textView;
        private ImageView circle;

        @Override
        public void bind(Object object, int i) {
            bind((HazardFeatureSeq) object, i);
        }

        private FeatureSeqHazardViewHolder(View itemView) {
            super(itemView);

            this.textView = (TextView) itemView.findViewById(R.id.title);
            this.circle = (ImageView) itemView.findViewById(R.id.circle);
            this.imageView = ((ImageView) itemView.findViewById(R.id.image));

            // Set once per holder. It reads mItem and localeName at click time, so it always acts
            // on the item bound last.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle args = new Bundle();
                    // hazardProfileMode selects the feature sequence list, hazardProfileType is 0
                    // in city mode and 1 in any other, and hazardProfileFeatureSeq carries the
                    // item's type.
                    args.putInt("hazardProfileMode", PrefHazardProfileFragment.HazardProfileListMode.HAZARD_PROFILE_FEATURE_SEQ.getValue());

                    if (PrefHazardVisualListAdapter.this.hazardMode == PrefHazardVisualListAdapter.HazardListMode.HAZARD_MODE_CITY) {
                        args.putInt("hazardProfileType", 0);
                    } else {
                        args.putInt("hazardProfileType", 1);
                    }

                    args.putInt("hazardProfileFeatureSeq", ((HazardFeatureSeq) FeatureSeqHazardViewHolder.this.mItem).getType());
                    ((PrefActivity) PrefHazardVisualListAdapter.this.activity).openFragment(
                            PrefHazardProfileFragment.class, FeatureSeqHazardViewHolder.this.localeName, args);
                }
            });
        }

        /**
         * The name is looked up as a string resource named after the item, and the title is blank
         * if none exists. The icon is shown only when featureSeqIcons has the name. Otherwise it
         * is cleared and hidden, so a recycled row drops an old icon.
         */
        public void bind(HazardFeatureSeq item, int index) {
            super.bind(item, index);
            int attrName = UIHelper.getStringResId(PrefHazardVisualListAdapter.this.fragment.getContext(), item.getName());
            if (attrName > 0) {
                this.localeName = PrefHazardVisualListAdapter.this.fragment.getContext().getString(attrName);
                this.textView.setText(this.localeName);
            } else {
                this.textView.setText("");
            }

            Integer iconId = (Integer) PrefHazardVisualListAdapter.this.featureSeqIcons.get(item.getName());
            if (iconId != null) {
                this.imageView.setImageResource(iconId.intValue());
                UIHelper.show(this.imageView);
            } else {
                this.imageView.setImageResource(0);
                UIHelper.setGone(this.imageView);
            }

            // Gray when the item is not enabled for the current mode. Otherwise yellow when the
            // engine reports this type's profile enabled (0 for city, 1 for highway), and green
            // when it does not. In other modes the circle is left unchanged.
            if (PrefHazardVisualListAdapter.this.hazardMode == PrefHazardVisualListAdapter.HazardListMode.HAZARD_MODE_CITY) {
                if (item.isEnabledCity()) {
                    boolean enabled = RadarDetectorEngine.nativeIsHazardFeatureSeqProfileEnabled(0, item
                            .getType());
                    if (enabled)
                        this.circle.setImageResource(R.drawable.circle_yellow);
                    else
                        this.circle.setImageResource(R.drawable.circle_green);
                } else {
                    this.circle.setImageResource(R.drawable.circle_gray);
                }
            } else if (PrefHazardVisualListAdapter.this.hazardMode == PrefHazardVisualListAdapter.HazardListMode.HAZAR_MODE_HIGHWAY) {
                if (item.isEnabledHighway()) {
                    boolean enabled = RadarDetectorEngine.nativeIsHazardFeatureSeqProfileEnabled(1, item
                            .getType());
                    if (enabled)
                        this.circle.setImageResource(R.drawable.circle_yellow);
                    else
                        this.circle.setImageResource(R.drawable.circle_green);
                } else {
                    this.circle.setImageResource(R.drawable.circle_gray);
                }
            }
        }
    }

    /**
     * Same row behavior as the feature sequence row, but for a HazardFeature: icons come from
     * featureIcons, the engine is asked through nativeIsHazardFeatureProfileEnabled, and a click
     * opens the feature profile with hazardProfileFeature set.
     */
    private class FeatureHazardViewHolder extends BindableViewHolder {
        private String localeName = "";
        private ImageView imageView;
        private TextView textView;
        private ImageView circle;

        @Override
        public void bind(Object object, int i) {
            bind((HazardFeature) object, i);
        }

        private FeatureHazardViewHolder(View itemView) {
            super(itemView);

            this.textView = (TextView) itemView.findViewById(R.id.title);
            this.circle = (ImageView) itemView.findViewById(R.id.circle);
            this.imageView = ((ImageView) itemView.findViewById(R.id.image));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle args = new Bundle();
                    // The feature profile list is chosen, and the type mapping (0 city, 1
                    // otherwise) matches the one used for the circle.
                    args.putInt("hazardProfileMode", PrefHazardProfileFragment.HazardProfileListMode.HAZARD_PROFILE_FEATURE.getValue());

                    if (PrefHazardVisualListAdapter.this.hazardMode == PrefHazardVisualListAdapter.HazardListMode.HAZARD_MODE_CITY) {
                        args.putInt("hazardProfileType", 0);
                    } else {
                        args.putInt("hazardProfileType", 1);
                    }

                    args.putInt("hazardProfileFeature", ((HazardFeature) FeatureHazardViewHolder.this.mItem).getType());
                    ((PrefActivity) PrefHazardVisualListAdapter.this.activity).openFragment(
                            PrefHazardProfileFragment.class, FeatureHazardViewHolder.this.localeName, args);
                }
            });
        }

        /**
         * The title and icon lookups follow the feature sequence row. localeName likewise changes
         * only when a resource is found.
         */
        public void bind(HazardFeature item, int index) {
            super.bind(item, index);
            int attrName = UIHelper.getStringResId(PrefHazardVisualListAdapter.this.fragment.getContext(), item.getName());
            if (attrName > 0) {
                this.localeName = PrefHazardVisualListAdapter.this.fragment.getContext().getString(attrName);
                this.textView.setText(this.localeName);
            } else {
                this.textView.setText("");
            }

            Integer iconId = (Integer) PrefHazardVisualListAdapter.this.featureIcons.get(item.getName());
            if (iconId != null) {
                this.imageView.setImageResource(iconId.intValue());
                UIHelper.show(this.imageView);
            } else {
                this.imageView.setImageResource(0);
                UIHelper.setGone(this.imageView);
            }

            // The item's own per-mode flag decides gray first. Only enabled items cost an engine
            // call to choose yellow or green.
            if (PrefHazardVisualListAdapter.this.hazardMode == PrefHazardVisualListAdapter.HazardListMode.HAZARD_MODE_CITY) {
                if (item.isEnabledCity()) {
                    boolean enabled = RadarDetectorEngine.nativeIsHazardFeatureProfileEnabled(0, item.getType());
                    if (enabled)
                        this.circle.setImageResource(R.drawable.circle_yellow);
                    else
                        this.circle.setImageResource(R.drawable.circle_green);
                } else {
                    this.circle.setImageResource(R.drawable.circle_gray);
                }
            } else if (PrefHazardVisualListAdapter.this.hazardMode == PrefHazardVisualListAdapter.HazardListMode.HAZAR_MODE_HIGHWAY) {
                if (item.isEnabledHighway()) {
                    boolean enabled = RadarDetectorEngine.nativeIsHazardFeatureProfileEnabled(1, item.getType());
                    if (enabled)
                        this.circle.setImageResource(R.drawable.circle_yellow);
                    else
                        this.circle.setImageResource(R.drawable.circle_green);
                } else {
                    this.circle.setImageResource(R.drawable.circle_gray);
                }
            }
        }
    }

    /**
     * Row for every HazardCategory section in city and highway modes (kinds 3 to 7 and 10). It
     * shows a name, icon and status circle, and opens the category's profile on click.
     */
    public class CategoryHazardViewHolder extends BindableViewHolder {
        private String localeName = "";
        private ImageView imageView;
        private TextView textView;
        private ImageView circle;

        @Override
        public void bind(Object object, int i) {
            bind((HazardCategory) object, i);
        }

        private CategoryHazardViewHolder(View itemView) {
            super(itemView);

            this.imageView = ((ImageView) itemView.findViewById(R.id.image));
            this.textView = (TextView) itemView.findViewById(R.id.title);
            this.circle = (ImageView) itemView.findViewById(R.id.circle);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle args = new Bundle();
                    // Camera categories open the camera profile list and all others the non-camera
                    // list. The choice is made per click from the bound item.
                    if (((HazardCategory) CategoryHazardViewHolder.this.mItem).isCamera()) {
                        args.putInt("hazardProfileMode", PrefHazardProfileFragment.HazardProfileListMode.HAZARD_PROFILE_CAMERA.getValue());
                    } else {
                        args.putInt("hazardProfileMode", PrefHazardProfileFragment.HazardProfileListMode.HAZARD_PROFILE_NO_CAMERA.getValue());
                    }

                    if (PrefHazardVisualListAdapter.this.hazardMode == PrefHazardVisualListAdapter.HazardListMode.HAZARD_MODE_CITY) {
                        args.putInt("hazardProfileType", 0);
                    } else {
                        args.putInt("hazardProfileType", 1);
                    }

                    // The category's type identifies it to the profile fragment, alongside the
                    // mode and city or highway flag.
                    args.putInt("hazardProfileCategory", ((HazardCategory) CategoryHazardViewHolder.this.mItem).getType());
                    ((PrefActivity) PrefHazardVisualListAdapter.this.activity).openFragment(
                            PrefHazardProfileFragment.class, CategoryHazardViewHolder.this.localeName, args);
                }
            });
        }

        /**
         * The icon comes from categoryIcons, which holds both camera and road-sign names. The
         * circle uses nativeIsHazardCategoryProfileEnabled with 0 for city and 1 for highway.
         */
        public void bind(HazardCategory item, int index) {
            super.bind(item, index);

            int attrName = UIHelper.getStringResId(PrefHazardVisualListAdapter.this.fragment.getContext(), item.getName());
            if (attrName > 0) {
                this.localeName = PrefHazardVisualListAdapter.this.fragment.getContext().getString(attrName);
                this.textView.setText(this.localeName);
            } else {
                this.textView.setText("");
            }

            Integer iconId = (Integer) PrefHazardVisualListAdapter.this.categoryIcons.get(item.getName());
            if (iconId != null) {
                this.imageView.setImageResource(iconId.intValue());
                UIHelper.show(this.imageView);
            } else {
                this.imageView.setImageResource(0);
                UIHelper.setGone(this.imageView);
            }

            // Same colors as the feature rows: gray when disabled for the mode, otherwise yellow
            // or green from the engine.
            if (PrefHazardVisualListAdapter.this.hazardMode == PrefHazardVisualListAdapter.HazardListMode.HAZARD_MODE_CITY) {
                if (item.isEnabledCity()) {
                    boolean enabled = RadarDetectorEngine.nativeIsHazardCategoryProfileEnabled(0, item.getType());
                    if (enabled)
                        this.circle.setImageResource(R.drawable.circle_yellow);
                    else
                        this.circle.setImageResource(R.drawable.circle_green);
                } else {
                    this.circle.setImageResource(R.drawable.circle_gray);
                }
            } else if (PrefHazardVisualListAdapter.this.hazardMode == PrefHazardVisualListAdapter.HazardListMode.HAZAR_MODE_HIGHWAY) {
                if (item.isEnabledHighway()) {
                    boolean enabled = RadarDetectorEngine.nativeIsHazardCategoryProfileEnabled(1, item.getType());
                    if (enabled)
                        this.circle.setImageResource(R.drawable.circle_yellow);
                    else
                        this.circle.setImageResource(R.drawable.circle_green);
                } else {
                    this.circle.setImageResource(R.drawable.circle_gray);
                }
            }
        }
    }

    /**
     * Checkbox row for visual-view mode. It shows a category's name, icon, a subtitle listing its
     * hazard types, and whether the category is visual.
     */
    private class CategoryVisualHazardViewHolder extends BindableViewHolder {
        private TextView subtitleView;
        private TextView textView;
        private ImageView imageView;
        private CheckBox checkBox;

        @Override
        public void bind(Object object, int i) {
            bind((HazardCategory) object, i);
        }

        private CategoryVisualHazardViewHolder(View itemView) {
            super(itemView);

            this.subtitleView = ((TextView) itemView.findViewById(R.id.subtitle));
            this.textView = (TextView) itemView.findViewById(R.id.title);
            this.imageView = ((ImageView) itemView.findViewById(R.id.image));

            this.checkBox = ((CheckBox) itemView.findViewById(R.id.checkbox));
            // A click toggles the category at the bound index in the engine, reloads so every
            // checkbox shows the engine's state, then calls updateProfile. In this mode the index
            // equals the adapter position.
            this.checkBox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    RadarDetectorEngine.nativeToggleHazardCategoryVisual(CategoryVisualHazardViewHolder.this.index);

                    PrefHazardVisualListAdapter.this.reloadItems();

                    PrefHazardVisualListAdapter.this.updateProfile();
                }
            });
        }

        public void bind(HazardCategory item, int index) {
            super.bind(item, index);

            // Reflects isVisual from the last reload, so after a click the checkbox shows the
            // engine's value, not just the tap.
            this.checkBox.setChecked(item.isVisual());

            int attrName = UIHelper.getStringResId(PrefHazardVisualListAdapter.this.fragment.getContext(), item.getName());
            if (attrName > 0) {
                this.textView.setText(PrefHazardVisualListAdapter.this.fragment.getContext().getString(attrName));
            } else {
                this.textView.setText("");
            }

            Integer iconId = (Integer) PrefHazardVisualListAdapter.this.categoryIcons.get(item.getName());
            if (iconId != null) {
                this.imageView.setImageResource(iconId.intValue());
                UIHelper.show(this.imageView);
            } else {
                this.imageView.setImageResource(0);
                UIHelper.setGone(this.imageView);
            }

            // The subtitle is cleared before the early return, so a recycled row never keeps
            // another category's types.
            HazardType[] hTypes = item.getTypes();
            this.subtitleView.setText("");
            if ((hTypes == null) || (hTypes.length <= 0)) return;
            // A single type shows its own localized name, or stays blank if no resource matches.
            if (hTypes.length == 1) {
                attrName = UIHelper.getStringResId(PrefHazardVisualListAdapter.this.fragment.getContext(), hTypes[0].getName());
                if (attrName > 0)
                    this.subtitleView.setText(PrefHazardVisualListAdapter.this.fragment
                            .getContext().getString(attrName));
            } else {
                // With several types, localized names are joined with ", ", skipping any name
                // already contained in the text so far, and the trailing ", " is cut off. Names A,
                // B, A give "A, B, ", shown as "A, B".
                String subtitle = "";
                for (HazardType t : hTypes) {
                    attrName = UIHelper.getStringResId(PrefHazardVisualListAdapter.this.fragment.getContext(),
                            t.getName());
                    if (attrName > 0) {
                        String typeName = PrefHazardVisualListAdapter.this.fragment
                                .getContext().getString(attrName);
                        if (subtitle.indexOf(typeName) == -1) {
                            subtitle = subtitle + typeName + ", ";
                        }
                    }
                }
                // More than 2 characters means at least one name was added, so cutting the last
                // two removes only the separator.
                if (subtitle.length() > 2)
                    this.subtitleView.setText(subtitle.substring(0, subtitle.length() - 2));
            }
        }
    }

    /**
     * Checkbox row for road-object mode. It shows a HazardType's name and enabled flag, and its
     * image and subtitle are always cleared.
     */
    private class RoadObjectViewHolder extends BindableViewHolder {
        private TextView subtitleView;
        private TextView textView;
        private ImageView imageView;
        private CheckBox checkBox;

        @Override
        public void bind(Object object, int i) {
            bind((HazardType) object, i);
        }

        private RoadObjectViewHolder(View itemView) {
            super(itemView);

            this.subtitleView = ((TextView) itemView.findViewById(R.id.subtitle));
            this.textView = (TextView) itemView.findViewById(R.id.title);
            this.imageView = ((ImageView) itemView.findViewById(R.id.image));

            this.checkBox = ((CheckBox) itemView.findViewById(R.id.checkbox));
            // A click toggles the road object at the bound index, has AppProfile download general
            // settings, and reloads so the checkbox shows the engine's new state.
            this.checkBox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    RadarDetectorEngine.nativeToggleRoadObject(RoadObjectViewHolder.this.index);

                    AppProfile.INSTANCE.downloadGeneralSettings();

                    PrefHazardVisualListAdapter.this.reloadItems();
                }
            });
        }

        public void bind(HazardType item, int index) {
            super.bind(item, index);

            this.checkBox.setChecked(item.isEnabled());

            int attrName = UIHelper.getStringResId(PrefHazardVisualListAdapter.this.fragment.getContext(), item.getName());
            if (attrName > 0) {
                this.textView.setText(PrefHazardVisualListAdapter.this.fragment.getContext().getString(attrName));
            } else {
                this.textView.setText("");
            }

            // The image is cleared and hidden on every bind, since road-object rows never show an
            // icon.
            this.imageView.setImageResource(0);
            UIHelper.setGone(this.imageView);

            this.subtitleView.setText("");
        }
    }

    /**
     * Row for one blocked MapObject, with its title from the hazard type, subtitle from its time,
     * and an icon that is either the type's or a speed sign. A long press opens the map at the
     * object, and tapping the details view offers show on map or delete.
     */
    private class CategoryBlackListHazardViewHolder extends BindableViewHolder
            implements ActionSheet.ActionSheetListener {
        private TextView subtitleView;
        private TextView titleView;
        private ImageView imageView;

        @Override
        public void bind(Object object, int i) {
            bind((MapObject) object, i);
        }

        /**
         * Button indices follow the order of the actions list built in the details handler: 0
         * shows the object on the map and 1 deletes it.
         */
        @Override
        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
            if (index == 0) {
                PrefHazardVisualListAdapter.this.openOnMap((MapObject) this.mItem);
            } else if (index == 1) {
                // this.index is the position given in bind, which matches the hazard's index in
                // the native blocked list.
                PrefHazardVisualListAdapter.this.removeBlockedHazard(this.index);
            }
        }

        /**
         * Dismissal, cancelled or not, needs no action.
         */
        @Override
        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
        }

        private CategoryBlackListHazardViewHolder(View itemView) {
            super(itemView);

            this.imageView = ((ImageView) itemView.findViewById(R.id.image));
            this.titleView = (TextView) itemView.findViewById(R.id.title);
            this.subtitleView = (TextView) itemView.findViewById(R.id.subtitle);

            // Only this child opens the action sheet. The whole row handles the long press.
            View detailsView = itemView.findViewById(R.id.details);

            // A long press skips the sheet and goes straight to the map. Returning true marks the
            // event as consumed.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    CategoryBlackListHazardViewHolder.this.getOuter().openOnMap((MapObject) CategoryBlackListHazardViewHolder.this.mItem);

                    return true;
                }
            });
            detailsView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Anonymous ArrayList subclass filled in an instance initializer. The order of
                    // the two adds fixes the indices handled in onOtherButtonClick.
                    ArrayList actions = new ArrayList<String>() {
                        {
                            add(PrefHazardVisualListAdapter.this.fragment.getString(R.string.mm_show_on_map));
                            add(PrefHazardVisualListAdapter.this.fragment.getString(R.string.global_delete));
                        }
                    };
                    // The sheet is shown through the PrefActivity fragment manager, so the host
                    // activity must be a PrefActivity. A touch outside the sheet cancels it, and
                    // this holder receives the button callbacks.
                    ActionSheet.createBuilder(PrefHazardVisualListAdapter.this
                                    .fragment.getContext(),
                            ((PrefActivity) PrefHazardVisualListAdapter.this.activity)
                                    .getSupportFragmentManager())
                            .setCancelButtonTitle(
                                    PrefHazardVisualListAdapter.this.fragment
                                            .getString(R.string.global_cancel))
                            .setOtherButtonTitles(actions)
                            .setCancelableOnTouchOutside(true)
                            .setListener(CategoryBlackListHazardViewHolder.this).show();
                }
            });
        }

        public void bind(MapObject item, int index) {
            super.bind(item, index);

            // The engine maps the record's type id to a HazardType. A null result stops bind
            // before any view is touched.
            HazardType type = RadarDetectorEngine.nativeGetHazardType(item
                    .getRecordType());

            if (type == null) return;

            int attrName = UIHelper.getStringResId(PrefHazardVisualListAdapter.this.fragment
                    .getContext(), type.getName());
            if (attrName > 0) {
                this.titleView.setText(PrefHazardVisualListAdapter.this.fragment
                        .getContext().getString(attrName));
            } else {
                this.titleView.setText("");
            }
            // The subtitle shows the object's time formatted relative to now.
            this.subtitleView.setText(UIHelper.formatRelativeSeconds(item
                    .getTime()));

            // A name of "0" takes the type icon from getHazardIcon. Any other name is read as a
            // speed value and mapped to a sign drawable, so "90" looks up
            // "imgmaxspeedsign90_menu".
            if (item.getName().equalsIgnoreCase("0")) {
                this.imageView.setImageResource(PrefHazardVisualListAdapter.this.getHazardIcon(type.getName()));
            } else {
                int resID = UIHelper.getDrawableId(PrefHazardVisualListAdapter.this.fragment.getContext(), PrefHazardVisualListAdapter.this.getSpeedSignImage(item.getName()));
                // A result above 0 counts as found. Anything else sets resource 0 on the image.
                if (resID > 0) this.imageView.setImageResource(resID);
                else this.imageView.setImageResource(0);
            }

        }

        /**
         * Gives anonymous listeners in this holder the enclosing adapter. The long-press handler
         * uses it to reach openOnMap.
         */
        final PrefHazardVisualListAdapter getOuter() {
            return PrefHazardVisualListAdapter.this;
        }
    }
}
