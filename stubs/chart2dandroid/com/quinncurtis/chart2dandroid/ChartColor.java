// Stand-in for the missing chart library, written for this project.
package com.quinncurtis.chart2dandroid;

import android.graphics.Color;

// Colours are plain Android ARGB ints
public class ChartColor
{
	public static final int BLACK = Color.BLACK;
	public static final int WHITE = Color.WHITE;
	public static final int RED = Color.RED;
	public static final int GREEN = Color.GREEN;
	public static final int BLUE = Color.BLUE;
	public static final int VIOLET = 0xFFEE82EE;

	public static int fromRgb(int iRed, int iGreen, int iBlue)
	{
		return Color.rgb(iRed, iGreen, iBlue);
	}
}
