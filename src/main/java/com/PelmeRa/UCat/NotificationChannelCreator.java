/*
 * Wraps the NotificationChannel constructor, passing id, display name and importance through
 * unchanged.
 */
package com.PelmeRa.UCat;

import android.app.NotificationChannel;

public final class NotificationChannelCreator {

    public static NotificationChannel create(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
