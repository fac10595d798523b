/*
 * Checks the quote screen against the stub data and a live trade. The test waits for the five rows
 * and reads the GOLD row's fields. It then places orders as DEMO2 through m_Session.OrderAs and
 * waits for each pushed change to reach DEMO1's row. Finally it clicks the two header cells to
 * cycle what the right-hand columns show, checking the header text and the GOLD row after each
 * click. Both headers step through one shared cycle, so where the Ask column lands depends on the
 * Bid column's current place.
 */
package com.soldaro.jacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Job 8: one quote row per product from view 3; a trade on the server pushes msg 8 (auto id 1)
// that updates the row; tapping tvh4 / tvh5 cycles the two right-hand columns.
@RunWith(RobolectricTestRunner.class)
public class clsLiveQuotesTest
{
	clsTestSession m_Session;

	@After
	public void tearDown()
	{
		m_Session.Stop();
	}

	@Test
	public void QuotesUpdateLiveAndColumnsCycle() throws Exception
	{
		m_Session = new clsTestSession();
		MainActivity main = m_Session.LoginToMain("DEMO1", "demo123");
		ViewGroup llQuotes = (ViewGroup)main.findViewById(R.id.llQuoteData);
		assertTrue(clsTestSession.WaitFor(() -> llQuotes.getChildCount() == 5, 20000));
		// The same View is updated in place, so it is held and read again after each push.
		View vGold = llQuotes.getChildAt(0);
		assertEquals("GOLD*", clsTestSession.Text(vGold, R.id.tv1));
		assertEquals("Gold Spot", clsTestSession.Text(vGold, R.id.tv2));
		assertEquals("2,650.50", clsTestSession.Text(vGold, R.id.tv3));
		assertEquals("+0.50", clsTestSession.Text(vGold, R.id.tv4));
		assertEquals("2,649.50", clsTestSession.Text(vGold, R.id.tv6));
		// Lot counts are shown with a trailing space.
		assertEquals("8 ", clsTestSession.Text(vGold, R.id.tv7));
		assertEquals("2,650.50", clsTestSession.Text(vGold, R.id.tv8));
		assertEquals("5 ", clsTestSession.Text(vGold, R.id.tv9));
		assertEquals("1.08520", clsTestSession.Text(llQuotes.getChildAt(3), R.id.tv3));

		// DEMO2 sells 3 GOLD into the best bid: the trade is pushed to DEMO1's row
		m_Session.OrderAs("DEMO2", "demo456", "ACC003", "GOLD", '2', 3, 2649.50);
		assertTrue(clsTestSession.WaitFor(() -> clsTestSession.Text(vGold, R.id.tv3).equals("2,649.50"), 20000));
		// The change is measured from the previous 2,650.00: before, 2,650.50 gave +0.50, and now
		// 2,649.50 gives -0.50.
		assertEquals("-0.50", clsTestSession.Text(vGold, R.id.tv4));
		// The best bid lot drops from 8 to 5 after 3 lots are sold into it.
		assertEquals("5 ", clsTestSession.Text(vGold, R.id.tv7));
		// an offer at the previous price shows in yellow, as other prices at the previous price do
		m_Session.OrderAs("DEMO2", "demo456", "ACC003", "GOLD", '2', 1, 2650.00);
		assertTrue(clsTestSession.WaitFor(() -> clsTestSession.Text(vGold, R.id.tv8).equals("2,650.00"), 20000));
		assertEquals(Color.rgb(255, 255, 0), ((TextView)vGold.findViewById(R.id.tv8)).getCurrentTextColor());

		// Bid column -> last traded lot, Ask column -> last trading date
		main.findViewById(R.id.tvh4).performClick();
		assertEquals("L.Lot", clsTestSession.Text(main.getWindow().getDecorView(), R.id.tvh4));
		assertEquals("3 ", clsTestSession.Text(vGold, R.id.tv6));
		// The lot column next to it is hidden while the Bid column shows a lot.
		assertEquals(View.GONE, vGold.findViewById(R.id.tv7).getVisibility());
		main.findViewById(R.id.tvh5).performClick();
		assertEquals("LDate", clsTestSession.Text(main.getWindow().getDecorView(), R.id.tvh5));
		// The Ask column now shows the last trading date in day-month-year form.
		assertEquals("30-Dec-25", clsTestSession.Text(vGold, R.id.tv8));
		// once more round: Bid column wraps to the previous price
		main.findViewById(R.id.tvh4).performClick();
		assertEquals("Prev", clsTestSession.Text(main.getWindow().getDecorView(), R.id.tvh4));
		// Prev shows 2,650.00, the base the change column is measured from.
		assertEquals("2,650.00", clsTestSession.Text(vGold, R.id.tv6));
		// Ask column from the last place skips the Bid column's place and wraps to the high price
		main.findViewById(R.id.tvh5).performClick();
		assertEquals("High", clsTestSession.Text(main.getWindow().getDecorView(), R.id.tvh5));
		assertEquals("Prev", clsTestSession.Text(main.getWindow().getDecorView(), R.id.tvh4));
		// Cycling the Ask column leaves the Bid header and its values as they were.
		assertEquals("2,650.00", clsTestSession.Text(vGold, R.id.tv6));
	}
}
