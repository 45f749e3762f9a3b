/*
 * Exercises the two main screens, ActMainCal and MainActivity, through their options popups, plus
 * the shared item dialog. Menu entries are reached by clicking the menu button and then an entry
 * inside the latest popup window. The theme test follows the whole restart chain: settings result,
 * the main screen finishing, and a new main screen built from the restart intent. It compares
 * background colours read from each activity's theme. Other tests check the stored zoom divider,
 * the grid's day bar labels and the title of an item dialog that has no item row.
 */
package gmin.app.weekplan.tasks.lt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;
import java.util.Locale;

import app.backup.ItemListPopup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreensUiTest {

	/**
	 * Opens the options popup of a, clicks one entry, and runs what the click posted. It returns
	 * the popup's content view so callers can inspect the other entries.
	 */
	private static View clickMenuEntry(Activity a, int menuId, int entryId) {
		a.findViewById(menuId).performClick();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.findViewById(entryId).performClick();
		ShadowLooper.idleMainLooper();
		return menu;
	}

	/**
	 * Reads colorBackground from the context's theme. If the theme does not define it, the result
	 * is 0.
	 */
	private static int background(Context c) {
		TypedArray t = c.obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
		int color = t.getColor(0, 0);
		t.recycle();
		return color;
	}

	@Test
	public void themePickedInSettingsIsTheThemeOfTheNextScreen() {
		ActMainCal main = Robolectric.buildActivity(ActMainCal.class).setup().get();
		clickMenuEntry(main, R.id.menu_btn, R.id.app_opt_settings);
		Intent settings = shadowOf(main).getNextStartedActivity();
		assertEquals(ActAppConfig.class.getName(), settings.getComponent().getClassName());

		ActAppConfig cfg = Robolectric.buildActivity(ActAppConfig.class, settings).setup().get();
		cfg.findViewById(R.id.uiThemeSel_btn).performClick();
		PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((LinearLayout) picker.getContentView().findViewById(R.id.items_list_ll)).getChildAt(4).performClick();

		// Returning OK from settings makes the main screen finish and start itself again, so the
		// chosen theme applies only to the new instance.
		shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
		assertTrue(main.isFinishing());
		Intent restart = shadowOf(main).getNextStartedActivity();
		ActMainCal next = Robolectric.buildActivity(ActMainCal.class, restart).setup().get();
		Context light = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme4);
		assertEquals(background(light), background(next));
		assertNotEquals(background(light), background(main));
	}

	@Test
	public void optionsMenuPostsTheClickedEntryFromBothMainScreens() {
		Context app = RuntimeEnvironment.getApplication();
		ActMainCal cal = Robolectric.buildActivity(ActMainCal.class).setup().get();
		clickMenuEntry(cal, R.id.menu_btn, R.id.app_opt_zoom);
		// The zoom entry stores a divider of exactly 1.5; the delta of 0 requires an exact match,
		// and the default of 1 exposes a missing write.
		assertEquals(1.5f, app.getSharedPreferences(app.getPackageName(), 0)
				.getFloat(app.getString(R.string.shPref_scaleDivider), 1f), 0f);

		MainActivity grid = Robolectric.buildActivity(MainActivity.class).setup().get();
		View zoom = clickMenuEntry(grid, R.id.menu_iv, R.id.app_opt_datatype).findViewById(R.id.app_opt_zoom);
		// In the grid's menu the zoom entry is hidden, while the data-type entry switches over to
		// ActMainCal.
		assertEquals(View.GONE, zoom.getVisibility());
		assertTrue(grid.isFinishing());
		assertEquals(ActMainCal.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void volumeGridDayBarShowsEachDaysDate() {
		// Background tasks run synchronously, so the day bar is filled once the looper has idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MainActivity grid = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		LinearLayout bar = grid.findViewById(R.id.date_buttons_ll);
		assertEquals(7, bar.getChildCount());
		Calendar day = Calendar.getInstance();
		// The seven cells start at today and step one day each. The last child of each cell shows
		// the day of month without padding, then the abbreviated month name in the default locale.
		for (int i = 0; i < 7; i++, day.add(Calendar.DATE, 1)) {
			LinearLayout cell = (LinearLayout) bar.getChildAt(i);
			assertEquals(String.format(Locale.getDefault(), "%te %tb", day, day),
					((TextView) cell.getChildAt(cell.getChildCount() - 1)).getText().toString());
		}
	}

	@Test
	public void itemDialogWithNoItemRowStillShowsItsTitle() {
		ActMainCal cal = Robolectric.buildActivity(ActMainCal.class).setup().get();
		// The popup's first child is expected to be the title, even with NO_ITEM_VIEW.
		ItemListPopup.showItemDialog(cal, cal.findViewById(R.id.menu_btn), "Nothing to pick", ItemListPopup.NO_ITEM_VIEW, m -> true);
		PopupWindow dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(dialog.isShowing());
		assertEquals("Nothing to pick", ((TextView) ((LinearLayout) dialog.getContentView()).getChildAt(0)).getText().toString());
	}
}
