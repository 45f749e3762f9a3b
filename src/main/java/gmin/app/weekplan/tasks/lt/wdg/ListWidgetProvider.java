/*
 * On each update, points every widget instance's list at ListWidgetService, which supplies the
 * rows. Each id gets its own RemoteViews built from widget_list.
 */
package gmin.app.weekplan.tasks.lt.wdg;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import gmin.app.weekplan.tasks.lt.R;

/**
 * Home-screen list of today's schedule items; ListWidgetService fills the list.
 */
public class ListWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			RemoteViews views = new RemoteViews(context.getPackageName(),
					R.layout.widget_list);
			// The adapter intent names only the service, so every instance gets the same list.
			views.setRemoteAdapter(R.id.widget_listv,
					new Intent(context, ListWidgetService.class));
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}
}
