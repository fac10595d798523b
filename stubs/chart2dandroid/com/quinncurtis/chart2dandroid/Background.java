// Stand-in for the missing chart library, written for this project.
package com.quinncurtis.chart2dandroid;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

// Fills the whole view (type 0) or the plot area (type 1). Two different colours blend
// horizontally (direction 0) or top to bottom (direction 1).
public class Background extends ChartObject
{
	TimeCoordinates m_transform;
	int m_iType;
	int m_iColor2;
	int m_iDirection;

	public Background(TimeCoordinates transform, int iType, int iColor1, int iColor2, int iDirection)
	{
		m_transform = transform;
		m_iType = iType;
		m_iColor = iColor1;
		m_iColor2 = iColor2;
		m_iDirection = iDirection;
	}

	void draw(Canvas canvas, int iWidth, int iHeight)
	{
		RectF rect = m_iType == 0 ? new RectF(0, 0, iWidth, iHeight) : m_transform.getPlotArea(iWidth, iHeight);
		Paint paint = new Paint();
		paint.setColor(m_iColor);
		if (m_iColor != m_iColor2)
		{
			float fEndX = m_iDirection == 0 ? rect.right : rect.left;
			float fEndY = m_iDirection == 0 ? rect.top : rect.bottom;
			paint.setShader(new LinearGradient(rect.left, rect.top, fEndX, fEndY, m_iColor, m_iColor2, Shader.TileMode.CLAMP));
		}
		canvas.drawRect(rect, paint);
	}
}
