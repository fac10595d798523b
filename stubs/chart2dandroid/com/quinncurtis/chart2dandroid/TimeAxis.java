// Stand-in for the missing chart library, written for this project.
package com.quinncurtis.chart2dandroid;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

// Time x axis with ticks on calendar boundaries, the smallest step giving at most eight ticks
public class TimeAxis extends Axis
{
	static final int[] STEP_FIELDS = {Calendar.MINUTE, Calendar.MINUTE, Calendar.MINUTE, Calendar.MINUTE,
		Calendar.HOUR_OF_DAY, Calendar.HOUR_OF_DAY, Calendar.HOUR_OF_DAY, Calendar.HOUR_OF_DAY,
		Calendar.DAY_OF_YEAR, Calendar.DAY_OF_YEAR, Calendar.DAY_OF_YEAR, Calendar.DAY_OF_YEAR,
		Calendar.MONTH, Calendar.MONTH, Calendar.MONTH, Calendar.YEAR, Calendar.YEAR, Calendar.YEAR};
	static final int[] STEP_AMOUNTS = {1, 5, 15, 30, 1, 3, 6, 12, 1, 2, 7, 14, 1, 3, 6, 1, 5, 10};

	public TimeAxis(TimeCoordinates transform)
	{
		super(transform, X_AXIS);
	}

	double[] getTicks()
	{
		double dStart = m_transform.m_dStartX;
		double dStop = m_transform.m_dStopX;
		int iStep = 0;
		while (iStep < STEP_FIELDS.length - 1
			&& (dStop - dStart) / ChartCalendar.getCalendarWidthValue(STEP_FIELDS[iStep], STEP_AMOUNTS[iStep]) > 8)
		{
			iStep++;
		}
		int iField = STEP_FIELDS[iStep];
		int iAmount = STEP_AMOUNTS[iStep];

		// Round the start down to the step's own unit, aligned to a multiple of the step
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTimeInMillis((long)dStart);
		gc.set(Calendar.MILLISECOND, 0);
		gc.set(Calendar.SECOND, 0);
		if (iField == Calendar.MINUTE)
		{
			gc.set(Calendar.MINUTE, gc.get(Calendar.MINUTE) - gc.get(Calendar.MINUTE) % iAmount);
		}
		else
		{
			gc.set(Calendar.MINUTE, 0);
			if (iField == Calendar.HOUR_OF_DAY)
				gc.set(Calendar.HOUR_OF_DAY, gc.get(Calendar.HOUR_OF_DAY) - gc.get(Calendar.HOUR_OF_DAY) % iAmount);
			else
				gc.set(Calendar.HOUR_OF_DAY, 0);
		}
		if (iField == Calendar.MONTH)
		{
			gc.set(Calendar.DAY_OF_MONTH, 1);
			gc.set(Calendar.MONTH, gc.get(Calendar.MONTH) - gc.get(Calendar.MONTH) % iAmount);
		}
		if (iField == Calendar.YEAR)
		{
			gc.set(Calendar.DAY_OF_MONTH, 1);
			gc.set(Calendar.MONTH, 0);
			gc.set(Calendar.YEAR, gc.get(Calendar.YEAR) - gc.get(Calendar.YEAR) % iAmount);
		}

		ArrayList<Double> ticks = new ArrayList<Double>();
		while (gc.getTimeInMillis() <= dStop)
		{
			if (gc.getTimeInMillis() >= dStart)
				ticks.add((double)gc.getTimeInMillis());
			gc.add(iField, iAmount);
		}
		double[] dTicks = new double[ticks.size()];
		for (int i = 0; i < dTicks.length; i++)
		{
			dTicks[i] = ticks.get(i);
		}
		return dTicks;
	}
}
