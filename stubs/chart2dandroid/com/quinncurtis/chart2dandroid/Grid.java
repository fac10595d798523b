// Stand-in for the missing chart library, written for this project.
package com.quinncurtis.chart2dandroid;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

// Lines across the plot area at the ticks of the x axis (iAxis 0, vertical lines) or the y axis
// (iAxis 1, horizontal lines). Type 0 is the major grid, the only one drawn.
public class Grid extends ChartObject
{
	TimeAxis m_xAxis;
	LinearAxis m_yAxis;
	int m_iAxis;

	public Grid(TimeAxis xAxis, LinearAxis yAxis, int iAxis, int iType)
	{
		m_xAxis = xAxis;
		m_yAxis = yAxis;
		m_iAxis = iAxis;
	}

	void draw(Canvas canvas, int iWidth, int iHeight)
	{
		Axis axis = m_iAxis == 0 ? m_xAxis : m_yAxis;
		RectF rPlot = axis.m_transform.getPlotArea(iWidth, iHeight);
		Paint paint = new Paint();
		paint.setColor(m_iColor);
		paint.setStrokeWidth(1);
		double[] dTicks = axis.getTicks();
		for (int i = 0; i < dTicks.length; i++)
		{
			float fPos = axis.toPixel(dTicks[i], rPlot);
			if (axis.m_iAxisType == Axis.X_AXIS)
				canvas.drawLine(fPos, rPlot.top, fPos, rPlot.bottom, paint);
			else
				canvas.drawLine(rPlot.left, fPos, rPlot.right, fPos, paint);
		}
	}
}
