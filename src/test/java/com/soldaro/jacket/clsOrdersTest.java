/*
 * Places a one-lot GOLD* buy at 2650 as DEMO1, then has DEMO2 sell one lot at that price. It
 * watches the same order row and the Orders and Trades counters change without any tap. Switching
 * tabs afterwards must reload a single row that is still Filled.
 */
package com.soldaro.jacket;

import static com.soldaro.jacket.clsTestSession.Text;
import static com.soldaro.jacket.clsTestSession.WaitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Job 15: the account screen lists the current orders (9901) with the tab counters; when another
// trader fills the order, the row and counters follow the pushes (991, 992) by themselves.
@RunWith(RobolectricTestRunner.class)
public class clsOrdersTest
{
	clsTestSession m_Session;

	@After
	public void tearDown()
	{
		m_Session.Stop();
	}

	@Test
	public void OrdersFollowLiveUpdates() throws Exception
	{
		m_Session = new clsTestSession();
		MainActivity main = m_Session.LoginToMain("DEMO1", "demo123");
		m_Session.PlaceOrder("GOLD*", "1", "2650");
		// The row view is kept, and later waits read it again, so the push must update it in
		// place.
		View row = clsTestSession.Row(main, R.id.llOrdersData, R.id.tv1, "GOLD*");
		assertEquals("Working", Text(row, R.id.tv4));
		assertEquals("1/1/0", Text(row, R.id.tv5));
		assertTrue(WaitFor(() -> "Orders(1)".equals(Text(main.findViewById(R.id.fr_container1), R.id.tvOrders)), 10000));

		// DEMO2 sells on its own terminal into the bid of ACC001.
		m_Session.OrderAs("DEMO2", "demo456", "ACC003", "GOLD", '2', 1, 2650.0);
		assertTrue(WaitFor(() -> "Filled".equals(Text(row, R.id.tv4)), 20000));
		assertEquals("1/0/1", Text(row, R.id.tv5));
		assertTrue(WaitFor(() -> "Trades(1)".equals(Text(main.findViewById(R.id.fr_container1), R.id.tvTrades)), 10000));

		clsTestSession.Click(main, R.id.tvTrades);
		clsTestSession.Click(main, R.id.tvOrders);
		assertTrue(WaitFor(() -> clsTestSession.Row(main, R.id.llOrdersData, R.id.tv1, "GOLD*") != null, 20000));
		assertEquals("Filled", Text(clsTestSession.Row(main, R.id.llOrdersData, R.id.tv1, "GOLD*"), R.id.tv4));
		// Exactly one row after the reload shows that the pushes did not add a copy.
		assertEquals(1, clsTestSession.Rows(main, R.id.llOrdersData));
	}
}
