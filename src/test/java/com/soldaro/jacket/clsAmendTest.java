/*
 * Robolectric test of amending a working order. The test places a one-lot GOLD order, opens the
 * amend dialog through OpenAmend and checks that the dialog is prefilled with that order. A lot of
 * 0 is sent and refused with a toast, leaving the row unchanged. An empty price is then refused
 * without closing the dialog. Price 2641 and lot 2 are finally sent, and the row's price, lot and
 * status are checked.
 */
package com.soldaro.jacket;

import static com.soldaro.jacket.clsTestSession.Text;
import static com.soldaro.jacket.clsTestSession.WaitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Job 16: tap an open order, Amend: the dialog holds its price and lot; a lot the server refuses
// shows the reason; a new price and lot (9993) show in the order's row.
@RunWith(RobolectricTestRunner.class)
public class clsAmendTest
{
	clsTestSession m_Session;

	@After
	public void tearDown()
	{
		m_Session.Stop();
	}

	@Test
	public void AmendOrderShowsNewPriceAndLot() throws Exception
	{
		m_Session = new clsTestSession();
		MainActivity main = m_Session.LoginToMain("DEMO1", "demo123");
		m_Session.PlaceOrder("GOLD*", "1", "2640");

		Dialog dlg = OpenAmend(main);
		assertEquals("GOLD", ((TextView)dlg.findViewById(R.id.tvCode)).getText().toString());
		// The price shows as "2640.0", the text of a double, not the grouped format used in the
		// order list.
		assertEquals("2640.0", ((TextView)dlg.findViewById(R.id.etPrice)).getText().toString());
		assertEquals("1", ((TextView)dlg.findViewById(R.id.etQty)).getText().toString());
		((TextView)dlg.findViewById(R.id.etQty)).setText("0");
		dlg.findViewById(R.id.btnAmend).performClick();
		assertTrue(WaitFor(() -> "New lot must be above the traded lot of 0".equals(ShadowToast.getTextOfLatestToast()), 20000));
		// The row's lot column keeps "1/1/0" after the refusal. Its last figure matches the traded
		// lot of 0 named in the toast.
		assertEquals("1/1/0", Text(clsTestSession.Row(main, R.id.llOrdersData, R.id.tv1, "GOLD*"), R.id.tv5));

		dlg = OpenAmend(main);
		// an empty price is refused: the dialog stays open
		((TextView)dlg.findViewById(R.id.etPrice)).setText("");
		dlg.findViewById(R.id.btnAmend).performClick();
		assertTrue(dlg.isShowing());
		((TextView)dlg.findViewById(R.id.etPrice)).setText("2641");
		((TextView)dlg.findViewById(R.id.etQty)).setText("2");
		dlg.findViewById(R.id.btnAmend).performClick();
		// The order row prints the amended price with grouping and two decimals.
		assertTrue(WaitFor(() -> "2,641.00".equals(Text(clsTestSession.Row(main, R.id.llOrdersData, R.id.tv1, "GOLD*"), R.id.tv6)), 20000));
		assertEquals("Order successfully amended", ShadowToast.getTextOfLatestToast());
		// Both leading figures of the lot column follow the new lot of 2.
		assertEquals("2/2/0", Text(clsTestSession.Row(main, R.id.llOrdersData, R.id.tv1, "GOLD*"), R.id.tv5));
		assertEquals("Working", Text(clsTestSession.Row(main, R.id.llOrdersData, R.id.tv1, "GOLD*"), R.id.tv4));
	}

	// Taps the GOLD order row, then Amend in the order option dialog.
	static Dialog OpenAmend(MainActivity main)
	{
		// The order row is found by its tv1 text, so only one GOLD* order is expected.
		clsTestSession.Row(main, R.id.llOrdersData, R.id.tv1, "GOLD*").performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tvAmend).performClick();
		WaitFor(() -> true, 0);
		Dialog dlg = ShadowDialog.getLatestDialog();
		// Fails unless the latest dialog is the amend dialog and is showing.
		assertTrue(dlg instanceof dlgAmendOrder && dlg.isShowing());
		return dlg;
	}
}
