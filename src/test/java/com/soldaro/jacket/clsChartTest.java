/*
 * Robolectric test of the candle chart. Candles reads the drawn candle values out of the chart
 * library's private fields by reflection. Period clicks a period and waits for the expected candle
 * count. The test opens the chart from a quote and steps through every period. It then opens an
 * empty chart from btnChart, picks SILVER, and checks that a period change still draws SILVER.
 * Finally it checks that a pause and resume draw a fresh chart of the same period.
 */
package com.soldaro.jacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.quinncurtis.chart2dandroid.CandlestickPlot;
import com.quinncurtis.chart2dandroid.ChartView;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

// Job 13: option Chart draws candles and volume (view 10) for the quote's product and redraws at
// each period D, H1, M1, M15, M30, W. From btnChart the user picks an instrument and then changes
// the period: the new request must be for the picked product (frChartData.OnChangeInstrument once
// left m_code empty, so the period change asked for no product and drew nothing).
@RunWith(RobolectricTestRunner.class)
public class clsChartTest
{
	clsTestSession m_Session;

	@After
	public void tearDown()
	{
		m_Session.Stop();
	}

	// The candles drawn in llChartData: {open, high, low, close} per candle, or null when none.
	static double[][] Candles(View vChart) throws Exception
	{
		ViewGroup ll = (ViewGroup)vChart.findViewById(R.id.llChartData);
		// Null unless exactly one chart view and one volume view are present, which also covers
		// the time while a redraw is under way.
		if(ll.getChildCount() != 1 || ((ViewGroup)vChart.findViewById(R.id.llChartVolume)).getChildCount() != 1)
			return null;
		Field fObjects = ChartView.class.getDeclaredField("m_objects");
		fObjects.setAccessible(true);
		// Only the first CandlestickPlot among the chart's objects is read.
		for(Object obj : (java.util.List<?>)fObjects.get(ll.getChildAt(0)))
		{
			if(!(obj instanceof CandlestickPlot))
				continue;
			Field fData = CandlestickPlot.class.getDeclaredField("m_dataset");
			fData.setAccessible(true);
			Object ds = fData.get(obj);
			Field fY = ds.getClass().getDeclaredField("m_yData");
			fY.setAccessible(true);
			// The first index picks the value kind and the second the candle, so d[0].length is
			// the candle count and [3][19] is the close of the 20th candle.
			return (double[][])fY.get(ds);
		}
		return null;
	}

	/**
	 * Reflection errors during a redraw count as not ready, so the wait keeps polling until its
	 * timeout.
	 */
	static void Period(View vChart, int iId, int iCandles) throws Exception
	{
		vChart.findViewById(iId).performClick();
		assertTrue("period " + clsTestSession.Text(vChart, iId), clsTestSession.WaitFor(() -> { try { double[][] d = Candles(vChart); return d != null && d[0].length == iCandles; } catch(Exception e) { return false; } }, 20000));
	}

	@Test
	public void ChartPeriodsAndPickedInstrument() throws Exception
	{
		m_Session = new clsTestSession();
		MainActivity main = m_Session.LoginToMain("DEMO1", "demo123");
		((ViewGroup)main.findViewById(R.id.llQuoteData)).getChildAt(0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tvChart).performClick();
		assertTrue(clsTestSession.WaitFor(() -> main.getFragmentManager().findFragmentById(R.id.fr_container) instanceof frChartData, 10000));
		View vChart = main.getFragmentManager().findFragmentById(R.id.fr_container).getView();
		assertEquals("GOLD", clsTestSession.Text(vChart, R.id.actvInstrument));
		// GOLD: 20 trading days, 4 trades a day before today and 8 today
		assertTrue(clsTestSession.WaitFor(() -> { try { return Candles(vChart) != null; } catch(Exception e) { return false; } }, 20000));
		// Daily period: 20 candles, one per trading day.
		assertEquals(20, Candles(vChart)[0].length);
		assertEquals(2650.50, Candles(vChart)[3][19], 0.001);
		Period(vChart, R.id.tvH1, 78);
		Period(vChart, R.id.tvM1, 84);
		Period(vChart, R.id.tvM15, 83);
		Period(vChart, R.id.tvM30, 80);
		Period(vChart, R.id.tvW, 4);
		Period(vChart, R.id.tvD, 20);

		// btnChart: no product yet, then pick SILVER from the instrument list and change period
		clsTestSession.Click(main, R.id.btnChart);
		// The wait lasts until the container holds a different view from the first chart.
		assertTrue(clsTestSession.WaitFor(() -> main.getFragmentManager().findFragmentById(R.id.fr_container) != null && main.getFragmentManager().findFragmentById(R.id.fr_container).getView() != vChart, 10000));
		View vChart2 = main.getFragmentManager().findFragmentById(R.id.fr_container).getView();
		// No candles are drawn until a product is picked.
		assertEquals(null, Candles(vChart2));
		vChart2.findViewById(R.id.actvInstrument).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		ViewGroup llProducts = (ViewGroup)dlg.findViewById(R.id.llProductData);
		assertEquals(6, llProducts.getChildCount());
		assertEquals("SILVER", clsTestSession.Text(llProducts.getChildAt(2), R.id.tvProductCode));
		// Row 2 is SILVER, as checked just above.
		llProducts.getChildAt(2).performClick();
		assertEquals("SILVER", clsTestSession.Text(vChart2, R.id.actvInstrument));
		assertTrue(clsTestSession.WaitFor(() -> { try { return Candles(vChart2) != null; } catch(Exception e) { return false; } }, 20000));
		assertEquals(20, Candles(vChart2)[0].length);
		Period(vChart2, R.id.tvW, 4);
		// the weekly candles are SILVER's (about 31), not another product's
		assertEquals(31.51, Candles(vChart2)[3][3], 0.001);
		assertEquals("SILVER", ((cvCandleChart)((ViewGroup)vChart2.findViewById(R.id.llChartData)).getChildAt(0)).m_title);
		// back from another screen: one chart again, of the highlighted period
		View vOld = ((ViewGroup)vChart2.findViewById(R.id.llChartData)).getChildAt(0);
		// Runs the main activity through pause, stop, restart, start and resume.
		m_Session.m_MainCtl.pause().stop().restart().start().resume();
		// A new chart view with four candles shows the weekly period was kept and redrawn.
		assertTrue(clsTestSession.WaitFor(() -> { try { double[][] d = Candles(vChart2); return d != null && d[0].length == 4
				&& ((ViewGroup)vChart2.findViewById(R.id.llChartData)).getChildAt(0) != vOld; } catch(Exception e) { return false; } }, 20000));
	}
}
