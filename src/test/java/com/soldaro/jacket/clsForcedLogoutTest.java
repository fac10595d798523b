/*
 * Simulates the same user logging in over a second connection. With DEMO1 logged in through the
 * app, the test opens its own socket to the stub server and writes a login frame from
 * clsMessageComposer.MsgLoginToSvr, with each field padded to its fixed width. It waits for the
 * app's warning dialog and checks its title and text. The app must stay logged in until OK is
 * pressed; after that it is logged out, MainActivity is finishing and LoginActivity is started.
 */
package com.soldaro.jacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import java.net.Socket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

// Job 27: the same user logging in elsewhere makes the server send msg 14; the warning's OK logs out.
@RunWith(RobolectricTestRunner.class)
public class clsForcedLogoutTest
{
	clsTestSession m_Session;

	@After
	public void tearDown()
	{
		m_Session.Stop();
	}

	@Test
	public void SecondLoginForcesLogout() throws Exception
	{
		m_Session = new clsTestSession();
		MainActivity main = m_Session.LoginToMain("DEMO1", "demo123");
		// try-with-resources closes this side socket only after the warning has shown.
		try(Socket sockOther = new Socket("127.0.0.1", m_Session.m_Server.GetPort()))
		{
			// the other place logs in as MainActivity's relogin does: msg 2, plain
			Object[] objParam = {
				clsGlobalSettings.StringToCharArray("899", (short)8),
				clsGlobalSettings.StringToCharArray("899_DEMO1", (short)24),
				clsGlobalSettings.StringToCharArray("demo123", (short)64),
				clsGlobalSettings.StringToCharArray("192.168.2.100", (short)40),
				clsGlobalSettings.StringToCharArray("A", (short)1),
				clsGlobalSettings.StringToCharArray("TEST", (short)8),
				clsGlobalSettings.StringToCharArray(clsGlobalSettings.m_szClientVersion, (short)12)
			};
			sockOther.getOutputStream().write(clsMessageComposer.MsgLoginToSvr(objParam, false));
			assertTrue("no warning", clsTestSession.WaitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 20000));
		}
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Warning!", shadowOf(dlg).getTitle().toString());
		assertEquals("User DEMO1 logged in from another place", shadowOf(dlg).getMessage().toString());
		// The warning alone does not log out; that waits for the answer.
		assertTrue(clsGlobalSettings.m_bLoggedIn);
		dlg.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		clsTestSession.WaitFor(() -> true, 0);
		assertTrue(!dlg.isShowing());
		assertTrue(!clsGlobalSettings.m_bLoggedIn);
		assertTrue(main.isFinishing());
		Intent i = shadowOf(main).getNextStartedActivity();
		// OK hands control back to the login screen.
		assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
	}
}
