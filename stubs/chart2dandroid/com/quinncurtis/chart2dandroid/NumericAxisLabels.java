// Stand-in for the missing chart library, written for this project.
package com.quinncurtis.chart2dandroid;

import java.util.Locale;

// Tick values with a fixed number of decimals
public class NumericAxisLabels extends AxisLabels
{
	public NumericAxisLabels(LinearAxis axis)
	{
		super(axis);
	}

	String format(double dValue)
	{
		return String.format(Locale.US, "%." + m_iDecimals + "f", dValue);
	}
}
