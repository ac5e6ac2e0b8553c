/*
 * Starts the main service through MainServiceTrigger, sets its shared static audioPending flag and
 * finishes in onCreate without setting any content.
 */
package com.norbetra.antiradar;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.norbetra.antiradar.service.MainServiceTrigger;

public class StartServiceActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        MainServiceTrigger.startMainService(this);

        MainServiceTrigger.audioPending = true;
        finish();
    }
}
