/*
 * An upload observer that passes each success or failure straight to the wrapped listener, which
 * must not be null. The AppProfile reference is only stored.
 */
package com.norbetra.antiradar.profile;

class ForwardingUploadObserver implements AuthService.OnUploadObserver {
    final AppProfile profile;
    final AuthService.OnUploadObserver listener;
    ForwardingUploadObserver(AppProfile profile, AuthService.OnUploadObserver listener) {
        this.profile = profile;
        this.listener = listener;
    }

    @Override
    public void onUploadSuccess() {
        listener.onUploadSuccess();
    }

    @Override
    public void onUploadFail() {
        listener.onUploadFail();
    }
}
