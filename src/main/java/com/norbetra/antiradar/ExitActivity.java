package com.norbetra.antiradar;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Closes the app: started in place of the app's task, it clears that task, then finishes and
 * removes every task of the app, its own included. The process itself is left to the system.
 */
public class ExitActivity extends Activity {

    public static void exitApplicationWithSystem(Context context) {
        Intent intent = new Intent(context, ExitActivity.class);
        // CLEAR_TASK takes effect only together with NEW_TASK; NEW_TASK also lets a non-activity
        // context start this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.AppTask task : activityManager.getAppTasks()) {
            task.finishAndRemoveTask();
        }
        // Finishes this activity even when getAppTasks returned no task to remove.
        finish();
    }
}
