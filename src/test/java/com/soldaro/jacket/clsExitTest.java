/*
 * Checks the exit prompt on both screens with BackAndExit, which answers No on one dialog and Yes
 * on a second one. The exit is caught by installing a SecurityManager whose checkExit throws
 * clsExitRequested. That stops the exit call from ending the test JVM and carries the requested
 * status back to the caller. The previous manager is restored in a finally block on every path.
 */
package com.soldaro.jacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import java.security.Permission;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

// Job 6: Back on the login screen and on the main screen asks to exit; No stays, Yes ends the process.
@RunWith(RobolectricTestRunner.class)
public class clsExitTest
{
	clsTestSession m_Session;

	@After
	public void tearDown()
	{
		m_Session.Stop();
	}

	/**
	 * Unchecked, so it can pass out of the click handler and the exit call without being declared.
	 */
	static class clsExitRequested extends SecurityException
	{
		int m_iStatus;
		clsExitRequested(int iStatus) { m_iStatus = iStatus; }
	}

	// Presses Back on a, answers No (the activity stays), then Back again and Yes; returns the exit status asked for.
	@SuppressWarnings("removal")
	private int BackAndExit(Activity a)
	{
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dlg.isShowing());
		assertEquals("Do you want to exit this application ?", org.robolectric.Shadows.shadowOf(dlg).getMessage().toString());
		dlg.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		clsTestSession.WaitFor(() -> true, 0);
		assertTrue(!dlg.isShowing());
		assertTrue(!a.isFinishing());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dlgYes = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dlgYes != dlg && dlgYes.isShowing());
		SecurityManager smOld = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager()
		{
			// Every other permission check passes, so the test runs normally while this manager is
			// installed.
			@Override
			public void checkPermission(Permission perm) { }
			@Override
			public void checkPermission(Permission perm, Object context) { }
			@Override
			public void checkExit(int iStatus) { throw new clsExitRequested(iStatus); }
		});
		try
		{
			// Yes is this dialog's neutral button.
			dlgYes.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			clsTestSession.WaitFor(() -> true, 0);
		}
		catch(clsExitRequested e)
		{
			return e.m_iStatus;
		}
		finally
		{
			System.setSecurityManager(smOld);
		}
		// Reached only when Yes made no exit request; -1 then fails the caller's check for 0.
		return -1;
	}

	@Test
	public void BackAsksToExit() throws Exception
	{
		m_Session = new clsTestSession();
		LoginActivity login = m_Session.Login("DEMO1", "demo123");
		assertEquals(0, BackAndExit(login));
		MainActivity main = m_Session.OpenMain();
		// The main screen asks the same question and exits with the same status.
		assertEquals(0, BackAndExit(main));
	}
}
