/*
 * Shows the in-app review flow for an activity. requestReview asks the review manager for review
 * info; on success it launches the flow, and completion of the flow records the session in
 * AppPreferences. A failed request ends the chain without recording anything.
 */
package review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.norbetra.antiradar.feedback.ReviewPrompt;
import com.norbetra.antiradar.util.AppPreferences;

public class PlayReviewPrompt implements ReviewPrompt {
    Activity activity;

    /**
     * Read once when the class is initialised, so each completed flow stores the session count
     * from that moment rather than a later one.
     */
    private final static int promptCount = AppPreferences.getAppSessionCount();
    ReviewInfo reviewInfo;


    public PlayReviewPrompt(Activity activity) {
        this.activity = activity;
    }

    /**
     * The task outcome is not checked; any completed flow sets the old-user feedback flag and the
     * rated session.
     */
    private static void onReviewFlowComplete(Task task) {
        if (!AppPreferences.isShowFeedbackToOldUser08()) {
            AppPreferences.setShowFeedbackToOldUser08(true);
        }
        AppPreferences.setLastRatedSession(promptCount);
    }

    private void onReviewInfoReady(ReviewManager manager, Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            reviewInfo = task.getResult();
            Task<Void> complete = manager.launchReviewFlow(activity, reviewInfo);
            complete.addOnCompleteListener(flowTask -> onReviewFlowComplete(flowTask));
        }
    }

    @Override
    public void requestReview() {
        ReviewManager manager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(requestTask -> onReviewInfoReady(manager, requestTask));
    }
}
