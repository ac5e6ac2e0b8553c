/*
 * Binds the speed-sign views inside a given root frame and refreshes them from a HazardState. The
 * main sign shows the hazard drawable, an AVG tag for average-speed signs and the limit number. A
 * small sign shows a separate max speed only when the main number isn't a valid limit. Both value
 * texts are forced black and shrunk by the system font scale at construction.
 */
package com.norbetra.antiradar.routedisplay;

import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbetra.antiradar.NavApplication;
import com.norbetra.antiradar.core.HazardState;
import com.norbetra.antiradar.util.UIHelper;

import uz.radaraniqlovchi.azizbek.R;

public class SpeedSignView {
    private final ImageView signImage;
    private final TextView signTypeText;
    private final TextView signValueText;
    private ImageView smallSignImage;
    private TextView smallSignValueText;
    /**
     * Read once per instance, so a font-size setting change made later isn't picked up.
     */
    private float fontScale = NavApplication.get().getResources().getConfiguration().fontScale;

    public SpeedSignView(View rootFrame, View.OnClickListener onClickListener) {
        signImage = (ImageView) rootFrame.findViewById(R.id.sign);
        if (onClickListener!=null) {
	        signImage.setOnClickListener(onClickListener);
        }
        
        signValueText = (TextView) rootFrame.findViewById(R.id.sign_value);
        signValueText.setTextColor(NavApplication.get().getResources().getColor(R.color.black));
        applyFontScale(signValueText);
        
        signTypeText = (TextView) rootFrame.findViewById(R.id.sign_type);
                
        smallSignImage = (ImageView) rootFrame.findViewById(R.id.small_sign);
        smallSignValueText = (TextView) rootFrame.findViewById(R.id.small_sign_value);
        smallSignValueText.setTextColor(NavApplication.get().getResources().getColor(R.color.black));
        applyFontScale(smallSignValueText);
    }

    /**
     * Inclusive range 5–180. Values such as 0 or 200 count as no limit and show no number.
     */
    private boolean isValidLimit(int limit) {
        return limit >= 5 && limit <= 180;
    }

    /**
     * The small sign appears only for hazard types 169, 232 or 233, when speed lies outside 5–180
     * and maxSpeed lies inside. Type 169 with sign 0 and limit 90 shows 90. With sign 60 it stays
     * hidden, because the main sign already carries a number.
     */
    private void updateSmallSign(int speed, int maxSpeed, int hazardType) {
        if (smallSignImage==null || smallSignValueText==null) {
        	return;
        }
                
        boolean speedSign = hazardType == 169 || hazardType == 232 || hazardType == 233;
        if (!speedSign || isValidLimit(speed) || !isValidLimit(maxSpeed)) {
            smallSignImage.setImageResource(0);
            smallSignImage.setVisibility(View.INVISIBLE);

            smallSignValueText.setText("");
            smallSignValueText.setVisibility(View.INVISIBLE);
            return;
        }

        smallSignImage.setVisibility(View.VISIBLE);
        smallSignImage.setImageResource(R.drawable.imgmaxspeedsign_menu);

        smallSignValueText.setVisibility(View.VISIBLE);
        smallSignValueText.setText(String.valueOf(maxSpeed));
    }
    
    /**
     * Divides the laid-out pixel size by the font scale to cancel the user's font-size setting, so
     * 26 px at scale 1.3 becomes 20 px. Running it twice on one view shrinks the text again.
     */
    void applyFontScale(TextView textView) {
        float currentFontSize = textView.getTextSize();
        float newFontSize = currentFontSize / fontScale;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newFontSize);
    }

    /**
     * The argument is used directly as a drawable resource id.
     */
    public void setSignImage(int hazardType) {
        signImage.setImageResource(hazardType);
    }

    /**
     * Both value texts stay visible as views, so their numbers are cleared when the signs are
     * hidden.
     */
    public void setSignVisible(boolean visible) {
        UIHelper.setVisibleOrGone(visible, signImage);
        UIHelper.setVisibleOrGone(visible, smallSignImage);
        if (!visible) {
            signValueText.setText(""); // Hide speed limit value
            smallSignValueText.setText("");
        }
    }

    public void update(HazardState hazardState, boolean speedLimitAcceptable) {
        if (signImage==null || hazardState==null || signTypeText==null || signValueText==null) {
        	return;
        }

        // The gray drawable is used only when the speed limit is acceptable and the hazard is
        // muted. AVG appears only for a nonzero sign whose signType is 1.
        boolean showGray = speedLimitAcceptable && hazardState.muted;
        hazardState.hazardSign.setHazardDrawable(signImage, showGray, false);

        String signType;
        if (hazardState.sign == 0 || hazardState.signType!=1) {
            signType = "";
        } else {
            signType = "AVG";
        }
        signTypeText.setText(signType);
        signValueText.setText(isValidLimit(hazardState.sign) ? String.valueOf(hazardState.sign) : "");

        // limit is truncated to an int before the small-sign range check.
        updateSmallSign(hazardState.sign, (int) hazardState.limit, hazardState.type);
    }
}
