// Stand-in for the missing chart library, written for this project.
package com.quinncurtis.chart2dandroid;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// Tick times as dates. Format 21 shows month/day and time, 22 month/day/year.
public class TimeAxisLabels extends AxisLabels
{
	int m_iFormat = 22;

	public TimeAxisLabels(TimeAxis axis)
	{
		super(axis);
	}

	public void setAxisLabelsFormat(int iFormat)
	{
		m_iFormat = iFormat;
	}

	String format(double dValue)
	{
		String szPattern = m_iFormat == 21 ? "MM/dd HH:mm" : "MM/dd/yy";
		return new SimpleDateFormat(szPattern, Locale.US).format(new Date((long)dValue));
	}
}
