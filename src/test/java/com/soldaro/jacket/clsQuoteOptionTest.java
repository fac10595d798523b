/*
 * Drives the quote-row option dialog through a logged-in session. The third of five quote rows is
 * tapped twice: the first time to check the dialog's title and entries and close it with Cancel,
 * the second time to pick Order. Each tap makes a new dialog, so ShadowDialog.getLatestDialog is
 * read right after the click that opens it.
 */
package com.soldaro.jacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

// Job 9: tapping a quote row opens the option dialog for its code (spot marker stripped):
// Order / Detail / Chart / Cancel. Cancel only closes; Order opens the order form for the code.
@RunWith(RobolectricTestRunner.class)
public class clsQuoteOptionTest
{
	clsTestSession m_Session;

	@After
	public void tearDown()
	{
		m_Session.Stop();
	}

	@Test
	public void QuoteRowOpensOptions() throws Exception
	{
		m_Session = new clsTestSession();
		MainActivity main = m_Session.LoginToMain("DEMO1", "demo123");
		ViewGroup llQuotes = (ViewGroup)main.findViewById(R.id.llQuoteData);
		// Rows can only be clicked once all five exist, and the quote replies that build them get
		// up to 20 s.
		assertTrue(clsTestSession.WaitFor(() -> llQuotes.getChildCount() == 5, 20000));
		llQuotes.getChildAt(2).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg instanceof dlgQuoteOption && dlg.isShowing());
		// The title carries the bare code SILVER, without the trailing marker.
		assertEquals("SILVER", shadowOf(dlg).getTitle().toString());
		assertEquals("Order", clsTestSession.Text(dlg.getWindow().getDecorView(), R.id.tvOrder));
		assertEquals("Detail", clsTestSession.Text(dlg.getWindow().getDecorView(), R.id.tvDetail));
		assertEquals("Chart", clsTestSession.Text(dlg.getWindow().getDecorView(), R.id.tvChart));
		dlg.findViewById(R.id.tvCancel).performClick();
		// With a zero timeout WaitFor skips its loop, idles the main looper once and returns true,
		// so the dismissal Cancel posts is processed before the checks.
		clsTestSession.WaitFor(() -> true, 0);
		assertFalse(dlg.isShowing());
		assertTrue(main.getFragmentManager().findFragmentById(R.id.fr_container) instanceof clsQuoteData);

		llQuotes.getChildAt(2).performClick();
		Dialog dlg2 = ShadowDialog.getLatestDialog();
		dlg2.findViewById(R.id.tvOrder).performClick();
		// This is checked with no wait because the dialog closes within the Order click, while the
		// fragment switch below needs looper time.
		assertFalse(dlg2.isShowing());
		assertTrue(clsTestSession.WaitFor(() -> main.getFragmentManager().findFragmentById(R.id.fr_container) instanceof frFormOrderData, 10000));
		assertEquals("SILVER", clsTestSession.Text(main.getWindow().getDecorView(), R.id.etProductCode));
		assertEquals("FormOrder", clsGlobalSettings.m_szLastCategory);
	}
}
