// Stand-in for the missing chart library, written for this project.
package com.quinncurtis.chart2dandroid;

import android.graphics.Canvas;

// Anything a ChartView draws
public abstract class ChartObject
{
	int m_iColor = ChartColor.BLACK;

	public void setColor(int iColor)
	{
		m_iColor = iColor;
	}

	abstract void draw(Canvas canvas, int iWidth, int iHeight);
}
