/*
 * Robolectric test of the forced password change on a first login. ChangePassword waits for the
 * change dialog, checks the user id, fills the old, new and confirm fields (confirm equal to new)
 * and presses OK. A wrong old password yields a failure toast and no started activity. After a
 * second login with the right old password, the main screen opens with quotes, and the new
 * password is kept in memory but not in the preferences.
 */
package com.soldaro.jacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Job 3: a first-time login ('A') asks for a new password; a wrong old one fails, the right one opens the main screen.
@RunWith(RobolectricTestRunner.class)
public class clsChangePasswordTest
{
	clsTestSession m_Session;

	@After
	public void tearDown()
	{
		m_Session.Stop();
	}

	// Waits for the change-password dialog, fills it in and presses OK.
	private void ChangePassword(String szOld, String szNew)
	{
		assertTrue(clsTestSession.WaitFor(() -> ShadowDialog.getLatestDialog() instanceof dlgChangePassword && ShadowDialog.getLatestDialog().isShowing(), 30000));
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertEquals("NEWUSER", ((TextView)dlg.findViewById(R.id.tvUserId)).getText().toString());
		((TextView)dlg.findViewById(R.id.etOldPassword)).setText(szOld);
		((TextView)dlg.findViewById(R.id.etNewPassword)).setText(szNew);
		((TextView)dlg.findViewById(R.id.etConfirm)).setText(szNew);
		dlg.findViewById(R.id.btnOk).performClick();
		// The dialog closes on OK even when the old password is wrong; the outcome comes later as
		// a toast.
		assertTrue(!dlg.isShowing());
	}

	@Test
	public void FirstLoginChangesPassword() throws Exception
	{
		m_Session = new clsTestSession();
		LoginActivity login = m_Session.Login("NEWUSER", "first1");
		ChangePassword("wrong", "second2");
		assertTrue(clsTestSession.WaitFor(() -> "Failed to change password".equals(ShadowToast.getTextOfLatestToast()), 20000));
		assertEquals(null, org.robolectric.Shadows.shadowOf(login).peekNextStartedActivity());
		// Logging in again brings the change dialog back.
		login.findViewById(R.id.btnLogin).performClick();
		ChangePassword("first1", "second2");
		MainActivity main = m_Session.OpenMain();
		assertTrue(ShadowToast.showedToast("Success change password"));
		assertTrue(clsTestSession.Rows(main, R.id.llQuoteData) > 0);
		assertEquals("second2", clsGlobalSettings.m_szPassword);
		assertEquals(null, RuntimeEnvironment.getApplication().getSharedPreferences("eFX", 0).getString("Password", null));
	}
}
