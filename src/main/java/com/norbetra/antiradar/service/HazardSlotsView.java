/*
 * Drives two alert slots, index 0 and 1, each made of a speed sign, a tappable mute icon and a
 * three-star veracity frame. bindViews must run before updateHazard, because updateHazard writes
 * straight into the bound views. updateHazard also records each slot's latest HazardState, which
 * muteHazardIfAllowed reads later. clearViews drops only the view references and keeps those
 * states. Muting is never applied locally: it goes to the native engine, and the icon appears only
 * when a later update reports the hazard as muted.
 */
package com.norbetra.antiradar.service;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

import com.norbetra.antiradar.NavApplication;
import com.norbetra.antiradar.RadarDetectorEngine;
import com.norbetra.antiradar.core.HazardState;
import com.norbetra.antiradar.routedisplay.SpeedSignView;
import com.norbetra.antiradar.util.Setting;
import com.norbetra.antiradar.util.SystemHelper;
import com.norbetra.antiradar.util.UIHelper;
import com.norbetra.antiradar.util.VeracityColors;

import uz.radaraniqlovchi.azizbek.R;

public class HazardSlotsView {
    private SpeedSignView signSlotOne;
    private SpeedSignView signSlotTwo;
    private ImageView muteIconOne;
    private ImageView muteIconTwo;
    private View veracityFrameOne;
    private View veracityFrameTwo;
    private ImageView starOneOne, starTwoOne, starThreeOne;
    private ImageView starOneTwo, starTwoTwo, starThreeTwo;
    /**
     * Latest states passed to updateHazard for slots 0 and 1; null until that slot is first
     * updated.
     */
    private HazardState hazardOne, hazardTwo;

    /**
     * A nonzero value tints the star with the VeracityColors colour for that value at full
     * opacity. Zero removes the tint and dims the star to 30% alpha, so an unrated star stays
     * visible but faded.
     */
    private void tintVeracityStar(ImageView starIcon, int starValue){
        if (starValue != 0) {
            starIcon.setColorFilter(NavApplication.get().getResources().getColor(VeracityColors.getColorRes(starValue)));
            starIcon.setAlpha(1.0f);
        } else {
            starIcon.clearColorFilter();
            starIcon.setAlpha(.3f);
        }
    }

    /**
     * Uses the application's resources, so no view context is needed; bindViews uses it for the
     * mute background's corner radius.
     */
    static float dpToPx(float dp) {
        return SystemHelper.dpToPx(NavApplication.get().getResources(), dp);
    }

    private void onMuteOneClick(View view) {
        muteSlot(0);
    }

    private void onMuteTwoClick(View view) {
        muteSlot(1);
    }

    /**
     * Only forwards the slot index to the native engine; no field here changes.
     */
    private void muteSlot(int hazardNumber) {
        RadarDetectorEngine.nativeMuteHazardAtSlot(hazardNumber);
    }

    /**
     * Index 0 selects the first slot's frame and stars; any other index selects the second.
     */
    private void updateVeracity(int hazardNumber, HazardState hazard){
        View veracityFrame = hazardNumber == 0 ? veracityFrameOne : veracityFrameTwo;
        // -1 means no rating and must be tested before unpacking, because masking -1 would read
        // every star as 15.
        if (hazard.veracity == -1) {
            UIHelper.setGone(veracityFrame);
            return;
        }
        UIHelper.show(veracityFrame);
        ImageView star1 = hazardNumber == 0 ? starOneOne : starOneTwo;
        ImageView star2 = hazardNumber == 0 ? starTwoOne : starTwoTwo;
        ImageView star3 = hazardNumber == 0 ? starThreeOne : starThreeTwo;
        // Each star's rating is packed into one nibble of the veracity value
        tintVeracityStar(star1, (hazard.veracity & (int)0x0F00) >> 8);
        tintVeracityStar(star2, (hazard.veracity & (int)0x000F0) >> 4);
        tintVeracityStar(star3, (hazard.veracity & (int)0x0000F));
    }

    /**
     * Only the view references are nulled; hazardOne and hazardTwo are kept. bindViews must run
     * again before the next updateHazard.
     */
    public void clearViews(){
        signSlotOne = null;
        signSlotTwo = null;
        muteIconOne = null;
        muteIconTwo = null;
        veracityFrameOne = null;
        veracityFrameTwo = null;
        starOneOne = null;
        starTwoOne = null;
        starThreeOne = null;
        starOneTwo = null;
        starTwoTwo = null;
        starThreeTwo = null;
    }

    /**
     * Looks up both slots' views by id, tints the mute icons white and wires their taps to mute
     * slot 0 or 1. Each speed sign is built around the sign frame inside its slot. Stars are
     * searched inside their own veracity frame, so the frames must be found first.
     */
    public void bindViews(View parentView, float scale, boolean lightStyle){
        muteIconOne = (ImageView) parentView.findViewById(R.id.muted_one);
        muteIconOne.setColorFilter(parentView.getContext().getResources().getColor(R.color.white));
        muteIconOne.setOnClickListener(view->onMuteOneClick(view));
        muteIconTwo = (ImageView) parentView.findViewById(R.id.muted_two);
        muteIconTwo.setColorFilter(parentView.getContext().getResources().getColor(R.color.white));
        muteIconTwo.setOnClickListener(view->onMuteTwoClick(view));
        muteIconOne.setImageDrawable(NavApplication.get().getResources().getDrawable(R.drawable.widget_sound_off));
        muteIconTwo.setImageDrawable(NavApplication.get().getResources().getDrawable(R.drawable.widget_sound_off));
        View slotOneView = parentView.findViewById(R.id.slot_one);
        signSlotOne = new SpeedSignView(slotOneView.findViewById(R.id.sign_frame_one), null);
        View slotTwoView = parentView.findViewById(R.id.slot_two);
        signSlotTwo = new SpeedSignView(slotTwoView.findViewById(R.id.sign_frame_two), null);

        veracityFrameOne = parentView.findViewById(R.id.veracity_one);
        veracityFrameTwo = parentView.findViewById(R.id.veracity_two);
        // One red-to-dark-red diagonal gradient is set as the background of both mute icons. The
        // 100 dp radius is far larger than an icon, so the background draws fully rounded.
        int[] grad_colors = new int[] {NavApplication.get().getResources().getColor(R.color.red), NavApplication.get().getResources().getColor(R.color.dark_red)};
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TL_BR, grad_colors);
        gradient.setCornerRadius(dpToPx(100));
        muteIconOne.setBackground(gradient);
        muteIconTwo.setBackground(gradient);

        starOneOne = (ImageView) veracityFrameOne.findViewById(R.id.veracity_star_one_one);
        starTwoOne = (ImageView) veracityFrameOne.findViewById(R.id.veracity_star_two_one);
        starThreeOne = (ImageView) veracityFrameOne.findViewById(R.id.veracity_star_three_one);
        starOneTwo = (ImageView) veracityFrameTwo.findViewById(R.id.veracity_star_one_two);
        starTwoTwo = (ImageView) veracityFrameTwo.findViewById(R.id.veracity_star_two_two);
        starThreeTwo = (ImageView) veracityFrameTwo.findViewById(R.id.veracity_star_three_two);
    }

    /**
     * Returns true and mutes only when the slot has a stored state that is not already muted. It
     * returns false before any update for that slot, or when the hazard is already muted, so a
     * second request is not sent.
     */
    public boolean muteHazardIfAllowed(int hazardNumber) {
        HazardState checkedHazard = hazardNumber == 0 ? hazardOne : hazardTwo;
        if (checkedHazard == null) return false;
        if (checkedHazard.muted) return false;
        muteSlot(hazardNumber);
        return true;
    }

    /**
     * The order is: refresh the sign, show or hide the mute icon, store the state, then update
     * veracity. When the veracity setting is off, the frame keeps whatever visibility it last had.
     */
    public void updateHazard(int hazardNumber, HazardState hazard){
        SpeedSignView signView = hazardNumber == 0 ? signSlotOne : signSlotTwo;
        signView.update(hazard, true);
        ImageView muteIcon = hazardNumber == 0 ? muteIconOne : muteIconTwo;
        // The icon is visible while the hazard is muted and gone otherwise; tapping it sends
        // another mute request for that slot.
        UIHelper.setVisibleOrGone(hazard.muted, muteIcon);
        if (hazardNumber == 0){
            hazardOne = hazard;
        } else if (hazardNumber == 1){
            hazardTwo = hazard;
        }
        if (Setting.isBackgroundNotificationsVeracity()) {
            updateVeracity(hazardNumber, hazard);
        }
    }
}
