/*
 * Builds a closing-price line chart for one product from a data table. The constructor hands the
 * table to GenerateChart, which reads each row's Date and ClosePrice into parallel arrays and
 * turns the packed integer date into a calendar through convertToGregorian. drawChart then wraps
 * both arrays in one dataset. It builds a single TimeCoordinates scaled from that dataset and
 * passes it to the background, axes, labels, grids and plot, so all of them share one mapping from
 * data to screen.
 */
package com.soldaro.jacket;

import android.content.Context;
import android.graphics.Typeface;

import com.quinncurtis.chart2dandroid.Background;
import com.quinncurtis.chart2dandroid.ChartAttribute;
import com.quinncurtis.chart2dandroid.ChartColor;
import com.quinncurtis.chart2dandroid.ChartFont;
import com.quinncurtis.chart2dandroid.ChartGradient;
import com.quinncurtis.chart2dandroid.ChartView;
import com.quinncurtis.chart2dandroid.Grid;
import com.quinncurtis.chart2dandroid.LinearAxis;
import com.quinncurtis.chart2dandroid.NumericAxisLabels;
import com.quinncurtis.chart2dandroid.SimpleLinePlot;
import com.quinncurtis.chart2dandroid.TimeAxis;
import com.quinncurtis.chart2dandroid.TimeAxisLabels;
import com.quinncurtis.chart2dandroid.TimeCoordinates;
import com.quinncurtis.chart2dandroid.TimeSimpleDataset;

import java.util.GregorianCalendar;

public class cvQuoteDetailChart extends ChartView {
	static final long serialVersionUID = 4304430384597741270L;
	/**
	 * cv refers to this view, so cv.addChartObject adds each object to this chart itself.
	 */
	ChartView cv = this;

	public cvQuoteDetailChart(Context context,clsDataTable dtData) {
		super(context);
		GenerateChart(dtData);
	}

	public void GenerateChart(clsDataTable dtData)
	{
		// Both arrays are sized from Count() and filled at the same index, so the i-th date pairs
		// with the i-th price.
		double[] yData = new double[dtData.Count()];
		GregorianCalendar xData[] = new GregorianCalendar[dtData.Count()];
		for(int i=0;i<dtData.Count();i++){
			clsDataTable.DataRow dr = dtData.GetDataRows(i);
			// The cast needs ClosePrice to be stored as a Double, and a null value makes
			// doubleValue throw.
			Double dVal = (Double) dr.GetData("ClosePrice");
			yData[i] = dVal.doubleValue();
			
			Integer iDate = (Integer) dr.GetData("Date");
			xData[i] = convertToGregorian(iDate);
		}
		drawChart(xData,yData);
	}
	
	// Date is encoded as yyyyMMdd
	private GregorianCalendar convertToGregorian(Integer iDateParam){
		// Integer division splits the value: dividing by 10000 gives the year, and the four-digit
		// remainder's hundreds give the month and its last two digits the day, so a remainder of
		// 1231 yields month 12 and day 31.
		int iYear = iDateParam.intValue() / 10000;
		Integer iTmp = iDateParam.intValue() - (iYear * 10000);
		int iMonth = iTmp.intValue() / 100;
		Integer iDay = iTmp.intValue() - (iMonth * 100);
		
		// GregorianCalendar counts months from 0, hence month - 1; in its default lenient mode an
		// out-of-range month or day rolls into the next period instead of being rejected.
		return new GregorianCalendar(iYear,iMonth - 1,iDay.intValue());
		
	}
	
	private void drawChart(GregorianCalendar[] xData,double[] yData)
	{
        TimeSimpleDataset dataset = new TimeSimpleDataset("ProductChart",xData, yData);

        ChartFont labelFont = new ChartFont("Helvetica",
                Typeface.NORMAL, 50.0);
        TimeCoordinates pTransform = new TimeCoordinates();
        // autoScale must run before getStopX is read below, because the y axis intercept is taken
        // from the scaled x range.
        pTransform.autoScale(dataset, 1, 1);
        pTransform.setGraphBorderDiagonal(0.1, 0.1, 0.8, 0.9);
        
        Background background = new Background(pTransform, 0,
                ChartColor.BLACK,ChartColor.BLACK, 1);
        cv.addChartObject(background);

        TimeAxis xAxis = new TimeAxis(pTransform);
        xAxis.setColor(ChartColor.WHITE);
        xAxis.setAxisTickDir(1);
        cv.addChartObject(xAxis);

        LinearAxis yAxis = new LinearAxis(pTransform, 1);
        yAxis.setColor(ChartColor.WHITE);
        // Setting the intercept to the stop of the x range puts the y axis at the latest date
        // rather than the earliest.
        yAxis.setAxisIntercept(pTransform.getStopX());
        yAxis.setAxisTickDir(1);
        cv.addChartObject(yAxis);

        TimeAxisLabels xAxisLab = new TimeAxisLabels(xAxis);
        xAxisLab.setAxisLabels(labelFont, 0.0,0,7,
                ChartColor.WHITE);
        xAxisLab.setAxisLabelsFormat(22);
        cv.addChartObject(xAxisLab);

        NumericAxisLabels yAxisLab = new NumericAxisLabels(yAxis);
        yAxisLab.setAxisLabels(labelFont, 0.0, 2, 7, ChartColor.WHITE);
        cv.addChartObject(yAxisLab);

        Grid xGrid = new Grid(xAxis, yAxis, 0, 0);
        xGrid.setColor(ChartColor.WHITE);
        cv.addChartObject(xGrid);

        Grid yGrid = new Grid(xAxis, yAxis, 1, 0);
        yGrid.setColor(ChartColor.WHITE);
        cv.addChartObject(yGrid);

        // The fill flag makes the line plot draw a filled shape, and the gradient set on this
        // attribute below supplies that fill instead of a flat colour.
        ChartAttribute attrib = new ChartAttribute(ChartColor.WHITE, 10.0,0, ChartColor.fromRgb(255, 215, 0));
        attrib.setFillFlag(true);
        
        // The gradient is built on the same coordinate system as the plot, so its colour span
        // follows the chart's scaled area.
        ChartGradient cg = new ChartGradient(pTransform,ChartColor.BLACK,ChartColor.fromRgb(255, 215, 0), 90);
        cg.setGradientMode(4);
        attrib.setGradient(cg);

        SimpleLinePlot thePlot = new SimpleLinePlot(pTransform, dataset, attrib);
        cv.addChartObject(thePlot);
	}
}
