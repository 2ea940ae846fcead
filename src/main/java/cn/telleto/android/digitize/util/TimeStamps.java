/*
 * Records the current local time in slot 1 or 2 and later checks whether a given time equals the
 * value recorded for that slot. Both slots start at 1, so no real timestamp matches before
 * recording. An unknown slot number records nothing and is compared against 0.
 */
package cn.telleto.android.digitize.util;

/**
 * 这个类用于获取时间戳，按槽位记下当前系统时间
 */
public class TimeStamps {

    private static TimeStamps instance = null;
	private long slot2Time = 1;
	private long slot1Time = 1;

	private TimeStamps() {

	}

	public static TimeStamps getInstance(){
		if(instance == null){
			instance = new TimeStamps();
		}
		return instance;
	}

	/**
	 * Returns the recorded time so the caller can later pass it to matchesTime.
	 */
	public long recordTime(int slot) {
		long now = TimeUtil.getLocalTimeMillis();
		switch (slot){
			case 1:
				slot1Time = now;
				break;
			case 2:
				slot2Time = now;
				break;
			default:
				break;
		}
		return now;
	}

	public boolean matchesTime(long time, int slot) {
		long slotTime = 0L;
		switch (slot){
			case 1:
				slotTime = slot1Time;
				break;
			case 2:
				slotTime = slot2Time;
				break;
			default:
				break;
		}
		// This is an exact equality test: matchesTime(t, 1) is true only if t is the value slot 1
		// holds now.
		return time == slotTime;
	}
}
