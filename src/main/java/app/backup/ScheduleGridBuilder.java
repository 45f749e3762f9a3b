/*
 * Builds a weekly schedule grid and a seven-day date header into views the activity already holds.
 * buildGrid loads one owner's schedule records and groups consecutive records that share a begin
 * time. It spreads each group over a seven-slot array indexed Sunday (0) to Saturday (6) and
 * passes it to addScheduleRow, which makes a time label plus seven cells starting at today's
 * weekday. Every view insertion and removal is posted to the given Handler instead of being done
 * directly, so views reach the window in the order the Handler's queue receives them, clears
 * before additions. buildDateBar fills the column headers the same way, using addDayLabel for each
 * day.
 */
package app.backup;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import gmin.app.weekplan.tasks.lt.ActEditScheduleItem;
import gmin.app.weekplan.tasks.lt.R;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ScheduleGridBuilder {

	/**
	 * Builds one grid row for a single begin time. A label with the formatted time goes into the
	 * left bar, and seven cells go into row_ll, which is then appended to the rows container.
	 * occupiedSlots must have seven entries indexed Sunday (0) to Saturday (6). A null entry, or
	 * one whose id is -1, yields an empty long-clickable cell; any other entry yields an
	 * AppointmentButton. All additions are posted to handler in the order label, seven cells, row,
	 * so the row is attached only after its cells were queued.
	 */
	private static void addScheduleRow(final long personId,
																		 final int isAbsence,
																		 final Activity activity,
																		 final DatabaseHelper dbHelper,
																		 final Handler handler,
																		 final int appointButtonWidth_px,
																		 final int appointButtonHeight_px,
																		 OccupiedSlot[] occupiedSlots,
																		 final int beginHrMin,
																		 final LinearLayout row_ll,
																		 final LinearLayout.LayoutParams row_param,
																		 final LinearLayout.LayoutParams button_param,
																		 final LinearLayout.LayoutParams rowLabel_param) {

		// Scale factor handed to each AppointmentButton; it falls back to 1 when the preference
		// has never been stored.
		float scale = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).
				getFloat(
						activity.getString(R.string.shPref_scaleDivider), 
						1
				);

		final Button rowLabel_btn = new Button(activity);
		DialogStyler.applyStyle(activity,rowLabel_btn,R.style.dataForm_labelStyle);		
	  // Android colour ints are ARGB and this literal has no alpha byte, so the label background
	  // is fully transparent.
	  rowLabel_btn.setBackgroundColor(0x112233);
	  rowLabel_btn.setTextColor(DialogStyler.resolveColor(activity,R.attr.textWhiteColor));
	  rowLabel_btn.setTypeface(null,Typeface.NORMAL);
		rowLabel_btn.setSingleLine();
		rowLabel_btn.setGravity(Gravity.RIGHT+Gravity.CENTER_VERTICAL);		
		rowLabel_btn.setClickable(false);
		rowLabel_btn.setEllipsize(TruncateAt.END);		
		rowLabel_btn.setPadding(
				0,
				0,
				activity.getResources().
						getDimensionPixelSize(R.dimen.dialog_btn_padding), 
				0
		); 
		rowLabel_btn.setText(TimeFormat.formatPacked(activity,beginHrMin));		
		// Flags the weekdays, in the same Sunday-first indexing as occupiedSlots, that already
		// hold an entry with a profile at this time; the empty cells forward these flags as
		// extras. Example: slots filled only for Monday and Wednesday give {0,1,0,1,0,0,0}.
		int[] daysOccupied = new int[]{0,0,0,0,0,0,0};
		for (int i=0;i<occupiedSlots.length;i++) {
			if (occupiedSlots[i] != null &&	occupiedSlots[i].profileId != -1) {
				daysOccupied[i] = 1;
			}
		}		
		
		// Labels are queued in the same order as their rows, which keeps each label aligned with
		// its row in the parallel column.
		handler.post(new Runnable() {
			public void run() {
				((LinearLayout)activity.findViewById(R.id.empl_left_bar_ll)).addView(
					rowLabel_btn, 
					rowLabel_param
				);
			}});			
		
		// Only the weekday is read from cal; its index from TimeFormat.weekdayIndex becomes the
		// first column, so the grid starts at today like the date bar from buildDateBar.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.HOUR_OF_DAY, 12);		
		int currentDayIndex = TimeFormat.weekdayIndex(cal.get(Calendar.DAY_OF_WEEK));
		
		// Seven passes, one per weekday: currentDayIndex starts at today's index and wraps from 6
		// to 0, so with today at index 3 the cells use slots 3,4,5,6,0,1,2.
		for (int i=0;i<7;i++) {
			
			final Runnable addRunner;
			
			// A slot counts as filled only when its record id is not -1; everything else becomes
			// an empty cell.
			if (occupiedSlots[currentDayIndex]!=null &&
					occupiedSlots[currentDayIndex].id != -1) {

				boolean show_alarm_icon;
				String title_s;
				// The alarm icon shows whenever the slot carries an alarm time, that is when
				// rtcAlarmHrMin differs from -1.
				if (-1 != occupiedSlots[currentDayIndex].rtcAlarmHrMin) {				
					show_alarm_icon = true;
				}
				else {				
					show_alarm_icon = false;					
				}		
				// Absence rows pass a null title; other rows use resolveSlotTitle, which may also
				// return null.
				if (isAbsence==0) {
					title_s = resolveSlotTitle(
							activity,
							dbHelper,
							occupiedSlots[currentDayIndex].id,
							occupiedSlots[currentDayIndex].profileId
					);
				}
				else{
					title_s = null;
				}		
	
				final AppointmentButton deplyed_btn = 
					new AppointmentButton(
						activity, 
						occupiedSlots[currentDayIndex].id, 
						appointButtonWidth_px,
						appointButtonHeight_px,
						occupiedSlots[currentDayIndex].colorPrimary,
						occupiedSlots[currentDayIndex].colorSecondary, 
	    			scale, 
	    			title_s,
	    			show_alarm_icon,
	    			isAbsence
				);
				deplyed_btn.setContentDescription("sd"+currentDayIndex+"_"+occupiedSlots[currentDayIndex].
								beginHrMin);
				
				// One item selected for several days fills several slots with the same id, so
				// pressing any of its cells highlights all cells in this row with that id; any
				// event other than ACTION_DOWN clears the highlight. Returning false lets the
				// click and long-click listeners still receive the event.
				deplyed_btn.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
						  setSlotPressed(deplyed_btn.getDbID(),row_ll,true);
						}
						else {
						  setSlotPressed(deplyed_btn.getDbID(),row_ll,false);
						}
						return false;
					}
				});
				
				// buildGrid clears the array after this call, and currentDayIndex keeps changing,
				// so the listeners must not read them later; they would get null or another day's
				// slot.
				final long slotId = occupiedSlots[currentDayIndex].id;
				
				deplyed_btn.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						ScheduleActions.showScheduleFooter(
								activity, 
								slotId
						);
					}
				});
				
				// Long click opens the editor for this existing item; returning true consumes the
				// gesture, so the click listener does not also show the footer.
				deplyed_btn.setOnLongClickListener(new OnLongClickListener() {
					public boolean onLongClick(View v) {
						Intent i = new Intent(
								activity,
								ActEditScheduleItem.class
						);
						i.putExtra(
								"id",
								slotId
						);
						i.putExtra(
								"isav",
								isAbsence
						);
						activity.
								startActivityForResult(
										i, 
										19392
								);
						return true;
					}
				});
	
				// The button is only created here; it is attached when handler runs this runnable.
				addRunner = new Runnable() {
    		public void run() {
    		  row_ll.addView(
    					deplyed_btn, 
    				  button_param
    		  );    		
    		}
    	};						
			}
			else {			
				// Empty cell: a styled layout with no click action, only a long click that opens
				// the editor prefilled for a new entry at this row's begin time.
				final LinearLayout added_ll = new LinearLayout(activity);				
				added_ll.setLayoutParams(button_param);
		    added_ll.setBackgroundResource(R.drawable.absence_cal_cell_co_inserv_selector);
		    
		    final int[] daysOccupied_f = daysOccupied;
		    
		    added_ll.setOnLongClickListener(new OnLongClickListener() {
		      public boolean onLongClick(View v) {
						Intent i = new Intent(
								activity,
								ActEditScheduleItem.class
						);								
						i.putExtra(
								"hm",
								beginHrMin
						);
						i.putExtra(
								"isav",
								isAbsence
						);
						// The owner id is added only for non-absence rows and is skipped when
						// personId is -1.
						if (isAbsence==0) {
							if (personId != -1) {
								i.putExtra(
										"pi",
										personId
								);		
							}
						}
						// Each day already taken at this time adds one extra, index 0 as "bsu"
						// through index 6 as "bsa"; free days add no extra at all rather than a 0.
						if (daysOccupied_f[0]==1) {
							i.putExtra(
									"bsu",
									1
							);
						}
						if (daysOccupied_f[1]==1) {
							i.putExtra(
									"bmo",
									1
							);
						}
						if (daysOccupied_f[2]==1) {
							i.putExtra(
									"btu",
									1
							);
						}						
						if (daysOccupied_f[3]==1) {
							i.putExtra(
									"bwe",
									1
							);
						}		
						if (daysOccupied_f[4]==1) {
							i.putExtra(
									"bth",
									1
							);
						}						
						if (daysOccupied_f[5]==1) {
							i.putExtra(
									"bfr",
									1
							);
						}						
						if (daysOccupied_f[6]==1) {
							i.putExtra(
									"bsa",
									1
							);
						}
						activity.startActivityForResult(i, 19392);
						return false;
			    }
		    });
		   
	    	addRunner = new Runnable() {
	    		public void run() {
	    		  row_ll.addView(
	    		  		added_ll, 
	    		  		button_param
	    		  );    		
	    		}
	    	};
			}
	
			// Queued after the label and after the previous cells, so cells keep their
			// left-to-right order in the row.
			handler.post(addRunner);
			
			if (currentDayIndex < 6) {
				currentDayIndex = currentDayIndex + 1;
			}
			else {
				currentDayIndex = 0;
			};									
		}

		handler.post(new Runnable() {
			public void run() {
				(
						(LinearLayout)activity.findViewById(R.id.schedule_rows_tl)).addView(
								row_ll,
								row_param
						);
			}});		 
	}

	/**
	 * Returns the schedule item's own name, or the profile's name when the item's name is null or
	 * empty. It returns null when either record cannot be read, even if the item has a name of its
	 * own. Example: item name "" with profile name "Gym" gives "Gym"; item name "Run" with a
	 * missing profile gives null.
	 */
	@SuppressWarnings("static-method")
	private static String resolveSlotTitle(Context context,
																				 DatabaseHelper dbHelper,
																				 long scheduleItemId,
																				 long profileId) {

		String item_title;
		
		ContentValues schedule_cv =
				ScheduleDb.
						readValues(
								scheduleItemId, 
								context, 
								dbHelper
						);
		
		if (schedule_cv != null && schedule_cv.size() != 0) {
						
			item_title = 
					schedule_cv.
							getAsString(
									context.
											getString(
													R.string.tc_sch_name
											)
							);
			
			ContentValues profile_cv =
				ProfileDao.getProfile(
						profileId, 
						context, 
						dbHelper
				);												

			if (profile_cv != null && profile_cv.size()!=0) {
				
				if (item_title==null || item_title.isEmpty()) {					
					item_title = 
						profile_cv.
								getAsString(
										context.
												getString(
														R.string.tc_vp_name
												)
								);					
				}
				
			}
			else {
				item_title = null;
			}			
		}
		else {
			item_title = null;
		}
		return item_title;
	}			 	
			
	/**
	 * Rebuilds the whole grid for one owner. In absence mode (isAbsence == 1) the passed personId
	 * is replaced by the default person's id. Records from ScheduleDb are grouped into rows by
	 * begin time and flushed through addScheduleRow whenever the begin time changes, with a final
	 * flush after the loop.
	 */
	public static void buildGrid(long personId,
															 int isAbsence,
															 final Activity activity,
															 final DatabaseHelper dbHelper,
															 final Handler handler) {

		if (isAbsence==1) {
			
			personId = PersonDao.getDefaultPersonId(
							activity,
							dbHelper
				);
		}
		
		final Calendar cal = Calendar.getInstance();		
		
		int appointButtonWidth_px = (
				activity.getResources().
						getDimensionPixelSize(
								R.dimen.absence_date_btn_width
						)
		);
		
		int buttonRightMargin = activity.getResources().
				getDimensionPixelSize(R.dimen.absence_date_btn_rightMargin);
		
		int appointButtonHeight_px = (
				activity.getResources().
				getDimensionPixelSize(R.dimen.appointment_item_btn_minHeight)
		);
		
		int rowLabel_width = activity.getResources().getDimensionPixelSize(R.dimen.employeeScheduleRowLabel_width);
		int rowLabel_padding = activity.getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingH);			
		
		// In 24-hour format the label column shrinks to 80 percent, e.g. 150 px becomes 120 px
		// after the int cast.
		if (TimeFormat.is24HourFormat(activity)) {
			rowLabel_width = (int)(rowLabel_width*0.8f);			
		}
		
		// The label is taller than a cell by rowLabel_padding, the same amount the row gets as
		// bottom margin below, so each label spans exactly its row plus the gap.
		final LinearLayout.LayoutParams rowLabel_param = 
				new LinearLayout.LayoutParams(
						rowLabel_width,
						appointButtonHeight_px+rowLabel_padding						
				);
		rowLabel_param.topMargin=0;
		rowLabel_param.bottomMargin=0;
		rowLabel_param.gravity=Gravity.CENTER_VERTICAL;
		
		final LinearLayout.LayoutParams row_param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				appointButtonHeight_px						
		);
		row_param.topMargin=0;
    row_param.bottomMargin = rowLabel_padding; 
		row_param.leftMargin=0;
		row_param.rightMargin=0;
		
		final LinearLayout.LayoutParams button_param = new LinearLayout.LayoutParams(
				appointButtonWidth_px, 
				appointButtonHeight_px						
		);
		// The margin value is split evenly between both sides of each cell, e.g. 6 px gives 3 px
		// left and 3 px right; an odd value loses one pixel to integer division.
		button_param.leftMargin = buttonRightMargin/2;
		button_param.rightMargin = buttonRightMargin/2;
		
		// Its UI work is also posted, so the person button updates before the grid is cleared and
		// refilled.
		bindPersonButton(
				personId, 
				isAbsence, 
				activity, 
				dbHelper, 
				handler
		);
		
		final int rowLabel_width_f = rowLabel_width;
		final int rowLabel_padding_f = rowLabel_padding;		
		
		// Sizes the spacer above the label column to the label width plus padding on both sides,
		// then clears the label column and the rows container so a rebuild does not append to the
		// old grid.
		handler.post(new Runnable() {
			public void run() {
				((Button)activity.findViewById(R.id.gap_view1)).setWidth(
						rowLabel_width_f+2*rowLabel_padding_f						
				);
				(
						(LinearLayout)activity.
								findViewById(R.id.empl_left_bar_ll)
				).removeAllViews();				
				(
						(LinearLayout)activity.
								findViewById(R.id.schedule_rows_tl)
				).removeAllViews();
			}});
		
		// Begin time of the group being collected; -1 means no group has started yet.
		int currentRowHrMinBegin=-1;
		
		OccupiedSlot[] occupiedSlots = new OccupiedSlot[7];	
		
		for (int i=0;i<7;i++) {
			occupiedSlots[i] = null;
		};
		
		handler.post(new Runnable() {
			public void run() {
				((LinearLayout)activity.
						findViewById(R.id.schedule_rows_tl)).
								removeAllViews();
			}});		  	
		
		List<RowValues> sch_rows =
				ScheduleDb.listByDayAndOwner(
						personId,
						isAbsence, 
						0, 
						-1, 
						activity, 
						dbHelper
				);
		
		// Consecutive records with the same begin time fill the same occupiedSlots and become one
		// row; a change of begin time first flushes the group collected so far. Records with equal
		// times that are not adjacent in the list end up in separate rows.
		for (RowValues rVals : sch_rows) {

			// A fresh row layout is made for every record, but it is used only when this record
			// triggers a flush, and then it holds the previous group's cells.
			final LinearLayout row_ll = new LinearLayout(activity);
			row_ll.setOrientation(LinearLayout.HORIZONTAL);
			
			if (currentRowHrMinBegin != 
					rVals.
							getValues().
									getAsInteger(
											activity.
													getString(
															R.string.tc_sch_begin_hrmin									
													)
									)
					) {
				
				// There is no flush before the first group, when nothing has been collected yet.
				if (currentRowHrMinBegin != -1) {										
					addScheduleRow(
							personId, 
							isAbsence, 
							activity,
							dbHelper,
							handler,
							appointButtonWidth_px, 
							appointButtonHeight_px, 
							occupiedSlots,
							currentRowHrMinBegin,
							row_ll,
							row_param,
							button_param,
							rowLabel_param
					);					
					// Cleared after the flush so the next group starts with all seven days free;
					// addScheduleRow has already built its cells and listeners from the array.
					for (int i=0;i<7;i++) {
						occupiedSlots[i] = null;
					};
				}
			}		
			
			ContentValues profileValues =
					ProfileDao.getProfile(
							rVals.
									getValues().
											getAsLong(
													activity.
															getString(
																	R.string.tc_sch_profile_id
																	
															)
											), 
									activity, 
									dbHelper
			);				
			// Records whose profile cannot be loaded are skipped entirely: they fill no slot and
			// do not change currentRowHrMinBegin.
			if (profileValues != null && profileValues.size()!=0) {
				
	  		int slotColorPrimary = 
						profileValues.
								getAsInteger(
										activity.
												getString(
														R.string.tc_vp_color_b
												)
								)
				;
	  		
	  		int slotColorSecondary = 
							profileValues.
									getAsInteger(
											activity.
												getString(
														R.string.tc_vp_color_b
												)
										)
					;
				
				// Moves cal to the Sunday of its week, so loop index i runs from 0 for Sunday to 6
				// for Saturday, the indexing addScheduleRow expects.
				cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
				for (int i=0;i<7;i++) {
					boolean daySelected;
					
					// Each weekday reads its own per-day column from the record; only a stored
					// value of 1 selects the day.
					switch (cal.get(Calendar.DAY_OF_WEEK)) {

					case Calendar.SUNDAY:
						daySelected=(
							rVals.getValues().getAsInteger(
										activity.getString(R.string.tc_sch_sun)									
								) ==1
						);
						break;
					case Calendar.MONDAY:
						daySelected=(
								rVals.getValues().getAsInteger(
											activity.getString(R.string.tc_sch_mon)									
									) ==1
							);						
						break;
					case Calendar.TUESDAY:
						daySelected=(
								rVals.getValues().getAsInteger(
											activity.getString(R.string.tc_sch_tue)									
									) ==1
							);						
						break;
					case Calendar.WEDNESDAY:
						daySelected=(
								rVals.getValues().getAsInteger(
											activity.getString(R.string.tc_sch_wed)									
									) ==1
							);						
						break;
					case Calendar.THURSDAY:
						daySelected=(
								rVals.getValues().getAsInteger(
											activity.getString(R.string.tc_sch_thu)									
									) ==1
							);						
						break;
					case Calendar.FRIDAY:
						daySelected=(
								rVals.getValues().getAsInteger(
											activity.getString(R.string.tc_sch_fri)									
									) ==1
							);						
						break;
					case Calendar.SATURDAY:
						daySelected=(
								rVals.getValues().getAsInteger(
											activity.getString(R.string.tc_sch_sat)									
									) ==1
							);						
						break;
					default:
						daySelected=false;
						break;
					};
					
					// The first record seen for a day at this time wins; later records for the
					// same day and time are ignored.
					if (daySelected && occupiedSlots[i]==null) {
						occupiedSlots[i]= 
								new OccupiedSlot(
										rVals.getId(),
										rVals.
												getValues().
														getAsLong(
																activity.
																		getString(
																				R.string.tc_sch_profile_id
																		)
														),
										slotColorPrimary, 
										slotColorSecondary,
										rVals.
												getValues().
														getAsInteger(
																activity.
																		getString(
																				R.string.tc_sch_begin_hrmin
																		)
														),
										rVals.
												getValues().
														getAsInteger(
																activity.
																		getString(
																				R.string.tc_sch_rtcalarm_hrmin
																		)
														)
									);						
					}
					cal.add(Calendar.DATE, 1);
				}
				// Updated after the slots are filled, so the next record's comparison detects when
				// a new begin time starts.
				currentRowHrMinBegin = 
						rVals.
								getValues().
										getAsInteger(
												activity.
														getString(
																R.string.tc_sch_begin_hrmin
														)
										);
			}
		}
		// Final flush for the last group. Nothing is drawn when no record was used, which leaves
		// -1, or when the begin time is 2400 or above.
		if (currentRowHrMinBegin < 0 || currentRowHrMinBegin >= 24 * 100) {			
		}
		else {
			final LinearLayout row_ll = new LinearLayout(activity);
			row_ll.setOrientation(LinearLayout.HORIZONTAL);
			addScheduleRow(
					personId, 
					isAbsence, 
					activity, 
					dbHelper, 
					handler, 
					appointButtonWidth_px, 
					appointButtonHeight_px, 
					occupiedSlots, 					
					currentRowHrMinBegin,
					row_ll,
					row_param,
					button_param,
					rowLabel_param
			);
			
			for (int i=0;i<7;i++) {
				occupiedSlots[i] = null;
			};							
		}
	}

	/**
	 * Fills the date header with seven columns, one per day starting today. Each column is built
	 * by addDayLabel and posted after a posted clear of date_buttons_ll.
	 */
	public static void buildDateBar(final Activity activity,
																	DatabaseSetup databaseSetup,
																	final Handler handler) {
		
		final Calendar cal = Calendar.getInstance();
		// Today's weekday, read before cal moves, marks the today column.
		int currentWeekday = cal.get(Calendar.DAY_OF_WEEK);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.HOUR_OF_DAY, 12);
				
		int buttonWidth_px = (
				activity.getResources().
						getDimensionPixelSize(
								R.dimen.absence_date_btn_width
						)
		);		
		int buttonRightMargin = activity.getResources().
				getDimensionPixelSize(R.dimen.absence_date_btn_rightMargin);

		// Each column is exactly one cell wide, with the cell margin value on its top, right and
		// bottom.
		final LinearLayout.LayoutParams date_col_param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT						
		);
		date_col_param.setMargins(
				0, 
				buttonRightMargin, 
				buttonRightMargin, 
				buttonRightMargin
		);
		date_col_param.width=buttonWidth_px;			
		
		final LinearLayout.LayoutParams date_cell_param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT						
		);
		date_cell_param.setMargins(
				0, 
				buttonRightMargin, 
				0, 
				buttonRightMargin
		);
		date_cell_param.width=buttonWidth_px;			
	  
		final LinearLayout.LayoutParams row_param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT						
		);
		row_param.setMargins(
				0, 
				0, 
				0, 
				0
		);
		row_param.width=buttonWidth_px;			

		handler.post(new Runnable() {
			public void run() {
				((LinearLayout)activity.
						findViewById(R.id.date_buttons_ll)).
								removeAllViews();
			}});		
		
		for (int i=0;i<7;i++) {

			// Day list in which 1 stands for Monday through 7 for Sunday; each entry is mapped to
			// a Calendar weekday below. With all seven listed, every column comes out available.
			String daysActive_s="1,2,3,4,5,6,7";
			boolean availableOnCurrentDate;
			int currWeekday = cal.get(Calendar.DAY_OF_WEEK);
			
			// A list with no digit marks the day unavailable.
			if (daysActive_s.matches(".*[0-9].*")) {
				
				availableOnCurrentDate = false;
				
				String[] daysActiveOptions = daysActive_s.split(",");				
				
				for (String t : daysActiveOptions) {
					
					int t0 = Integer.parseInt(t.trim());
					
					// Maps 7 to Calendar.SUNDAY (1) and n from 1 to 6 to n + 1, e.g. 3 becomes 4,
					// Calendar.WEDNESDAY.
					if (t0==7) {
						t0=0;			
					}
					t0 = t0 + 1;
					
					if (t0 == currWeekday) {
						availableOnCurrentDate = true;
						break;
					}
				}
			} 
			else {
				availableOnCurrentDate=false;  
			}
			
			final LinearLayout date_ll = new LinearLayout(activity);			
			date_ll.setOrientation(LinearLayout.VERTICAL);
			date_ll.setPadding(
					0, 
					activity.getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingV), 
					0, 
					activity.getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingV)
			);			
			
			// Labels are added to date_ll here, before date_ll itself is posted; the last argument
			// marks today's column.
			addDayLabel(activity,cal,row_param,date_ll,availableOnCurrentDate,currentWeekday==cal.get (Calendar.DAY_OF_WEEK));
			handler.post(new Runnable() {
				public void run() {
				  (
				  		(LinearLayout)activity.
				  				findViewById(R.id.date_buttons_ll)).
				  						addView(
				  								date_ll, 
				  								date_col_param
				  				);			
				}});
			cal.add(Calendar.DATE,1);
		}

	}

	/**
	 * Loads the person record and, if found, posts an update of person_btn. The default person
	 * gets the "me" icon, and the button hides when that person is the only one; any other person
	 * gets the green icon and the button shows. The name becomes the button text. Nothing is
	 * posted when the record is missing or empty.
	 */
	private static void bindPersonButton(final long personId, final int isAbsence,
																			 final Activity activity, final DatabaseHelper dbHelper,
																			 final Handler handler) {
		
		final ContentValues person_cv = PersonDao.getPerson(
				personId,					
				activity.
						getApplicationContext(),
				dbHelper
		);
		if (person_cv != null && person_cv.size()!=0) {
			handler.post(new Runnable() {
				public void run() {
					
					int res;
					if (1==person_cv.
							getAsInteger(
									activity.
											getApplicationContext().
											getString(R.string.tc_prsn_isdefault))
								) {						
						res = R.drawable.ic_person_me;
						
						// This count query runs inside the posted runnable, on the handler's
						// thread.
						if (PersonDao.getPersons(activity, dbHelper).size()==1) {
							activity.findViewById(R.id.person_btn).setVisibility(View.GONE);
						}
						else {
							activity.findViewById(R.id.person_btn).setVisibility(View.VISIBLE);
						}
					}
					else {
						res = R.drawable.ic_person_green;
						activity.findViewById(R.id.person_btn).setVisibility(View.VISIBLE);
					}
					((Button)activity.findViewById(R.id.person_btn)).
							setCompoundDrawablesWithIntrinsicBounds(
									res, 
									0, 
									0, 
									0);
					((Button)activity.findViewById(R.id.person_btn)).
							setText(
									person_cv.
											getAsString(
													activity.
															getApplicationContext().
															getString(R.string.tc_prsn_name)
											)
									);
					// Checked last, so absence mode hides the button whatever visibility was set
					// above.
					if (isAbsence==1) {
						activity.findViewById(R.id.person_btn).setVisibility(View.GONE);
					}
				}});
		}
	}

	/**
	 * Adds a weekday name and a date text to date_cell_ll, both with date_cell_btn_param. Sunday
	 * gets its own background and today's column its own text colour.
	 */
	private static void addDayLabel(final Context context,
			Calendar cal,			
			final LinearLayout.LayoutParams date_cell_btn_param,
			LinearLayout date_cell_ll,
			boolean availableOnCurrentDate,
			boolean isToday 
			) {
		final TextView weekdayBtn =  new TextView(context);
		DialogStyler.applyStyle(context,weekdayBtn,R.style.dataForm_labelStyle);
		weekdayBtn.setGravity(Gravity.CENTER);
		final TextView dateBtn =  new TextView(context);
		DialogStyler.applyStyle(context,dateBtn,R.style.dataForm_labelStyle);				
		dateBtn.setGravity(Gravity.CENTER);
		weekdayBtn.setPadding(
				context.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), 
				context.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding)/2,
				context.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), 				  
				context.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding)/2
		);										
		
		weekdayBtn.setTextColor(
				DialogStyler.resolveColor(
						context,
						R.attr.mainCalDaysBarDayBtnTextColor
				)
		);
		dateBtn.setTextColor(
				DialogStyler.resolveColor(
						context,
						R.attr.mainCalDaysBarDayBtnTextColor
				)
		);
		date_cell_ll.setBackgroundResource(
				DialogStyler.resolveAttr(
						context,
						cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY?R.attr.calDaysBarDay7Btn:R.attr.calDaysBarDayBtn
				)
		);		
		
		if (isToday) {
			weekdayBtn.setTextColor(
					DialogStyler.resolveColor(
							context,
							R.attr.mainCalDaysBarDayBtnTodayTextColor
					)
			);
			dateBtn.setTextColor(
					DialogStyler.resolveColor(
							context,
							R.attr.mainCalDaysBarDayBtnTodayTextColor
					)
			);							
		}
						
		// Day of month then abbreviated month name in the default locale, e.g. the 5th of March
		// gives "5 Mar" in English.
		dateBtn.setText(		
				String.format(
		  		Locale.getDefault(), 
		  		"%te %tb", 
		  		cal,cal
		  )
		);
					
		// Only the weekday text differs per case; a value outside the seven weekdays adds no
		// weekday label, only the date.
		switch (cal.get(Calendar.DAY_OF_WEEK)) {
			
		case Calendar.MONDAY:
			
			weekdayBtn.setText(
					context.getString(
							R.string.text_weekday_Mon
					)
			);
			
			date_cell_ll.addView(
					weekdayBtn, 
					date_cell_btn_param
			);
			break;
	
		case Calendar.TUESDAY:
			
			weekdayBtn.setText(
					context.getString(
							R.string.text_weekday_Tue
					)
			);
			
			date_cell_ll.addView(
					weekdayBtn, 
					date_cell_btn_param
			);
			break;
	
		case Calendar.WEDNESDAY:
			
			weekdayBtn.setText(
					context.getString(
							R.string.text_weekday_Wed
					)
			);
			
			date_cell_ll.addView(
					weekdayBtn, 
					date_cell_btn_param
			);
			break;
	
		case Calendar.THURSDAY:
			
			weekdayBtn.setText(
					context.getString(
							R.string.text_weekday_Thu
					)
			);
			
			date_cell_ll.addView(
					weekdayBtn, 
					date_cell_btn_param
			);
			break;
	
		case Calendar.FRIDAY:
			
			weekdayBtn.setText(
					context.getString(
							R.string.text_weekday_Fri
					)
			);
			
			date_cell_ll.addView(
					weekdayBtn, 
					date_cell_btn_param
			);
			break;
	
		case Calendar.SATURDAY:
			
			weekdayBtn.setText(
					context.getString(
							R.string.text_weekday_Sat
					)
			);
			
			date_cell_ll.addView(
					weekdayBtn, 
					date_cell_btn_param
			);
			break;
	
		case Calendar.SUNDAY:
			
			weekdayBtn.setText(
					context.getString(
							R.string.text_weekday_Sun
					)
			);
	
			date_cell_ll.addView(
					weekdayBtn, 
					date_cell_btn_param
			);
			break;
	
		default:
			break;
		}									

		date_cell_ll.addView(dateBtn, date_cell_btn_param);
	}

	/**
	 * Sets the highlight on every AppointmentButton in row_ll whose database id equals slotId and
	 * leaves other children alone; cells in other rows are not touched.
	 */
	private static void setSlotPressed(long slotId, LinearLayout row_ll,  boolean pressed) {
		for ( int i=0;i<row_ll.getChildCount();i++ ) {
			if (row_ll.getChildAt(i) instanceof  AppointmentButton) {
				if (((AppointmentButton)row_ll.getChildAt(i)).getDbID()==slotId) {
					((AppointmentButton)row_ll.getChildAt(i)).setHighlighted(pressed);
				}
			}
		}					
	}
	
}
