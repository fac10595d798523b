// Stand-in for the missing chart library, written for this project.
package com.quinncurtis.chart2dandroid;

// Value axis (type 1 = y, 0 = x) with ticks on whole steps of 1, 2 or 5 times a power of ten
public class LinearAxis extends Axis
{
	public LinearAxis(TimeCoordinates transform, int iAxisType)
	{
		super(transform, iAxisType);
	}

	double[] getTicks()
	{
		double dStart = m_iAxisType == X_AXIS ? m_transform.m_dStartX : m_transform.m_dStartY;
		double dStop = m_iAxisType == X_AXIS ? m_transform.m_dStopX : m_transform.m_dStopY;
		double dStep = TimeCoordinates.niceStep(dStop - dStart);
		double dFirst = Math.ceil(dStart / dStep) * dStep;
		int iCount = (int)Math.floor((dStop - dFirst) / dStep + 1e-9) + 1;
		double[] dTicks = new double[Math.max(iCount, 0)];
		for (int i = 0; i < dTicks.length; i++)
		{
			dTicks[i] = dFirst + i * dStep;
		}
		return dTicks;
	}
}
