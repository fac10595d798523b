/*
 * Robolectric test of the watch-list add screen, driven through clsTestSession. It logs in, opens
 * the editor and then the add list, and checks the product rows. It adds OIL and checks the editor
 * order and the saved preference string. It then taps an already listed code and checks that
 * nothing changes, and finally returns to the quotes, where OIL appears priced. tearDown stops the
 * session created by the test.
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

// Job 11: tvQuotesAdd lists every product of the master; a tap adds that code to the watch list
// (saved, back to the editor); a code already listed is ignored.
@RunWith(RobolectricTestRunner.class)
public class clsAddWatchListTest
{
	clsTestSession m_Session;

	@After
	public void tearDown()
	{
		m_Session.Stop();
	}


	static void TapProduct(Activity a, String szCode)
	{
		ViewGroup vg = (ViewGroup)a.findViewById(R.id.llQuotesAddData);
		// The row is found by the position of szCode in the listed codes, so the codes and the
		// child views must come in the same order.
		vg.getChildAt(clsTestSession.Codes(a, R.id.llQuotesAddData, R.id.tv1).indexOf(szCode)).performClick();
		clsTestSession.WaitFor(() -> true, 0);
	}

	@Test
	public void AddToWatchList() throws Exception
	{
		m_Session = new clsTestSession();
		// The same preferences file is read after each step to see what the add screen saved under
		// the user id.
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("eFX", 0);
		MainActivity main = m_Session.LoginToMain("DEMO1", "demo123");
		clsTestSession.Click(main, R.id.tvQuotesEdit);
		clsTestSession.Click(main, R.id.tvQuotesAdd);
		assertTrue(clsTestSession.WaitFor(() -> main.findViewById(R.id.llQuotesAddData) != null, 10000));
		// Listed codes carry a '*' suffix on some products, while the saved string at the next
		// check holds them without it, separated by ']'.
		assertEquals("[GOLD*, GOLDM*, SILVER*, EURUSD*, OIL, PLAT*]", clsTestSession.Codes(main, R.id.llQuotesAddData, R.id.tv1).toString());
		ViewGroup vgAdd = (ViewGroup)main.findViewById(R.id.llQuotesAddData);
		// Child 4 is OIL, by the order asserted just above.
		assertEquals("Crude Oil Futures Apr 2025", clsTestSession.Text(vgAdd.getChildAt(4), R.id.tv2));
		assertEquals("20-Mar-2025", clsTestSession.Text(vgAdd.getChildAt(4), R.id.tv3));

		TapProduct(main, "OIL");
		assertTrue(clsTestSession.WaitFor(() -> main.findViewById(R.id.llQuotesEditData) != null, 10000));
		// The added code goes to the end of the editor list.
		assertEquals("[GOLD*, GOLDM*, SILVER*, EURUSD*, PLAT*, OIL]", clsTestSession.Codes(main, R.id.llQuotesEditData, R.id.tvCodeEditor).toString());
		assertEquals("GOLD]GOLDM]SILVER]EURUSD]PLAT]OIL", sp.getString("DEMO1", null));

		// a code already in the list is ignored: the list stays open and nothing is saved
		clsTestSession.Click(main, R.id.tvQuotesAdd);
		assertTrue(clsTestSession.WaitFor(() -> main.findViewById(R.id.llQuotesAddData) != null, 10000));
		TapProduct(main, "GOLD*");
		assertTrue(main.findViewById(R.id.llQuotesAddData) != null);
		assertEquals("GOLD]GOLDM]SILVER]EURUSD]PLAT]OIL", sp.getString("DEMO1", null));
		clsTestSession.Click(main, R.id.tvQuotesAddBack);
		assertTrue(clsTestSession.WaitFor(() -> main.findViewById(R.id.llQuotesEditData) != null, 10000));
		// Still six codes after going back, so the duplicate tap added nothing.
		assertEquals(6, clsTestSession.Codes(main, R.id.llQuotesEditData, R.id.tvCodeEditor).size());

		clsTestSession.Click(main, R.id.tvQuotesBack);
		// Back on the quotes, the wait lasts until all six rows, OIL last, are drawn.
		assertTrue(clsTestSession.WaitFor(() -> clsTestSession.Rows(main, R.id.llQuoteData) == 6, 20000));
		assertEquals("OIL", clsTestSession.Codes(main, R.id.llQuoteData, R.id.tv1).get(5));
		assertEquals("67.55", clsTestSession.Text(((ViewGroup)main.findViewById(R.id.llQuoteData)).getChildAt(5), R.id.tv3));
	}
}
