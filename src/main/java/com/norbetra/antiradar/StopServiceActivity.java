/*
 * Passes itself to MainServiceTrigger.exitApp and then finishes in onCreate without setting any
 * content.
 */
package com.norbetra.antiradar;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.norbetra.antiradar.service.MainServiceTrigger;

public class StopServiceActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        MainServiceTrigger.exitApp(this);

        finish();
    }
}
