/*
 * Builds a settings screen that shows and changes device toggles (Wi‑Fi, ringer mode), opens
 * system settings pages for Bluetooth, GPS and power usage, and edits two alert flags plus a
 * threshold kept in static state on BackgroundAdpt. All wiring happens in onCreate: it inflates
 * the layout, starts an ad load, attaches click and selection listeners, restores the spinner and
 * checkboxes from BackgroundAdpt, then reads live system state to set the toggles and the battery
 * image. The ad callbacks only write debug log lines.
 */
package com.belvilin.app.widget.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdView;

/**
 * The class is its own ad listener, so the AdListener callbacks at the end of the class receive
 * events for the banner loaded in onCreate.
 */
public class SettingWidget extends Activity implements AdListener{
	private ToggleButton mBtnBlueToothSettings;
	private ToggleButton mBtnWifiSettings;
	private ToggleButton mBtnAudioSettings;
	private ToggleButton mBtnGpsSettings;
	private CheckBox cNotification;
	private CheckBox cVibrate;
	private WifiManager localWifiManager;
	private AudioManager localAudioManager;
	private LocationManager localGpsManager;
	private Spinner spinnerThreshold;
	private AdView adView;
	/**
	 * The order inside onCreate matters only partly. The click handlers use localWifiManager and
	 * localAudioManager, which are assigned further down. That works because clicks arrive after
	 * onCreate returns, but it would break if the assignments failed and threw inside their try
	 * block.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.statusbar);
		// The banner request is sent before any other setup, and its outcome is reported through
		// the callbacks below.
		adView = (AdView)findViewById(R.id.adView);  
		adView.setAdListener(this);
	    adView.loadAd(new AdRequest());  

		final ImageView imgLayer= (ImageView) findViewById(R.id.widget_imgview);
		mBtnBlueToothSettings = (ToggleButton) findViewById(R.id.tg_bt);
		mBtnWifiSettings = (ToggleButton) findViewById(R.id.tg_wifi);		
		mBtnAudioSettings = (ToggleButton) findViewById(R.id.tg_silent);
		mBtnGpsSettings = (ToggleButton) findViewById(R.id.tg_gps);
		cNotification = (CheckBox)findViewById(R.id.cb_notification);
		cVibrate = (CheckBox)findViewById(R.id.cb_vibrate);
		spinnerThreshold = (Spinner) findViewById(R.id.sp_time);
		// The spinner items come from the time_array string resource. Their text is what gets
		// stored as the threshold, both here and in BackgroundAdpt.
		ArrayAdapter<CharSequence> adapterThreshold = ArrayAdapter.createFromResource(this, R.array.time_array, android.R.layout.simple_spinner_item);
		adapterThreshold.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerThreshold.setAdapter(adapterThreshold);
		// The handler flips the flag stored in BackgroundAdpt rather than reading the checkbox,
		// then forces the checkbox to match. Turning the flag on also saves the spinner's current
		// text as the threshold.
		cNotification.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					try{
						if(BackgroundAdpt.isNotificationCheck()){
							BackgroundAdpt.setNotificationCheck(false);
							cNotification.setChecked(false);
						}else{
							BackgroundAdpt.setNotificationCheck(true);
							cNotification.setChecked(true);
							BackgroundAdpt.setThreshold(spinnerThreshold.getItemAtPosition(spinnerThreshold.getSelectedItemPosition()).toString());
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}		
		});
		// Works the same way as the notification handler, but for the vibrate flag. Both flags
		// write to the same single threshold value.
		cVibrate.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				try{
					if(BackgroundAdpt.isVibrate()){
						BackgroundAdpt.setVibrate(false);
						cVibrate.setChecked(false);
					}else{
						BackgroundAdpt.setVibrate(true);
						cVibrate.setChecked(true);
						BackgroundAdpt.setThreshold(spinnerThreshold.getItemAtPosition(spinnerThreshold.getSelectedItemPosition()).toString());
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}		
	});
		// Tapping the battery image opens the system power usage screen and closes this activity.
		// If no activity handles the intent, the exception is printed and the screen stays open.
		imgLayer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				try
				{
					Intent intentPowerUsage = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY); 
					
					startActivity(intentPowerUsage);
					finish();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		// The Bluetooth toggle never changes Bluetooth directly. It only opens the wireless
		// settings page and finishes, so its checked state is not kept in sync here.
		mBtnBlueToothSettings.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				try
				{
					Intent intentWirelessSetting = new Intent(Settings.ACTION_WIRELESS_SETTINGS); 
					
					startActivity(intentWirelessSetting);
					finish();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		// The toggle reads the live Wi‑Fi state instead of its own checked state. For example, if
		// Wi‑Fi is on, it asks for off and unchecks the button.
		mBtnWifiSettings.setOnClickListener(new View.OnClickListener() 
		{			
			public void onClick(View v)
			{
				try
				{
					if (localWifiManager.isWifiEnabled())
					{
						localWifiManager.setWifiEnabled(false);
						mBtnWifiSettings.setChecked(false);
					}
					else
					{					
						localWifiManager.setWifiEnabled(true);
						mBtnWifiSettings.setChecked(true);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}        	  
		});	
		// Only the silent and normal ringer modes are switched. Checked means normal. In any other
		// mode, such as vibrate, a tap changes nothing.
		mBtnAudioSettings.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				try{
					if (localAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT){
						localAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
						mBtnAudioSettings.setChecked(true);
					}else if(localAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL){
						localAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
						mBtnAudioSettings.setChecked(false);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});

		// Like the Bluetooth toggle, this one only opens the location source settings and
		// finishes, without changing GPS itself.
		mBtnGpsSettings.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				try{					
					Intent intentGpsSetting = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(intentGpsSetting);			
					finish();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		
		
		// Restores the saved threshold by matching item text. If several items match, the last one
		// wins. If none match, the spinner keeps its default position.
		for(int i=0; i<spinnerThreshold.getCount(); i++){
			if(spinnerThreshold.getItemAtPosition(i).equals(BackgroundAdpt.getThreshold()))
				spinnerThreshold.setSelection(i);
		}
		try{	
			// Every selection change is written straight to BackgroundAdpt as the item's text, so
			// the stored threshold follows the spinner even while both flags are off.
			spinnerThreshold.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					BackgroundAdpt.setThreshold(spinnerThreshold.getItemAtPosition(position).toString());
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
				
		}catch(Exception e){
			e.printStackTrace();
		}
		
		try{
			// When a flag is already on, the restored spinner text is written back, so the stored
			// threshold matches what is shown.
			if(BackgroundAdpt.isNotificationCheck()){
				cNotification.setChecked(true);
				BackgroundAdpt.setThreshold(spinnerThreshold.getItemAtPosition(spinnerThreshold.getSelectedItemPosition()).toString());
			}else{
				cNotification.setChecked(false);
			}
			
			if(BackgroundAdpt.isVibrate()){
				cVibrate.setChecked(true);
				BackgroundAdpt.setThreshold(spinnerThreshold.getItemAtPosition(spinnerThreshold.getSelectedItemPosition()).toString());
			}else{
				cVibrate.setChecked(false);
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		try
		{
			
			// The toggles are set from the real device state each time the screen is created, not
			// from any saved value.
			localWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			if (localWifiManager.isWifiEnabled())
				mBtnWifiSettings.setChecked(true);
			else
				mBtnWifiSettings.setChecked(false);
			
			localAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			// When the ringer is in a mode other than silent or normal, the audio toggle keeps the
			// state the layout gave it.
			if (localAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT)
				mBtnAudioSettings.setChecked(false);
			else if (localAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
				mBtnAudioSettings.setChecked(true);
			
			localGpsManager = (LocationManager) getSystemService(LOCATION_SERVICE);
			
			if(localGpsManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
				mBtnGpsSettings.setChecked(true);
			else
				mBtnGpsSettings.setChecked(false);

			// Registering a null receiver for the sticky battery broadcast returns the last
			// battery intent without subscribing. The level defaults to 0 when the extra is
			// absent.
			final Intent ibroadcast = getBaseContext().getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			final int level = ibroadcast.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			
			// Each lower threshold overrides the image set by the one before it
			if(level<=100)imgLayer.setImageResource(R.drawable.batt10size256);
			// The image is chosen by falling through every threshold the level satisfies. For
			// example, a level of 65 passes the 100, 95, 80 and 70 checks, so the last image set
			// is batt07size256. A level of 5 passes every check and ends on batt01size256.
			if(level<=95)imgLayer.setImageResource(R.drawable.batt09size256);
			if(level<=80)imgLayer.setImageResource(R.drawable.batt08size256);
			if(level<=70)imgLayer.setImageResource(R.drawable.batt07size256);
			if(level<=60)imgLayer.setImageResource(R.drawable.batt06size256);
			if(level<=50)imgLayer.setImageResource(R.drawable.batt05size256);
			if(level<=40)imgLayer.setImageResource(R.drawable.batt04size256);
			if(level<=30)imgLayer.setImageResource(R.drawable.batt03size256);
			if(level<=20)imgLayer.setImageResource(R.drawable.batt02size256);
			if(level<=10)imgLayer.setImageResource(R.drawable.batt01size256);
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}

	/**
	 * This and the other four ad callbacks only log under the MY_LOG tag. They don't change the
	 * screen or retry a failed load.
	 */
	public void onDismissScreen(Ad ad) {
		Log.d("MY_LOG", "onDismissScreen");
	}

	public void onLeaveApplication(Ad ad) {
		Log.d("MY_LOG", "onLeaveApplication");
	}

	public void onPresentScreen(Ad ad) {
		Log.d("MY_LOG", "onPresentScreen");
	}

	public void onReceiveAd(Ad ad) {
		Log.d("MY_LOG", "Did Receive Ad");
	}

	public void onFailedToReceiveAd(Ad ad, ErrorCode errorCode) {
		Log.d("MY_LOG", "failed to receive ad (" + errorCode + ")");
	}
}
