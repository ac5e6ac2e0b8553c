/*
 * Prepares a plain send of one map object's details. The constructor formats the object's first
 * coordinate and fills subject and body from string resources, so createIntent only needs to copy
 * them into extras.
 */
package com.norbetra.antiradar.util.share;

import android.app.Activity;
import android.content.Context;

import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.core.MapObject;

import uz.radaraniqlovchi.azizbek.R;

class MapObjectShareBuilder extends ShareIntentBuilder {
    @Override
    public String getType() {
        // With a null type, createIntent leaves the intent type unset, so the caller must set one
        // itself.
        return null;
    }

    MapObjectShareBuilder(Activity activity, MapObject mapObj) {
        super(activity);
        Context context = getActivity();
        String coords;
        // Only the first point of the object's coordinate array is used, passed longitude first
        // and then latitude, so an object with no points would fail here.
        coords = NavigationEngine.nativeFormatCoordinates(
                mapObj.getCoords()[0].getLon(),
                mapObj.getCoords()[0].getLat(),
                1);
        String subject = context.getString(R.string.share_map_object_email_subject);
        String text = context.getString(R.string.share_map_object_email_body, coords, mapObj.getAddress(), mapObj.getName());
        setSubject(subject);
        setText(text);
    }
}
