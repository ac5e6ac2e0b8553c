/*
 * Manages a panel that reports whether the user's camera correction or new-camera report was
 * accepted or rejected. The constructor binds the views, sets the side margins by screen
 * orientation, offsets the panel by the display height and wires the close, read and position
 * buttons. showCorrection stores the correction, starts the animation and fills the texts by
 * status, optional comment and optional address. Read removes the correction from the app profile,
 * hides the panel and, a second later, asks the activity to process corrections again. As a
 * left-animation listener, the panel's left margin follows the tracked animation.
 */
package com.norbetra.antiradar.view;

import android.graphics.Point;
import android.text.format.DateUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbetra.antiradar.MainActivity;
import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.profile.AppProfile;
import com.norbetra.antiradar.profile.CameraCorrection;
import com.norbetra.antiradar.util.AnimationHelper;
import com.norbetra.antiradar.util.SystemHelper;
import com.norbetra.antiradar.util.UIHelper;
import com.norbetra.antiradar.util.ThemeUtils;

import java.util.Locale;

import app.threads.BackgroundExecutor;
import uz.radaraniqlovchi.azizbek.R;

/**
 * Only onTrackLeftAnimation does work; the start and finish callbacks are empty.
 */
public class FeedbackCorrection implements MainActivity.LeftAnimationTrackListener {
    private final MainActivity activity;
    private final View container;
    private final View reviewFrame;
    private final ImageView image;
    private final TextView closeButton;
    private final TextView title;
    private final TextView message;
    private final TextView ownMessageTitle;
    private final TextView ownMessage;
    private final TextView comment;
    private final TextView details;
    private final TextView radarTitle;
    private final TextView radarDetails;
    private final TextView readButton;
    /**
     * Holds the correction currently shown. It is null until showCorrection runs and is read by
     * the position and read buttons.
     */
    private CameraCorrection correction;

    public FeedbackCorrection(MainActivity mainActivity) {
        this.activity = mainActivity;
        this.container = mainActivity.findViewById(R.id.feedback_correction);
        this.reviewFrame = container.findViewById(R.id.review_main_frame);
        Point p = SystemHelper.getDisplaySize(mainActivity);
        // calculate view margin according to screen rotation
        int margin = p.x > p.y ? 60 : 26;
        // The cast assumes the frame's layout params are FrameLayout params. The wider landscape
        // margin (60 dp against 26 dp) is applied to the left and right sides only.
        ViewGroup.MarginLayoutParams reviewLp = (FrameLayout.LayoutParams) this.reviewFrame.getLayoutParams();
        reviewLp.setMargins((int)SystemHelper.dpToPx(mainActivity.getResources(), margin), 0, (int)SystemHelper.dpToPx(mainActivity.getResources(), margin), 0);
        this.reviewFrame.setLayoutParams(reviewLp);
        this.image = container.findViewById(R.id.review_image);

        this.closeButton = container.findViewById(R.id.review_close);
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClicked();
            }
        });
        this.title = container.findViewById(R.id.review_title);
        this.message = container.findViewById(R.id.review_message);
        this.ownMessageTitle = container.findViewById(R.id.owm_message_tittle);
        this.ownMessage = container.findViewById(R.id.owm_message);
        this.comment = container.findViewById(R.id.review_comment);
        this.details = container.findViewById(R.id.review_details);
        // Scrolling movement lets a long comment scroll inside its TextView instead of growing the
        // panel.
        this.details.setMovementMethod(new ScrollingMovementMethod());
        this.radarTitle = container.findViewById(R.id.radar_title);
        this.radarDetails = container.findViewById(R.id.radar_details);
        this.radarDetails.setMovementMethod(new ScrollingMovementMethod());
        this.readButton = container.findViewById(R.id.review_read);
        this.readButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReadClicked();
            }
        });
        // Offsetting by the full display height starts the panel outside the visible area until
        // showCorrection animates it.
        this.container.setTranslationY(p.y);

        final ImageView positionButton = container.findViewById(R.id.radar_position);

        positionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard covers a press before any correction has been shown.
                if (correction != null) {
                    // Passes the correction's bearing and longitude values, the same pair printed
                    // as the coordinates in the details text.
                    NavigationEngine.nativeMoveToPointWithMapMode(correction.getBearing(), correction.getLongitude(), true);
                }
            }
        });
    }

    public void onShow() { }
    public void onHide() { }

    public void showCorrection(CameraCorrection correction) {
        // The animation starts before the fields are filled; the fields are set in the same call,
        // so the content is in place while the panel moves.
        AnimationHelper.animate(this.container, SystemHelper.dpToPx(activity.getResources(), 0), SystemHelper.dpToPx(activity.getResources(), 1), 1.0f, 1.0f, null, 500);

        this.correction = correction;
        // newCamera chooses between the new-camera and correction wording in both the accepted and
        // rejected branches.
        boolean newCamera = correction.getType() == CameraCorrection.CameraCorrectionType.NewCamera;

        // Any status other than Accepted falls into the rejected branch.
        if (correction.getStatus() == CameraCorrection.CameraCorrectionStatus.Accepted) {
            this.image.setImageDrawable(activity.getResources().getDrawable(ThemeUtils.resolveThemeResourceId(activity,R.attr.thumbsUp)));
            this.title.setText(R.string.app_thanks);
            this.message.setText(newCamera ? R.string.op_your_new_camera_accepted : R.string.op_your_correction_accepted);

            // Comment rows appear only for a non-null, non-empty comment; otherwise they are set
            // gone, so the layout collapses around them.
            if (correction.getComment() != null && correction.getComment().length() > 0) {
                UIHelper.show(this.comment);
                UIHelper.show(this.details);
                this.comment.setText(String.format(Locale.ENGLISH,"%s:", activity.getResources().getString(R.string.op_your_correction_review_accept)));
                this.details.setText(correction.getComment());
            } else {
                UIHelper.setGone(this.comment);
                UIHelper.setGone(this.details);
            }

        } else {
            this.image.setImageDrawable(activity.getResources().getDrawable(ThemeUtils.resolveThemeResourceId(activity,R.attr.thumbsDown)));
            this.title.setText(R.string.app_ups);
            this.message.setText(newCamera ? R.string.op_your_new_camera_rejected : R.string.op_your_correction_rejected);

            // The rejected branch always shows the comment rows.
            UIHelper.show(this.comment);
            UIHelper.show(this.details);
            this.comment.setText(String.format(Locale.ENGLISH,"%s:", activity.getResources().getString(R.string.op_your_correction_review_reject)));
            this.details.setText(correction.getComment());

        }

        // The address value is shown under the own-text heading, with the same non-null, non-empty
        // rule as the accepted comment.
        if (correction.getAddress() != null && correction.getAddress().length() > 0) {
            UIHelper.show(this.ownMessageTitle);
            UIHelper.show(this.ownMessage);
            this.ownMessageTitle.setText(String.format(Locale.ENGLISH,"%s:", activity.getResources().getString(R.string.op_your_correction_own_text)));
            this.ownMessage.setText(correction.getAddress());
        } else {
            UIHelper.setGone(this.ownMessageTitle);
            UIHelper.setGone(this.ownMessage);
        }

        this.radarTitle.setText(String.format(Locale.ENGLISH,"%s:", activity.getResources().getString(R.string.op_your_object_details)));
        // getLatitude is treated as seconds and multiplied by 1000 to give milliseconds for the
        // date, so 60 becomes 60000. The two %f fields print the longitude and bearing values with
        // six decimals, and Locale.ENGLISH keeps a dot as the decimal separator.
        this.radarDetails.setText(String.format(Locale.ENGLISH,"%s, %s:(%f, %f), %s: %s",
                DateUtils.formatDateTime(activity, (long)(correction.getLatitude() * 1000.0), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE),
                activity.getResources().getString(R.string.global_coords).toLowerCase(),
                correction.getLongitude(),
                correction.getBearing(),
                activity.getResources().getString(R.string.bookmarkViewAddress).toLowerCase(),
                correction.getTitle()));

        readButton.setText(activity.getResources().getString(R.string.global_read).toLowerCase());
    }

    private void onReadClicked() {
        // The correction is deleted from the profile by id before hiding; closing does not do
        // this, so a closed correction stays stored.
        AppProfile.INSTANCE.deleteObject(correction.getId());
        hide();
        // The 1000 ms delay outlasts the 500 ms hide animation before processCorrections runs.
        BackgroundExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.processCorrections();
            }
        }, 1000);
    }

    private void onCloseClicked() {
        hide();
    }

    public void hide() {
        // Uses the current display height as the target together with a 500 ms duration and 0.5f,
        // mirroring the showCorrection animation in reverse.
        AnimationHelper.animateWithAlpha(container, SystemHelper.dpToPx(activity.getResources(), 0), SystemHelper.dpToPx(activity.getResources(), SystemHelper.getDisplaySize(activity).y), 1.0f, 1.0f, null, 500, 0.5f);
    }

    @Override
    public void onTrackStarted(boolean menu) {
    }

    @Override
    public void onTrackLeftAnimation(float margin) {
        // The float margin is truncated, so 120.7 becomes a left margin of 120 pixels.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        lp.leftMargin = (int) margin;
        container.setLayoutParams(lp);
    }

    @Override
    public void onTrackFinished(boolean menu) {
    }
}
