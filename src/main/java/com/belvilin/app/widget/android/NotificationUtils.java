/*
 * Posts a status bar notification that uses the app's full name as its title and the given message
 * as its text, and opens SettingWidget when tapped. Every call uses id 0, so a new post replaces
 * the earlier one instead of adding a second.
 */
package com.belvilin.app.widget.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class NotificationUtils { 
	public void showStatusbarNotification(Context context, CharSequence message) {
		final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		final Notification notification = new Notification(R.drawable.iconbatt, message, System.currentTimeMillis());
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		// FLAG_ONLY_ALERT_ONCE keeps a repost under the same id from alerting again, and
		// FLAG_SHOW_LIGHTS together with DEFAULT_LIGHTS turns on the device's default light
		// pattern.
		notification.flags |= Notification.FLAG_INSISTENT | Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_SHOW_LIGHTS;
		CharSequence contentTitle = context.getText(R.string.app_full_name);
		Intent notificationIntent = new Intent(context, SettingWidget.class);
		final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		notification.setLatestEventInfo(context, contentTitle, message, contentIntent);
		nm.notify(0, notification);
	}
}
