package com.soldaro.jacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Job 28: msg 15 info 2 (a product's status changed on the server) makes the app requery the
// product master and rebuild the quote list: a status 'C' shows in red on the quote row, and a
// product whose status leaves A/S/C drops out of the default list.
@RunWith(RobolectricTestRunner.class)
public class clsServerPushTest
{
	clsTestSession m_Session;

	@After
	public void tearDown()
	{
		m_Session.Stop();
	}


	/**
	 * Reads the code view of the first quote row, which holds GOLD throughout this test.
	 */
	static TextView GoldCode(MainActivity main)
	{
		return (TextView)((ViewGroup)main.findViewById(R.id.llQuoteData)).getChildAt(0).findViewById(R.id.tv1);
	}

	@Test
	public void ProductStatusPushRebuildsQuotes() throws Exception
	{
		m_Session = new clsTestSession();
		MainActivity main = m_Session.LoginToMain("DEMO1", "demo123");
		assertTrue(clsTestSession.WaitFor(() -> clsTestSession.Rows(main, R.id.llQuoteData) == 5, 20000));
		// White text before any push gives the red check below something to differ from.
		assertEquals(Color.rgb(255, 255, 255), GoldCode(main).getCurrentTextColor());

		assertTrue(m_Session.m_Server.SetProductStatus("GOLD", 'C'));
		assertTrue(clsTestSession.WaitFor(() -> GoldCode(main).getCurrentTextColor() == Color.rgb(255, 0, 0), 20000));
		assertEquals("GOLD*", GoldCode(main).getText().toString());

		assertTrue(m_Session.m_Server.SetProductStatus("SILVER", 'I'));
		// m_szQuotes holds bare codes while the rows show a trailing *, so the check is on
		// "SILVER", not "SILVER*".
		assertTrue(clsTestSession.WaitFor(() -> clsGlobalSettings.m_szQuotes.size() == 4 && !clsGlobalSettings.m_szQuotes.contains("SILVER"), 20000));
		clsTestSession.Click(main, R.id.tvQuotesEdit);
		assertTrue(clsTestSession.WaitFor(() -> main.findViewById(R.id.llQuotesEditData) != null, 10000));
		assertEquals("[GOLD*, GOLDM*, EURUSD*, PLAT*]", clsTestSession.Codes(main, R.id.llQuotesEditData, R.id.tvCodeEditor).toString());
		clsTestSession.Click(main, R.id.tvQuotesBack);
		// Waiting on both the edit list's removal and the row count avoids reading the rows from
		// before the rebuild.
		assertTrue(clsTestSession.WaitFor(() -> main.findViewById(R.id.llQuotesEditData) == null && clsTestSession.Rows(main, R.id.llQuoteData) == 4, 20000));
		assertEquals("[GOLD*, GOLDM*, EURUSD*, PLAT*]", clsTestSession.Codes(main, R.id.llQuoteData, R.id.tv1).toString());
		assertEquals(Color.rgb(255, 0, 0), GoldCode(main).getCurrentTextColor());
		assertEquals("2,650.50", clsTestSession.Text(((ViewGroup)main.findViewById(R.id.llQuoteData)).getChildAt(0), R.id.tv3));

		// a requery keeps the user's own list, less the codes the filter drops
		main.getSharedPreferences("eFX", 0).edit().putString("DEMO1", "PLAT]SILVER]GOLD").commit();
		// This push triggers the requery: the saved list PLAT]SILVER]GOLD comes back as [PLAT,
		// GOLD], in saved order, with SILVER left out because it is still status I.
		assertTrue(m_Session.m_Server.SetProductStatus("GOLD", 'A'));
		assertTrue(clsTestSession.WaitFor(() -> clsGlobalSettings.m_szQuotes.toString().equals("[PLAT, GOLD]"), 20000));
	}
}
