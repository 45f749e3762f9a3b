/*
 * A plain holder for one occupied week-grid cell: the record and profile ids, two colours and two
 * hour-minute times. The constructor sets all fields, and they are then read or changed directly.
 */
package app.backup;

/* one occupied cell of the week grid (ScheduleGridBuilder) */
public class OccupiedSlot {

	public long id;
	public long profileId;
	public int colorPrimary;
	public int colorSecondary;
	public int beginHrMin;
	public int rtcAlarmHrMin;

	public OccupiedSlot(long id, long profileId, int colorPrimary, int colorSecondary, int beginHrMin, int rtcAlarmHrMin) {
		this.id = id;
		this.profileId = profileId;
		this.colorPrimary = colorPrimary;
		this.colorSecondary = colorSecondary;
		this.beginHrMin = beginHrMin;
		this.rtcAlarmHrMin = rtcAlarmHrMin;
	}
}
