// Stand-in for the missing chart library, written for this project.
package com.quinncurtis.chart2dandroid;

import android.graphics.Typeface;

// Font family, Typeface style (NORMAL, BOLD, ...) and text size in pixels
public class ChartFont
{
	Typeface m_typeface;
	float m_fSize;

	public ChartFont(String szFamily, int iStyle, double dSize)
	{
		m_typeface = Typeface.create(szFamily, iStyle);
		m_fSize = (float)dSize;
	}
}
