/*
 * Checks the status screen: each test builds a fresh SettingWidget activity, taps its toggles,
 * buttons and check boxes, and reads the result from the Wi-Fi, audio and location services, the
 * started activities and BackgroundAdpt's alert options. Before each test the alert options are
 * cleared and a 45% discharging broadcast is sent, so the screen has a level to show. Taps on the
 * GPS, Bluetooth and battery controls are expected to start a system settings screen and finish
 * this one.
 */
package com.belvilin.app.widget.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.ToggleButton;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SettingWidgetTest {
	private final WidgetHost host = new WidgetHost();
	/**
	 * Tests set the ringer mode here before opening the screen, so the silent toggle starts from a
	 * known state.
	 */
	private final AudioManager audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);

	@Before
	public void resetOptionsAndBattery() {
		BackgroundAdpt.setNotificationCheck(false);
		BackgroundAdpt.setVibrate(false);
		BackgroundAdpt.setThreshold(null);
		// 45% is expected to show as batt05 in screenShowsBatteryImageOfCurrentLevel.
		host.battery(45, BatteryManager.BATTERY_STATUS_DISCHARGING);
	}

	private SettingWidget open() {
		// setup drives the activity through create, start and resume, so its views hold their
		// initial state when returned.
		return Robolectric.buildActivity(SettingWidget.class).setup().get();
	}

	private void assertTapOpensAndCloses(int id, String action) {
		SettingWidget screen = open();
		screen.findViewById(id).performClick();
		// getNextStartedActivity takes the intent off the queue, so each call sees only starts
		// made since the last one.
		assertEquals(action, shadowOf(host.app).getNextStartedActivity().getAction());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void screenShowsBatteryImageOfCurrentLevel() {
		assertEquals("batt05size256", host.image(open().getWindow().getDecorView(), R.id.widget_imgview));
	}

	@Test
	public void wifiToggleShowsAndSwitchesWifi() {
		WifiManager wifi = (WifiManager) host.app.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is off first, so the toggle must open unchecked and the click must turn it on.
		wifi.setWifiEnabled(false);
		ToggleButton toggle = open().findViewById(R.id.tg_wifi);
		assertFalse(toggle.isChecked());
		toggle.performClick();
		assertTrue(wifi.isWifiEnabled());
		assertTrue(toggle.isChecked());
	}

	@Test
	public void ringerToggleSwitchesBetweenNormalAndSilent() {
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		ToggleButton toggle = open().findViewById(R.id.tg_silent);
		// A normal ringer shows as checked; each click swaps between normal and silent.
		assertTrue(toggle.isChecked());
		toggle.performClick();
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertFalse(toggle.isChecked());
		toggle.performClick();
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertTrue(toggle.isChecked());
	}

	@Test
	public void gpsButtonShowsGpsAndOpensLocationSettings() {
		shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// The toggle mirrors the GPS provider, turned off just above.
		assertFalse(((ToggleButton) open().findViewById(R.id.tg_gps)).isChecked());
		assertTapOpensAndCloses(R.id.tg_gps, Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	}

	@Test
	public void bluetoothButtonOpensWirelessSettings() {
		assertTapOpensAndCloses(R.id.tg_bt, Settings.ACTION_WIRELESS_SETTINGS);
	}

	@Test
	public void batteryImageOpensPowerUsage() {
		assertTapOpensAndCloses(R.id.widget_imgview, Intent.ACTION_POWER_USAGE_SUMMARY);
	}

	private void assertBoxTurnsAlertOnWithThresholdAndOff(int id, BooleanSupplier alert) {
		CheckBox box = open().findViewById(id);
		box.performClick();
		// Both the option and the box must be on; the threshold then reads "5" although
		// resetOptionsAndBattery cleared it, so checking a box stores one.
		assertTrue(alert.getAsBoolean() && box.isChecked());
		assertEquals("5", BackgroundAdpt.getThreshold());
		box.performClick();
		assertFalse(alert.getAsBoolean() || box.isChecked());
	}

	@Test
	public void notificationBoxTurnsAlertOnWithThresholdAndOff() {
		assertBoxTurnsAlertOnWithThresholdAndOff(R.id.cb_notification, BackgroundAdpt::isNotificationCheck);
	}

	@Test
	public void vibrateBoxTurnsAlertOnWithThresholdAndOff() {
		assertBoxTurnsAlertOnWithThresholdAndOff(R.id.cb_vibrate, BackgroundAdpt::isVibrate);
	}

	@Test
	public void chosenThresholdIsStoredAndShownOnReopening() {
		SettingWidget screen = open();
		((Spinner) screen.findViewById(R.id.sp_time)).setSelection(3);
		// Idles the main looper so the spinner's selection handler runs before the threshold is
		// read.
		shadowOf(host.app.getMainLooper()).idle();
		// Position 3 of the spinner holds "20".
		assertEquals("20", BackgroundAdpt.getThreshold());
		screen.findViewById(R.id.cb_notification).performClick();

		// A new activity must restore the spinner and both boxes from what was stored.
		SettingWidget reopened = open();
		assertEquals("20", ((Spinner) reopened.findViewById(R.id.sp_time)).getSelectedItem());
		assertTrue(((CheckBox) reopened.findViewById(R.id.cb_notification)).isChecked());
		assertFalse(((CheckBox) reopened.findViewById(R.id.cb_vibrate)).isChecked());
		assertEquals("20", BackgroundAdpt.getThreshold());
	}

	@Test
	public void screenAsksForAdAndLogsThatNoneCame() {
		open();
		// AdView.loadAd answers its listener with NO_FILL, and the screen is expected to log that
		// as the first MY_LOG entry.
		assertEquals("failed to receive ad (NO_FILL)", ShadowLog.getLogsForTag("MY_LOG").get(0).msg);
	}

	@Test
	public void ringerInVibrateModeIsLeftAsItIs() {
		// Vibrate mode is neither normal nor silent, so a click must leave it unchanged.
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		open().findViewById(R.id.tg_silent).performClick();
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
	}
}
