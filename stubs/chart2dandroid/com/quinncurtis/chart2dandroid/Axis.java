// Stand-in for the missing chart library, written for this project.
package com.quinncurtis.chart2dandroid;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

// Axis line with tick marks. An x axis crosses the y range at its intercept (default: bottom), a
// y axis crosses the time range at its intercept (default: left). Tick direction 1 points the
// ticks away from the plot, anything else into it.
public abstract class Axis extends ChartObject
{
	static final int X_AXIS = 0;
	static final int Y_AXIS = 1;
	static final float TICK_LENGTH = 10;

	TimeCoordinates m_transform;
	int m_iAxisType;
	double m_dIntercept = Double.NaN;
	int m_iTickDir = 0;

	Axis(TimeCoordinates transform, int iAxisType)
	{
		m_transform = transform;
		m_iAxisType = iAxisType;
	}

	public void setAxisIntercept(double dIntercept)
	{
		m_dIntercept = dIntercept;
	}

	public void setAxisTickDir(int iTickDir)
	{
		m_iTickDir = iTickDir;
	}

	// Tick positions in axis units
	abstract double[] getTicks();

	float toPixel(double dValue, RectF rPlot)
	{
		return m_iAxisType == X_AXIS ? m_transform.toPixelX(dValue, rPlot) : m_transform.toPixelY(dValue, rPlot);
	}

	// Pixel y of an x axis, pixel x of a y axis
	float getLinePosition(RectF rPlot)
	{
		if (m_iAxisType == X_AXIS)
			return m_transform.toPixelY(Double.isNaN(m_dIntercept) ? m_transform.m_dStartY : m_dIntercept, rPlot);
		return m_transform.toPixelX(Double.isNaN(m_dIntercept) ? m_transform.m_dStartX : m_dIntercept, rPlot);
	}

	// +1 when the outside of the plot lies towards larger pixel coordinates from the axis line
	float getOutwardSign(RectF rPlot)
	{
		float fCentre = m_iAxisType == X_AXIS ? rPlot.centerY() : rPlot.centerX();
		return getLinePosition(rPlot) >= fCentre ? 1 : -1;
	}

	void draw(Canvas canvas, int iWidth, int iHeight)
	{
		RectF rPlot = m_transform.getPlotArea(iWidth, iHeight);
		Paint paint = new Paint();
		paint.setColor(m_iColor);
		paint.setStrokeWidth(2);
		float fPos = getLinePosition(rPlot);
		float fTick = TICK_LENGTH * getOutwardSign(rPlot) * (m_iTickDir == 1 ? 1 : -1);
		double[] dTicks = getTicks();
		if (m_iAxisType == X_AXIS)
		{
			canvas.drawLine(rPlot.left, fPos, rPlot.right, fPos, paint);
			for (int i = 0; i < dTicks.length; i++)
			{
				float fX = toPixel(dTicks[i], rPlot);
				canvas.drawLine(fX, fPos, fX, fPos + fTick, paint);
			}
		}
		else
		{
			canvas.drawLine(fPos, rPlot.top, fPos, rPlot.bottom, paint);
			for (int i = 0; i < dTicks.length; i++)
			{
				float fY = toPixel(dTicks[i], rPlot);
				canvas.drawLine(fPos, fY, fPos + fTick, fY, paint);
			}
		}
	}
}
