package app.backup;

/* one weekly alarm slot of ServiceHpAv; it reads day as the alarm time (HHMM) and time as the
   weekday index 0-6, the order TimeFormat.toMillisForWeekday takes them in */
public class ScheduleSlot {

	public long recordId;
	public long profileId;
	public int day;
	public int time;

	public ScheduleSlot(long recordId, long profileId, int weekday, int hrMin) {
		this.recordId = recordId;
		this.profileId = profileId;
		this.day = hrMin;
		this.time = weekday;
	}
}
