package com.norbetra.antiradar.feedback;

import android.app.Activity;

import com.norbetra.antiradar.util.AppPreferences;

import app.threads.BackgroundExecutor;
import review.PlayReviewPrompt;

/**
 * Offers the review prompt once the user has run the app for a few sessions. A user who rated or
 * sent feedback has ShowFeedbackToOldUser08 set and is not asked again.
 */
public enum FeedbackManager {
    /**
     * Enum singleton. Its fields live only in memory, so promptedSession starts over at -1 with
     * each process.
     */
    INSTANCE;

    private static final int SESSIONS_BEFORE_PROMPT = 5;
    private static final long PROMPT_DELAY = 3000;

    /**
     * Non-null only between scheduling and running, which keeps a second prompt from being
     * scheduled meanwhile.
     */
    private Runnable pendingPrompt;
    /**
     * Session in which the prompt was last requested, so it is asked at most once per session.
     */
    private int promptedSession = -1;

    /**
     * Drops a prompt that has not been shown yet; the next resume may schedule it again.
     */
    public void pause() {
        if (pendingPrompt != null) {
            BackgroundExecutor.cancel(pendingPrompt);
            pendingPrompt = null;
        }
    }

    /**
     * For a first install of this version and for users who already rated: only users who have
     * not rated are asked.
     */
    public void showNewVersionFeedback(Activity activity) {
        if (AppPreferences.isShowFeedbackToOldUser08())
            return;

        showFeedbackIfNeeded(activity);
    }

    /**
     * Asks for a review a few seconds after the screen shows, from session SESSIONS_BEFORE_PROMPT
     * on, unless the user rated, the prompt is already waiting or it was asked in this session.
     */
    public void showFeedbackIfNeeded(Activity activity) {
        final int session = AppPreferences.getAppSessionCount();
        // With SESSIONS_BEFORE_PROMPT at 5, a session count of 4 or less never prompts.
        if (AppPreferences.isShowFeedbackToOldUser08() || session < SESSIONS_BEFORE_PROMPT
                || pendingPrompt != null || promptedSession == session)
            return;

        // The prompt keeps the activity passed now, not whichever one shows when the delay ends.
        final ReviewPrompt prompt = new PlayReviewPrompt(activity);
        pendingPrompt = new Runnable() {
            @Override
            public void run() {
                // Cleared before the request so a later call can schedule again. promptedSession
                // then blocks that for the rest of this session.
                pendingPrompt = null;
                promptedSession = session;
                prompt.requestReview();
            }
        };
        // If pause runs within PROMPT_DELAY (3 s), nothing is recorded, so the same session may
        // still prompt.
        BackgroundExecutor.postDelayed(pendingPrompt, PROMPT_DELAY);
    }

    /**
     * Records the feedback the same way a finished review flow does, so the user is not asked
     * again.
     */
    public void onFeedbackSent() {
        // This flag is what both showFeedbackIfNeeded and showNewVersionFeedback check to stay
        // silent.
        AppPreferences.setShowFeedbackToOldUser08(true);
        AppPreferences.setLastRatedSession(AppPreferences.getAppSessionCount());
    }
}
