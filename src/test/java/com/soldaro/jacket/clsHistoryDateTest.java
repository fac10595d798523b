/*
 * Moves the account screens to an earlier day and checks each tab against the stub data for that
 * day. After opening Account, the test waits for the date label, picks a day in the
 * DatePickerDialog and waits for the orders list to refill. Each further tab is opened and awaited
 * by its row count before its fields are read. The trade detail dialog is opened from a row and
 * dismissed before the next tab.
 */
package com.soldaro.jacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

// Job 24: tvAccDate picks an earlier day (13 Mar 2025); the account screens then show that day:
// orders 9902, trades 9904 (a tapped trade opens its detail), portfolio 9908, closed 9906 and
// statement 9913.
@RunWith(RobolectricTestRunner.class)
public class clsHistoryDateTest
{
	clsTestSession m_Session;

	@After
	public void tearDown()
	{
		m_Session.Stop();
	}

	@Test
	public void PastDateShowsThatDay() throws Exception
	{
		m_Session = new clsTestSession();
		MainActivity main = m_Session.LoginToMain("DEMO1", "demo123");
		clsTestSession.Click(main, R.id.btnAccount);
		assertTrue(clsTestSession.WaitFor(() -> clsTestSession.Text(main.findViewById(R.id.fr_top_container), R.id.tvAccDate).equals("14-Mar-25"), 10000));
		clsTestSession.Click(main, R.id.tvAccDate);
		DatePickerDialog dlgDate = (DatePickerDialog)ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so 2 is the third month.
		dlgDate.updateDate(2025, 2, 13);
		dlgDate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(clsTestSession.WaitFor(() -> clsTestSession.Rows(main, R.id.llOrdersData) == 3, 20000));
		assertEquals("13-Mar-25", clsTestSession.Text(main.findViewById(R.id.fr_top_container), R.id.tvAccDate));
		// Picking a date switches the app into history mode.
		assertTrue(clsGlobalSettings.m_bAccHistory);

		clsTestSession.Click(main, R.id.tvTrades);
		assertTrue(clsTestSession.WaitFor(() -> clsTestSession.Rows(main, R.id.llTradesData) == 2, 20000));
		assertEquals("13.50", clsTestSession.Text(main.findViewById(R.id.llTradesDataFooter), R.id.tv8));
		// Finds the trade row by the code shown in tv1.
		View trade = clsTestSession.Row(main, R.id.llTradesData, R.id.tv1, "GOLD*");
		assertEquals("3", clsTestSession.Text(trade, R.id.tv6));
		// used to throw: the 9904 table had no key to find the tapped trade by
		trade.performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		// The tap opens dlgTradeDetail, whose fields fill in only once the detail reply arrives,
		// hence the wait.
		assertTrue(dlg instanceof dlgTradeDetail);
		assertTrue(clsTestSession.WaitFor(() -> ((TextView)dlg.findViewById(R.id.tvProductCode)).getText().toString().equals("GOLD"), 20000));
		assertEquals("HOUSE01", ((TextView)dlg.findViewById(R.id.tvCounterAccountCode)).getText().toString());
		dlg.dismiss();

		clsTestSession.Click(main, R.id.tvOpen);
		assertTrue(clsTestSession.WaitFor(() -> clsTestSession.Rows(main, R.id.llOpenData) == 2, 20000));

		main.OnButtonClicked(R.id.tvClosed);
		// Waits for both the summary row and its one detail row in llCloseRowParentData before
		// reading them.
		assertTrue(clsTestSession.WaitFor(() -> clsTestSession.Rows(main, R.id.llCloseData) == 1
				&& ((ViewGroup)main.findViewById(R.id.llCloseRowParentData)).getChildCount() == 1, 20000));
		View closed = ((ViewGroup)main.findViewById(R.id.llCloseRowParentData)).getChildAt(0);
		// The closed position shows two figures; tv9's 3,900.00 matches the statement's realized
		// P/L below.
		assertEquals("+4,500.00", clsTestSession.Text(closed, R.id.tv8));
		assertEquals("+3,900.00", clsTestSession.Text(closed, R.id.tv9));

		clsTestSession.Click(main, R.id.tvStatement);
		// BeginBalance exists only once the statement view is inflated, so it is checked for null
		// before its text is read.
		assertTrue(clsTestSession.WaitFor(() -> main.findViewById(R.id.BeginBalance) != null
				&& clsTestSession.Text(main.findViewById(R.id.fr_container), R.id.BeginBalance).equals("99,980.00"), 20000));
		View st = main.findViewById(R.id.fr_container);
		// Charges and margin show as signed negative amounts with thousands separators.
		assertEquals("-13.50", clsTestSession.Text(st, R.id.Commission));
		assertEquals("3,900.00", clsTestSession.Text(st, R.id.RealizedPL));
		assertEquals("-12,000.00", clsTestSession.Text(st, R.id.MarginRequired));
	}
}
