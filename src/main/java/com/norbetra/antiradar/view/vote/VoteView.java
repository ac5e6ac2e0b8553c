/*
 * Drives the slide-up voting panel for a hazard: setHazard shows it, the yes and no controls
 * record a vote through AppProfile, and a timer or the close button hides it again. A small state
 * machine (Ready, Showing, Show, Hiding), moved on by animation end callbacks, decides whether a
 * new hazard starts a show, restarts it or is only stored. Voting no on a hazard of type 169 also
 * builds a CorrectionButtons panel for that hazard. Auto-hide goes through BackgroundExecutor with
 * one shared Runnable, so a pending hide can be cancelled.
 */
package com.norbetra.antiradar.view.vote;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbetra.antiradar.MainActivity;
import com.norbetra.antiradar.core.HazardState;
import com.norbetra.antiradar.profile.AppProfile;
import com.norbetra.antiradar.util.AnimationHelper;
import com.norbetra.antiradar.util.SystemHelper;
import com.norbetra.antiradar.util.ThemeUtils;
import com.norbetra.antiradar.view.vote.correction.CorrectionButtons;

import java.util.HashSet;
import java.util.Set;

import app.threads.BackgroundExecutor;

import uz.radaraniqlovchi.azizbek.R;

/**
 * Implements MainActivity's left-animation listener so the panel's left margin follows that
 * animation.
 */
public class VoteView implements MainActivity.LeftAnimationTrackListener {
    private final long animationDuration = 500;
    private final MainActivity activity;
    private final View container;
    private HazardState currentHazard;
    private CorrectionButtons correctionButtons;
    private boolean correctionPending;
    /**
     * Kept as a single instance so cancelHide can pass the same reference to
     * BackgroundExecutor.cancel and drop an auto-hide queued by scheduleHide.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            VoteView.this.hideVote();
        }
    };
    private int lastHeightDp = 0;
    private int lastWidthDp = 0;
    /**
     * Moves Ready to Showing in animateShow, Showing to Show when the show animation ends, any
     * non-Ready state to Hiding in hideVote, and back to Ready when the hide animation ends.
     */
    private EVoteShowState showState;
    private final Set votedObjects = new HashSet();

    enum EVoteShowState {
        kVoteStateReady,
        kVoteStateShowing,
        kVoteStateShow,
        kVoteStateHiding
    }

    public VoteView(MainActivity activity) {
        this.activity = activity;
        this.container = activity.findViewById(R.id.vote_view);
        // Starts shifted down by the full display height, so the panel is out of view until
        // animateShow runs.
        this.container.setTranslationY((float) SystemHelper.getDisplaySize(activity).y);
        ImageView imageNo = (ImageView) this.container.findViewById(R.id.image_vote_no);
        imageNo.setColorFilter(ThemeUtils.resolveThemeColor(activity, R.attr.mapVoteNoImageColor));
        imageNo.setAlpha(0.8f);
        // The image and the text of each answer call the same handler, so tapping either one casts
        // the vote.
        imageNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                VoteView.this.onVoteNo();
            }
        });
        ImageView imageYes = (ImageView) this.container.findViewById(R.id.image_vote_yes);
        imageYes.setColorFilter(ThemeUtils.resolveThemeColor(activity, R.attr.mapVoteYesImageColor));
        imageYes.setAlpha(0.8f);
        imageYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                VoteView.this.onVoteYes();
            }
        });
        ((TextView) this.container.findViewById(R.id.vote_close)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                VoteView.this.onCloseClick();
            }
        });
        TextView titleLabel = (TextView) this.container.findViewById(R.id.vote_title);
        TextView noLabel = (TextView) this.container.findViewById(R.id.vote_no);
        noLabel.setTextColor(ThemeUtils.resolveThemeColor(activity, R.attr.mapVoteNoTextColor));
        noLabel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                VoteView.this.onVoteNo();
            }
        });
        TextView yesLabel = (TextView) this.container.findViewById(R.id.vote_yes);
        yesLabel.setTextColor(ThemeUtils.resolveThemeColor(activity, R.attr.mapVoteYesTextColor));
        yesLabel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                VoteView.this.onVoteYes();
            }
        });
        this.showState = EVoteShowState.kVoteStateReady;
    }

    /**
     * Starts the show animation and queues the 8-second auto-hide. setHazard calls it only from
     * Ready, and restartShow posts it 1000 ms after starting the 500 ms hide.
     */
    private void showVote() {
        animateShow();
        scheduleHide();
    }

    private void restartShow() {
        cancelHide();
        hideVote();
        // The one-second delay is longer than the 500 ms hide animation, so the new show starts
        // after the panel has slid away.
        BackgroundExecutor.postDelayed(new Runnable() {
            public void run() {
                VoteView.this.showVote();
            }
        }, 1000);
    }

    private void onCloseClick() {
        hideVote();
    }

    private void onVoteNo() {
        // Reads the hazard stored by setHazard; the handlers are only reachable once the panel has
        // been shown for one.
        AppProfile.INSTANCE.removeVote(this.currentHazard.objectId);
        // Only hazards of type 169 get the correction panel. It is built, or reused, for the
        // current screen size and given this hazard before the vote view hides.
        if (this.currentHazard.type == 169) {
            this.correctionPending = true;
            layoutCorrectionButtons(this.activity);
            this.correctionButtons.setHazard(this.currentHazard);
        }
        // hideVote runs dismissCorrection, which sees correctionPending, clears it and calls
        // updateButtons on the panel just prepared.
        hideVote();
    }

    private void onVoteYes() {
        AppProfile.INSTANCE.voteForObject(this.currentHazard.objectId);
        hideVote();
    }

    public void setHazard(HazardState hazard) {
        // In Ready the panel is shown, and in Show it is hidden and shown again a second later.
        // Showing and Hiding leave the animation alone, so only the stored hazard changes.
        switch (this.showState) {
            case kVoteStateReady:
                showVote();
                break;
            case kVoteStateShow:
                restartShow();
                break;
        }
        // Stored after the show has started; the vote handlers read it only on a later tap.
        this.currentHazard = hazard;
    }

    public Set getVotedObjects() {
        return this.votedObjects;
    }

    public void hideVote() {
        // Does nothing in Ready, so calls after the hide animation has finished have no effect.
        if (this.showState != EVoteShowState.kVoteStateReady) {
            dismissCorrection();
            cancelHide();
            this.showState = EVoteShowState.kVoteStateHiding;
            // Slides the panel from offset 0 down by dpToPx of the display height over 500 ms.
            // After construction, this end callback is the only place that returns the state to
            // Ready.
            AnimationHelper.animateWithAlpha(this.container, SystemHelper.dpToPx(this.activity.getResources(), 0.0f), SystemHelper.dpToPx(this.activity.getResources(), (float) SystemHelper.getDisplaySize(this.activity).y), 1.0f, 1.0f, new Runnable() {
                public void run() {
                    VoteView.this.showState = EVoteShowState.kVoteStateReady;
                }
            }, 500, 0.5f);
        }
    }

    // Sizes the correction panel from the screen and recreates it when the screen size in dp changes.
    void layoutCorrectionButtons(Activity activity) {
        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        defaultDisplay.getMetrics(metrics);
        float density = activity.getResources().getDisplayMetrics().density;
        float height = metrics.heightPixels;
        float width = metrics.widthPixels;
        boolean landscape = width > height;
        // Portrait 1080×2340 px: left = 1080/30 = 36 and top = 2340/2.6 = 900, width = 1080 −
        // 5.4×36 = 885.6 and height = 2340 − 1.4×900 = 1080, giving the rect (36, 900, 921, 1980).
        float left = width / (landscape ? 4.0f : 30.0f);
        float top = height / (landscape ? 5.0f : 2.6f);
        float rectWidth = width - (landscape ? 1.7f : 5.4f) * left;
        float rectHeight = height - (landscape ? 1.5f : 1.4f) * top;
        Rect rect = new Rect();
        int leftPx = (int) left;
        int topPx = (int) top;
        rect.set(leftPx, topPx, (int) rectWidth + leftPx, (int) rectHeight + topPx);
        float widthDp = metrics.widthPixels / density;
        float heightDp = metrics.heightPixels / density;
        int lastWidth = this.lastWidthDp;
        int lastHeight;
        // An existing panel is kept only when the stored dp size matches the current one.
        // Otherwise the new size is stored and the old panel reference is dropped before a new one
        // is built.
        if (lastWidth != 0 && lastWidth == widthDp && (lastHeight = this.lastHeightDp) != 0 && lastHeight == heightDp) {
            if (this.correctionButtons != null) {
                return;
            }
        } else {
            this.lastWidthDp = (int) widthDp;
            this.lastHeightDp = (int) heightDp;
            if (this.correctionButtons != null) {
                this.correctionButtons = null;
            }
        }
        // The last argument is the shorter screen side in dp, truncated; 392.7 × 850.9 dp gives
        // 392.
        this.correctionButtons = new CorrectionButtons(activity, rect, (int) Math.min(widthDp, heightDp));
    }

    void cancelHide() {
        BackgroundExecutor.cancel(this.hideRunnable);
    }

    public void animateShow() {
        float width = 114.0f;
        // Landscape (width greater than height) slides the panel to 114 dp; portrait or square
        // screens slide it to 166 dp.
        if (SystemHelper.getDisplaySize(this.activity).x <= SystemHelper.getDisplaySize(this.activity).y) {
            width = 166.0f;
        }
        this.showState = EVoteShowState.kVoteStateShowing;
        AnimationHelper.animate(this.container, SystemHelper.dpToPx(this.activity.getResources(), 0.0f), SystemHelper.dpToPx(this.activity.getResources(), width), 1.0f, 1.0f, new Runnable() {
            public void run() {
                VoteView.this.showState = EVoteShowState.kVoteStateShow;
            }
        }, 500);
    }

    void dismissCorrection() {
        // Acts only after a no vote has opened the correction panel. Clearing the flag first makes
        // later hides skip updateButtons.
        if (this.correctionPending) {
            this.correctionPending = false;
            if (this.correctionButtons != null) {
                this.correctionButtons.updateButtons();
            }
        }
    }

    void scheduleHide() {
        // Hides the panel after 8000 ms unless cancelHide or hideVote cancels it first.
        BackgroundExecutor.postDelayed(this.hideRunnable, 8000);
    }

    public void onTrackLeftAnimation(float value) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.container.getLayoutParams();
        // Copies the animated value tracked by MainActivity into the left margin, so the panel
        // stays aligned with that animation.
        params.leftMargin = (int) value;
        this.container.setLayoutParams(params);
    }

    public void onTrackStarted(boolean expand) {
    }

    public void onTrackFinished(boolean expand) {
    }
}
