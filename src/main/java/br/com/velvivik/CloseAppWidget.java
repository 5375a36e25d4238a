/*
 * Builds the home-screen widget's views on each update and binds its close button to one
 * PendingIntent that starts CloseAppActivity, shared by every widget id because all instances
 * launch the same sweep.
 */
package br.com.velvivik;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * Home-screen widget: its button starts CloseAppActivity, which runs one sweep and finishes.
 */
public class CloseAppWidget extends AppWidgetProvider{

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Intent intent = new Intent(context, CloseAppActivity.class);
		// Request code 0 and the same intent give the same PendingIntent on each update;
		// FLAG_IMMUTABLE is required because recent Android versions reject PendingIntents that
		// declare no mutability flag.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		for (int appWidgetId : appWidgetIds) {
			// updateAppWidget replaces the widget's whole view, so each id gets a fresh layout
			// with the click binding set again.
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.main);
			views.setOnClickPendingIntent(R.id.closeBtnWidget, pendingIntent);
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}
}
