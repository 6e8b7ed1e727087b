/*
 * Stand-in for the Mobage SDK's push notifications: it keeps the listener it is given and the
 * user's enabled setting. receive() is a push arriving, a static call made by a test or the start
 * run in place of the push service.
 */
package com.mobage.android.social.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.mobage.android.Error;
import com.mobage.android.Mobage;

public final class RemoteNotification {
	public interface RemoteNotificationListener {
		void handleReceive(Context context, Intent intent);
	}

	public interface OnGetRemoteNotificationsEnabledComplete {
		void onSuccess(boolean isEnabled);
		void onError(Error error);
	}

	public interface OnSetRemoteNotificationsEnabledComplete {
		void onSuccess();
		void onError(Error error);
	}

	private static final String CHANNEL = "mobage";
	private static RemoteNotificationListener ms_listener = null;
	private static boolean ms_bEnabled = false;

	public static void setListener(RemoteNotificationListener listener) {
		ms_listener = listener;
	}

	public static void getRemoteNotificationsEnabled(final OnGetRemoteNotificationsEnabledComplete listener) {
		Mobage.answer(listener::onError, () -> listener.onSuccess(ms_bEnabled));
	}

	public static void setRemoteNotificationsEnabled(final boolean enabled, final OnSetRemoteNotificationsEnabledComplete listener) {
		Mobage.answer(listener::onError, () -> {
			ms_bEnabled = enabled;
			listener.onSuccess();
		});
	}

	public static RemoteNotificationPayload extractPayloadFromIntent(Intent intent) {
		return new RemoteNotificationPayload(intent.getStringExtra("message"));
	}

	public static void displayStatusBarNotification(Context context, Intent intent) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Mobage", NotificationManager.IMPORTANCE_DEFAULT));
		Notification notification = new Notification.Builder(context, CHANNEL)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentText(extractPayloadFromIntent(intent).getMessage())
				.build();
		manager.notify(CHANNEL.hashCode(), notification);
	}

	/** A push arriving from the push service. */
	public static void receive(Context context, Intent intent) {
		if (ms_listener != null) {
			ms_listener.handleReceive(context, intent);
		}
	}

	public static boolean isEnabled() { return ms_bEnabled; }
}
