/*
 * Wraps the Notification.Builder constructor that takes a channel id, available from API 26.
 */
package com.norbetra.antiradar.service;

import android.app.Notification;
import android.content.Context;

public abstract class NotificationBuilderFactory {
    public static Notification.Builder createBuilder(Context app, String channelId) {
        return new Notification.Builder(app, channelId);
    }
}
