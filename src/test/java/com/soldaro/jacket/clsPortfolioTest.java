/*
 * Opens the portfolio tab for ACC001 and checks reference prices and lots. It then switches to
 * ACC002 and runs Move on its GOLD row three times: with no lot, with too many lots, and with
 * three lots. Finally, a tap on the GOLD row confirms a liquidation, which opens the order form
 * filled for a sell of the remaining lots; the form must keep its inputs across an activity
 * restart. Cell and AskMove read and drive single rows by product code.
 */
package com.soldaro.jacket;

import static com.soldaro.jacket.clsTestSession.Row;
import static com.soldaro.jacket.clsTestSession.Text;
import static com.soldaro.jacket.clsTestSession.WaitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Job 19: the portfolio (5011) with reference prices from the quotes; for the sell-only account
// ACC002, Move (5010) refused and done; a row tap liquidates it through the order form.
@RunWith(RobolectricTestRunner.class)
public class clsPortfolioTest
{
	clsTestSession m_Session;

	@After
	public void tearDown()
	{
		m_Session.Stop();
	}

	@Test
	public void PortfolioMovesAndLiquidates() throws Exception
	{
		m_Session = new clsTestSession();
		MainActivity main = m_Session.LoginToMain("DEMO1", "demo123");
		clsTestSession.Click(main, R.id.btnAccount);
		// the tab counter shows once the account screen has loaded; tap the tab only then
		assertTrue(WaitFor(() -> "Portfolio(2)".equals(Text(main.findViewById(R.id.fr_container1), R.id.tvOpen)), 20000));
		clsTestSession.Click(main, R.id.tvOpen);
		// long GOLD is valued at the best bid, short EURUSD at the best offer
		assertTrue(WaitFor(() -> "1.08520".equals(Cell(main, "EURUSD", R.id.tv3)) && "2,649.50".equals(Cell(main, "GOLD", R.id.tv3)), 20000));
		assertEquals("5", Cell(main, "GOLD", R.id.tv2));
		assertEquals("-", Cell(main, "GOLD", R.id.btn1));

		// Tapping the account code opens the account list, from which ACC002 is picked.
		clsTestSession.Click(main, R.id.tvAccCode);
		assertTrue(WaitFor(() -> Row(main, R.id.llAccountEditData, R.id.tv1, "ACC002") != null, 20000));
		Row(main, R.id.llAccountEditData, R.id.tv1, "ACC002").performClick();
		// Picking an account reloads the account screen, so its tab is looked up again before it
		// is tapped.
		assertTrue(WaitFor(() -> main.findViewById(R.id.tvOpen) != null && "Portfolio(2)".equals(Text(main.findViewById(R.id.fr_container1), R.id.tvOpen)), 20000));
		clsTestSession.Click(main, R.id.tvOpen);
		// Two rows and 20 GOLDM lots mark ACC002's portfolio as loaded.
		assertTrue(WaitFor(() -> clsTestSession.Rows(main, R.id.llOpenData) == 2 && "20".equals(Cell(main, "GOLDM", R.id.tv2)), 20000));
		assertEquals("10", Cell(main, "GOLD", R.id.tv2));

		// no lot given: the dialog stays open
		AskMove(main, "");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// 11 is above the 10 free lots the dialog offers, so the move is refused.
		AskMove(main, "11");
		assertTrue(WaitFor(() -> "Failed not enough free lot".equals(ShadowToast.getTextOfLatestToast()), 20000));
		// A move of 3 leaves 10 - 3 = 7 lots on GOLD.
		AskMove(main, "3");
		assertTrue(WaitFor(() -> "Succesfully Move".equals(ShadowToast.getTextOfLatestToast())
				&& "7".equals(Cell(main, "GOLD", R.id.tv2)), 20000));

		Row(main, R.id.llOpenData, R.id.tv1, "GOLD").performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Liquid Order", shadowOf(alert).getTitle().toString());
		// The quantity 7 is the lot count left after the move.
		assertEquals("Do you want to liquid GOLD, Quantity = 7, Side = Long ?", shadowOf(alert).getMessage().toString());
		// The neutral button opens the order form for the liquidation.
		alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertTrue(WaitFor(() -> main.getFragmentManager().findFragmentById(R.id.fr_container) instanceof frFormOrderData, 10000));
		View v = main.getFragmentManager().findFragmentById(R.id.fr_container).getView();
		// For a long position the form is set to sell 7; the price arrives later, unformatted, as
		// the bid 2649.5.
		assertEquals("7", Text(v, R.id.etQty));
		assertTrue(WaitFor(() -> "2649.5".equals(Text(v, R.id.etPrice)), 20000));
		assertEquals(R.drawable.sell, shadowOf(((ImageButton)v.findViewById(R.id.btn2)).getDrawable()).getCreatedFromResId());
		// back from another screen, the form keeps its side and the quantity typed into it
		((TextView)v.findViewById(R.id.etQty)).setText("5");
		// m_MainCtl drives the activity through a full pause-to-resume cycle, as when the user
		// goes to another screen and comes back.
		m_Session.m_MainCtl.pause().stop().restart().start().resume();
		assertEquals("5", Text(v, R.id.etQty));
		assertEquals(R.drawable.sell, shadowOf(((ImageButton)v.findViewById(R.id.btn2)).getDrawable()).getCreatedFromResId());
		// The edited quantity of 5 is what gets sent.
		v.findViewById(R.id.btn2).performClick();
		assertTrue(WaitFor(() -> "Order successfully sent".equals(ShadowToast.getTextOfLatestToast()), 20000));
	}

	// Text of view iId in the portfolio row of szCode, or null while there is no such row.
	static String Cell(MainActivity main, String szCode, int iId)
	{
		// Returning null while the row is missing lets the WaitFor conditions compare with equals
		// before the row exists.
		View row = Row(main, R.id.llOpenData, R.id.tv1, szCode);
		return row == null ? null : Text(row, iId);
	}

	// Move on the GOLD row: the dialog offers GOLDM (same underlying) up to the free lots; sends szLot.
	static void AskMove(MainActivity main, String szLot)
	{
		// btn1 is the row's Move button, which shows "-". The Max 10 Lot check holds on every call
		// because ACC002's GOLD has 10 lots until the 3-lot move is sent.
		Row(main, R.id.llOpenData, R.id.tv1, "GOLD").findViewById(R.id.btn1).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertEquals("Max 10 Lot", ((TextView)dlg.findViewById(R.id.tvMaxLot)).getText().toString());
		assertEquals("GOLDM", ((Spinner)dlg.findViewById(R.id.spinStock)).getSelectedItem().toString());
		((TextView)dlg.findViewById(R.id.etMoveLot)).setText(szLot);
		dlg.findViewById(R.id.btnOk).performClick();
	}
}
