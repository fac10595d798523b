/*
 * Robolectric test of the surety bond screen. The test places a resting GOLD order so that one
 * bond carries a used amount, opens the bond list and checks both bonds' columns. It then taps the
 * used bond and waits for its detail dialog to list the backing order with the same 2,000.00.
 */
package com.soldaro.jacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

// Job 22: tvBond lists the account's surety bonds (5027); a tapped bond opens its detail (5028),
// the orders it backs.
@RunWith(RobolectricTestRunner.class)
public class clsBondsTest
{
	clsTestSession m_Session;

	@After
	public void tearDown()
	{
		m_Session.Stop();
	}

	@Test
	public void BondListAndDetail() throws Exception
	{
		m_Session = new clsTestSession();
		MainActivity main = m_Session.LoginToMain("DEMO1", "demo123");
		// a resting order of 1 GOLD is backed by the first bond with room: 2,000.00 of it
		m_Session.PlaceOrder("GOLD*", "1", "2645.00");
		clsTestSession.Click(main, R.id.tvBond);
		// The wait lasts until both bonds are listed.
		assertTrue(clsTestSession.WaitFor(() -> clsTestSession.Rows(main, R.id.llBondData) == 2, 20000));
		View bond = clsTestSession.Row(main, R.id.llBondData, R.id.tv1, "SB-2025-0001");
		assertEquals("50,000.00", clsTestSession.Text(bond, R.id.tv2));
		assertEquals("31-Dec-25", clsTestSession.Text(bond, R.id.tv3));
		assertEquals("USD", clsTestSession.Text(bond, R.id.tv4));
		assertEquals("2,000.00", clsTestSession.Text(bond, R.id.tv5));
		// Remaining is the face value less the used amount: 50,000 − 2,000 = 48,000.
		assertEquals("48,000.00", clsTestSession.Text(bond, R.id.tv6));
		// The second bond backs nothing, so its used amount is 0.
		assertEquals("0.00", clsTestSession.Text(clsTestSession.Row(main, R.id.llBondData, R.id.tv1, "SB-2024-0099"), R.id.tv5));

		bond.performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg instanceof dlgBondDetail);
		// The dialog title is read from its content view.
		assertEquals("SB-2025-0001", clsTestSession.Text(dlg.findViewById(android.R.id.content), R.id.tvTitle));
		ViewGroup ll = (ViewGroup)dlg.findViewById(R.id.llBondDetailData);
		assertTrue(clsTestSession.WaitFor(() -> ll.getChildCount() == 1, 20000));
		View row = ll.getChildAt(0);
		assertEquals("GOLD", clsTestSession.Text(row, R.id.tv1));
		assertEquals("Buy", clsTestSession.Text(row, R.id.tv2));
		assertEquals("Working", clsTestSession.Text(row, R.id.tv3));
		assertEquals("1/1/0", clsTestSession.Text(row, R.id.tv4));
		assertEquals("2,645.00", clsTestSession.Text(row, R.id.tv5));
		// The order's backed amount equals the bond's used amount shown in the list.
		assertEquals("2,000.00", clsTestSession.Text(row, R.id.tv8));
	}
}
