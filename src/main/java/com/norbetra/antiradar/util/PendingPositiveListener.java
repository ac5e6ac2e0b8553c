/*
 * Positive-button handler for a RequestHelper dialog: dismisses and clears owner.pendingDialog if
 * set, sets pendingAsked, then calls RequestHelper.onPendingContext with the owner's activity.
 */
package com.norbetra.antiradar.util;

import android.content.DialogInterface;

class PendingPositiveListener implements DialogInterface.OnClickListener {

    final RequestHelper owner;

    PendingPositiveListener(RequestHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (owner.pendingDialog != null) {
            owner.pendingDialog.dismiss();
        }
        owner.pendingDialog = null;
        owner.pendingAsked = true;
        RequestHelper.onPendingContext(owner.activity);
    }
}
