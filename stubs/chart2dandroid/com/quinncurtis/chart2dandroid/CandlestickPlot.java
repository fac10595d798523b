// Stand-in for the missing chart library, written for this project.
package com.quinncurtis.chart2dandroid;

import android.graphics.Canvas;
import android.graphics.RectF;

// Open, high, low, close candles from groups 0 to 3 of the dataset: a wick from high to low and a
// body from open to close, drawn with the first attribute when the close is at or above the open
// and with the second when it is below. The body width (time units) is kept below the smallest
// gap between points.
public class CandlestickPlot extends ChartObject
{
	TimeCoordinates m_transform;
	TimeGroupDataset m_dataset;
	double m_dWidth;
	ChartAttribute m_attribUp;
	ChartAttribute m_attribDown;

	public CandlestickPlot(TimeCoordinates transform, TimeGroupDataset dataset, double dWidth, ChartAttribute attribUp, ChartAttribute attribDown)
	{
		m_transform = transform;
		m_dataset = dataset;
		m_dWidth = dWidth;
		m_attribUp = attribUp;
		m_attribDown = attribDown;
	}

	void draw(Canvas canvas, int iWidth, int iHeight)
	{
		RectF rPlot = m_transform.getPlotArea(iWidth, iHeight);
		double dWidth = Math.min(m_dWidth, 0.8 * ChartCalendar.getMinimumSpacing(m_dataset.m_xData));
		float fHalf = Math.max(1, m_transform.toPixelWidth(dWidth, rPlot)) / 2;
		double[][] dY = m_dataset.m_yData;
		canvas.save();
		canvas.clipRect(rPlot);
		for (int i = 0; i < m_dataset.m_xData.length; i++)
		{
			ChartAttribute attrib = dY[3][i] >= dY[0][i] ? m_attribUp : m_attribDown;
			float fX = m_transform.toPixelX(m_dataset.m_xData[i].getTimeInMillis(), rPlot);
			canvas.drawLine(fX, m_transform.toPixelY(dY[1][i], rPlot), fX, m_transform.toPixelY(dY[2][i], rPlot), attrib.getLinePaint());
			float fTop = m_transform.toPixelY(Math.max(dY[0][i], dY[3][i]), rPlot);
			float fBottom = Math.max(fTop + 1, m_transform.toPixelY(Math.min(dY[0][i], dY[3][i]), rPlot));
			RectF rBody = new RectF(fX - fHalf, fTop, fX + fHalf, fBottom);
			if (attrib.m_bFill)
				canvas.drawRect(rBody, attrib.getFillPaint(rBody, rPlot));
			canvas.drawRect(rBody, attrib.getLinePaint());
		}
		canvas.restore();
	}
}
