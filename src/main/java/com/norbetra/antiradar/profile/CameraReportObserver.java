/*
 * Turns the result of a camera report into a long toast shown through the application context.
 * Success shows the sent-for-review text. On failure, an existing review and too many requests
 * each get their own text, and every other code shows the general error. The stored AppProfile is
 * not read by either callback.
 */
package com.norbetra.antiradar.profile;

import android.widget.Toast;

import com.norbetra.antiradar.NavApplication;

import uz.radaraniqlovchi.azizbek.R;

class CameraReportObserver extends AuthService.OnInvokeObserver {
    final AppProfile profile;
    CameraReportObserver(AppProfile profile) {
        this.profile = profile;
    }

    @Override
    public void onInvokeSuccess() {
        Toast.makeText(NavApplication.get().getApplicationContext(), NavApplication.get().getString(R.string.camera_has_been_sent_for_review), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onInvokeFail(AuthService.AuthErrorCode errorCode, String errorMessage) {
        if (errorCode == AuthService.AuthErrorCode.OBJECT_ALREADY_EXISTS) {
            Toast.makeText(NavApplication.get().getApplicationContext(), NavApplication.get().getString(R.string.camera_is_already_in_review), Toast.LENGTH_LONG).show();
        } else if (errorCode == AuthService.AuthErrorCode.TOO_MANY_REQUESTS) {
            Toast.makeText(NavApplication.get().getApplicationContext(), NavApplication.get().getString(R.string.too_many_requests_sent), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(NavApplication.get().getApplicationContext(), NavApplication.get().getString(R.string.op_unknown_error), Toast.LENGTH_LONG).show();
        }
    }
}
