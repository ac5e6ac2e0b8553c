/*
 * Settings row with eight text counters: main, safe, place, live, truck, feature sequences,
 * features and low. Each counter has its own setter that only stores a string. onBindViewHolder
 * copies all eight strings into their views at every bind, so a change shows after the row is
 * bound again. A string that was never set shows as empty text.
 */
package com.norbetra.antiradar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import uz.radaraniqlovchi.azizbek.R;

/**
 * The view fields are reassigned at each bind, and they hold the views from the most recent bind.
 */
public class HazardListPreference extends Preference {

    private String main;
    private TextView mainCountView;
    private String safe;
    private TextView safeCountView;
    private String place;
    private TextView placeCountView;
    private String live;
    private TextView liveCountView;
    private String truck;
    private TextView truckCountView;
    private String featureSeqs;
    private TextView featureSeqsCountView;
    private String features;
    private TextView featuresCountView;
    private String low;
    private TextView lowCountView;

    public HazardListPreference(Context context) {
        this(context, null, 0);
    }

    public HazardListPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HazardListPreference(Context context, AttributeSet attrs, int defStyleApp) {
        super(context, attrs, defStyleApp);
        setLayoutResource(R.layout.lay_pref_hazard_list);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
    }

    /**
     * Like every setter here, this only stores the value; the view shows it at the next
     * onBindViewHolder.
     */
    public void setFeatureSeqs(String featureSeqs) {
        this.featureSeqs = featureSeqs;
    }

    public void setFeatures(String features) {
        this.features = features;
    }

    public void setLive(String live) {
        this.live = live;
    }

    public void setLow(String low) {
        this.low = low;
    }

    public void setMain(String main) {
        this.main = main;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public void setSafe(String safe) {
        this.safe = safe;
    }

    public void setTruck(String truck) {
        this.truck = truck;
    }

    /**
     * The layout must contain all eight ids. If one is missing, findViewById returns null and the
     * setText call right after it throws.
     */
    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The whole row takes clicks. Each view is looked up again on every bind, because the
        // holder may have been recycled from another position.
        holder.itemView.setClickable(true);
        mainCountView = (TextView) holder.findViewById(R.id.enabled_main_count);
        mainCountView.setText(main);
        safeCountView = (TextView) holder.findViewById(R.id.enabled_safe_count);
        safeCountView.setText(safe);
        placeCountView = (TextView) holder.findViewById(R.id.enabled_place_count);
        placeCountView.setText(place);
        liveCountView = (TextView) holder.findViewById(R.id.enabled_live_count);
        liveCountView.setText(live);
        truckCountView = (TextView) holder.findViewById(R.id.enabled_truck_count);
        truckCountView.setText(truck);
        featureSeqsCountView = (TextView) holder.findViewById(R.id.enabled_feature_seqs_count);
        featureSeqsCountView.setText(featureSeqs);
        featuresCountView = (TextView) holder.findViewById(R.id.enabled_features_count);
        featuresCountView.setText(features);
        lowCountView = (TextView) holder.findViewById(R.id.enabled_low_count);
        lowCountView.setText(low);
    }
}
