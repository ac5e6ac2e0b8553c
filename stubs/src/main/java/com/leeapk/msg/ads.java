/*
 * STAND-IN. Stands in for com.leeapk.msg.ads, outside code injected into the app that showed an
 * ad message when the settings screen opened. It is not part of the project and no registry
 * serves it. This plain stand-in keeps the call compiling and shows nothing.
 */
package com.leeapk.msg;

import android.app.Activity;

public class ads {

    /**
     * Shows nothing.
     */
    public static void ShowMyMsg(Activity activity) {
    }
}
