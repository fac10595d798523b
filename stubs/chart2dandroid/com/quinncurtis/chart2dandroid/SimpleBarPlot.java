// Stand-in for the missing chart library, written for this project.
package com.quinncurtis.chart2dandroid;

import android.graphics.Canvas;
import android.graphics.RectF;

// A bar from dBase to each value. Justification 0 starts the bar at its time, 1 centres it, 2
// ends it there. The width (time units) is kept below the smallest gap between points.
public class SimpleBarPlot extends ChartObject
{
	TimeCoordinates m_transform;
	TimeSimpleDataset m_dataset;
	double m_dWidth;
	double m_dBase;
	ChartAttribute m_attrib;
	int m_iJustify;

	public SimpleBarPlot(TimeCoordinates transform, TimeSimpleDataset dataset, double dWidth, double dBase, ChartAttribute attrib, int iJustify)
	{
		m_transform = transform;
		m_dataset = dataset;
		m_dWidth = dWidth;
		m_dBase = dBase;
		m_attrib = attrib;
		m_iJustify = iJustify;
	}

	void draw(Canvas canvas, int iWidth, int iHeight)
	{
		RectF rPlot = m_transform.getPlotArea(iWidth, iHeight);
		double dWidth = Math.min(m_dWidth, 0.8 * ChartCalendar.getMinimumSpacing(m_dataset.m_xData));
		float fWidth = Math.max(1, m_transform.toPixelWidth(dWidth, rPlot));
		float fBase = m_transform.toPixelY(m_dBase, rPlot);
		canvas.save();
		canvas.clipRect(rPlot);
		for (int i = 0; i < m_dataset.m_xData.length; i++)
		{
			float fX = m_transform.toPixelX(m_dataset.m_xData[i].getTimeInMillis(), rPlot) - fWidth * m_iJustify / 2;
			float fY = m_transform.toPixelY(m_dataset.m_yData[i], rPlot);
			RectF rBar = new RectF(fX, Math.min(fY, fBase), fX + fWidth, Math.max(fY, fBase));
			if (m_attrib.m_bFill)
				canvas.drawRect(rBar, m_attrib.getFillPaint(rBar, rPlot));
			canvas.drawRect(rBar, m_attrib.getLinePaint());
		}
		canvas.restore();
	}
}
