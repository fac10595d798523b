// Stand-in for the missing chart library, written for this project.
package com.quinncurtis.chart2dandroid;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

// Text at an axis' ticks, on the outer side of the axis line. At most m_iMaxLabels are drawn:
// when the axis has more ticks, only every n-th one is labelled.
public abstract class AxisLabels extends ChartObject
{
	Axis m_axis;
	ChartFont m_font = new ChartFont("sans-serif", Typeface.NORMAL, 12);
	double m_dRotation = 0;
	int m_iDecimals = 0;
	int m_iMaxLabels = 7;

	AxisLabels(Axis axis)
	{
		m_axis = axis;
		m_iColor = axis.m_iColor;
	}

	public void setAxisLabels(ChartFont font, double dRotation, int iDecimals, int iMaxLabels, int iColor)
	{
		m_font = font;
		m_dRotation = dRotation;
		m_iDecimals = iDecimals;
		m_iMaxLabels = iMaxLabels;
		m_iColor = iColor;
	}

	abstract String format(double dValue);

	void draw(Canvas canvas, int iWidth, int iHeight)
	{
		RectF rPlot = m_axis.m_transform.getPlotArea(iWidth, iHeight);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(m_iColor);
		paint.setTypeface(m_font.m_typeface);
		paint.setTextSize(m_font.m_fSize);
		float fPos = m_axis.getLinePosition(rPlot);
		float fSign = m_axis.getOutwardSign(rPlot);
		float fGap = Axis.TICK_LENGTH + 4;
		double[] dTicks = m_axis.getTicks();
		int iEvery = Math.max(1, (dTicks.length + m_iMaxLabels - 1) / Math.max(1, m_iMaxLabels));
		for (int i = 0; i < dTicks.length; i += iEvery)
		{
			float fX;
			float fY;
			if (m_axis.m_iAxisType == Axis.X_AXIS)
			{
				paint.setTextAlign(Paint.Align.CENTER);
				fX = m_axis.toPixel(dTicks[i], rPlot);
				fY = fSign > 0 ? fPos + fGap - paint.ascent() : fPos - fGap - paint.descent();
			}
			else
			{
				paint.setTextAlign(fSign > 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
				fX = fPos + fSign * fGap;
				fY = m_axis.toPixel(dTicks[i], rPlot) - (paint.ascent() + paint.descent()) / 2;
			}
			canvas.save();
			canvas.rotate((float)m_dRotation, fX, fY);
			canvas.drawText(format(dTicks[i]), fX, fY, paint);
			canvas.restore();
		}
	}
}
