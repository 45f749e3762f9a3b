/*
 * Static helpers that read, write and serialize rows of a schedule table in SQLite, with the table
 * name and every column name fetched from string resources each time they are used. Each call
 * takes a Context for those names and a DatabaseHelper for the database, and no state is kept
 * between calls. Query methods copy cursor rows into ContentValues wrapped in RowValues.
 * exportLines and importLines turn rows into marker-delimited text cells and back, with each value
 * Base64-encoded through BackupManager. insert and update copy the begin time into the alarm time
 * when is4audiovol is 1.
 */
package app.backup;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import gmin.app.weekplan.tasks.lt.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;

/*schedule table management*/
@SuppressLint("Range") public class ScheduleDb {

	/************************************************************************/
	/* removes all data from schedule table                                 */
	/************************************************************************/
	public static boolean deleteAll(Context ctx, DatabaseHelper m_dbHelper) {
		
		// The table name comes from a resource, as in every method here, so all methods agree on
		// it only through that shared resource.
		String tblScheduleName = ctx.getResources().getString(R.string.tbl_schedule);
		SQLiteDatabase db = m_dbHelper.getWritableDatabase();
		// A null where clause and null arguments match every row. An empty table gives a count of
		// 0, which still returns true.
		int removedRows = db.delete(tblScheduleName, null, null);
		
		//delete throws on failure, so any count of removed rows is success
		return removedRows >= 0;
	}
		
	/************************************************************************/
	/* removes all data from schedule table for given owner                 */
	/************************************************************************/
	public static void deleteByOwner(int ownerType, long ownerId, Context ctx, DatabaseHelper m_dbHelper) {
		
		String tblScheduleName = ctx.getResources().getString(R.string.tbl_schedule);
		SQLiteDatabase db = m_dbHelper.getWritableDatabase(); 	
		
		String whereClause = "";
		// ownerType selects the column compared with ownerId: 0 uses the profile-id column and 1
		// uses the person-id column. Any other value returns without deleting anything.
		if(ownerType == 0)
			whereClause = ctx.getResources().getString(R.string.tc_sch_profile_id)+" = ?";
		else if(ownerType == 1)
			whereClause = ctx.getResources().getString(R.string.tc_sch_person_id)+" = ?";
		else
			return;	//unknown owner type, no action taken
		
		// The id is bound as a selection argument rather than concatenated into the SQL text.
		String[] whereArgs = {""+ownerId};
		
		db.delete(tblScheduleName, whereClause, whereArgs);
		
	}
	
	/************************************************************************/
	/* removes a single record from schedule table by its id                */
	/************************************************************************/
	public static void deleteById(long scheduleId, Context ctx, DatabaseHelper m_dbHelper) {
		
		String tblScheduleName = ctx.getResources().getString(R.string.tbl_schedule);
		SQLiteDatabase db = m_dbHelper.getWritableDatabase(); 	
		// An id that matches no row deletes nothing and raises no error; the method returns
		// nothing either way.
		String whereClause = "_id = ?";
		String[] whereArgs = {""+scheduleId};
		db.delete(tblScheduleName, whereClause, whereArgs);

		
	}
	
	/*****************************************************************************/
    /* serialize schedule records into export text lines, one line per record   */
    /* returns null when there are no records                                   */
    /*****************************************************************************/
    public static ArrayList<String> exportLines(Context ctx, DatabaseHelper m_dbHelper) {
    	// Collects one string per table row, in cursor order. It is replaced by null when the
    	// table has no rows.
    	ArrayList<String> mlist = new ArrayList<String>();
    	String tblScheduleName = ctx.getResources().getString(R.string.tbl_schedule);
		// formatId is written only into the header that prefixes the first exported line.
		String formatId = ctx.getResources().getString(R.string.a3f);
        // Only the id column is queried here. The full values of each row come from readValues,
        // keyed on that id.
        String[] scheduleProjections = { ctx.getResources().getString(R.string.tc_id) }; 
        Cursor cur = null;
        SQLiteDatabase db = m_dbHelper.getReadableDatabase();
        long row_id = 0;
        
        // The marker strings are read once before the loop. A cell is lt+index+gt, then the
        // encoded value, then nlt+index+gt. A record is opened with dr+id+gt and closed with ndr.
        String lt = ctx.getResources().getString(R.string.lt);
		String nlt = ctx.getResources().getString(R.string.nlt);
		String gt = ctx.getResources().getString(R.string.gt);
		String dr = ctx.getResources().getString(R.string.dr);
		String ndr = ctx.getResources().getString(R.string.ndr);

		//header is prepended to the first line only
		String toExportLine = ctx.getResources().getString(R.string.ltt)+formatId+ctx.getResources().getString(R.string.nltt);
        // val holds the plain-text form of one column value before it is encoded.
        String val = "";
        
        int cursorScanner = 0;
        	
        // With no selection and no ORDER BY, every row is returned in no guaranteed order.
        cur = db.query(tblScheduleName, scheduleProjections, null, null, null, null, null, null);
        // If moveToFirst fails on an empty table, the else branch sets the result to null instead
        // of returning an empty list.
        if(cur != null && cur.moveToFirst()) {
        	do {
        		//get key in row
        		row_id = cur.getLong(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_id)));
        			
        		// Opens the record with the row id. For id 42 the text is dr+"42"+gt.
        		toExportLine += dr;
        		toExportLine += row_id;
        		toExportLine += gt;
        			
        		//create a row first
        		RowValues theRow = new RowValues(row_id, ScheduleDb.readValues(row_id, ctx, m_dbHelper));
        			
        		//values inside of row
        		//[0].1
        		toExportLine += lt + "0" + gt;
        		//sch_profile_id
        		val = "" + theRow.getValues().getAsLong(ctx.getResources().getString(R.string.tc_sch_profile_id));
        		// The value is encoded by BackupManager.encodeBase64. importLines reverses this
        		// with decodeBase64 before parsing.
        		toExportLine += BackupManager.encodeBase64(val);
        		toExportLine += nlt + "0" + gt;
        			
        		//[1].2
        		toExportLine += lt + "1" + gt;
        		//sch_begin_hrmin
        		val = "" + theRow.getValues().getAsInteger(ctx.getResources().getString(R.string.tc_sch_begin_hrmin));
        		// The begin time is cell 1, but the end time is cell 16 (placed last), so cell
        		// numbers do not follow the column order used in readValues.
        		toExportLine += BackupManager.encodeBase64(val);
        		toExportLine += nlt + "1" + gt;
        			
        		//[2].3
        		toExportLine += lt + "2" + gt;
        		//sch_rtcalarm_hrmin
        		val = "" + theRow.getValues().getAsInteger(ctx.getResources().getString(R.string.tc_sch_rtcalarm_hrmin));
        		// Cell 2 carries the alarm time. insert may overwrite it on import when
        		// is4audiovol is 1.
        		toExportLine += BackupManager.encodeBase64(val);
        		toExportLine += nlt + "2" + gt;             	   
          	   
        		//[3].4
        		toExportLine += lt + "3" + gt;
        		//sch_mon
        		val = "" + theRow.getValues().getAsInteger(ctx.getResources().getString(R.string.tc_sch_mon));
        		// Cells 3 to 9 hold the seven weekday flags, Monday to Sunday in that order.
        		toExportLine += BackupManager.encodeBase64(val);
        		toExportLine += nlt + "3" + gt;         	   
        	      
        		//[4].5
        		toExportLine += lt + "4" + gt;
        		//sch_tue
        		val = "" + theRow.getValues().getAsInteger(ctx.getResources().getString(R.string.tc_sch_tue));
        		toExportLine += BackupManager.encodeBase64(val);
        		toExportLine += nlt + "4" + gt;   
          	  
           		//[5].6
          	  	toExportLine += lt + "5" + gt;
          	  	//sch_wed
          	  	val = "" + theRow.getValues().getAsInteger(ctx.getResources().getString(R.string.tc_sch_wed));
          	  	toExportLine += BackupManager.encodeBase64(val);
          	  	toExportLine += nlt + "5" + gt;  

          	  	//[6].7
          	  	toExportLine += lt + "6" + gt;
          	  	//sch_thu
          	  	val = "" + theRow.getValues().getAsInteger(ctx.getResources().getString(R.string.tc_sch_thu));
          	  	toExportLine += BackupManager.encodeBase64(val);
          	  	toExportLine += nlt + "6" + gt;
 	   
          	  	//[7].8
          	  	toExportLine += lt + "7" + gt;
          	  	//sch_fri
          	  	val = "" + theRow.getValues().getAsInteger(ctx.getResources().getString(R.string.tc_sch_fri));
          	  	toExportLine += BackupManager.encodeBase64(val);
          	  	toExportLine += nlt + "7" + gt;
 
          	  	//[8].9
          	  	toExportLine += lt + "8" + gt;
          	  	//sch_sat
          	  	val = "" + theRow.getValues().getAsInteger(ctx.getResources().getString(R.string.tc_sch_sat));
          	  	toExportLine += BackupManager.encodeBase64(val);
          	  	toExportLine += nlt + "8" + gt;  
          	  		
          	  	//[9].10
          	  	toExportLine += lt + "9" + gt;
          	  	//sch_sun
          	  	val = "" + theRow.getValues().getAsInteger(ctx.getResources().getString(R.string.tc_sch_sun));
          	  	// Sunday is cell 9, the last of the weekday flags.
          	  	toExportLine += BackupManager.encodeBase64(val);
          	  	toExportLine += nlt + "9" + gt;  

          	  	//[10].11
          	  	toExportLine += lt + "10" + gt;
          	  	//sch_name
          	  	val = Objects.toString(theRow.getValues().getAsString(ctx.getResources().getString(R.string.tc_sch_name)), "");
          	  	toExportLine += BackupManager.encodeBase64(val);
          	  	toExportLine += nlt + "10" + gt; 
        			
         	   
          	  	//[11].12
          	  	toExportLine += lt + "11" + gt;
          	  	//sch_desc
          	  	val = Objects.toString(theRow.getValues().getAsString(ctx.getResources().getString(R.string.tc_sch_desc)), "");
          	  	// The description gets the same null-to-empty handling as the name.
          	  	toExportLine += BackupManager.encodeBase64(val);
          	  	toExportLine += nlt + "11" + gt; 
          	  
          	  	//[12].13
          	  	toExportLine += lt + "12" + gt;
          	  	//sch_is4audiovol
          	  	val = "" + theRow.getValues().getAsInteger(ctx.getResources().getString(R.string.tc_sch_is4audiovol));
          	  	// Cell 12 is the is4audiovol flag, which insert and update later rely on being
          	  	// present.
          	  	toExportLine += BackupManager.encodeBase64(val);
          	  	toExportLine += nlt + "12" + gt;  
         	     
          	  	//[13].14
          	  	toExportLine += lt + "13" + gt;
          	  	//sch_person_id
          	  	val = "" + theRow.getValues().getAsLong(ctx.getResources().getString(R.string.tc_sch_person_id));
          	  	// Cell 13 is the person id. deleteByOwner and the owner-filtered lists match on
          	  	// this column.
          	  	toExportLine += BackupManager.encodeBase64(val);
          	  	toExportLine += nlt + "13" + gt; 
        			
          	  	//[14].15
          	  	toExportLine += lt + "14" + gt;
          	  	//sch_dur_mins 	
          	  	val = "" + theRow.getValues().getAsInteger(ctx.getResources().getString(R.string.tc_sch_dur_mins));
          	  	// Cell 14 is the duration column, exported as an integer.
          	  	toExportLine += BackupManager.encodeBase64(val);
          	  	toExportLine += nlt + "14" + gt; 
        			
          	  	//[15].16
          	  	toExportLine += lt + "15" + gt;
          	  	//sch_rtcalarm_lastfired_ts
          	  	val = ""+ theRow.getValues().getAsLong(ctx.getResources().getString(R.string.tc_sch_rtcalarm_lastfired_ts));
          	  	// The last-fired timestamp is read as a long and exported as its decimal text.
          	  	toExportLine += BackupManager.encodeBase64(val);
          	  	toExportLine += nlt + "15" + gt;
        			
          	  	//[16].17
         	   	toExportLine += lt + "16" + gt;
         	   	//sch_end_hrmin
         	   	val = ""+ theRow.getValues().getAsInteger(ctx.getResources().getString(R.string.tc_sch_end_hrmin));
         	   	// The end time is written last as cell 16, after the timestamp.
         	   	toExportLine += BackupManager.encodeBase64(val);
         	   	toExportLine += nlt + "16" + gt;                     
         	   		
         	   	// Closes the record after all 17 cells (0 to 16).
         	   	toExportLine += ndr;
         	   		
         	   	// The index passed to add always equals the current list size, so this simply
         	   	// appends.
         	   	mlist.add(cursorScanner++, toExportLine);
         	   		
         	   	//reset toExportLine buffer
         	   	toExportLine = "";
        			
        	}while(cur.moveToNext());
        }
        else mlist = null;
        	
        // The cursor is closed on both the empty and the non-empty path.
        if(cur != null) 
        	cur.close();
        
        // Returns null for an empty table; otherwise returns one line per row.
        return mlist;
    }	
	
	/*****************************************************************/
    /* read schedule values                                          */
    /*****************************************************************/
    public static ContentValues readValues(long row_id, Context ctx, DatabaseHelper m_dbHelper) {
    	
		//all values
		ContentValues _values = new ContentValues();  
		// Returns an empty ContentValues when no row has this id, since nothing is put before
		// returning.
		Cursor cur = null;
		SQLiteDatabase db = m_dbHelper.getWritableDatabase();
		String tblScheduleName =  ctx.getResources().getString(R.string.tbl_schedule);
		
		// Selects all columns, but only the listed ones are copied. The id itself is not put into
		// the result.
		String[] projection = {"*"};
		String selection = ctx.getResources().getString(R.string.tc_id)+" = ?";
		String[] selectionArgs = {""+row_id};
		
		// The row id is bound as a string argument against the id column named in the resources.
		cur = db.query(tblScheduleName, projection, selection, selectionArgs, null, null, null, null);
		
		// The nested ifs mean a null cursor and an empty cursor both leave the values empty.
		if(cur != null)
		if(cur.moveToFirst()) {
			// Ids and the timestamp are read with getLong and the other numeric columns with
			// getInt. The ContentValues keys are the same resource column names used in the query.
			_values.put(ctx.getResources().getString(R.string.tc_sch_profile_id), cur.getLong(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_profile_id))));
			_values.put(ctx.getResources().getString(R.string.tc_sch_begin_hrmin), cur.getInt(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_begin_hrmin))));
			_values.put(ctx.getResources().getString(R.string.tc_sch_end_hrmin), cur.getInt(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_end_hrmin))));
			_values.put(ctx.getResources().getString(R.string.tc_sch_rtcalarm_hrmin), cur.getInt(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_rtcalarm_hrmin))));
			_values.put(ctx.getResources().getString(R.string.tc_sch_mon), cur.getInt(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_mon))));
			_values.put(ctx.getResources().getString(R.string.tc_sch_tue), cur.getInt(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_tue))));
			_values.put(ctx.getResources().getString(R.string.tc_sch_wed), cur.getInt(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_wed))));
			_values.put(ctx.getResources().getString(R.string.tc_sch_thu), cur.getInt(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_thu))));
			_values.put(ctx.getResources().getString(R.string.tc_sch_fri), cur.getInt(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_fri))));
			_values.put(ctx.getResources().getString(R.string.tc_sch_sat), cur.getInt(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_sat))));
			_values.put(ctx.getResources().getString(R.string.tc_sch_sun), cur.getInt(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_sun))));
			// Name and description are read with getString, so they can be null when the column
			// holds NULL.
			_values.put(ctx.getResources().getString(R.string.tc_sch_name), cur.getString(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_name))));
			_values.put(ctx.getResources().getString(R.string.tc_sch_desc), cur.getString(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_desc))));
			_values.put(ctx.getResources().getString(R.string.tc_sch_is4audiovol), cur.getInt(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_is4audiovol))));
			_values.put(ctx.getResources().getString(R.string.tc_sch_person_id), cur.getLong(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_person_id))));
			_values.put(ctx.getResources().getString(R.string.tc_sch_dur_mins), cur.getInt(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_dur_mins))));
			_values.put(ctx.getResources().getString(R.string.tc_sch_rtcalarm_lastfired_ts), cur.getLong(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_rtcalarm_lastfired_ts))));
		}
		// The cursor is closed whether or not a row was found.
		if(cur != null) cur.close();
		
		// All 17 exported columns are filled when the row exists.
		return _values;
    }		
    
	/************************************************************************/
	/* get audio level 1 and 0 schedule list specific sorted                */
	/************************************************************************/	
	public static ArrayList<RowValues> listByAudioVol(int audioVolInPlane, int sortMode, Context ctx, DatabaseHelper m_dbHelper) {
		
		// The result is always a list, never null. It is empty when nothing matches.
		ArrayList<RowValues> mlist = new ArrayList<RowValues>();
		SQLiteDatabase db = m_dbHelper.getWritableDatabase();
		Cursor cur = null;
		int cursorScanner = 0;
		String tblScheduleName =  ctx.getResources().getString(R.string.tbl_schedule);
		
		String[] projection = {"*"};
		String sortOrder = null;
		// toPlaneAudVol is "1" only for audioVolInPlane 1 and "0" otherwise. It is bound only when
		// audioVolInPlane is 0 or 1.
		String toPlaneAudVol = audioVolInPlane==1? "1" : "0";		
		String sort_on_sch_begin_hrmin = ctx.getResources().getString(R.string.tc_sch_begin_hrmin)+" ASC";
		String sort_on_sch_rtcalarm_hrmin = ctx.getResources().getString(R.string.tc_sch_rtcalarm_hrmin)+" ASC";
		String selection = null;
		String[] selectionArgs = null;
		
		// Only 0 and 1 filter on is4audiovol. Any other value, such as -1, leaves the selection
		// null and returns every row.
		if(audioVolInPlane == 1 || audioVolInPlane == 0) {
			selection = ctx.getResources().getString(R.string.tc_sch_is4audiovol)+" = ?";
			String[] selA = { toPlaneAudVol };
			selectionArgs = selA;
		} else {
			selectionArgs = null;
		}
		
		// sortMode 1 sorts by ascending alarm time; any other value sorts by ascending begin time.
		sortOrder = (sortMode == 1)? sort_on_sch_rtcalarm_hrmin : sort_on_sch_begin_hrmin; 
		
		// Both the selection and the sort order are built from the resource column names above.
		cur = db.query(tblScheduleName, projection, selection, selectionArgs, null, null, sortOrder, null);
		
		if(cur != null)
		if(cur.moveToFirst()) {
			do {
				// The row id is kept outside the values and passed separately to RowValues.
				Long rowId = cur.getLong(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_id)));
				// Copies every exported column except the last-fired timestamp, so rows from this
				// list do not carry that value.
				ContentValues rowValues = new ContentValues();
				rowValues.put(ctx.getResources().getString(R.string.tc_sch_profile_id), cur.getLong(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_profile_id))));
				rowValues.put(ctx.getResources().getString(R.string.tc_sch_begin_hrmin), cur.getInt(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_begin_hrmin))));
				rowValues.put(ctx.getResources().getString(R.string.tc_sch_end_hrmin), cur.getInt(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_end_hrmin))));
				rowValues.put(ctx.getResources().getString(R.string.tc_sch_rtcalarm_hrmin), cur.getInt(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_rtcalarm_hrmin))));
				rowValues.put(ctx.getResources().getString(R.string.tc_sch_mon), cur.getInt(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_mon))));
				rowValues.put(ctx.getResources().getString(R.string.tc_sch_tue), cur.getInt(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_tue))));
				rowValues.put(ctx.getResources().getString(R.string.tc_sch_wed), cur.getInt(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_wed))));
				rowValues.put(ctx.getResources().getString(R.string.tc_sch_thu), cur.getInt(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_thu))));
				rowValues.put(ctx.getResources().getString(R.string.tc_sch_fri), cur.getInt(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_fri))));
				rowValues.put(ctx.getResources().getString(R.string.tc_sch_sat), cur.getInt(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_sat))));
				rowValues.put(ctx.getResources().getString(R.string.tc_sch_sun), cur.getInt(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_sun))));
				rowValues.put(ctx.getResources().getString(R.string.tc_sch_name), cur.getString(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_name))));
				rowValues.put(ctx.getResources().getString(R.string.tc_sch_desc), cur.getString(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_desc))));
				rowValues.put(ctx.getResources().getString(R.string.tc_sch_is4audiovol), cur.getInt(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_is4audiovol))));
				rowValues.put(ctx.getResources().getString(R.string.tc_sch_person_id), cur.getLong(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_person_id))));
				rowValues.put(ctx.getResources().getString(R.string.tc_sch_dur_mins), cur.getInt(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_dur_mins))));
				RowValues theRow = new RowValues(rowId, rowValues);
				//insert to list of rows
				mlist.add(cursorScanner++, theRow);
			}while(cur.moveToNext());
		}
		if(cur != null) cur.close();
		// Empty when no row matches.
		return mlist;
	}	

	/************************************************************************/
	/* get schedule day specific list for given owner                       */
	/************************************************************************/	
	public static ArrayList<RowValues> listByDayAndOwner(long ownerId, int audioVolInPlane, int sortMode, int day, Context ctx, DatabaseHelper m_dbHelper) {
		
		ArrayList<RowValues> mlist = new ArrayList<RowValues>();
		SQLiteDatabase db = m_dbHelper.getWritableDatabase();
		Cursor cur = null;
		int cursorScanner = 0;
		String tblScheduleName =  ctx.getResources().getString(R.string.tbl_schedule);
		
		String[] projection = {"*"};
		String sortOrder = null;
		// As in listByAudioVol, only the values 0 and 1 lead to a bound flag argument.
		String toPlaneAudVol = audioVolInPlane==1? "1" : "0";		
		String sort_on_sch_begin_hrmin = ctx.getResources().getString(R.string.tc_sch_begin_hrmin)+" ASC";
		String sort_on_sch_rtcalarm_hrmin = ctx.getResources().getString(R.string.tc_sch_rtcalarm_hrmin)+" ASC";
		String selection = "";
		String[] selectionArgs = null;
		
		// day is compared with the Calendar weekday constants, and a match adds "<day column> =
		// 1". Any other day, such as -1, leaves the selection empty, with no day filter.
		switch(day) {
			case Calendar.SUNDAY:
				selection = ctx.getResources().getString(R.string.tc_sch_sun)+" = 1";
				break;
			case Calendar.MONDAY:
				selection = ctx.getResources().getString(R.string.tc_sch_mon)+" = 1";
				break;
			case Calendar.TUESDAY:
				selection = ctx.getResources().getString(R.string.tc_sch_tue)+" = 1";
				break;
			case Calendar.WEDNESDAY:
				selection = ctx.getResources().getString(R.string.tc_sch_wed)+" = 1";
				break;
			case Calendar.THURSDAY:
				selection = ctx.getResources().getString(R.string.tc_sch_thu)+" = 1";
				break;
			case Calendar.FRIDAY:
				selection = ctx.getResources().getString(R.string.tc_sch_fri)+" = 1";
				break;
			case Calendar.SATURDAY:
				selection = ctx.getResources().getString(R.string.tc_sch_sat)+" = 1";
				break;
			default:
				
		}

		
		// The owner filter is added only together with the is4audiovol filter. With
		// audioVolInPlane outside 0 and 1, ownerId is not used and no arguments are bound.
		if(audioVolInPlane == 1 || audioVolInPlane == 0) {
			// " and " is inserted only when a day clause already exists, so the selection never
			// starts with a connector.
			if(selection.length() > 0) selection += " and ";
			selection += ctx.getResources().getString(R.string.tc_sch_is4audiovol) + " = ?" ;
			// The argument order matches the placeholders: is4audiovol first, then the person id
			// appended on the next line. For Tuesday, audioVolInPlane 0 and owner 3 this gives
			// "<tue> = 1 and <is4audiovol> = ? and <person> = ?" with {"0","3"}.
			selectionArgs = new String[] {toPlaneAudVol, ownerId + ""};  
			selection += " and "+ctx.getResources().getString(R.string.tc_sch_person_id)+" = ?";
		}
		
		// Same sort rule as listByAudioVol: mode 1 sorts by alarm time and anything else by begin
		// time.
		sortOrder = (sortMode == 1)? sort_on_sch_rtcalarm_hrmin : sort_on_sch_begin_hrmin; 
		
		// An empty selection (a day that matches no case and audioVolInPlane outside 0 and 1) adds
		// no WHERE clause, so all rows are returned.
		cur = db.query(tblScheduleName, projection, selection, selectionArgs, null, null, sortOrder, null);
		if(cur != null)
		if(cur.moveToFirst()) {
			do {
				Long rowId = cur.getLong(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_id)));
				ContentValues rowValues = new ContentValues();
				// Copies the same set of columns as listByAudioVol, again without the last-fired
				// timestamp.
				rowValues.put(ctx.getResources().getString(R.string.tc_sch_profile_id), cur.getLong(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_profile_id))));
				rowValues.put(ctx.getResources().getString(R.string.tc_sch_begin_hrmin), cur.getInt(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_begin_hrmin))));
				rowValues.put(ctx.getResources().getString(R.string.tc_sch_end_hrmin), cur.getInt(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_end_hrmin))));
				rowValues.put(ctx.getResources().getString(R.string.tc_sch_rtcalarm_hrmin), cur.getInt(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_rtcalarm_hrmin))));
				rowValues.put(ctx.getResources().getString(R.string.tc_sch_mon), cur.getInt(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_mon))));
				rowValues.put(ctx.getResources().getString(R.string.tc_sch_tue), cur.getInt(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_tue))));
				rowValues.put(ctx.getResources().getString(R.string.tc_sch_wed), cur.getInt(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_wed))));
				rowValues.put(ctx.getResources().getString(R.string.tc_sch_thu), cur.getInt(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_thu))));
				rowValues.put(ctx.getResources().getString(R.string.tc_sch_fri), cur.getInt(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_fri))));
				rowValues.put(ctx.getResources().getString(R.string.tc_sch_sat), cur.getInt(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_sat))));
				rowValues.put(ctx.getResources().getString(R.string.tc_sch_sun), cur.getInt(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_sun))));
				rowValues.put(ctx.getResources().getString(R.string.tc_sch_name), cur.getString(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_name))));
				rowValues.put(ctx.getResources().getString(R.string.tc_sch_desc), cur.getString(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_desc))));
				rowValues.put(ctx.getResources().getString(R.string.tc_sch_is4audiovol), cur.getInt(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_is4audiovol))));
				rowValues.put(ctx.getResources().getString(R.string.tc_sch_person_id), cur.getLong(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_person_id))));
				rowValues.put(ctx.getResources().getString(R.string.tc_sch_dur_mins), cur.getInt(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_dur_mins))));
				RowValues theRow = new RowValues(rowId, rowValues);
				//insert to list of rows
				mlist.add(cursorScanner++, theRow);
			}while(cur.moveToNext());
		}
		if(cur != null) cur.close();
		// Empty list, never null, when nothing matches.
		return mlist;
	}

	/************************************************************************/
	/* get records with an active alarm for given day and owner             */
	/************************************************************************/	
	public static ArrayList<RowValues> listByDayAlarms(long ownerId, int day, Context ctx, DatabaseHelper m_dbHelper) {
		
		ArrayList<RowValues> mlist = new ArrayList<RowValues>();
		SQLiteDatabase db = m_dbHelper.getWritableDatabase();
		Cursor cur = null;
		int cursorScanner = 0;
		String tblScheduleName =  ctx.getResources().getString(R.string.tbl_schedule);
		
		String[] projection = {"*"};
		String sortOrder = null;
		String sort_on_sch_begin_hrmin = ctx.getResources().getString(R.string.tc_sch_begin_hrmin);
		
		String selection = "";
		String[] selectionArgs = {};
		
		// The day clause is built as in listByDayAndOwner.
		switch(day) {
			case Calendar.SUNDAY:
				selection = ctx.getResources().getString(R.string.tc_sch_sun)+" = 1";
				break;
			case Calendar.MONDAY:
				selection = ctx.getResources().getString(R.string.tc_sch_mon)+" = 1";
				break;
			case Calendar.TUESDAY:
				selection = ctx.getResources().getString(R.string.tc_sch_tue)+" = 1";
				break;
			case Calendar.WEDNESDAY:
				selection = ctx.getResources().getString(R.string.tc_sch_wed)+" = 1";
				break;
			case Calendar.THURSDAY:
				selection = ctx.getResources().getString(R.string.tc_sch_thu)+" = 1";
				break;
			case Calendar.FRIDAY:
				selection = ctx.getResources().getString(R.string.tc_sch_fri)+" = 1";
				break;
			case Calendar.SATURDAY:
				selection = ctx.getResources().getString(R.string.tc_sch_sat)+" = 1";
				break;
			default:
				
		}
	
		// day -1 leaves the selection empty, so no " and " is added before the alarm clause. Any
		// Calendar weekday gets the connector.
		selection += (day == -1)? "" : " and ";
		// Excludes rows whose alarm time is -1.
		selection += ctx.getResources().getString(R.string.tc_sch_rtcalarm_hrmin)+" <> -1 ";
		
		// The bracketed group accepts a row owned by ownerId OR a row with is4audiovol = 1, so
		// flagged rows of every owner are included. For Friday and owner 7 the selection is "<fri>
		// = 1 and <alarm> <> -1  and ( <person> = ? or <is4audiovol> = ? )" with {"7","1"}.
		selection += " and ( ";
		if(ownerId != -1) {
			selection += ctx.getResources().getString(R.string.tc_sch_person_id)+" = ? or ";
			String[] selA = {ownerId+"" , "1"};
			selectionArgs = selA;
		} else {
			// With ownerId -1 the group reduces to "( <is4audiovol> = ? )" bound to "1", so only
			// flagged rows are returned.
			String[] selB = {"1"};
			selectionArgs = selB;
		}
		selection += ctx.getResources().getString(R.string.tc_sch_is4audiovol)+" = ? )";
	
		// Results are ordered by ascending alarm time.
		sortOrder = ctx.getResources().getString(R.string.tc_sch_rtcalarm_hrmin)+" ASC"; 
		
		cur = db.query(tblScheduleName, projection, selection, selectionArgs, null, null, sortOrder, null);
		if(cur != null)
		if(cur.moveToFirst()) {
			do {
				Long rowId = cur.getLong(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_id)));
				// Copies only the times, flag, owner, duration and last-fired timestamp. Day
				// flags, name, description and profile id are not in these rows.
				ContentValues rowValues = new ContentValues();
				rowValues.put(ctx.getResources().getString(R.string.tc_sch_profile_id), cur.getLong(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_profile_id))));
				rowValues.put(ctx.getResources().getString(R.string.tc_sch_begin_hrmin), cur.getInt(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_begin_hrmin))));
				rowValues.put(ctx.getResources().getString(R.string.tc_sch_end_hrmin), cur.getInt(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_end_hrmin))));
				rowValues.put(ctx.getResources().getString(R.string.tc_sch_rtcalarm_hrmin), cur.getInt(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_rtcalarm_hrmin))));
				rowValues.put(ctx.getResources().getString(R.string.tc_sch_is4audiovol), cur.getInt(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_is4audiovol))));
				rowValues.put(ctx.getResources().getString(R.string.tc_sch_person_id), cur.getLong(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_person_id))));
				rowValues.put(ctx.getResources().getString(R.string.tc_sch_dur_mins), cur.getInt(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_dur_mins))));
				rowValues.put(ctx.getResources().getString(R.string.tc_sch_rtcalarm_lastfired_ts), cur.getLong(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_rtcalarm_lastfired_ts))));
				RowValues theRow = new RowValues(rowId, rowValues);
				//insert to list of rows
				mlist.add(cursorScanner++, theRow);
			}while(cur.moveToNext());
		}
		if(cur != null) cur.close();
		// Empty list, never null, when nothing matches.
		return mlist;
	}	
    
	/*****************************************************************/
    /* compute first/last hour and time step from schedule ranges    */
    /*****************************************************************/
    public static ContentValues computeTimeRange(long personId, Context ctx, DatabaseHelper m_dbHelper) {
    	
		//all values
		ContentValues allvals = new ContentValues();  
		Cursor cur = null;
		SQLiteDatabase db = m_dbHelper.getWritableDatabase();
		String tblScheduleName =  ctx.getResources().getString(R.string.tbl_schedule);
		
		// Only the begin, end and duration columns are queried.
		String[] projection = {ctx.getString(R.string.tc_sch_begin_hrmin), ctx.getString(R.string.tc_sch_end_hrmin), ctx.getString(R.string.tc_sch_dur_mins)};
		// Only rows with is4audiovol 0 that belong to this person take part in the range.
		String selection = ctx.getString(R.string.tc_sch_is4audiovol)+" = ? AND "+ctx.getString(R.string.tc_sch_person_id)+" = ?";
		String[] selectionArgs = {"0", ""+personId};
		// The minimum and maximum are found by comparing every row, so this sort order does not
		// change the result.
		String sortOrder = ctx.getString(R.string.tc_sch_begin_hrmin)+" ASC, "+ctx.getString(R.string.tc_sch_end_hrmin)+" ASC";
		cur = db.query(tblScheduleName, projection, selection, selectionArgs, null, null, sortOrder, null);
		
		// fhm starts at 2400 and thm at 0, so the first row replaces both. With no rows they stay
		// crossed, which triggers the fallback below.
		allvals.put("fhm", 2400);
		allvals.put("thm", 0);
		allvals.put("tsm", 60);
		
		// Starts at 60, so the step derived from the data never exceeds 60, even when every range
		// is longer.
		int dur_found = 60;
		
		if(cur != null)
		if(cur.moveToFirst()) {
			do {
				//get minute difference between range begin and end
				int theDur = TimeFormat.minutesBetween(cur.getInt(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_begin_hrmin))), cur.getInt(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_end_hrmin))));
				//compare beginning
				if(allvals.getAsInteger("fhm") > cur.getInt(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_begin_hrmin))))
					allvals.put("fhm", cur.getInt(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_begin_hrmin))));
				//compare ending
				if(allvals.getAsInteger("thm") < cur.getInt(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_end_hrmin))))
					allvals.put("thm", cur.getInt(cur.getColumnIndex(ctx.getResources().getString(R.string.tc_sch_end_hrmin))));
				//find times step
				if(dur_found > theDur) dur_found = theDur;
			}while(cur.moveToNext());
		}
		
		if(cur != null) cur.close();
		
		//set times step
		if(dur_found < 15) dur_found = 15;
		// The step is snapped as follows: below 15 becomes 15, exactly 15 stays 15, 16 to 39
		// become 30, and 41 to 60 become 60. A smallest duration of exactly 40 matches no rule and
		// stays 40.
		if(dur_found > 15 && dur_found < 40) dur_found = 30;
		if(dur_found > 40) dur_found = 60;
		
		allvals.put("tsm", dur_found);
		
		// thm is below fhm when no row matched, or when every end is below the smallest begin. For
		// example, a single row with begin 2200 and end 100 falls back to 700, 2300 and a step of
		// 60.
		if(allvals.getAsInteger("thm") < allvals.getAsInteger("fhm")) {
			allvals.put("fhm", 700);
			allvals.put("thm", 2300);
			allvals.put("tsm", 60);	
		}
		
		// Keys: fhm is the first time, thm the last time and tsm the step.
		return allvals;
    }    
	
	/**************************************************************************************/
	/* inserts a schedule record                                                          */
	/**************************************************************************************/		
	public static long insert(ContentValues _values, Context ctx, DatabaseHelper m_dbHelper) {
		//case special alarms; it should be noted, that is needed to insert actual minute also in rtcalarm_hrmin
		if(1 == _values.getAsInteger(ctx.getResources().getString(R.string.tc_sch_is4audiovol))) 
			_values.put(ctx.getResources().getString(R.string.tc_sch_rtcalarm_hrmin), _values.getAsInteger(ctx.getResources().getString(R.string.tc_sch_begin_hrmin)));			
		//normal full insert
		SQLiteDatabase db = m_dbHelper.getWritableDatabase();
		String tblScheduleName = ctx.getResources().getString(R.string.tbl_schedule);
		// insertOrThrow throws a SQLException instead of returning -1. If _values holds an id, as
		// importLines supplies, that id is inserted with the row.
		long newRowId = db.insertOrThrow(tblScheduleName, null, _values);
		return newRowId;
	}
    
	/************************************************************************************/
	/* import a schedule record from exported line cells                                */
	/************************************************************************************/
    public static void importLines(Context ctx, DatabaseHelper m_dbHelper, long recordId, String[] lineCell, boolean doRemove) {
 	   // Collects the columns parsed from the cells of one record.
 	   ContentValues _values = new ContentValues();
 	   String foreachVal = "";
	   // Only the opening markers are needed, because each cell is matched by its prefix.
	   String lt = ctx.getResources().getString(R.string.lt);
	   String gt = ctx.getResources().getString(R.string.gt);
 	   // Any exception from decoding, substring or number parsing sets _values to null, so a bad
 	   // cell drops the whole record.
 	   try{
 	
 		   //record id
 		   _values.put(ctx.getResources().getString(R.string.tc_id), recordId);
 		   
 		   //start loop through record cells
 		   for(int keyLine = 0; keyLine < lineCell.length; keyLine++) {
 			   
 			   //0	   
 			   foreachVal = lt+"0"+gt;
 			   if(lineCell[keyLine].startsWith(foreachVal)) {
 				   // The text after the first '>' character, up to the end of the cell, is decoded
 				   // and parsed. The cell therefore has to end where the encoded value ends.
 				   _values.put(ctx.getResources().getString(R.string.tc_sch_profile_id), Long.valueOf(BackupManager.decodeBase64(lineCell[keyLine].substring(lineCell[keyLine].indexOf(">")+1, lineCell[keyLine].length()))));			  
 				   continue;
 			   }
 			   
 			   //1	   
 			   foreachVal = lt+"1"+gt;
 			   if(lineCell[keyLine].startsWith(foreachVal)) {
 				   // A decoded value that is not a number, such as "abc", throws
 				   // NumberFormatException. It is caught below and the record is skipped.
 				   _values.put(ctx.getResources().getString(R.string.tc_sch_begin_hrmin), Integer.valueOf(BackupManager.decodeBase64(lineCell[keyLine].substring(lineCell[keyLine].indexOf(">")+1, lineCell[keyLine].length()))));			  
 				   continue;
 			   }
 			   
 			   //2	   
 			   foreachVal = lt+"2"+gt;
 			   if(lineCell[keyLine].startsWith(foreachVal)) {
 				   // The alarm time read here may be replaced in insert when the imported
 				   // is4audiovol is 1.
 				   _values.put(ctx.getResources().getString(R.string.tc_sch_rtcalarm_hrmin), Integer.valueOf(BackupManager.decodeBase64(lineCell[keyLine].substring(lineCell[keyLine].indexOf(">")+1, lineCell[keyLine].length()))));			  
 				   continue;
 			   }
 			   
 			   //3	   
 			   foreachVal = lt+"3"+gt;
 			   if(lineCell[keyLine].startsWith(foreachVal)) {
 				   _values.put(ctx.getResources().getString(R.string.tc_sch_mon), Integer.valueOf(BackupManager.decodeBase64(lineCell[keyLine].substring(lineCell[keyLine].indexOf(">")+1, lineCell[keyLine].length()))));			  
 				   continue;
 			   }
 			   
 			   //4	   
 			   foreachVal = lt+"4"+gt;
 			   if(lineCell[keyLine].startsWith(foreachVal)) {
 				   _values.put(ctx.getResources().getString(R.string.tc_sch_tue), Integer.valueOf(BackupManager.decodeBase64(lineCell[keyLine].substring(lineCell[keyLine].indexOf(">")+1, lineCell[keyLine].length()))));			  
 				   continue;
 			   }	
 			   
 			   //5	   
 			   foreachVal = lt+"5"+gt;
 			   if(lineCell[keyLine].startsWith(foreachVal)) {
 				   _values.put(ctx.getResources().getString(R.string.tc_sch_wed), Integer.valueOf(BackupManager.decodeBase64(lineCell[keyLine].substring(lineCell[keyLine].indexOf(">")+1, lineCell[keyLine].length()))));			  
 				   continue;
 			   }	
 			   
 			   //6	   
 			   foreachVal = lt+"6"+gt;
 			   if(lineCell[keyLine].startsWith(foreachVal)) {
 				   _values.put(ctx.getResources().getString(R.string.tc_sch_thu), Integer.valueOf(BackupManager.decodeBase64(lineCell[keyLine].substring(lineCell[keyLine].indexOf(">")+1, lineCell[keyLine].length()))));			  
 				   continue;
 			   }
 			   
 			   //7	   
 			   foreachVal = lt+"7"+gt;
 			   if(lineCell[keyLine].startsWith(foreachVal)) {
 				   _values.put(ctx.getResources().getString(R.string.tc_sch_fri), Integer.valueOf(BackupManager.decodeBase64(lineCell[keyLine].substring(lineCell[keyLine].indexOf(">")+1, lineCell[keyLine].length()))));			  
 				   continue;
 			   }	
 			   
 			   //8	   
 			   foreachVal = lt+"8"+gt;
 			   if(lineCell[keyLine].startsWith(foreachVal)) {
 				   _values.put(ctx.getResources().getString(R.string.tc_sch_sat), Integer.valueOf(BackupManager.decodeBase64(lineCell[keyLine].substring(lineCell[keyLine].indexOf(">")+1, lineCell[keyLine].length()))));			  
 				   continue;
 			   }		
 			   
 			   //9	   
 			   foreachVal = lt+"9"+gt;
 			   if(lineCell[keyLine].startsWith(foreachVal)) {
 				   _values.put(ctx.getResources().getString(R.string.tc_sch_sun), Integer.valueOf(BackupManager.decodeBase64(lineCell[keyLine].substring(lineCell[keyLine].indexOf(">")+1, lineCell[keyLine].length()))));			  
 				   continue;
 			   }	
 			   
 			   //10	   
 			   foreachVal = lt+"10"+gt;
 			   if(lineCell[keyLine].startsWith(foreachVal)) {
 				   // Name and description are stored as decoded strings, without parsing.
 				   _values.put(ctx.getResources().getString(R.string.tc_sch_name), BackupManager.decodeBase64(lineCell[keyLine].substring(lineCell[keyLine].indexOf(">")+1, lineCell[keyLine].length())));			  
 				   continue;
 			   }
 			   
 			   //11	   
 			   foreachVal = lt+"11"+gt;
 			   if(lineCell[keyLine].startsWith(foreachVal)) {
 				   _values.put(ctx.getResources().getString(R.string.tc_sch_desc), BackupManager.decodeBase64(lineCell[keyLine].substring(lineCell[keyLine].indexOf(">")+1, lineCell[keyLine].length())));			  
 				   continue;
 			   }	
 			   
 			   //12	   
 			   foreachVal = lt+"12"+gt;
 			   if(lineCell[keyLine].startsWith(foreachVal)) {
 				   // insert requires this flag. If the cell is absent, insert throws a
 				   // NullPointerException outside the try, and it reaches the caller.
 				   _values.put(ctx.getResources().getString(R.string.tc_sch_is4audiovol), Integer.valueOf(BackupManager.decodeBase64(lineCell[keyLine].substring(lineCell[keyLine].indexOf(">")+1, lineCell[keyLine].length()))));			  
 				   continue;
 			   }
 			   
 			   //13	   
 			   foreachVal = lt+"13"+gt;
 			   if(lineCell[keyLine].startsWith(foreachVal)) {
 				   // Person and profile ids and the timestamp are parsed as Long, matching the
 				   // getLong reads on export.
 				   _values.put(ctx.getResources().getString(R.string.tc_sch_person_id), Long.valueOf(BackupManager.decodeBase64(lineCell[keyLine].substring(lineCell[keyLine].indexOf(">")+1, lineCell[keyLine].length()))));			  
 				   continue;
 			   }
 			   
 			   //14	   
 			   foreachVal = lt+"14"+gt;
 			   if(lineCell[keyLine].startsWith(foreachVal)) {
 				   _values.put(ctx.getResources().getString(R.string.tc_sch_dur_mins), Integer.valueOf(BackupManager.decodeBase64(lineCell[keyLine].substring(lineCell[keyLine].indexOf(">")+1, lineCell[keyLine].length()))));			  
 				   continue;
 			   }	
 			   
 			   //15	   
 			   foreachVal = lt+"15"+gt;
 			   if(lineCell[keyLine].startsWith(foreachVal)) {
 				   _values.put(ctx.getResources().getString(R.string.tc_sch_rtcalarm_lastfired_ts), Long.valueOf(BackupManager.decodeBase64(lineCell[keyLine].substring(lineCell[keyLine].indexOf(">")+1, lineCell[keyLine].length()))));			  
 				   continue;
 			   }	
 			   
 			   //16
 			   foreachVal = lt+"16"+gt;
 			   if(lineCell[keyLine].startsWith(foreachVal)) {
 				   // Cell 16 maps back to the end time, mirroring the export order.
 				   _values.put(ctx.getResources().getString(R.string.tc_sch_end_hrmin), Integer.valueOf(BackupManager.decodeBase64(lineCell[keyLine].substring(lineCell[keyLine].indexOf(">")+1, lineCell[keyLine].length()))));			  
 				   continue;
 			   }		   
 		   } 
 	   } catch(Exception ex) {
 		   _values = null;
 	   }
 	     
 	   // The insert runs outside the try, so database errors from insertOrThrow propagate to the
 	   // caller.
 	   if(_values != null) {
 		   // doRemove parameter ignored
 		   ScheduleDb.insert(_values, ctx, m_dbHelper); 
 	   }

    }
	
	/**************************************************************************************/
	/* update a schedule record                                                           */   
	/**************************************************************************************/	
	public static boolean update(long row_id, ContentValues _values, Context ctx, DatabaseHelper m_dbHelper) {
		SQLiteDatabase db = m_dbHelper.getWritableDatabase();
		String tblScheduleName = ctx.getResources().getString(R.string.tbl_schedule);
		// Matches rows on the literal _id column.
		String idSelection = "_id = ?";
		String[] idSelectionArgs = {""+row_id};
		
		//case special alarms; it should be noted, that is needed to update actual minute also in rtcalarm_hrmin
		if(1 == _values.getAsInteger(ctx.getResources().getString(R.string.tc_sch_is4audiovol)) && _values.containsKey(ctx.getResources().getString(R.string.tc_sch_begin_hrmin))) 
			_values.put(ctx.getResources().getString(R.string.tc_sch_rtcalarm_hrmin), _values.getAsInteger(ctx.getResources().getString(R.string.tc_sch_begin_hrmin)));			
		
		// Only the keys present in _values are written; other columns keep their stored values.
		db.update(tblScheduleName, _values, idSelection, idSelectionArgs);

		// Returns true whatever the update reports, including 0 rows for an id that does not
		// exist.
		return true;
	}	
	
}
