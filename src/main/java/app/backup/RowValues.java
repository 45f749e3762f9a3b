/*
 * Pairs a row id with its ContentValues, returning the same object reference that was passed in.
 */
package app.backup;

import android.content.ContentValues;

public class RowValues {
	
	private long id;
	private ContentValues values;
	
	public RowValues(long id, ContentValues values) {
		this.id = id;
		this.values = values;
	}
	
	public long getId() {
		return id;
	}
	
	public ContentValues getValues() {
		return values;
		
	}

}
