/*
 * Opens the detail of the first quote through its option dialog, waits until the trade book, chart
 * and order book are drawn, and checks the quote panel and book levels. A sale of 3 GOLD by DEMO2
 * at the best bid must then update the trade book, the best bid and the quote panel live. The
 * header's Order button must then open the order form for GOLD.
 */
package com.soldaro.jacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

// Job 12: option Detail shows the quote panel, the order book, the trade book (updated live by a
// trade on the server) and a candle chart; the header's Order opens the order form.
@RunWith(RobolectricTestRunner.class)
public class clsQuoteDetailTest
{
	clsTestSession m_Session;

	@After
	public void tearDown()
	{
		m_Session.Stop();
	}

	/**
	 * Joins tv1 to tv3 of row i with '|' so that a whole trade-book row is compared as one string.
	 */
	static String TradeRow(ViewGroup vg, int i)
	{
		View v = vg.getChildAt(i);
		return clsTestSession.Text(v, R.id.tv1) + "|" + clsTestSession.Text(v, R.id.tv2) + "|" + clsTestSession.Text(v, R.id.tv3);
	}

	@Test
	public void DetailShowsQuoteBooksAndChart() throws Exception
	{
		m_Session = new clsTestSession();
		MainActivity main = m_Session.LoginToMain("DEMO1", "demo123");
		((ViewGroup)main.findViewById(R.id.llQuoteData)).getChildAt(0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tvDetail).performClick();
		assertTrue(clsTestSession.WaitFor(() -> main.getFragmentManager().findFragmentById(R.id.fr_container) instanceof frQuoteDetailData, 10000));
		View vDetail = main.getFragmentManager().findFragmentById(R.id.fr_container).getView();
		ViewGroup llTrades = (ViewGroup)vDetail.findViewById(R.id.llTradeBookData);
		ViewGroup llChart = (ViewGroup)vDetail.findViewById(R.id.llProductChart);
		ViewGroup llBidHead = (ViewGroup)vDetail.findViewById(R.id.llOrderBookBidHeader);
		// Three trade rows, one chart, and a bid header holding a title plus the best level mean
		// all parts have loaded.
		assertTrue(clsTestSession.WaitFor(() -> llTrades.getChildCount() == 3 && llChart.getChildCount() == 1 && llBidHead.getChildCount() == 2, 20000));
		assertEquals("GOLD*", clsTestSession.Text(main.getWindow().getDecorView(), R.id.tvQuotesDetailCode));
		assertEquals("Gold Spot", clsTestSession.Text(main.getWindow().getDecorView(), R.id.tvQuotesDetailName));
		assertEquals("2,650.50", clsTestSession.Text(vDetail, R.id.tv1));
		assertEquals("2,650.00", clsTestSession.Text(vDetail, R.id.tv5));
		// best bid and offer rows, then four more levels each
		assertEquals("2,649.50", clsTestSession.Text(llBidHead.getChildAt(1), R.id.tv2));
		// Quantities carry a trailing space as shown.
		assertEquals("8 ", clsTestSession.Text(llBidHead.getChildAt(1), R.id.tv1));
		View vOfferBest = ((ViewGroup)vDetail.findViewById(R.id.llOrderBookOfferHeader)).getChildAt(1);
		assertEquals("2,650.50", clsTestSession.Text(vOfferBest, R.id.tv1));
		// The best level sits in the header, so the data area holds the remaining four levels.
		assertEquals(4, ((ViewGroup)vDetail.findViewById(R.id.llOrderBookBidData)).getChildCount());
		assertEquals("2,650.50|15 |3 ", TradeRow(llTrades, 0));
		assertEquals("2,649.50|10 |2 ", TradeRow(llTrades, 2));
		assertTrue(llChart.getChildAt(0) instanceof cvCandleChart);

		// DEMO2 sells 3 GOLD at the best bid: trade book, book and quote panel follow
		m_Session.OrderAs("DEMO2", "demo456", "ACC003", "GOLD", '2', 3, 2649.50);
		// The 2,649.50 row goes from 10 and 2 to 13 and 3: the 3 lots are added and its third
		// figure rises by one.
		assertTrue(clsTestSession.WaitFor(() -> TradeRow(llTrades, 2).equals("2,649.50|13 |3 "), 20000));
		// The best bid's 8 lots less the 3 sold leave 5.
		assertTrue(clsTestSession.WaitFor(() -> clsTestSession.Text(llBidHead.getChildAt(1), R.id.tv1).equals("5 "), 20000));
		// The panel's first figure moves from 2,650.50 to the traded 2,649.50.
		assertTrue(clsTestSession.WaitFor(() -> clsTestSession.Text(vDetail, R.id.tv1).equals("2,649.50"), 20000));

		main.findViewById(R.id.tvQuotesDetailOrder).performClick();
		assertTrue(clsTestSession.WaitFor(() -> main.getFragmentManager().findFragmentById(R.id.fr_container) instanceof frFormOrderData, 10000));
		// The form shows the code without the '*' that the quote list adds.
		assertEquals("GOLD", clsTestSession.Text(main.getWindow().getDecorView(), R.id.etProductCode));
		// an account picked in this form brings the form back
		m_Session.PickFormAccount("ACC001");
	}
}
