/*
 * Shows the screen explaining how to correct radar base entries: two reputation texts, each with
 * one highlighted character, and two video links. onCreateView fills the texts and wires the links
 * after the base class inflates the layout. A click on either link comes to onClick, which asks in
 * a dialog before opening a YouTube video for the existing or new object case.
 */
package com.norbetra.antiradar.preference;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norbetra.antiradar.common.BackPressHandler;
import com.norbetra.antiradar.util.SystemHelper;
import com.norbetra.antiradar.util.DrawableUtils;

import java.util.Locale;

import uz.radaraniqlovchi.azizbek.R;

public class PrefCorrectRadarBase extends BaseLayoutFragment
        implements View.OnClickListener, BackPressHandler {

    //region private methods

    private void setupLinkButton(int textViewId, boolean ico, View v) {
        // Makes this fragment the click handler of the given text view, so onClick can switch on
        // its id; when ico is true the view is also passed to DrawableUtils.applyIconTint.
        TextView mTextView = (TextView) v.findViewById(textViewId);
        mTextView.setOnClickListener(this);
        if(ico)
            DrawableUtils.applyIconTint(mTextView);
    }

    /**
     * Colors exactly one character: index 8 (end 9, exclusive) when the device language is
     * English, otherwise index 13. The text must be at least end characters long or setSpan
     * throws. Only the language code is checked, so any English locale, e.g. en-GB, takes the
     * first branch.
     */
    SpannableStringBuilder createHighlightedText(String text)
    {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        int start;
        int end;
        if(Locale.getDefault().getLanguage().equals("en")) {
            start = 8;
            end = 9;
        }
        else
        {
            start = 13;
            end = 14;
        }
        ssb.setSpan(new ForegroundColorSpan(
                getContext().getResources().getColor(R.color.mainLogoTextEnd)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ssb;
    }

    //endregion private methods

    //region SDK Overridables

    @Override
    public void onClick(View view) {
        // Both cases build the same confirm dialog and differ only in the video id; the negative
        // button has no action, so pressing it only closes the dialog.
        try {
            switch (view.getId()) {
                case R.id.new_object_video:
                    new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.op_open_youtube)
                    .setNegativeButton(R.string.global_later, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .setPositiveButton(R.string.global_watch, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            SystemHelper.openYoutubeVideo(getActivity(), "QA_Fc0QitDQ");
                        }
                    })
                    .show();
                    break;
                case R.id.exists_object_video:
                    new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.op_open_youtube)
                    .setNegativeButton(R.string.global_later, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .setPositiveButton(R.string.global_watch, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            SystemHelper.openYoutubeVideo(getActivity(), "QelMUuPZnME");
                        }
                    })
                    .show();
                    break;
            }
        } catch(ActivityNotFoundException ex){
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        TextView existsObjectReputation = (TextView) view.findViewById(R.id.exists_object_reputation);
        // Each text is the localized string run through createHighlightedText, and the link beside
        // it is wired with its icon tinted.
        existsObjectReputation.setText(createHighlightedText(getString(R.string.op_reputation_for_correction)));
        setupLinkButton(R.id.exists_object_video, true, view);

        TextView newObjectReputation = (TextView) view.findViewById(R.id.new_object_reputation);
        newObjectReputation.setText(createHighlightedText(getString(R.string.op_reputation_for_new)));
        setupLinkButton(R.id.new_object_video,  true, view);

        return view;
    }

    //endregion SDK Overridables

    //region BaseFragmentOverrides

    @Override
    protected int getLayoutRes() {
        return R.layout.lay_correct_radar_base;
    }

    //endregion BaseFragmentOverrides

    //region BackPressHandler members

    @Override
    public boolean onBackPressed() {
        return false;
    }

    //endregion BackPressHandler members
}
