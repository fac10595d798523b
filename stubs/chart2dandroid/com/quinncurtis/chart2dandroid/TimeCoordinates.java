// Stand-in for the missing chart library, written for this project.
package com.quinncurtis.chart2dandroid;

import android.graphics.RectF;

import java.util.GregorianCalendar;

// Maps time (x, milliseconds) and value (y) onto the plot area, a rectangle given as fractions of the view
public class TimeCoordinates
{
	double m_dStartX = 0;
	double m_dStopX = ChartCalendar.DAY;
	double m_dStartY = 0;
	double m_dStopY = 1;
	double m_dLeft = 0.1;
	double m_dTop = 0.1;
	double m_dRight = 0.9;
	double m_dBottom = 0.9;

	public TimeCoordinates()
	{
	}

	public void autoScale(TimeSimpleDataset dataset, int iXMode, int iYMode)
	{
		scale(dataset.m_xData, new double[][] {dataset.m_yData}, iXMode, iYMode);
	}

	public void autoScale(TimeGroupDataset dataset, int iXMode, int iYMode)
	{
		scale(dataset.m_xData, dataset.m_yData, iXMode, iYMode);
	}

	// Mode 0 fits the data exactly. Mode 1 widens the range: x by half the smallest point gap on
	// each side so the end bars fit, y by a twentieth of its range and then out to whole tick steps,
	// so no value sits on the plot edge.
	void scale(GregorianCalendar[] xData, double[][] yData, int iXMode, int iYMode)
	{
		if (xData.length == 0)
			return;
		double dMinX = Double.MAX_VALUE;
		double dMaxX = -Double.MAX_VALUE;
		for (int i = 0; i < xData.length; i++)
		{
			dMinX = Math.min(dMinX, xData[i].getTimeInMillis());
			dMaxX = Math.max(dMaxX, xData[i].getTimeInMillis());
		}
		double dMinY = Double.MAX_VALUE;
		double dMaxY = -Double.MAX_VALUE;
		for (int g = 0; g < yData.length; g++)
		{
			for (int i = 0; i < yData[g].length; i++)
			{
				dMinY = Math.min(dMinY, yData[g][i]);
				dMaxY = Math.max(dMaxY, yData[g][i]);
			}
		}
		if (iXMode == 1 || dMinX == dMaxX)
		{
			double dPad = ChartCalendar.getMinimumSpacing(xData) / 2;
			dMinX -= dPad;
			dMaxX += dPad;
		}
		if (dMinY == dMaxY)
		{
			dMinY -= 1;
			dMaxY += 1;
		}
		if (iYMode == 1)
		{
			double dMargin = (dMaxY - dMinY) / 20;
			dMinY -= dMargin;
			dMaxY += dMargin;
			double dStep = niceStep(dMaxY - dMinY);
			dMinY = Math.floor(dMinY / dStep) * dStep;
			dMaxY = Math.ceil(dMaxY / dStep) * dStep;
		}
		m_dStartX = dMinX;
		m_dStopX = dMaxX;
		m_dStartY = dMinY;
		m_dStopY = dMaxY;
	}

	// 1, 2 or 5 times a power of ten, giving about six steps over dRange
	static double niceStep(double dRange)
	{
		double dRaw = dRange / 6;
		double dMag = Math.pow(10, Math.floor(Math.log10(dRaw)));
		double dNorm = dRaw / dMag;
		double dNice = dNorm <= 1 ? 1 : dNorm <= 2 ? 2 : dNorm <= 5 ? 5 : 10;
		return dNice * dMag;
	}

	// Plot area corners as fractions of the view: left, top, right, bottom
	public void setGraphBorderDiagonal(double dLeft, double dTop, double dRight, double dBottom)
	{
		m_dLeft = dLeft;
		m_dTop = dTop;
		m_dRight = dRight;
		m_dBottom = dBottom;
	}

	public double getStopX()
	{
		return m_dStopX;
	}

	RectF getPlotArea(int iWidth, int iHeight)
	{
		return new RectF((float)(m_dLeft * iWidth), (float)(m_dTop * iHeight), (float)(m_dRight * iWidth), (float)(m_dBottom * iHeight));
	}

	float toPixelX(double dX, RectF rPlot)
	{
		return rPlot.left + (float)((dX - m_dStartX) / (m_dStopX - m_dStartX)) * rPlot.width();
	}

	float toPixelY(double dY, RectF rPlot)
	{
		return rPlot.bottom - (float)((dY - m_dStartY) / (m_dStopY - m_dStartY)) * rPlot.height();
	}

	float toPixelWidth(double dWidth, RectF rPlot)
	{
		return (float)(dWidth / (m_dStopX - m_dStartX)) * rPlot.width();
	}
}
