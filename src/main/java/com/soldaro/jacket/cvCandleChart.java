/*
 * Draws a candlestick chart on an Android chart view from a clsDataTable of price rows. The
 * constructor stores the title and calls GenerateChart, which copies each row's open, high, low
 * and close prices into four parallel arrays and turns its Date and Time integers into calendars.
 * DrawChart then adds the background, axes, labels, grids and candlestick plot to this view, all
 * of them sharing one time coordinate transform scaled to the data.
 */
package com.soldaro.jacket;

import android.content.Context;
import android.graphics.Typeface;

import com.quinncurtis.chart2dandroid.Background;
import com.quinncurtis.chart2dandroid.CandlestickPlot;
import com.quinncurtis.chart2dandroid.ChartAttribute;
import com.quinncurtis.chart2dandroid.ChartCalendar;
import com.quinncurtis.chart2dandroid.ChartColor;
import com.quinncurtis.chart2dandroid.ChartFont;
import com.quinncurtis.chart2dandroid.ChartView;
import com.quinncurtis.chart2dandroid.Grid;
import com.quinncurtis.chart2dandroid.LinearAxis;
import com.quinncurtis.chart2dandroid.NumericAxisLabels;
import com.quinncurtis.chart2dandroid.TimeAxis;
import com.quinncurtis.chart2dandroid.TimeAxisLabels;
import com.quinncurtis.chart2dandroid.TimeCoordinates;
import com.quinncurtis.chart2dandroid.TimeGroupDataset;

import java.util.GregorianCalendar;

// Display a candlestick plot of open, high, low and close prices
public class cvCandleChart extends ChartView
{
	static final long serialVersionUID = 2807402554780920448L;
	/**
	 * Another reference to this view; every chart object is added through it.
	 */
	ChartView cv = this;
	String m_title;
	
	public cvCandleChart(Context context, clsDataTable dtData, String szTitle)
	{
		super(context);
		this.m_title = szTitle;
		GenerateChart(dtData);
	}
	
	public void GenerateChart(clsDataTable dtData)
	{
		// Rows 0 to 3 of yData hold open, high, low and close, and column i lines up with table
		// row i and with xData[i].
		double[][] yData = new double[4][dtData.Count()];		
		GregorianCalendar[] xData = new GregorianCalendar[dtData.Count()];
		
		for(int i=0;i<dtData.Count();i++)
		{
			clsDataTable.DataRow dr = dtData.GetDataRows(i);
			
			// The casts need GetData to return a Double for prices and an Integer for Date and
			// Time; any other type throws ClassCastException, and null throws NullPointerException
			// on unboxing.
			yData[0][i] = (Double)dr.GetData("OpenPrice");		
			yData[1][i] = (Double)dr.GetData("HighPrice");	
			yData[2][i] = (Double)dr.GetData("LowPrice");		
			yData[3][i] = (Double)dr.GetData("ClosePrice");
			xData[i] = convertToGregorian((Integer)dr.GetData("Date"), (Integer)dr.GetData("Time"));	
		}
		
		DrawChart(xData, yData);
	}
	
	public void DrawChart(GregorianCalendar[]xData, double[][] yData)
	{
		// Create an x-y dimensional dataset
		TimeGroupDataset dataset = new TimeGroupDataset("Chart Data", xData, yData);

		ChartFont labelFont = new ChartFont("Helvetica", Typeface.NORMAL, 19.5);

		// Map pixel coordinates to screen coordinates
		TimeCoordinates pTransform = new TimeCoordinates();
		// auto scale the coordinate transformation object
		pTransform.autoScale(dataset, 1, 1);
		pTransform.setGraphBorderDiagonal(0.025, 0.025, 0.925, 0.95);

		// put background on chart
		Background background = new Background(pTransform, 0, ChartColor.BLACK, ChartColor.BLACK, 1);			
		cv.addChartObject(background);

		// Draw x axis
		TimeAxis xAxis = new TimeAxis(pTransform);
		xAxis.setColor(ChartColor.BLUE);
		xAxis.setAxisTickDir(1);
		cv.addChartObject(xAxis);
		
		LinearAxis yAxis = new LinearAxis(pTransform, 1);
		yAxis.setColor(ChartColor.BLUE);
		// Setting the intercept to the transform's largest x places the price axis on the right
		// edge of the plot.
		yAxis.setAxisIntercept(pTransform.getStopX());
		yAxis.setAxisTickDir(1);
		cv.addChartObject(yAxis);

		// Draw x axis labels
		TimeAxisLabels xAxisLab = new TimeAxisLabels(xAxis);
		xAxisLab.setAxisLabels(labelFont, 0.0, 0, 7, ChartColor.WHITE);
		xAxisLab.setAxisLabelsFormat(21);
		cv.addChartObject(xAxisLab);

		// Draw y1 axis labels
		NumericAxisLabels yAxisLab = new NumericAxisLabels(yAxis);
		yAxisLab.setAxisLabels(labelFont, 0.0, 2, 7, ChartColor.WHITE);
		cv.addChartObject(yAxisLab);

		// Draw x grid lines
		Grid xGrid = new Grid(xAxis, yAxis, 0, 0);
		xGrid.setColor(ChartColor.WHITE);
		cv.addChartObject(xGrid);

		// Draw y grid lines
		Grid yGrid = new Grid(xAxis, yAxis, 1, 0);
		yGrid.setColor(ChartColor.WHITE);
		cv.addChartObject(yGrid);

		// Open, High, Low, Close Candlestick Plot
		// create red fill attribute
		ChartAttribute fillattrib = new ChartAttribute(ChartColor.WHITE, 1.0, 0, ChartColor.RED);
		fillattrib.setFillFlag(true);
		// create green fill attribute
		ChartAttribute fillattrib2 = new ChartAttribute(ChartColor.WHITE, 1.0, 0, ChartColor.GREEN);
		fillattrib2.setFillFlag(true);
		// create the candlestick plot
		CandlestickPlot thePlot1 = new CandlestickPlot(pTransform, dataset, ChartCalendar.getCalendarWidthValue(6, 2.5), fillattrib2, fillattrib);
		cv.addChartObject(thePlot1); // add plot to chart	
		
	}
	
	/**
	 * Date is read as Y*10000 + M*100 + D and Time as h*10000 + m*100 + s. Example: time 93015
	 * gives hour 93015/10000 = 9, remainder 3015, minute 30 and second 15.
	 */
	private GregorianCalendar convertToGregorian(Integer iDateParam, Integer iTimeParam)
	{
		//'Date Format (YYYYMMDD)
		//DEFAULT (no time, hour will be 00)
		Integer iHour = 0;
		Integer iMinute = 0;
		Integer iSecond = 0;
		
		int iYear = iDateParam / 10000;
		// After the year is removed, the remainder is M*100 + D; its hundreds give the month and
		// its last two digits give the day.
		Integer iMonth = iDateParam - iYear*10000;
		Integer iDate = iMonth / 100;
		iDate = iMonth - iDate*100;
		
		iMonth = iMonth/100;
		
		// A Time of 0 skips the split and gives midnight, the same result that splitting it would
		// give.
		if(iTimeParam != 0)
		{
			iHour = iTimeParam/ 10000;
			iMinute = iTimeParam - iHour*10000;
			iSecond = iMinute/100;
			iSecond = iMinute - iSecond*100;
			
			iMinute = iMinute/100;		
		}
		
		// GregorianCalendar months are zero-based
		GregorianCalendar gc = new GregorianCalendar(iYear, iMonth - 1, iDate);
		
		if(iTimeParam != 0)
		{
			gc = new GregorianCalendar(iYear, iMonth - 1, iDate, iHour, iMinute, iSecond);
		}
		
		return gc;
	}
}
