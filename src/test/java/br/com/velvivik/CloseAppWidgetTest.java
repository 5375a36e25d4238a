/*
 * Checks that the widget provider inflates the main layout, that its close button starts
 * CloseAppActivity, and that the merged manifest exposes the provider to APPWIDGET_UPDATE
 * broadcasts, which the launcher needs in order to offer the widget.
 */
package br.com.velvivik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class CloseAppWidgetTest {

	@Test
	public void widgetButtonStartsTheOneShotSweep() {
		Application application = RuntimeEnvironment.getApplication();
		// Creating a widget through the shadow calls the provider's onUpdate, so the view returned
		// carries the PendingIntent bound there.
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(application));

		View widget = widgets.getViewFor(widgets.createWidget(CloseAppWidget.class, R.layout.main));
		assertEquals(R.id.layoutGeralId, widget.getId());
		// Clicking sends the bound PendingIntent, which Robolectric records as a started activity.
		widget.findViewById(R.id.closeBtnWidget).performClick();

		assertEquals(CloseAppActivity.class.getName(),
				shadowOf(application).getNextStartedActivity().getComponent().getClassName());
		// The manifest registers it, so the launcher can offer the widget.
		Intent atualiza = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(application.getPackageName());
		// queryBroadcastReceivers reads the manifest, so this fails if the receiver entry or its
		// update filter is missing.
		assertEquals(CloseAppWidget.class.getName(),
				application.getPackageManager().queryBroadcastReceivers(atualiza, 0).get(0).activityInfo.name);
	}
}
