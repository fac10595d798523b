// Stand-in for the missing chart library, written for this project.
package com.quinncurtis.chart2dandroid;

import java.util.GregorianCalendar;

// One value per time point
public class TimeSimpleDataset
{
	String m_szName;
	GregorianCalendar[] m_xData;
	double[] m_yData;

	public TimeSimpleDataset(String szName, GregorianCalendar[] xData, double[] yData)
	{
		m_szName = szName;
		m_xData = xData;
		m_yData = yData;
	}
}
