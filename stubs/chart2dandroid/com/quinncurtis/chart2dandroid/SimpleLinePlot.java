// Stand-in for the missing chart library, written for this project.
package com.quinncurtis.chart2dandroid;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

// Line through the points in dataset order; with the fill flag set the area under it, down to
// the bottom of the plot area, is filled first
public class SimpleLinePlot extends ChartObject
{
	TimeCoordinates m_transform;
	TimeSimpleDataset m_dataset;
	ChartAttribute m_attrib;

	public SimpleLinePlot(TimeCoordinates transform, TimeSimpleDataset dataset, ChartAttribute attrib)
	{
		m_transform = transform;
		m_dataset = dataset;
		m_attrib = attrib;
	}

	void draw(Canvas canvas, int iWidth, int iHeight)
	{
		int iCount = m_dataset.m_xData.length;
		if (iCount == 0)
			return;
		RectF rPlot = m_transform.getPlotArea(iWidth, iHeight);
		Path line = new Path();
		float fTop = rPlot.bottom;
		for (int i = 0; i < iCount; i++)
		{
			float fX = m_transform.toPixelX(m_dataset.m_xData[i].getTimeInMillis(), rPlot);
			float fY = m_transform.toPixelY(m_dataset.m_yData[i], rPlot);
			fTop = Math.min(fTop, fY);
			if (i == 0)
				line.moveTo(fX, fY);
			else
				line.lineTo(fX, fY);
		}
		canvas.save();
		canvas.clipRect(rPlot);
		if (m_attrib.m_bFill)
		{
			float fFirstX = m_transform.toPixelX(m_dataset.m_xData[0].getTimeInMillis(), rPlot);
			float fLastX = m_transform.toPixelX(m_dataset.m_xData[iCount - 1].getTimeInMillis(), rPlot);
			Path area = new Path(line);
			area.lineTo(fLastX, rPlot.bottom);
			area.lineTo(fFirstX, rPlot.bottom);
			area.close();
			RectF rArea = new RectF(Math.min(fFirstX, fLastX), fTop, Math.max(fFirstX, fLastX), rPlot.bottom);
			canvas.drawPath(area, m_attrib.getFillPaint(rArea, rPlot));
		}
		canvas.drawPath(line, m_attrib.getLinePaint());
		canvas.restore();
	}
}
