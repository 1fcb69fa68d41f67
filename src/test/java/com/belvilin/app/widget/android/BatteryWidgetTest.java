/*
 * Checks the battery widget end to end under Robolectric: each test sends battery broadcasts
 * through WidgetHost, places or removes widgets, then reads the widget's views, the stored
 * preferences, the notification manager and the vibrator. WidgetHost.run handles the service
 * starts and stops after every step, so assertions see the app once it has settled. The shadow
 * named in @Config passes updates addressed to the provider's component on to the placed widget
 * ids and leaves removed ids out. Alert options are set through static BackgroundAdpt methods, so
 * resetAlerts turns both alerts off and clears the threshold before every test.
 */
package com.belvilin.app.widget.android;

import static android.os.BatteryManager.BATTERY_STATUS_CHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_DISCHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_FULL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHost.AppWidgetManagerShadow.class)
public class BatteryWidgetTest {
	/**
	 * JUnit builds a new instance for each test method, so every test gets its own host, widgetId
	 * and service controller.
	 */
	private final WidgetHost host = new WidgetHost();

	@Before
	public void resetAlerts() {
		BackgroundAdpt.setNotificationCheck(false);
		BackgroundAdpt.setVibrate(false);
		// Tests that want an alert set a threshold afterwards, as a string such as "15".
		BackgroundAdpt.setThreshold(null);
	}

	/**
	 * Sends the battery state before placing, so the widget's first update already sees that
	 * level; returns the placed widget's root view.
	 */
	private View placeAt(int level, int status) {
		host.battery(level, status);
		return host.placeWidget();
	}

	private SharedPreferences prefs() {
		return host.app.getSharedPreferences(BatteryWidget.PREFS_NAME, Context.MODE_PRIVATE);
	}

	private NotificationManager notifications() {
		return (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private Vibrator vibrator() {
		return (Vibrator) host.app.getSystemService(Context.VIBRATOR_SERVICE);
	}

	@Test
	public void placedWidgetShowsLevelAndItsBandWithoutPlug() {
		View widget = placeAt(15, BATTERY_STATUS_DISCHARGING);
		assertEquals("15%", ((TextView) widget.findViewById(R.id.widget_textview)).getText().toString());
		// 15% falls in the second image band: bandEdgesPickTheirImages shows 11 giving batt02 and
		// 10 giving batt01.
		assertEquals("batt02size256", host.image(widget, R.id.widget_imgview));
		assertNull(host.image(widget, R.id.widget_plug));
	}

	@Test
	public void eachBatteryBroadcastIsStoredAndRebuildsTheWidget() {
		View widget = placeAt(15, BATTERY_STATUS_DISCHARGING);
		host.battery(50, BATTERY_STATUS_CHARGING);
		assertEquals(50, prefs().getInt(BatteryWidget.KEY_LEVEL, 0));
		assertEquals(BATTERY_STATUS_CHARGING, prefs().getInt(BatteryWidget.KEY_CHARGING, 0));
		// 4000 is the voltage WidgetHost.battery puts into every broadcast; the test does not
		// choose it.
		assertEquals(4000, prefs().getInt(BatteryWidget.KEY_VOLTAGE, 0));
		assertEquals("50%", ((TextView) widget.findViewById(R.id.widget_textview)).getText().toString());
		assertEquals("batt05size256", host.image(widget, R.id.widget_imgview));
		assertEquals("plug", host.image(widget, R.id.widget_plug));
	}

	@Test
	public void levelAtThresholdPostsLowBatteryNotificationOpeningStatusScreen() {
		BackgroundAdpt.setNotificationCheck(true);
		BackgroundAdpt.setThreshold("15");
		placeAt(15, BATTERY_STATUS_DISCHARGING);
		// Reads the notification posted under id 0.
		Notification n = shadowOf(notifications()).getNotification(0);
		assertEquals("Battery Low", n.tickerText.toString());
		assertEquals(R.drawable.iconbatt, n.icon);
		assertEquals(host.app.getText(R.string.app_full_name), n.extras.getCharSequence(Notification.EXTRA_TITLE));
		assertEquals(SettingWidget.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// Only the notification option is on, so the vibrator must stay still; the two alerts are
		// checked separately.
		assertFalse(shadowOf(vibrator()).isVibrating());
	}

	@Test
	public void levelAtThresholdVibratesTwoSeconds() {
		BackgroundAdpt.setVibrate(true);
		BackgroundAdpt.setThreshold("15");
		placeAt(15, BATTERY_STATUS_DISCHARGING);
		assertTrue(shadowOf(vibrator()).isVibrating());
		assertEquals(2000, shadowOf(vibrator()).getMilliseconds());
		// Here only vibration is on, so no notification may be posted.
		assertEquals(0, shadowOf(notifications()).size());
	}

	@Test
	public void tapOnBatteryImageOpensStatusScreen() {
		placeAt(15, BATTERY_STATUS_DISCHARGING).findViewById(R.id.widget_imgview).performClick();
		assertEquals(SettingWidget.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void removingTheWidgetStopsUpdates() {
		placeAt(15, BATTERY_STATUS_DISCHARGING);
		// After removal the next broadcast must not be stored, so the level stays at the 15 sent
		// at placement.
		host.removeWidget(host.widgetId);
		host.battery(80, BATTERY_STATUS_DISCHARGING);
		assertEquals(15, prefs().getInt(BatteryWidget.KEY_LEVEL, 0));
	}

	@Test
	public void removingOneOfTwoWidgetsKeepsTheOtherUpdating() {
		// One broadcast before both placements, so each widget's first update sees 15%.
		host.battery(15, BATTERY_STATUS_DISCHARGING);
		host.placeWidget();
		int first = host.widgetId;
		View second = host.placeWidget();
		// One id is left after this, so WidgetHost does not call onDisabled and the second widget
		// must keep following broadcasts.
		host.removeWidget(first);
		host.battery(80, BATTERY_STATUS_DISCHARGING);
		assertEquals("80%", ((TextView) second.findViewById(R.id.widget_textview)).getText().toString());
	}

	@Test
	public void disablingTheLastWidgetStopsUpdates() {
		placeAt(15, BATTERY_STATUS_DISCHARGING);
		// Calls onDisabled directly without marking the widget removed, to check that onDisabled
		// alone stops updates; run then handles any service stop it asked for.
		host.widgets.getAppWidgetProviderFor(host.widgetId).onDisabled(host.app);
		host.run();
		host.battery(80, BATTERY_STATUS_DISCHARGING);
		assertEquals(15, prefs().getInt(BatteryWidget.KEY_LEVEL, 0));
	}

	@Test
	public void bandEdgesPickTheirImages() {
		View widget = placeAt(96, BATTERY_STATUS_DISCHARGING);
		assertEquals("batt10size256", host.image(widget, R.id.widget_imgview));
		// 96 and 95 sit on either side of the top band's lower edge, 11 and 10 on either side of
		// the bottom one; each broadcast rebuilds the same view.
		int[] levels = { 95, 11, 10 };
		String[] images = { "batt09size256", "batt02size256", "batt01size256" };
		for (int i = 0; i < levels.length; i++) {
			host.battery(levels[i], BATTERY_STATUS_DISCHARGING);
			assertEquals(images[i], host.image(widget, R.id.widget_imgview));
		}
	}

	@Test
	public void onlyChargingShowsThePlug() {
		// Full at 100% is not charging, so the plug image must stay empty.
		View widget = placeAt(100, BATTERY_STATUS_FULL);
		assertNull(host.image(widget, R.id.widget_plug));
	}

	@Test
	public void noAlertWhileChargingOrAtAnotherLevel() {
		BackgroundAdpt.setNotificationCheck(true);
		BackgroundAdpt.setVibrate(true);
		BackgroundAdpt.setThreshold("15");
		// The level equals the threshold but the phone is charging; the next broadcast discharges
		// at 16, one off the threshold, so neither case may alert.
		placeAt(15, BATTERY_STATUS_CHARGING);
		host.battery(16, BATTERY_STATUS_DISCHARGING);
		assertEquals(0, shadowOf(notifications()).size());
		assertFalse(shadowOf(vibrator()).isVibrating());
	}
}
