/*
 * Shows or hides yes/no vote frames for two hazard slots and sends the user's vote.
 * updateVoteState decides whether a slot's frame is shown and records the hazard it shows. The yes
 * and no handlers read that recorded hazard, store its location key and hide the frame, then send
 * the vote through AppProfile. Because keys are stored, a spot already voted on keeps its frame
 * hidden on later updates. The key set lives in memory for the life of this object, and clearViews
 * does not reset it.
 */
package com.norbetra.antiradar.service;

import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbetra.antiradar.core.HazardState;
import com.norbetra.antiradar.profile.AppProfile;
import com.norbetra.antiradar.util.Setting;
import com.norbetra.antiradar.util.UIHelper;

import java.util.HashSet;
import java.util.Set;

import uz.radaraniqlovchi.azizbek.R;

public class VotesObjects {
    View frameOne;
    ImageView yesOneButton;
    ImageView noOneButton;
    View frameTwo;
    ImageView yesTwoButton;
    ImageView noTwoButton;
    private HazardState slotOneHazard;
    private HazardState slotTwoHazard;
    /**
     * Location keys of hazards already voted on, created on first use. It only grows, so
     * duplicates collapse.
     */
    private Set<Long> votedKeys;

    private Set<Long> getVotedKeys() {
        if (votedKeys == null) votedKeys = new HashSet<>();
        return votedKeys;
    }

    /**
     * Does nothing before bindViews or after clearViews, when the frame is null.
     */
    private void hideFrame(int hazardNumber) {
        View frame = hazardNumber == 0 ? frameOne : frameTwo;
        if (frame == null) return;
        UIHelper.setGone(frame);
    }

    private void setFrameShown(int hazardNumber, boolean isFrameShown) {
        View frame = hazardNumber == 0 ? frameOne : frameTwo;
        if (frame == null) return;
        UIHelper.setVisibleOrGone(isFrameShown, frame);
    }

    /**
     * A "no" vote is sent as removeVote for the hazard's object id. The key is stored before the
     * call, so the frame stays hidden even if that call fails. It does nothing when the slot has
     * never shown a frame.
     */
    private void submitNo(int hazardNumber) {
        HazardState slotHazard = hazardNumber == 0 ? slotOneHazard : slotTwoHazard;
        if (slotHazard == null) return;
        // Scaled longitude in the high 32 bits, scaled latitude in the low bits
        long key = (long) (slotHazard.lat * 100_000) | ((long) (slotHazard.lon * 100_000)) << 32;
        getVotedKeys().add(key);
        hideFrame(hazardNumber);
        AppProfile.INSTANCE.removeVote(slotHazard.objectId);
    }

    /**
     * A "yes" vote is sent as voteForObject, after the same key storing and hiding as a "no".
     */
    private void submitYes(int hazardNumber) {
        HazardState slotHazard = hazardNumber == 0 ? slotOneHazard : slotTwoHazard;
        if (slotHazard == null) return;
        // This formula must match the one in updateVoteState exactly, or the voted spot would not
        // be recognised and its frame would show again.
        long key = (long) (slotHazard.lat * 100_000) | ((long) (slotHazard.lon * 100_000)) << 32;
        getVotedKeys().add(key);
        hideFrame(hazardNumber);
        AppProfile.INSTANCE.voteForObject(slotHazard.objectId);
    }

    /**
     * Divides the current pixel size by scale and sets it back in pixels; for example, 30 px with
     * scale 1.5 becomes 20 px.
     */
    void scaleTextSize(TextView textView, float scale)
    {
        final float textSize = textView.getTextSize() / scale;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public void clearViews(){
        frameOne = null;
        yesOneButton = null;
        noOneButton = null;
        frameTwo = null;
        yesTwoButton = null;
        noTwoButton = null;
    }

    /**
     * lightStyle picks light or dark green for "yes" and red for "no", on both icons and labels.
     * The first pair of buttons votes for slot 0 and the second pair for slot 1. Each label is
     * looked up inside its frame, so that frame must already be found.
     */
    public void bindViews(View parentView, float scale, boolean lightStyle){
        frameOne = parentView.findViewById(R.id.notification_vote_one_frame);
        yesOneButton = (ImageView) parentView.findViewById(R.id.notification_image_vote_yes_one);
        yesOneButton.setColorFilter(parentView.getContext().getResources().getColor(lightStyle ? R.color.light_green : R.color.dark_green));
        yesOneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitYes(0);
            }
        });
        noOneButton = (ImageView) parentView.findViewById(R.id.notification_image_vote_no_one);
        noOneButton.setColorFilter(parentView.getContext().getResources().getColor(lightStyle ? R.color.light_light_red : R.color.dark_red));
        noOneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitNo(0);
            }
        });

        TextView yesTextOne = (TextView) frameOne.findViewById(R.id.notification_vote_yes_one);
        yesTextOne.setTextColor(parentView.getContext().getResources().getColor(lightStyle ? R.color.light_green : R.color.dark_green));
        scaleTextSize(yesTextOne, scale);
        TextView noTextOne = (TextView) frameOne.findViewById(R.id.notification_vote_no_one);
        noTextOne.setTextColor(parentView.getContext().getResources().getColor(lightStyle ? R.color.light_light_red : R.color.dark_red));
        scaleTextSize(noTextOne, scale);

        frameTwo = parentView.findViewById(R.id.notification_vote_two_frame);
        yesTwoButton = (ImageView) parentView.findViewById(R.id.notification_image_vote_yes_two);
        yesTwoButton.setColorFilter(parentView.getContext().getResources().getColor(lightStyle ? R.color.light_green : R.color.dark_green));
        yesTwoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitYes(1);
            }
        });
        noTwoButton = (ImageView) parentView.findViewById(R.id.notification_image_vote_no_two);
        noTwoButton.setColorFilter(parentView.getContext().getResources().getColor(lightStyle ? R.color.light_light_red : R.color.dark_red));
        noTwoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitNo(1);
            }
        });

        TextView yesTextTwo = (TextView) frameTwo.findViewById(R.id.notification_vote_yes_two);
        yesTextTwo.setTextColor(parentView.getContext().getResources().getColor(lightStyle ? R.color.light_green : R.color.dark_green));
        scaleTextSize(yesTextTwo, scale);
        TextView noTextTwo = (TextView) frameTwo.findViewById(R.id.notification_vote_no_two);
        noTextTwo.setTextColor(parentView.getContext().getResources().getColor(lightStyle ? R.color.light_light_red : R.color.dark_red));
        scaleTextSize(noTextTwo, scale);
    }

    /**
     * Hides the frame unless voting is enabled, the hazard allows votes and its distance is at
     * most 0.1. It then also requires one of the listed types and a location not already voted on.
     * Only when shown is the hazard stored for the slot, so the buttons act on the last hazard
     * that was shown there.
     */
    public void updateVoteState(int hazardNumber, HazardState hazard){
        if (Setting.getVoteMode() == 0 || !hazard.canVote || hazard.dist > 0.1) {
            setFrameShown(hazardNumber, false);
            return;
        }
        // Only these hazard types can be voted on
        switch (hazard.type) {
            case 169:
            case 231:
            case 232:
            case 233:
            case 234:
            case 235:
                // Same key as in submitYes and submitNo, so a location voted on in either handler
                // is matched here.
                long key = (long) (hazard.lat * 100_000) | ((long) (hazard.lon * 100_000)) << 32;
                if (getVotedKeys().contains(key)) {
                    setFrameShown(hazardNumber, false);
                    return;
                }
                if (hazardNumber == 0)
                    slotOneHazard = hazard;
                else if (hazardNumber == 1)
                    slotTwoHazard = hazard;
                setFrameShown(hazardNumber, true);
                return;
            default:
                setFrameShown(hazardNumber, false);
                return;
        }
    }
}
