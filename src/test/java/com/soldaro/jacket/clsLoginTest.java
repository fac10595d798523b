/*
 * Logs in with a wrong password first, checks that a toast mentioning the password appears and
 * that no activity starts, then retries with the right password. It then checks the first quote
 * row, the account code, and which login values are kept in the "eFX" preferences.
 */
package com.soldaro.jacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// Job 2: log in through the load balancer and the server, then MainActivity shows the quote list.
@RunWith(RobolectricTestRunner.class)
public class clsLoginTest
{
	clsTestSession m_Session;

	@After
	public void tearDown()
	{
		m_Session.Stop();
	}

	@Test
	public void LoginShowsQuotes() throws Exception
	{
		m_Session = new clsTestSession();
		LoginActivity login = m_Session.Login("DEMO1", "wrong");
		// The rejected login only shows a toast, so the test waits for one before reading its
		// text.
		assertTrue(clsTestSession.WaitFor(() -> ShadowToast.getLatestToast() != null, 20000));
		assertTrue(ShadowToast.getTextOfLatestToast().toLowerCase().contains("password"));
		// No started activity shows that the wrong password kept the user on the login screen.
		assertEquals(null, org.robolectric.Shadows.shadowOf(login).peekNextStartedActivity());
		((android.widget.TextView)login.findViewById(R.id.editPassword)).setText("demo123");
		login.findViewById(R.id.btnLogin).performClick();
		MainActivity main = m_Session.OpenMain();
		assertEquals("GOLD*", clsTestSession.Text(((android.view.ViewGroup)main.findViewById(R.id.llQuoteData)).getChildAt(0), R.id.tv1));
		assertEquals("ACC001", clsGlobalSettings.m_szAccountCode);
		// the user id is remembered for the next start, the password is not kept on the device
		assertEquals("DEMO1", main.getSharedPreferences("eFX", 0).getString("LastUserId", null));
		assertEquals(null, main.getSharedPreferences("eFX", 0).getString("Password", null));
	}
}
