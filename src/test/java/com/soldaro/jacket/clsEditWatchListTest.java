/*
 * Checks the watch-list editor end to end against the stub server. Saved preferences are seeded
 * before login, and the quote list and the editor list are read by the codes shown in them. Each
 * Delete, Up or Down click is checked both on screen and in the saved string. ClickInRow finds a
 * row by its shown code and clicks one of its buttons. The saved value is a ]-joined list of codes
 * under the user id in the eFX preferences, and DEMO2's entry must stay untouched throughout.
 */
package com.soldaro.jacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.ViewGroup;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Job 10: the user's saved quote list is shown (codes no longer in the product master dropped);
// tvQuotesEdit lists it with Delete / Up / Down, each change saved under the user id; Back shows
// the quote list in the new order.
@RunWith(RobolectricTestRunner.class)
public class clsEditWatchListTest
{
	clsTestSession m_Session;

	@After
	public void tearDown()
	{
		m_Session.Stop();
	}


	/**
	 * Clicks iButton in each editor row whose tvCodeEditor text equals szCode, so the code must be
	 * given exactly as shown, with any trailing * such as GOLD*.
	 */
	static void ClickInRow(Activity a, String szCode, int iButton)
	{
		ViewGroup vg = (ViewGroup)a.findViewById(R.id.llQuotesEditData);
		for(int i = 0; i < vg.getChildCount(); i++)
			if(clsTestSession.Text(vg.getChildAt(i), R.id.tvCodeEditor).equals(szCode))
				vg.getChildAt(i).findViewById(iButton).performClick();
	}

	@Test
	public void EditWatchList() throws Exception
	{
		m_Session = new clsTestSession();
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("eFX", 0);
		// Written before login so the quote list is built from it; DEMO2's value is a control that
		// no edit may change.
		sp.edit().putString("DEMO1", "SILVER]OIL]XXX]GOLD").putString("DEMO2", "EURUSD").commit();
		MainActivity main = m_Session.LoginToMain("DEMO1", "demo123");
		assertTrue(clsTestSession.WaitFor(() -> clsTestSession.Rows(main, R.id.llQuoteData) == 3, 20000));
		// Shown codes carry a * on some products, while the saved string has none, as the later
		// preference checks show.
		assertEquals("[SILVER*, OIL, GOLD*]", clsTestSession.Codes(main, R.id.llQuoteData, R.id.tv1).toString());

		clsTestSession.Click(main, R.id.tvQuotesEdit);
		assertTrue(clsTestSession.WaitFor(() -> main.findViewById(R.id.llQuotesEditData) != null, 10000));
		assertEquals("[SILVER*, OIL, GOLD*]", clsTestSession.Codes(main, R.id.llQuotesEditData, R.id.tvCodeEditor).toString());
		ClickInRow(main, "OIL", R.id.btnDelQuote);
		assertEquals("[SILVER*, GOLD*]", clsTestSession.Codes(main, R.id.llQuotesEditData, R.id.tvCodeEditor).toString());
		// The save happens on the click itself, while the editor is still open.
		assertEquals("SILVER]GOLD", sp.getString("DEMO1", null));
		ClickInRow(main, "GOLD*", R.id.btnMovUp);
		assertEquals("[GOLD*, SILVER*]", clsTestSession.Codes(main, R.id.llQuotesEditData, R.id.tvCodeEditor).toString());
		assertEquals("GOLD]SILVER", sp.getString("DEMO1", null));
		// the first cannot move up, the last cannot move down
		ClickInRow(main, "GOLD*", R.id.btnMovUp);
		ClickInRow(main, "SILVER*", R.id.btnMovDown);
		assertEquals("[GOLD*, SILVER*]", clsTestSession.Codes(main, R.id.llQuotesEditData, R.id.tvCodeEditor).toString());
		// A move that is possible swaps the two rows, and the saved order follows at once.
		ClickInRow(main, "GOLD*", R.id.btnMovDown);
		assertEquals("SILVER]GOLD", sp.getString("DEMO1", null));
		assertEquals("EURUSD", sp.getString("DEMO2", null));

		clsTestSession.Click(main, R.id.tvQuotesBack);
		assertTrue(clsTestSession.WaitFor(() -> clsTestSession.Rows(main, R.id.llQuoteData) == 2, 20000));
		assertEquals("[SILVER*, GOLD*]", clsTestSession.Codes(main, R.id.llQuoteData, R.id.tv1).toString());
		// SILVER's row now comes first and carries its price from the stub data.
		assertEquals("31.510", clsTestSession.Text(((ViewGroup)main.findViewById(R.id.llQuoteData)).getChildAt(0), R.id.tv3));
	}
}
