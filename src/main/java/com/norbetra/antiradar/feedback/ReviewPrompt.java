package com.norbetra.antiradar.feedback;

/**
 * Asks the user to rate the app.
 */
public interface ReviewPrompt {
    /**
     * FeedbackManager calls this at most once per scheduled prompt, PROMPT_DELAY ms after
     * scheduling.
     */
    void requestReview();
}
