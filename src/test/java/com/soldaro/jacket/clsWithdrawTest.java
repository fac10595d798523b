/*
 * Places a resting GOLD buy at 2640 and asks to withdraw it twice. Cancel on the first
 * confirmation leaves the order open, and OK on the second withdraws it. The row then reads
 * Cancelled with 1/0/0, and a tap on it opens no new dialog.
 */
package com.soldaro.jacket;

import static com.soldaro.jacket.clsTestSession.Text;
import static com.soldaro.jacket.clsTestSession.WaitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Job 17: tap an open order, Withdraw: Cancel keeps it; OK withdraws it (9992), the row shows it
// cancelled and a tap on it no longer offers the order options.
@RunWith(RobolectricTestRunner.class)
public class clsWithdrawTest
{
	clsTestSession m_Session;

	@After
	public void tearDown()
	{
		m_Session.Stop();
	}

	@Test
	public void WithdrawOrderShowsCancelled() throws Exception
	{
		m_Session = new clsTestSession();
		MainActivity main = m_Session.LoginToMain("DEMO1", "demo123");
		m_Session.PlaceOrder("GOLD*", "1", "2640");

		AlertDialog alert = AskWithdraw(main);
		assertTrue(shadowOf(alert).getMessage().toString().contains("Product = GOLD, Side = Long, Price = 2640.0, Qty = 1"));
		// BUTTON_NEGATIVE is this confirmation's Cancel, and BUTTON_NEUTRAL below is the OK that
		// withdraws.
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The lambda needs an effectively final variable, and alert is reassigned below.
		final AlertDialog alertCancelled = alert;
		assertTrue(WaitFor(() -> !alertCancelled.isShowing(), 5000));

		alert = AskWithdraw(main);
		alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertTrue(WaitFor(() -> "Cancelled".equals(Text(clsTestSession.Row(main, R.id.llOrdersData, R.id.tv1, "GOLD*"), R.id.tv4)), 20000));
		assertEquals("Order successfully withdrawn", ShadowToast.getTextOfLatestToast());
		View row = clsTestSession.Row(main, R.id.llOrdersData, R.id.tv1, "GOLD*");
		assertEquals("1/0/0", Text(row, R.id.tv5));
		row.performClick();
		// The latest dialog is still the earlier confirmation, so tapping the cancelled row opened
		// nothing.
		assertTrue(ShadowDialog.getLatestDialog() == alert);
	}

	// Taps the GOLD order row, then Withdraw in the order option dialog; returns the confirmation.
	static AlertDialog AskWithdraw(MainActivity main)
	{
		clsTestSession.Row(main, R.id.llOrdersData, R.id.tv1, "GOLD*").performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tvWithdraw).performClick();
		// One looper pass lets the confirmation be built before it is fetched.
		WaitFor(() -> true, 0);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Witdraw Order", shadowOf(alert).getTitle().toString());
		return alert;
	}
}
