/*
 * Cancel handler for a RequestHelper dialog: persists the overlay alert decline through
 * AppPreferences and sets the owner's pendingAsked flag.
 */
package com.norbetra.antiradar.util;

import android.content.DialogInterface;

class PendingCancelListener implements DialogInterface.OnCancelListener {

    final RequestHelper owner;

    PendingCancelListener(RequestHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        AppPreferences.markOverlayAlertDeclined();
        owner.pendingAsked = true;
    }
}
