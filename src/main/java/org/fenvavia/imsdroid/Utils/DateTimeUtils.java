/*
 * Checks whether two dates fall on the same calendar day in the default time zone by comparing
 * year and day of year.
 */
package org.fenvavia.imsdroid.Utils;

import java.util.Calendar;
import java.util.Date;

public class DateTimeUtils {

	// 是否同一天
	public static boolean isSameDay(Date d1, Date d2) {
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		c1.setTime(d1);
		c2.setTime(d2);
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}
}
