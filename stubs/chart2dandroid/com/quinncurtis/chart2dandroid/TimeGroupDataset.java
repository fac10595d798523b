// Stand-in for the missing chart library, written for this project.
package com.quinncurtis.chart2dandroid;

import java.util.GregorianCalendar;

// Several values per time point: yData[group][point] (candlesticks use open, high, low, close)
public class TimeGroupDataset
{
	String m_szName;
	GregorianCalendar[] m_xData;
	double[][] m_yData;

	public TimeGroupDataset(String szName, GregorianCalendar[] xData, double[][] yData)
	{
		m_szName = szName;
		m_xData = xData;
		m_yData = yData;
	}
}
