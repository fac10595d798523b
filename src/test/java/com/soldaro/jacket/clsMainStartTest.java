/*
 * Seeds another user's saved list, logs in as DEMO1 and checks the default quote list, the list
 * saved for DEMO1, the four masters and the trading date. It then opens the account screen to
 * check the default account. Quote rows and masters arrive asynchronously, so counts are polled
 * before values are read.
 */
package com.soldaro.jacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Job 7: after login the main screen asks for the product, broker and account masters and the
// trading date; the quote list is the user's saved list, else the products with status A/S/C that
// are spot (OIL, not spot, is left out). The default list is then saved for the user.
@RunWith(RobolectricTestRunner.class)
public class clsMainStartTest
{
	clsTestSession m_Session;

	@After
	public void tearDown()
	{
		m_Session.Stop();
	}

	@Test
	public void MainScreenShowsMastersAndDefaultQuotes() throws Exception
	{
		m_Session = new clsTestSession();
		// another user's saved list must not be used for DEMO1
		RuntimeEnvironment.getApplication().getSharedPreferences("eFX", 0).edit().putString("DEMO2", "OIL").commit();
		MainActivity main = m_Session.LoginToMain("DEMO1", "demo123");
		ViewGroup llQuotes = (ViewGroup)main.findViewById(R.id.llQuoteData);
		// Five rows: the six products less OIL.
		assertTrue(clsTestSession.WaitFor(() -> llQuotes.getChildCount() == 5, 20000));
		List<String> lstCodes = new ArrayList<String>();
		for(int i = 0; i < llQuotes.getChildCount(); i++)
			lstCodes.add(clsTestSession.Text(llQuotes.getChildAt(i), R.id.tv1));
		assertEquals("[GOLD*, GOLDM*, SILVER*, EURUSD*, PLAT*]", lstCodes.toString());
		assertEquals("Silver Spot", clsTestSession.Text(llQuotes.getChildAt(2), R.id.tv2));
		// The saved form joins the codes with ']' and drops the '*' that the list shows after each
		// code.
		assertEquals("GOLD]GOLDM]SILVER]EURUSD]PLAT", RuntimeEnvironment.getApplication().getSharedPreferences("eFX", 0).getString("DEMO1", null));
		// product master (all six, OIL too), broker master, account master, trading date
		assertEquals(6, clsGlobalSettings.m_dtProductMaster.Count());
		assertEquals("Crude Oil Futures Apr 2025", clsGlobalSettings.m_mapProductName.get("OIL"));
		// The broker master and the trading date are polled together, since they can arrive after
		// the other masters.
		assertTrue(clsTestSession.WaitFor(() -> clsGlobalSettings.m_dtBrokerMaster.Count() == 4 && clsGlobalSettings.m_idateTrading == 20250314, 10000));
		assertEquals("Demo Futures Broker", clsGlobalSettings.m_dtBrokerMaster.GetDataRows("899").GetData("BrokerName"));
		assertEquals(2, clsGlobalSettings.m_dtAccountMaster.Count());
		// the account screen shows the default account and the trading date
		main.findViewById(R.id.btnAccount).performClick();
		assertTrue(clsTestSession.WaitFor(() -> main.findViewById(R.id.tvAccDate) != null, 10000));
		// The trading date 20250314 is shown as day, month name and two-digit year.
		assertEquals("14-Mar-25", clsTestSession.Text(main.getWindow().getDecorView(), R.id.tvAccDate));
		assertEquals("ACC001", clsTestSession.Text(main.getWindow().getDecorView(), R.id.tvAccCode));
		assertEquals("Demo Trader One", clsTestSession.Text(main.getWindow().getDecorView(), R.id.tvAccName));
	}
}
