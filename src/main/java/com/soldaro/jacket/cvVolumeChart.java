/*
 * Builds a volume bar chart from a data table and follows the same path as the quote chart.
 * GenerateChart reads each row's Date and Volume into parallel arrays, and convertToGregorian
 * unpacks the integer dates. DrawChart wraps both arrays in one dataset and builds a single
 * TimeCoordinates scaled from it. The background, axes, y labels, grids and bar plot all share
 * that scale, so they stay aligned. No time-axis labels are added.
 */
package com.soldaro.jacket;

import android.content.Context;
import android.graphics.Typeface;

import com.quinncurtis.chart2dandroid.Background;
import com.quinncurtis.chart2dandroid.ChartAttribute;
import com.quinncurtis.chart2dandroid.ChartCalendar;
import com.quinncurtis.chart2dandroid.ChartColor;
import com.quinncurtis.chart2dandroid.ChartFont;
import com.quinncurtis.chart2dandroid.ChartView;
import com.quinncurtis.chart2dandroid.Grid;
import com.quinncurtis.chart2dandroid.LinearAxis;
import com.quinncurtis.chart2dandroid.NumericAxisLabels;
import com.quinncurtis.chart2dandroid.SimpleBarPlot;
import com.quinncurtis.chart2dandroid.TimeAxis;
import com.quinncurtis.chart2dandroid.TimeCoordinates;
import com.quinncurtis.chart2dandroid.TimeSimpleDataset;

import java.util.GregorianCalendar;

public class cvVolumeChart extends ChartView {
	/**
	 * cv refers to this view, so every addChartObject call adds to this chart.
	 */
	ChartView cv = this;
	
	public cvVolumeChart(Context context,clsDataTable dtData) {
		super(context);
		GenerateChart(dtData);
	}

	public void GenerateChart(clsDataTable dtData)
	{
		// The date and volume arrays share one index, so each bar's date and height come from the
		// same row.
		double[] yData = new double[dtData.Count()];
		GregorianCalendar xData[] = new GregorianCalendar[dtData.Count()];
		for(int i=0;i<dtData.Count();i++){
			clsDataTable.DataRow dr = dtData.GetDataRows(i);
			// Volume must be stored as a Long for this cast, while the quote chart reads
			// ClosePrice as a Double; any other boxed type fails the cast, and null fails the
			// doubleValue call.
			Long lVol = (Long) dr.GetData("Volume");
			yData[i] = lVol.doubleValue();
			
			Integer iDate = (Integer) dr.GetData("Date");
			xData[i] = convertToGregorian(iDate);
		}
		DrawChart(xData,yData);
	}
    
	// Date is encoded as yyyyMMdd
	private GregorianCalendar convertToGregorian(Integer iDateParam){
		// Same split as the quote chart: the year comes from dividing by 10000, then the month and
		// day from the four-digit remainder.
		int iYear = iDateParam.intValue() / 10000;
		Integer iTmp = iDateParam.intValue() - (iYear * 10000);
		int iMonth = iTmp.intValue() / 100;
		Integer iDay = iTmp.intValue() - (iMonth * 100);
		
		// Months are zero-based in GregorianCalendar, so the decoded month is reduced by one.
		return new GregorianCalendar(iYear,iMonth - 1,iDay.intValue());
		
	}
    
	public void DrawChart(GregorianCalendar xData[],
            double[] Data) {
        TimeSimpleDataset dataset = new TimeSimpleDataset("Chart Data", xData,
                Data);
        
        ChartFont labelFont = new ChartFont("Helvetica",
                Typeface.NORMAL, 45.0);
        
        TimeCoordinates pTransform = new TimeCoordinates();
        // autoScale must precede getStopX below, since the y axis intercept is read from the
        // scaled x range.
        pTransform.autoScale(dataset, 1, 1);
        pTransform.setGraphBorderDiagonal(0.025, 0.025, 0.925, 0.950);

        Background background = new Background(pTransform, 0,
                ChartColor.BLACK,ChartColor.BLACK, 1);
        cv.addChartObject(background);

        TimeAxis xAxis = new TimeAxis(pTransform);
        xAxis.setColor(ChartColor.BLUE);
        xAxis.setAxisTickDir(1);
        cv.addChartObject(xAxis);

        LinearAxis yAxis = new LinearAxis(pTransform, 1);
        yAxis.setColor(ChartColor.BLUE);
        // The y axis is placed at the stop of the x range, so it sits at the latest date.
        yAxis.setAxisIntercept(pTransform.getStopX());
        yAxis.setAxisTickDir(1);
        cv.addChartObject(yAxis);

        NumericAxisLabels yAxisLab = new NumericAxisLabels(yAxis);
        yAxisLab.setAxisLabels(labelFont, 0.0, 2, 7, ChartColor.WHITE);
        cv.addChartObject(yAxisLab);

        Grid xGrid = new Grid(xAxis, yAxis, 0, 0);
        xGrid.setColor(ChartColor.WHITE);
        cv.addChartObject(xGrid);

        Grid yGrid = new Grid(xAxis, yAxis, 1, 0);
        yGrid.setColor(ChartColor.WHITE);
        cv.addChartObject(yGrid);

        // The bar width comes from ChartCalendar rather than being a raw x value, because the x
        // axis holds calendar times.
        double barwidth = ChartCalendar.getCalendarWidthValue(6,2.5);
        
        ChartAttribute defaultattrib = new ChartAttribute(ChartColor.VIOLET,1.0, 0, ChartColor.VIOLET);
        defaultattrib.setFillFlag(true);
        // The bars use the same coordinates as the axes and grids, so each bar stands at its row's
        // date with a height equal to that row's volume.
        SimpleBarPlot thePlot1 = new SimpleBarPlot(pTransform, dataset, barwidth,0.0,defaultattrib,1);

        cv.addChartObject(thePlot1);
    }
}
