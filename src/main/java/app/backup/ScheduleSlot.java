package app.backup;

/* one weekly alarm slot of ServiceHpAv: the alarm time (HHMM) and the weekday index 0-6, the order
   TimeFormat.toMillisForWeekday takes them in */
public class ScheduleSlot {

	public long recordId;
	public long profileId;
	public int hrMin;
	public int weekday;

	/**
	 * Takes weekday before hrMin, the reverse of the field order.
	 */
	public ScheduleSlot(long recordId, long profileId, int weekday, int hrMin) {
		this.recordId = recordId;
		this.profileId = profileId;
		this.hrMin = hrMin;
		this.weekday = weekday;
	}
}
