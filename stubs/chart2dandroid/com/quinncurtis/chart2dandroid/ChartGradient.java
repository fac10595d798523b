// Stand-in for the missing chart library, written for this project.
package com.quinncurtis.chart2dandroid;

import android.graphics.LinearGradient;
import android.graphics.RectF;
import android.graphics.Shader;

// Colour blend from iColor1 to iColor2 along dAngle degrees (0 = left to right, 90 = bottom to
// top). Mode 4 spreads it over the plot area, any other mode over the filled shape itself.
public class ChartGradient
{
	static final int GRADIENT_PLOT_AREA = 4;

	TimeCoordinates m_transform;
	int m_iColor1;
	int m_iColor2;
	double m_dAngle;
	int m_iGradientMode = 0;

	public ChartGradient(TimeCoordinates transform, int iColor1, int iColor2, double dAngle)
	{
		m_transform = transform;
		m_iColor1 = iColor1;
		m_iColor2 = iColor2;
		m_dAngle = dAngle;
	}

	public void setGradientMode(int iGradientMode)
	{
		m_iGradientMode = iGradientMode;
	}

	Shader getShader(RectF rShape, RectF rPlot)
	{
		RectF rect = m_iGradientMode == GRADIENT_PLOT_AREA ? rPlot : rShape;
		double dRad = Math.toRadians(m_dAngle);
		float fDx = (float)Math.cos(dRad);
		float fDy = (float)-Math.sin(dRad);
		float fReach = (Math.abs(fDx) * rect.width() + Math.abs(fDy) * rect.height()) / 2;
		return new LinearGradient(rect.centerX() - fDx * fReach, rect.centerY() - fDy * fReach,
			rect.centerX() + fDx * fReach, rect.centerY() + fDy * fReach, m_iColor1, m_iColor2, Shader.TileMode.CLAMP);
	}
}
