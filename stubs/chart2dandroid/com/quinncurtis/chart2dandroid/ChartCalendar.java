// Stand-in for the missing chart library, written for this project.
package com.quinncurtis.chart2dandroid;

import java.util.Calendar;
import java.util.GregorianCalendar;

// Time values on the x axis are milliseconds since the epoch
public class ChartCalendar
{
	static final double MINUTE = 60000.0;
	static final double HOUR = 60 * MINUTE;
	static final double DAY = 24 * HOUR;

	// Length of dAmount units of the java.util.Calendar field iField (6 = DAY_OF_YEAR), in time axis units
	public static double getCalendarWidthValue(int iField, double dAmount)
	{
		switch (iField)
		{
			case Calendar.MINUTE:
				return dAmount * MINUTE;
			case Calendar.HOUR:
			case Calendar.HOUR_OF_DAY:
				return dAmount * HOUR;
			case Calendar.WEEK_OF_YEAR:
				return dAmount * 7 * DAY;
			case Calendar.MONTH:
				return dAmount * 30.4375 * DAY;
			case Calendar.YEAR:
				return dAmount * 365.25 * DAY;
			default:
				return dAmount * DAY;
		}
	}

	// Smallest non-zero gap between neighbouring points, or one day when there is none
	static double getMinimumSpacing(GregorianCalendar[] xData)
	{
		double dGap = Double.MAX_VALUE;
		for (int i = 1; i < xData.length; i++)
		{
			double dDiff = Math.abs(xData[i].getTimeInMillis() - xData[i - 1].getTimeInMillis());
			if (dDiff > 0 && dDiff < dGap)
				dGap = dDiff;
		}
		return dGap == Double.MAX_VALUE ? DAY : dGap;
	}
}
