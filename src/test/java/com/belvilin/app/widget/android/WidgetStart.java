/*
 * Runs the whole widget flow as one test driven by system properties, printing each stage instead
 * of asserting. It places the widget at the given level and status, taps its image to open the
 * status screen and lists the screen's controls. When a threshold is given it selects it, turns
 * both alerts on and resends the same battery state, and it ends by removing the widget and
 * counting the BatteryStatus receivers still registered.
 */
package com.belvilin.app.widget.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start: does the launcher's and the system's part under Robolectric. Takes the battery level,
 * whether the phone is charging, and optionally an alert threshold to set on the status screen:
 * mvn -q test -Dtest=WidgetStart -Dlevel=15 -Dcharging=false [-Dthreshold=15]
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHost.AppWidgetManagerShadow.class)
public class WidgetStart {
	@Test
	public void start() {
		// Default level is 50; a non-numeric value throws NumberFormatException.
		int level = Integer.parseInt(System.getProperty("level", "50"));
		// parseBoolean gives true only for "true" in any letter case, so any other value means
		// discharging.
		int status = Boolean.parseBoolean(System.getProperty("charging", "false"))
				? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING;
		// Null when the property is absent, which skips the threshold step.
		String threshold = System.getProperty("threshold");
		WidgetHost host = new WidgetHost();

		host.battery(level, status);
		View widget = host.placeWidget();
		show(host, widget);

		System.out.println("Tap on the widget's image");
		widget.findViewById(R.id.widget_imgview).performClick();
		// Builds the activity from the intent the tap started, as the system would.
		SettingWidget screen = Robolectric.buildActivity(SettingWidget.class,
				shadowOf(host.app).getNextStartedActivity()).setup().get();
		System.out.println("Status screen: battery image " + host.image(screen.getWindow().getDecorView(), R.id.widget_imgview));
		for (int id : new int[] { R.id.tg_wifi, R.id.tg_silent, R.id.tg_gps, R.id.tg_bt, R.id.cb_notification, R.id.cb_vibrate }) {
			CompoundButton control = screen.findViewById(id);
			// Only check boxes print their checked state; toggles print just their text.
			System.out.println("  " + control.getText() + (control instanceof CheckBox ? ": " + control.isChecked() : ""));
		}
		Spinner spinner = screen.findViewById(R.id.sp_time);
		System.out.println("  threshold: " + spinner.getSelectedItem() + "%");

		if (threshold != null) {
			for (int i = 0; i < spinner.getCount(); i++) {
				// Matches the property against the spinner items as strings, e.g. "15"; a value
				// with no match leaves the selection unchanged.
				if (spinner.getItemAtPosition(i).equals(threshold)) {
					spinner.setSelection(i);
				}
			}
			// Lets the selection handler run so the threshold is stored before the boxes are
			// clicked.
			shadowOf(host.app.getMainLooper()).idle();
			screen.findViewById(R.id.cb_notification).performClick();
			// Each click flips a box, so the message below holds when the list above showed both
			// as false.
			screen.findViewById(R.id.cb_vibrate).performClick();
			System.out.println("Threshold " + spinner.getSelectedItem() + "%, notification and vibration on; battery at " + level + "%");
			// Resends the same state so the service runs again with the new threshold and alerts.
			host.battery(level, status);
			show(host, widget);
		}

		System.out.println("Widget removed from the home screen");
		host.removeWidget(host.widgetId);
		// Counts only receivers of type BatteryStatus; zero means none outlived the widget.
		System.out.println("Battery receivers left: " + shadowOf(host.app).getRegisteredReceivers().stream()
				.filter(wrapper -> wrapper.getBroadcastReceiver() instanceof BatteryStatus).count());
	}

	private static void show(WidgetHost host, View widget) {
		System.out.println("Widget: " + ((TextView) widget.findViewById(R.id.widget_textview)).getText()
				+ ", image " + host.image(widget, R.id.widget_imgview)
				+ ", plug " + (host.image(widget, R.id.widget_plug) != null ? "shown" : "hidden"));
		for (Notification n : shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			System.out.println("Notification: " + n.tickerText);
		}
		Vibrator vibrator = (Vibrator) host.app.getSystemService(Context.VIBRATOR_SERVICE);
		if (shadowOf(vibrator).isVibrating()) {
			System.out.println("Vibrating " + shadowOf(vibrator).getMilliseconds() + " ms");
		}
	}
}
