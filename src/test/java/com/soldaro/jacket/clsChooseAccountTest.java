/*
 * Robolectric test of account switching. The test opens the account screens for ACC001 and picks
 * ACC002 from the account list. It then checks the name, the global account code and the hidden
 * Bond tab, and checks that the order form opens on the sell side with a lot limit. Picking ACC001
 * from the form rebuilds it on the buy side with a different limit.
 */
package com.soldaro.jacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Job 23: tvAccCode (account screens) and tvFormOrderAccCode (order form) open the account list;
// the account picked drives the account screens and the order form.
@RunWith(RobolectricTestRunner.class)
public class clsChooseAccountTest
{
	clsTestSession m_Session;

	@After
	public void tearDown()
	{
		m_Session.Stop();
	}

	@Test
	public void PickDrivesAccountScreensAndForm() throws Exception
	{
		m_Session = new clsTestSession();
		MainActivity main = m_Session.LoginToMain("DEMO1", "demo123");
		clsTestSession.Click(main, R.id.btnAccount);
		// tvAccCode is read from the whole window's decor view.
		assertEquals("ACC001", clsTestSession.Text(main.getWindow().getDecorView(), R.id.tvAccCode));
		assertEquals(View.VISIBLE, main.findViewById(R.id.tvBond).getVisibility());

		clsTestSession.Click(main, R.id.tvAccCode);
		// The wait lasts until both accounts are listed.
		assertTrue(clsTestSession.WaitFor(() -> clsTestSession.Rows(main, R.id.llAccountEditData) == 2, 10000));
		assertEquals("Full Trade", clsTestSession.Text(clsTestSession.Row(main, R.id.llAccountEditData, R.id.tv1, "ACC001"), R.id.tv3));
		View acc2 = clsTestSession.Row(main, R.id.llAccountEditData, R.id.tv1, "ACC002");
		assertEquals("Demo Spot Holdings", clsTestSession.Text(acc2, R.id.tv2));
		acc2.performClick();
		// the account screens come back for ACC002, a sell-only account without the Bond tab
		assertTrue(clsTestSession.WaitFor(() -> main.findViewById(R.id.tvAccName) != null
				&& clsTestSession.Text(main.getWindow().getDecorView(), R.id.tvAccName).equals("Demo Spot Holdings"), 10000));
		assertEquals("ACC002", clsTestSession.Text(main.getWindow().getDecorView(), R.id.tvAccCode));
		// The pick also changes the global account code used by later requests.
		assertEquals("ACC002", clsGlobalSettings.m_szAccountCode);
		assertEquals(View.GONE, main.findViewById(R.id.tvBond).getVisibility());

		// the order form works for ACC002: the sell side, up to the 10 GOLD it holds
		clsTestSession.Click(main, R.id.btnQuotes);
		frFormOrderData form = m_Session.OpenOrderForm("GOLD*");
		assertEquals("ACC002", clsTestSession.Text(main.getWindow().getDecorView(), R.id.tvFormOrderAccCode));
		// Form type 2 is the sell side for this account.
		assertEquals(2, form.iFormType);
		assertTrue(clsTestSession.WaitFor(() -> clsTestSession.Text(form.getView(), R.id.tvMaxLot).equals("Max: 10 Lot"), 10000));

		// picked from the form, ACC001 rebuilds the form: buy side, limited by free margin
		frFormOrderData form1 = m_Session.PickFormAccount("ACC001");
		assertEquals("ACC001", clsTestSession.Text(main.getWindow().getDecorView(), R.id.tvFormOrderAccCode));
		assertEquals(1, form1.iFormType);
		// For ACC001 the limit comes from free margin, not from holdings.
		assertTrue(clsTestSession.WaitFor(() -> clsTestSession.Text(form1.getView(), R.id.tvMaxLot).equals("Max: 44 Lot"), 10000));
	}
}
