/*
 * Logs in, records the quote row count, the product count and the current socket, then presses
 * logout. It checks that MainActivity finishes, that a LoginActivity intent is started, and that
 * the global login flag and caches are emptied. The login screen built from that intent must
 * reconnect on a new socket, and a second login must restore exactly the recorded counts.
 */
package com.soldaro.jacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Job 26: btnLogout sends msg 3, clears the caches and returns to the login screen; the next login starts clean.
@RunWith(RobolectricTestRunner.class)
public class clsLogoutTest
{
	clsTestSession m_Session;

	@After
	public void tearDown()
	{
		m_Session.Stop();
	}

	@Test
	public void LogoutReturnsToLogin() throws Exception
	{
		m_Session = new clsTestSession();
		MainActivity main = m_Session.LoginToMain("DEMO1", "demo123");
		// The list fills asynchronously, so waiting until the row count matches m_szQuotes makes
		// iRows the full count.
		assertTrue(clsTestSession.WaitFor(() -> clsTestSession.Rows(main, R.id.llQuoteData) == clsGlobalSettings.m_szQuotes.size(), 20000));
		int iRows = clsTestSession.Rows(main, R.id.llQuoteData);
		int iProducts = clsGlobalSettings.m_dtProductMaster.Count();
		assertTrue(iProducts > 0);
		clsSocketApp app = (clsSocketApp)RuntimeEnvironment.getApplication();
		// Kept so that the check after logout can tell the new socket from the old one and see
		// that the old one was closed.
		java.net.Socket sockOld = app.Sock;
		clsTestSession.Click(main, R.id.btnLogout);
		assertTrue(main.isFinishing());
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(!clsGlobalSettings.m_bLoggedIn);
		assertEquals(0, clsGlobalSettings.m_dtProductMaster.Count());
		assertEquals(0, clsGlobalSettings.m_dtAccountMaster.Count());
		assertTrue(clsGlobalSettings.m_mapProductName.isEmpty());
		assertTrue(clsGlobalSettings.m_szQuotes.isEmpty());
		// the login screen comes back with the saved user; logging in again shows the same list, not doubled
		m_Session.m_Login = Robolectric.buildActivity(LoginActivity.class, i).setup().get();
		assertEquals("DEMO1", ((TextView)m_Session.m_Login.findViewById(R.id.editUserId)).getText().toString());
		// the login screen has closed the old link and opened a new one before the user logs in
		assertTrue(clsTestSession.WaitFor(() -> app.Sock != null && app.Sock != sockOld && app.Sock.isConnected(), 30000));
		assertTrue(sockOld.isClosed());
		// the password is not remembered, so the user types it again
		assertEquals("", ((TextView)m_Session.m_Login.findViewById(R.id.editPassword)).getText().toString());
		((TextView)m_Session.m_Login.findViewById(R.id.editPassword)).setText("demo123");
		m_Session.m_Login.findViewById(R.id.btnLogin).performClick();
		MainActivity main2 = m_Session.OpenMain();
		assertTrue(clsTestSession.WaitFor(() -> clsTestSession.Rows(main2, R.id.llQuoteData) >= iRows, 20000));
		// Equal counts, not just at least as many, show that the lists were rebuilt rather than
		// appended to.
		assertEquals(iRows, clsGlobalSettings.m_szQuotes.size());
		assertEquals(iRows, clsTestSession.Rows(main2, R.id.llQuoteData));
		assertEquals(iProducts, clsGlobalSettings.m_dtProductMaster.Count());
	}
}
