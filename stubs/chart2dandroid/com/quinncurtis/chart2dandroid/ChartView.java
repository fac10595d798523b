// Stand-in for the missing chart library, written for this project.
package com.quinncurtis.chart2dandroid;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;

// Draws its chart objects in the order they were added
public class ChartView extends View
{
	ArrayList<ChartObject> m_objects = new ArrayList<ChartObject>();

	public ChartView(Context context)
	{
		super(context);
	}

	public void addChartObject(ChartObject obj)
	{
		m_objects.add(obj);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		for (ChartObject obj : m_objects)
		{
			obj.draw(canvas, getWidth(), getHeight());
		}
	}
}
