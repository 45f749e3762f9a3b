/*
 * Supplies the rows of the home-screen list widget. onDataSetChanged reads the active person id
 * from the "pid" preference (-1 when unset) and asks ScheduleDb for that person's items on today's
 * day of week. Each item becomes the packed begin time, two spaces and the name. getCount and
 * getViewAt then serve that list by position.
 */
package gmin.app.weekplan.tasks.lt.wdg;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.backup.DatabaseHelper;
import app.backup.RowValues;
import app.backup.ScheduleDb;
import app.backup.TimeFormat;
import gmin.app.weekplan.tasks.lt.R;

/**
 * Lists today's schedule items of the active person as "time name" rows.
 */
public class ListWidgetService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new RemoteViewsFactory() {
			// The list is replaced as a whole at the end of onDataSetChanged, so getCount and
			// getViewAt see either the old list or the new one, not a half-built one.
			List<String> items = new ArrayList<String>();

			@Override
			public void onCreate() {
			}

			@Override
			public void onDataSetChanged() {
				Context ctx = getApplicationContext();
				long personId = ctx.getSharedPreferences(ctx.getPackageName(),
						Context.MODE_PRIVATE).getLong("pid", -1);
				DatabaseHelper db = new DatabaseHelper(ctx);
				List<String> rows = new ArrayList<String>();
				for (RowValues row : ScheduleDb.listByDayAndOwner(personId, 0, 0,
						Calendar.getInstance().get(Calendar.DAY_OF_WEEK), ctx, db)) {
					ContentValues v = row.getValues();
					String name = v.getAsString(getString(R.string.tc_sch_name));
					// An empty or missing name falls back to the description; a row with no name
					// and the description "Gym" shows its time followed by "Gym".
					if (name == null || name.isEmpty())
						name = v.getAsString(getString(R.string.tc_sch_desc));
					rows.add(TimeFormat.formatPacked(ctx, v.getAsInteger(getString(R.string.tc_sch_begin_hrmin)))
							+ "  " + name);
				}
				db.close();
				items = rows;
			}

			@Override
			public void onDestroy() {
			}

			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public RemoteViews getViewAt(int position) {
				RemoteViews rv = new RemoteViews(getPackageName(), R.layout.widget_list_row);
				rv.setTextViewText(R.id.widget_row_tv, items.get(position));
				return rv;
			}

			@Override
			public RemoteViews getLoadingView() {
				// Returning null uses the default loading view.
				return null;
			}

			@Override
			public int getViewTypeCount() {
				return 1;
			}

			@Override
			public long getItemId(int position) {
				// Ids are positions and hasStableIds is false, so the host does not expect an id
				// to stay with an item across refreshes.
				return position;
			}

			@Override
			public boolean hasStableIds() {
				return false;
			}
		};
	}
}
