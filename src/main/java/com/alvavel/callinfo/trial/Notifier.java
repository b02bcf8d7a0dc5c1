/*
 * Posts or replaces the app's single status-bar notification. One Notification object is kept in a
 * static field and reused, and each call sets its text, its time and the activity intent to
 * launch. Posting under the fixed NOTIFICATION_ID replaces any earlier notification.
 */
package com.alvavel.callinfo.trial;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class Notifier {
	
	public static Notification sNotification = null;
	public static final int NOTIFICATION_ID = 1;
	
	public static void fireNotification(Context context, String expandedText, Intent startActivityIntent) {
		String itemTitle = context.getString(R.string.app_name);

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		if (sNotification == null) {
			int icon = R.drawable.icon;
			long when = System.currentTimeMillis();
			sNotification = new Notification(icon, itemTitle, when);
		}
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, startActivityIntent, 0);

		sNotification.setLatestEventInfo(context, itemTitle, expandedText, contentIntent);
		sNotification.when = System.currentTimeMillis();
		// Auto-cancel removes the notification when the user taps it.
		sNotification.flags |= Notification.FLAG_AUTO_CANCEL;

		notificationManager.notify(NOTIFICATION_ID, sNotification);
	}

}
