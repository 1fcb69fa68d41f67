package com.belvilin.app.widget.android;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.IntStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The Android host's part, played under Robolectric: the launcher that places the widget, and the
 * system that sends battery broadcasts and runs the services that the app starts and stops.
 */
public class WidgetHost {
	/** Robolectric lacks updateAppWidget(ComponentName, RemoteViews): hand it on to the provider's ids. */
	@Implements(AppWidgetManager.class)
	public static class AppWidgetManagerShadow extends ShadowAppWidgetManager {
		private final Set<Integer> removed = new HashSet<>();

		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}

		/** Robolectric can't delete a widget: leave the removed ones out. */
		@Implementation
		protected int[] getAppWidgetIds(ComponentName provider) {
			return IntStream.of(super.getAppWidgetIds(provider)).filter(id -> !removed.contains(id)).toArray();
		}
	}

	final Application app = RuntimeEnvironment.getApplication();
	final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
	private ServiceController<BatteryWidget.UpdateService> service;
	int widgetId;

	/** Sends the sticky ACTION_BATTERY_CHANGED, as the system does at each change. */
	public void battery(int level, int status) {
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(BatteryManager.EXTRA_LEVEL, level);
		battery.putExtra(BatteryManager.EXTRA_STATUS, status);
		battery.putExtra(BatteryManager.EXTRA_VOLTAGE, 4000);
		app.sendStickyBroadcast(battery);
		run();
	}

	/** Places BatteryWidget on the home screen; this calls its onUpdate. */
	public View placeWidget() {
		widgetId = widgets.createWidget(BatteryWidget.class, R.layout.statuswid);
		run();
		return widgets.getViewFor(widgetId);
	}

	/** Removes a widget from the home screen: onDeleted, then onDisabled when it was the last one. */
	public void removeWidget(int id) {
		((AppWidgetManagerShadow) widgets).removed.add(id);
		android.appwidget.AppWidgetProvider provider = widgets.getAppWidgetProviderFor(id);
		provider.onDeleted(app, new int[] { id });
		if (AppWidgetManager.getInstance(app).getAppWidgetIds(new ComponentName(app, BatteryWidget.class)).length == 0) {
			provider.onDisabled(app);
		}
		run();
	}

	/** Runs each service start and stop that the app asked for, with the main looper idle between. */
	public void run() {
		shadowOf(getMainLooper()).idle();
		for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; shadowOf(getMainLooper()).idle()) {
			if (service == null) {
				service = Robolectric.buildService(BatteryWidget.UpdateService.class, start).create();
			}
			service.withIntent(start).startCommand(0, 0);
		}
		if (shadowOf(app).getNextStoppedService() != null && service != null) {
			service.destroy();
			service = null;
		}
	}

	/** The name of the drawable that an ImageView shows, or null when it shows none. */
	String image(View view, int id) {
		android.graphics.drawable.Drawable drawable = ((ImageView) view.findViewById(id)).getDrawable();
		return drawable == null ? null : app.getResources().getResourceEntryName(shadowOf(drawable).getCreatedFromResId());
	}
}
