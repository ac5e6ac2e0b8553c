/*
 * An upload observer whose success and failure callbacks both do nothing.
 */
package com.norbetra.antiradar.profile;

class EmptyUploadObserver implements AuthService.OnUploadObserver {
    final AppProfile profile;
    EmptyUploadObserver(AppProfile profile) {
        this.profile = profile;
    }

    @Override
    public void onUploadSuccess() {
    }

    @Override
    public void onUploadFail() {
    }
}
