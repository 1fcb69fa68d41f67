/*
 * Shows the battery level on a home screen widget. onUpdate starts UpdateService. Its onStart
 * registers one BatteryStatus receiver per service instance and then builds RemoteViews from the
 * preferences that the receiver writes. Each battery broadcast makes the receiver store fresh
 * values and start the service again, so onStart runs once per change and redraws the widget.
 * Flags and a threshold in BackgroundAdpt decide whether a notification or vibration also fires.
 * The service stops when the widget is disabled or its last instance is deleted, and onDestroy
 * unregisters the receiver.
 */
package com.belvilin.app.widget.android;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;
import android.widget.RemoteViews;

//class extend to appwidgetprovider.
public class BatteryWidget extends AppWidgetProvider {
    /**
     * BatteryStatus writes values under these preference names and keys, and buildUpdate reads
     * them back, so both sides must use the same strings.
     */
    public static String PREFS_NAME = "BATWIDG_PREFS";
    public static String KEY_LEVEL = "BATWIDG_LEVEL";
    public static String KEY_CHARGING = "BATWIDG_CHARGING";
    public static String KEY_VOLTAGE = "BATWIDG_VOLTAGE";
		
	private static AudioManager audioManager;
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		try {
			Intent serviceIntent = new Intent(context, UpdateService.class);
			// The widgets still on the home screen share the service: stop it only with the last one.
			if (AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, BatteryWidget.class)).length == 0) {
				context.stopService(serviceIntent);
			}
		} catch (Exception ex) {
			Log.d("BatteryWidget", "Exception on delete: ", ex);
		}
	}
	
	//Action when disable.
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		try {
			Intent serviceIntent = new Intent(context, UpdateService.class);
			// This stops the service unconditionally, unlike onDeleted, which first checks how
			// many widget instances remain.
			context.stopService(serviceIntent);
		} catch (Exception ex) {
			Log.d("BatteryWidget", "Exception on disnable: ", ex);
		}
	}
	
	//Action when enable.
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }
    
    //Start the update service.
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
        int[] appWidgetIds) {
        // If the service is already running, startService does not create a new instance; it
        // delivers another onStart to the same one, which then only redraws.
        Intent i = new Intent(context, UpdateService.class);
        context.startService(i);                        
    }
    
    //Class create update.
    public static class UpdateService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
        /**
         * This holds the registered receiver so that registration happens once and onDestroy can
         * unregister it; null means nothing is registered yet.
         */
        BatteryStatus mBI = null;
        
        //Action when destroy.
        @Override
        public void onDestroy() {
            super.onDestroy();

            //unregister receiver
            try {
	            if (mBI != null) {
	            	this.unregisterReceiver(mBI);
	            }
			} catch (Exception ex) {
				Log.e("Widget", "Failed to unregister", ex);
			}
        }
        
        @Override
        public void onStart(Intent intent, int startId) {    
        	//Register receiver
        	if (mBI == null)
            {
        		// ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery
        		// intent at once. The receiver then stores fresh values and starts this service
        		// again. That second onStart skips this block because mBI is now set.
        		mBI = new BatteryStatus();
            	IntentFilter i = new IntentFilter();
            	i.addAction(Intent.ACTION_BATTERY_CHANGED);
            	this.registerReceiver(mBI, i);
            }
        	
        	RemoteViews updateViews = buildUpdate(this);
            if (updateViews != null) {
                try {
                    // A ComponentName for the provider class makes updateAppWidget replace the
                    // views of every instance of this widget at once.
                    ComponentName thisWidget = new ComponentName(this, BatteryWidget.class);
                    AppWidgetManager mgr = AppWidgetManager.getInstance(this);
                    if (mgr != null && updateViews != null) {
                    	mgr.updateAppWidget(thisWidget, updateViews);
                    }
                } catch (Exception ex) {
                	Log.e("Widget", "Update Service Failed to Start", ex);
                }
            }
        }
        
        
        //Action when build update.
        public RemoteViews buildUpdate(Context context) {        	
        	
        	String packageName = context.getPackageName();
        	RemoteViews updateViews = new RemoteViews(packageName, R.layout.statuswid);
        	try
        	{
        		SharedPreferences pref = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        		int intLevel = 0;
        		boolean isAc = false;
        		int charging = 0;
        		
				//Set battery level.
				if (pref != null) {
					// Until the receiver has written anything, these defaults give level 0 and
					// unknown status.
					intLevel = pref.getInt(KEY_LEVEL, 0);
					charging = pref.getInt(KEY_CHARGING, BatteryManager.BATTERY_STATUS_UNKNOWN);
					// Only BATTERY_STATUS_CHARGING counts as plugged in; any other status,
					// including full, counts as on battery.
					isAc = (charging ==  BatteryManager.BATTERY_STATUS_CHARGING);
					
				    //Image set.
		        	if (intLevel <= 100)
		        		updateViews.setImageViewResource(R.id.widget_imgview, R.drawable.batt10size256);
		        	// The ifs run in order, and each later match overwrites the image, so the
		        	// smallest bound that is at least the level wins. For example, 45 passes <=50
		        	// and sets batt05, then fails <=40, so batt05 stays. A level of 10 or less
		        	// ends on batt01, and a level above 100 sets no image.
		        	if (intLevel <= 95)
		        		updateViews.setImageViewResource(R.id.widget_imgview, R.drawable.batt09size256);
		        	if (intLevel <= 80)
		        		updateViews.setImageViewResource(R.id.widget_imgview, R.drawable.batt08size256);
		        	if (intLevel <= 70)
		        		updateViews.setImageViewResource(R.id.widget_imgview, R.drawable.batt07size256);
		        	if (intLevel <= 60)
		        		updateViews.setImageViewResource(R.id.widget_imgview, R.drawable.batt06size256);
		        	if (intLevel <= 50)
		        		updateViews.setImageViewResource(R.id.widget_imgview, R.drawable.batt05size256);
		        	if (intLevel <= 40)
		        		updateViews.setImageViewResource(R.id.widget_imgview, R.drawable.batt04size256);
		        	if (intLevel <= 30)
		        		updateViews.setImageViewResource(R.id.widget_imgview, R.drawable.batt03size256);
		        	if (intLevel <= 20)
		        		updateViews.setImageViewResource(R.id.widget_imgview, R.drawable.batt02size256);
		        	if (intLevel <= 10)
		        		updateViews.setImageViewResource(R.id.widget_imgview, R.drawable.batt01size256);	        	
		        	
		        	// This fires only when the level exactly equals the threshold and the device
		        	// is not charging. Because every broadcast rebuilds the views, it repeats on
		        	// each update while the level stays at that value.
		        	if (BackgroundAdpt.isNotificationCheck() && !isAc){
		            	// The threshold must hold a decimal integer; otherwise parseInt throws and
		            	// the catch returns the views without plug icon, text or click action.
		            	if (intLevel == Integer.parseInt(BackgroundAdpt.getThreshold())){
		    				NotificationUtils n = new NotificationUtils();
		    				n.showStatusbarNotification(context, "Battery Low");
		    			}
		        	}
		        	if (BackgroundAdpt.isVibrate() && !isAc) {
		        		if (intLevel == Integer.parseInt(BackgroundAdpt.getThreshold())) {
			        		Vibrator mVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
			        		// The argument is in milliseconds, so each match vibrates for two
			        		// seconds.
			        		mVibrator.vibrate(2000);
		        		}
		        	}	        	

		        	if (isAc) {
		        		updateViews.setImageViewResource(R.id.widget_plug, R.drawable.plug);
	        		} else {
		        		// Resource id 0 leaves the plug view without an image while on battery.
		        		updateViews.setImageViewResource(R.id.widget_plug, 0);
	        		}
		        	
		        	updateViews.setTextViewText(R.id.widget_textview, String.valueOf(intLevel) + "%");
				} else { //in case of no preferences
					// Without preferences, only the text is set to 100%. The battery and plug
					// images are left as they are in the layout.
					intLevel = 100;
				    updateViews.setTextViewText(R.id.widget_textview, String.valueOf(intLevel) + "%");
				}
                Intent launchIntent = new Intent(context, SettingWidget.class);
                // Tapping the battery image opens SettingWidget.
                PendingIntent piLaunch = PendingIntent.getActivity(context, 0, launchIntent, 0);
                updateViews.setOnClickPendingIntent(R.id.widget_imgview, piLaunch);
        	}
        	catch (Exception ex)
        	{
        	}            
            return updateViews;          
        }
    }
}
