/*
 * Places a resting GOLD bid as DEMO1, opens the statement and checks its figures. DEMO2 then
 * trades against the bid over a separate connection, and the test waits for the statement to show
 * the new commission while the other figures hold.
 */
package com.soldaro.jacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Job 21: tvStatement shows the account's 5014 figures; when a trade changes the account the
// server pushes msg 15 info 1 and the statement is asked for again.
@RunWith(RobolectricTestRunner.class)
public class clsStatementTest
{
	clsTestSession m_Session;

	@After
	public void tearDown()
	{
		m_Session.Stop();
	}

	@Test
	public void StatementFiguresAndRequery() throws Exception
	{
		m_Session = new clsTestSession();
		MainActivity main = m_Session.LoginToMain("DEMO1", "demo123");
		// a resting bid of 1 GOLD, the best one, holds 2,000.00 more margin
		m_Session.PlaceOrder("GOLD*", "1", "2650.00");
		clsTestSession.Click(main, R.id.tvStatement);
		// The wait polls Figure, which reads an empty string until the statement view exists.
		assertTrue(clsTestSession.WaitFor(() -> Figure(main, R.id.MarginRequired).equals("-14,000.00"), 20000));
		assertEquals("100,000.00", Figure(main, R.id.BeginBalance));
		assertEquals("20,000.00", Figure(main, R.id.CreditLimit));
		assertEquals("0.00", Figure(main, R.id.RealizedPL));
		assertEquals("-0.00", Figure(main, R.id.Commission));

		// another trader sells into the bid: commission 2.50 is charged and the screen follows
		m_Session.OrderAs("DEMO2", "demo456", "ACC003", "GOLD", '2', 1, 2650.00);
		// Only the commission moves, by 2.50 for the one lot traded; the margin and the beginning
		// balance stay as before.
		assertTrue(clsTestSession.WaitFor(() -> Figure(main, R.id.Commission).equals("-2.50"), 20000));
		assertEquals("-14,000.00", Figure(main, R.id.MarginRequired));
		assertEquals("100,000.00", Figure(main, R.id.BeginBalance));
	}

	/**
	 * Returns "" instead of failing when the view is not laid out yet, so WaitFor can poll it
	 * before the screen appears.
	 */
	static String Figure(MainActivity main, int iId)
	{
		View v = main.findViewById(iId);
		return v == null ? "" : ((android.widget.TextView)v).getText().toString();
	}
}
