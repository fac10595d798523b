/*
 * Builds today's trades for DEMO1 from a partly filled GOLD buy and lets DEMO2 fill the rest. It
 * then checks the trade list, the commission footer, the tab count and the detail dialog of the
 * pushed trade. A last switch away and back confirms that a fresh query still returns both fills.
 */
package com.soldaro.jacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

// Job 18: tvTrades lists the account's trades of today (9903) with the total commission, adds the
// trades the server pushes (992), and a tapped trade opens its detail (5030).
@RunWith(RobolectricTestRunner.class)
public class clsTradesTest
{
	clsTestSession m_Session;

	@After
	public void tearDown()
	{
		m_Session.Stop();
	}

	@Test
	public void TradesListLiveAndDetail() throws Exception
	{
		m_Session = new clsTestSession();
		MainActivity main = m_Session.LoginToMain("DEMO1", "demo123");
		// 6 lots bought at 2650.50: 5 trade with HOUSE01's offer, 1 rests
		m_Session.PlaceOrder("GOLD*", "6", "2650.50");
		clsTestSession.Click(main, R.id.tvTrades);
		assertTrue(clsTestSession.WaitFor(() -> clsTestSession.Rows(main, R.id.llTradesData) == 1, 20000));
		View row = ((ViewGroup)main.findViewById(R.id.llTradesData)).getChildAt(0);
		assertEquals("GOLD*", clsTestSession.Text(row, R.id.tv1));
		assertEquals("Long", clsTestSession.Text(row, R.id.tv2));
		assertEquals("2,650.50", clsTestSession.Text(row, R.id.tv3));
		// tv6 is the fill's lot count: 5 of the 6 ordered.
		assertEquals("5", clsTestSession.Text(row, R.id.tv6));
		// The footer totals commission at 2.50 a lot, so 5 lots give 12.50.
		assertEquals("12.50", clsTestSession.Text(main.findViewById(R.id.llTradesDataFooter), R.id.tv8));

		// another trader sells into the resting lot: the trade comes in live
		m_Session.OrderAs("DEMO2", "demo456", "ACC003", "GOLD", '2', 1, 2650.50);
		// The pushed trade is appended as a second row rather than merged into the first.
		assertTrue(clsTestSession.WaitFor(() -> clsTestSession.Rows(main, R.id.llTradesData) == 2, 20000));
		View live = ((ViewGroup)main.findViewById(R.id.llTradesData)).getChildAt(1);
		assertEquals("1", clsTestSession.Text(live, R.id.tv6));
		// The one extra lot adds 2.50: 6 × 2.50 = 15.00.
		assertEquals("15.00", clsTestSession.Text(main.findViewById(R.id.llTradesDataFooter), R.id.tv8));
		// The tab label in fr_container1 follows the row count, so it reads Trades(2).
		assertTrue(clsTestSession.WaitFor(() -> clsTestSession.Text(main.findViewById(R.id.fr_container1), R.id.tvTrades).equals("Trades(2)"), 10000));

		live.performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg instanceof dlgTradeDetail);
		// The dialog's fields fill in after its own request is answered, so the test waits on the
		// counter account, which is DEMO2's ACC003.
		assertTrue(clsTestSession.WaitFor(() -> ((TextView)dlg.findViewById(R.id.tvCounterAccountCode)).getText().toString().equals("ACC003"), 20000));
		assertEquals("GOLD", ((TextView)dlg.findViewById(R.id.tvProductCode)).getText().toString());
		assertEquals("ACC001", ((TextView)dlg.findViewById(R.id.tvAccountCode)).getText().toString());
		assertEquals("1", ((TextView)dlg.findViewById(R.id.tvLot)).getText().toString());
		// The trade id in the row's tv7 must match the dialog's, which ties the dialog to the
		// tapped row.
		assertEquals(clsTestSession.Text(live, R.id.tv7), ((TextView)dlg.findViewById(R.id.tvTradeId)).getText().toString());
		dlg.dismiss();

		// both fills of the one order stay listed when the list is asked for again
		clsTestSession.Click(main, R.id.tvOrders);
		// Leaving for Orders and coming back makes the list be requested again rather than kept.
		clsTestSession.Click(main, R.id.tvTrades);
		assertTrue(clsTestSession.WaitFor(() -> clsTestSession.Rows(main, R.id.llTradesData) == 2, 20000));
		assertEquals("15.00", clsTestSession.Text(main.findViewById(R.id.llTradesDataFooter), R.id.tv8));
	}
}
