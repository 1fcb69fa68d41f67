/*
 * Receives ACTION_BATTERY_CHANGED broadcasts, stores the level, status and voltage in the shared
 * preferences whose name and keys come from BatteryWidget, and then starts
 * BatteryWidget.UpdateService, which reads those values to redraw the widget.
 */
package com.belvilin.app.widget.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.BatteryManager;

//class :: Use when change battery.
public class BatteryStatus extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {       
    	//Check battery change..
        try {
			if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {		
				SharedPreferences pref = context.getSharedPreferences(BatteryWidget.PREFS_NAME, Context.MODE_PRIVATE);
				if (pref != null) 
				{
			        Editor ed = pref.edit();
		
					//Save battery status in preferences
			        ed.putInt(BatteryWidget.KEY_LEVEL, intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0));
			        // A missing status defaults to BATTERY_STATUS_UNKNOWN, which buildUpdate
			        // treats as not plugged in.
			        ed.putInt(BatteryWidget.KEY_CHARGING, intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN));
			        ed.putInt(BatteryWidget.KEY_VOLTAGE, intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0));
					// commit writes synchronously, so the new values are stored before the service
					// is started below.
					ed.commit();   
				}
				Intent i = new Intent(context, BatteryWidget.UpdateService.class);
				context.startService(i);
			} 
		} catch (Exception ex) {
		}
    }
}
