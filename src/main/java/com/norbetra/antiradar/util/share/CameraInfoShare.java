/*
 * Builds a share request describing one map camera. The constructor stores the camera and sets the
 * subject from the app name and the new-camera label. buildText assembles eight labelled lines
 * from the camera's type, flags, first coordinate, limit, placement, direction and length, then
 * passes the text to setText and returns it. getType returns null.
 */
package com.norbetra.antiradar.util.share;

import android.app.Activity;

import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.core.MapObject;
import com.norbetra.antiradar.util.UIHelper;

import uz.radaraniqlovchi.azizbek.R;

class CameraInfoShare extends ShareIntentBuilder {

    private MapObject camera;

    CameraInfoShare(final Activity context, final MapObject camera) {
        super(context);
        this.camera = camera;
        setSubject(context.getString(R.string.app_name) + " (" + getActivity().getString(R.string.a_new_camera) + ")");
    }

    @Override
    public String getType() {
        return null;
    }


    public String buildText() {

        String type = UIHelper.getCameraDescription(getActivity(), camera.getRecordType(), false);
        String name = UIHelper.getCameraExtraControlText(getActivity(), camera.getFlags());
        // Only the first entry of getCoords() is formatted, with longitude passed before latitude.
        String coords = getActivity().getString(R.string.global_coords) + ": " + NavigationEngine.nativeFormatCoordinates(camera.getCoords()[0].getLon(), camera.getCoords()[0].getLat(), 0);
        String limit = getActivity().getString(R.string.radar_limit) + ": " + camera.getLimit();
        // Placement depends only on the record type: the backshot label if isBackshotCategory is
        // true, otherwise the head-on label.
        String place = getActivity().getString(R.string.global_place) + ": " + (UIHelper.isBackshotCategory(camera.getRecordType()) ? getActivity().getString(R.string.global_backshot) : getActivity().getString(R.string.global_head_on));
        // The cast drops the fraction, so a direction of 123.9 prints as 123.
        String dir = getActivity().getString(R.string.global_dir) + ": " + (int) camera.getDir();
        String dirCount = getActivity().getString(R.string.global_dir_count) + ": 1"; // always 1
        String length = getActivity().getString(R.string.radar_length) + ": " + camera.getLength();



        // Every line ends with a newline, including the last, so the text ends with a trailing
        // line break.
        String text = type + "\n" +
                name + "\n" +
                coords + "\n" +
                limit + "\n" +
                place + "\n" +
                dir + "\n" +
                dirCount + "\n" +
                length + "\n";
        // The builder holds no body text until buildText runs, because the constructor sets only
        // the subject.
        setText(text);

        return text;
    }
}
