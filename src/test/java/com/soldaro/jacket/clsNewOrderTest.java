/*
 * Logs in, opens the order form for GOLD*, and waits for both book sides, the trade book and the
 * max-lot line. It checks that book-row taps fill in the price and that a one-lot buy at 2640
 * shows up as a working order. A second form, opened after returning to quotes, is sent empty and
 * must get the reject while staying on screen.
 */
package com.soldaro.jacket;

import static com.soldaro.jacket.clsTestSession.Text;
import static com.soldaro.jacket.clsTestSession.WaitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// Job 14: the order form shows book, trades and max lot; a book row tap copies its price; an
// accepted order goes to the account screen, a rejected one shows the server's reason, also from
// a form opened again after an earlier order.
@RunWith(RobolectricTestRunner.class)
public class clsNewOrderTest
{
	clsTestSession m_Session;

	@After
	public void tearDown()
	{
		m_Session.Stop();
	}

	@Test
	public void OrderFormSendsOrder() throws Exception
	{
		m_Session = new clsTestSession();
		MainActivity main = m_Session.LoginToMain("DEMO1", "demo123");
		View v = m_Session.OpenOrderForm("GOLD*").getView();
		ViewGroup llBid = (ViewGroup)v.findViewById(R.id.llOrderBookBidHeader);
		ViewGroup llOffer = (ViewGroup)v.findViewById(R.id.llOrderBookOfferHeader);
		ViewGroup llTrade = (ViewGroup)v.findViewById(R.id.llTradeBookData);
		// Each book header holds a title row first, so more than one child means the best level
		// has arrived.
		assertTrue(WaitFor(() -> llBid.getChildCount() > 1 && llOffer.getChildCount() > 1 && llTrade.getChildCount() > 0
				&& Text(v, R.id.tvMaxLot).startsWith("Max"), 20000));
		assertEquals("GOLD*", Text(main.findViewById(R.id.fr_top_container), R.id.tvFormOrderCode));
		assertEquals("2,649.50", Text(llBid.getChildAt(1), R.id.tv2));
		assertEquals("2,650.50", Text(llOffer.getChildAt(1), R.id.tv1));
		// 88,000 free margin (100,000 cash less 12,000 held by the positions) over 2,000 a lot
		assertEquals("Max: 44 Lot", Text(v, R.id.tvMaxLot));

		// The tapped price is copied without the thousands separator, ready to be parsed.
		llOffer.getChildAt(1).performClick();
		assertEquals("2650.50", Text(v, R.id.etPrice));
		llBid.getChildAt(1).performClick();
		assertEquals("2649.50", Text(v, R.id.etPrice));

		((TextView)v.findViewById(R.id.etQty)).setText("1");
		((TextView)v.findViewById(R.id.etPrice)).setText("2640");
		v.findViewById(R.id.btn2).performClick();
		assertTrue(WaitFor(() -> clsTestSession.Row(main, R.id.llOrdersData, R.id.tv1, "GOLD*") != null, 20000));
		assertEquals("Order successfully sent", ShadowToast.getTextOfLatestToast());
		View row = clsTestSession.Row(main, R.id.llOrdersData, R.id.tv1, "GOLD*");
		assertEquals("Buy", Text(row, R.id.tv2));
		assertEquals("Working", Text(row, R.id.tv4));
		// In clsOrdersTest the same field becomes 1/0/1 after the fill, so the middle figure is
		// what is left and the last is what is filled.
		assertEquals("1/1/0", Text(row, R.id.tv5));
		assertEquals("2,640.00", Text(row, R.id.tv6));

		// The form opened again gets the reject; the earlier, detached form must not.
		main.findViewById(R.id.btnQuotes).performClick();
		View v2 = m_Session.OpenOrderForm("GOLD*").getView();
		v2.findViewById(R.id.btn2).performClick();
		// The new form has no quantity, so the server refuses the order with this reason.
		assertTrue(WaitFor(() -> "Lot must be above 0".equals(ShadowToast.getTextOfLatestToast()), 20000));
		// A rejected order leaves the form on screen instead of moving to the account screen.
		assertTrue(main.getFragmentManager().findFragmentById(R.id.fr_container) instanceof frFormOrderData);
	}
}
