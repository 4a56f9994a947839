/*
 * Mutable holder of an hour, minute, name and code; the no-argument constructor leaves zeros and
 * nulls.
 */
package com.welvivio.util.date;

/**
 * A named time of day.
 */
public class TimeTemplate {
	public int Hour;
	public int Minute;
	public String Name;
	public String Code;

	public TimeTemplate() {
	}

	public TimeTemplate(int hour, int minute, String name, String code) {
		Hour = hour;
		Minute = minute;
		Name = name;
		Code = code;
	}
}
