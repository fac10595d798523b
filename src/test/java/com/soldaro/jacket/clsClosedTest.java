/*
 * Robolectric test of the closed positions screen. The test places two one-lot EURUSD buys that
 * close the short, opens the screen through OnButtonClicked because the tab is hidden, and waits
 * for one product group with two rows. It checks one closed row, the group footer and the grand
 * total, and reads the close timestamp through the fragment's data manager. It ends by checking
 * that tapping the group header hides its rows.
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

// Job 20: closed positions (9905), reached through MainActivity.OnButtonClicked(R.id.tvClosed)
// since the tab is hidden: rows grouped per product with P/L, realized P/L, subtotals and totals.
@RunWith(RobolectricTestRunner.class)
public class clsClosedTest
{
	clsTestSession m_Session;

	@After
	public void tearDown()
	{
		m_Session.Stop();
	}

	@Test
	public void ClosedGroupsAndTotals() throws Exception
	{
		m_Session = new clsTestSession();
		MainActivity main = m_Session.LoginToMain("DEMO1", "demo123");
		// buys back the EURUSD short (2 @ 1.08700, settle 1.08500) one lot at a time at the 1.08520 offer
		m_Session.PlaceOrder("EURUSD*", "1", "1.08520");
		clsTestSession.Click(main, R.id.btnQuotes);
		// The test goes back to the quote list before placing the second order.
		m_Session.PlaceOrder("EURUSD*", "1", "1.08520");

		main.OnButtonClicked(R.id.tvClosed);
		assertTrue(clsTestSession.WaitFor(() -> clsTestSession.Rows(main, R.id.llCloseData) == 1
				&& ((ViewGroup)main.findViewById(R.id.llCloseRowParentData)).getChildCount() == 2, 20000));
		View group = ((ViewGroup)main.findViewById(R.id.llCloseData)).getChildAt(0);
		assertEquals("EURUSD*", clsTestSession.Text(group, R.id.tvCodeHeader));
		assertEquals(", Contract Size = 100,000", clsTestSession.Text(group, R.id.tvContractSize));
		View row = ((ViewGroup)group.findViewById(R.id.llCloseRowParentData)).getChildAt(1);
		assertEquals("1.08700", clsTestSession.Text(row, R.id.tv6));
		assertEquals("1.08520", clsTestSession.Text(row, R.id.tv7));
		// P/L from the open price: (1.08700 − 1.08520) × 100,000 × 1 lot = +180.
		assertEquals("+180.00000", clsTestSession.Text(row, R.id.tv8));
		// Realized from the settle price: (1.08500 − 1.08520) × 100,000 = −20.
		assertEquals("-20.00000", clsTestSession.Text(row, R.id.tv9));
		View footer = group.findViewById(R.id.llCloseRowParentFooter);
		assertEquals("2", clsTestSession.Text(footer, R.id.tv3));
		// The group footer sums both rows: 2 × 180 = +360 and 2 × −20 = −40.
		assertEquals("+360", clsTestSession.Text(footer, R.id.tv8));
		assertEquals("-40", clsTestSession.Text(footer, R.id.tv9));
		View total = main.findViewById(R.id.llCloseDataFooter);
		// With one group, the grand total equals the group subtotal.
		assertEquals("+360", clsTestSession.Text(total, R.id.tv7));
		assertEquals("-40", clsTestSession.Text(total, R.id.tv8));
		// the close time is kept as a time of day
		frClosedData fr = (frClosedData)main.getFragmentManager().findFragmentById(R.id.fr_container);
		// A time-of-day value formats with year 1970, the date part of a zero-based epoch time.
		assertEquals("1970", new java.text.SimpleDateFormat("yyyy").format(fr.dmClosed.dtData.GetDataRows(0).GetData("TimeStampTimeClose")));

		// the group header folds its rows away
		group.findViewById(R.id.tvCodeHeader).performClick();
		assertEquals(View.GONE, group.findViewById(R.id.llCloseRowParentData).getVisibility());
	}
}
