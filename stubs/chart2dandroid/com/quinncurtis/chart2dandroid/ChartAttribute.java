// Stand-in for the missing chart library, written for this project.
package com.quinncurtis.chart2dandroid;

import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;

// Outline colour, width and style (0 solid, otherwise dashed), and the fill used when the fill
// flag is set: the fill colour, or the gradient when one is attached
public class ChartAttribute
{
	int m_iLineColor;
	double m_dLineWidth;
	int m_iLineStyle;
	int m_iFillColor;
	boolean m_bFill = false;
	ChartGradient m_gradient = null;

	public ChartAttribute(int iLineColor, double dLineWidth, int iLineStyle, int iFillColor)
	{
		m_iLineColor = iLineColor;
		m_dLineWidth = dLineWidth;
		m_iLineStyle = iLineStyle;
		m_iFillColor = iFillColor;
	}

	public void setFillFlag(boolean bFill)
	{
		m_bFill = bFill;
	}

	public void setGradient(ChartGradient gradient)
	{
		m_gradient = gradient;
	}

	Paint getLinePaint()
	{
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setColor(m_iLineColor);
		paint.setStrokeWidth((float)m_dLineWidth);
		if (m_iLineStyle != 0)
			paint.setPathEffect(new DashPathEffect(new float[] {10, 5}, 0));
		return paint;
	}

	Paint getFillPaint(RectF rShape, RectF rPlot)
	{
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(m_iFillColor);
		if (m_gradient != null)
			paint.setShader(m_gradient.getShader(rShape, rPlot));
		return paint;
	}
}
