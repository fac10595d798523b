/*
 * Opens the option screen and runs the change-password dialog three times, each through
 * ChangePassword, which expects exactly one answering toast. Only the attempt with the right old
 * password and a matching confirm changes m_szPassword. The two reset buttons are then checked
 * against the "eFX" preferences and the quote list.
 */
package com.soldaro.jacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Job 25: btnOption: change password (1007: a wrong old password fails, the right one succeeds
// and the new password is kept), reset login info, reset quote list. Leaving the screen clears
// its 1007 data manager, so a later reply reaches no detached option screen.
@RunWith(RobolectricTestRunner.class)
public class clsOptionSettingsTest
{
	clsTestSession m_Session;

	@After
	public void tearDown()
	{
		m_Session.Stop();
	}

	@Test
	public void ChangePasswordAndResets() throws Exception
	{
		m_Session = new clsTestSession();
		MainActivity main = m_Session.LoginToMain("DEMO1", "demo123");
		clsTestSession.Click(main, R.id.btnOption);
		// The new password and the confirm differ, so nothing may change.
		assertEquals("Wrong password confirm", ChangePassword(main, "demo123", "secret9", "secret8"));
		assertEquals("Failed to change password", ChangePassword(main, "wrong", "secret9", "secret9"));
		// Both failed attempts leave the stored password as it was.
		assertEquals("demo123", clsGlobalSettings.m_szPassword);

		// away and back: the first screen's data manager must not take the next reply
		clsTestSession.Click(main, R.id.btnQuotes);
		clsTestSession.Click(main, R.id.btnOption);
		assertEquals("Success change password", ChangePassword(main, "demo123", "secret9", "secret9"));
		assertEquals("secret9", clsGlobalSettings.m_szPassword);

		SharedPreferences pref = main.getApplicationContext().getSharedPreferences("eFX", 0);
		assertEquals("DEMO1", pref.getString("LastUserId", null));
		clsTestSession.Click(main, R.id.btnResetUserIdPassword);
		assertEquals("Successfully reset User ID and Password", ShadowToast.getTextOfLatestToast());
		// Reset writes empty strings rather than removing the keys, so these reads return "" and
		// not null.
		assertEquals("", pref.getString("LastUserId", null));
		assertEquals("", pref.getString("Password", null));

		// A custom list is saved first so the reset has something to replace.
		pref.edit().putString("DEMO1", "OIL]GOLD").commit();
		clsTestSession.Click(main, R.id.btnResetUserQuoteList);
		assertEquals("Set quote list to default", ShadowToast.getTextOfLatestToast());
		assertEquals("GOLD]GOLDM]SILVER]EURUSD]PLAT", pref.getString("DEMO1", null));
		// The in-memory list holds the codes without the '*' suffix.
		assertEquals("[GOLD, GOLDM, SILVER, EURUSD, PLAT]", clsGlobalSettings.m_szQuotes.toString());
	}

	// Fills the change-password dialog, taps OK and returns the toast that answers it.
	static String ChangePassword(MainActivity main, String szOld, String szNew, String szConfirm)
	{
		// Counted first so that only toasts from this attempt are counted.
		int iToasts = ShadowToast.shownToastCount();
		clsTestSession.Click(main, R.id.btnChgPsw);
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertEquals("DEMO1", ((TextView)dlg.findViewById(R.id.tvUserId)).getText().toString());
		((TextView)dlg.findViewById(R.id.etOldPassword)).setText(szOld);
		((TextView)dlg.findViewById(R.id.etNewPassword)).setText(szNew);
		((TextView)dlg.findViewById(R.id.etConfirm)).setText(szConfirm);
		dlg.findViewById(R.id.btnOk).performClick();
		assertTrue(clsTestSession.WaitFor(() -> ShadowToast.shownToastCount() > iToasts, 20000));
		// a reply reaching a stale screen would show a second toast (or throw) meanwhile
		clsTestSession.WaitFor(() -> false, 1000);
		// Exactly one more toast than before; any second reply would show up in this count.
		assertEquals(iToasts + 1, ShadowToast.shownToastCount());
		// A dialog still showing is dismissed so it is not left over the screen for the next call.
		if(dlg.isShowing())
			dlg.dismiss();
		return ShadowToast.getTextOfLatestToast();
	}
}
