package com.belvilin.app.widget.android;

/**
 * Static fields, so values last only as long as the process; until set, both flags are false and
 * threshold is null.
 */
public class BackgroundAdpt {
	private static boolean notificationCheck;
	private static boolean vibrate;
	private static String threshold;
	
	public static String getThreshold() {
		return threshold;
	}
	public static void setThreshold(String threshold) {
		BackgroundAdpt.threshold = threshold;
	}
	public static boolean isNotificationCheck() {
		return notificationCheck;
	}
	public static void setNotificationCheck(boolean notificationCheck) {
		BackgroundAdpt.notificationCheck = notificationCheck;
	}
	public static boolean isVibrate() {
		return vibrate;
	}
	public static void setVibrate(boolean vibrate) {
		BackgroundAdpt.vibrate = vibrate;
	}
}
