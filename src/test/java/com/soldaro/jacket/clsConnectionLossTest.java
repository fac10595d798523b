/*
 * Drives a logged-in session through a dropped server link and checks that it recovers. The test
 * waits for one quote row per entry in clsGlobalSettings.m_szQuotes and switches the Bid header.
 * It then stops the stub server and uses Restart to open a new one on the same port. Next it waits
 * for the relogin toast and checks that the rows are new View objects while the header choice is
 * kept. Finally it trades as another user to show that the rebuilt rows receive pushes again.
 */
package com.soldaro.jacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.soldaro.jacket.stub.clsStubServer;

import java.net.BindException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// Job 29: the server drops the link; the app reconnects, logs in again ("Relogin Success") and rebuilds the quote list.
@RunWith(RobolectricTestRunner.class)
public class clsConnectionLossTest
{
	/**
	 * Stopped in tearDown, so each test assigns it before its first check.
	 */
	clsTestSession m_Session;

	@After
	public void tearDown()
	{
		m_Session.Stop();
	}

	// A new stand-in on the same port; the closed listener frees the port once its accept thread has woken.
	private static clsStubServer Restart(int iPort) throws Exception
	{
		// Makes up to 51 attempts (i from 0 to 50) with a pause after each failed bind, giving the
		// old port about five seconds to come free; the 51st BindException is rethrown.
		for(int i=0; ; i++)
		{
			try
			{
				return clsStubServer.Start(iPort, "stubs/server/stub-data.txt");
			}
			catch(BindException e)
			{
				if(i == 50)
					throw e;
				// The condition is never true, so this call only waits out its 100 ms limit.
				clsTestSession.WaitFor(() -> false, 100);
			}
		}
	}

	@Test
	public void DroppedLinkRelogsIn() throws Exception
	{
		m_Session = new clsTestSession();
		MainActivity main = m_Session.LoginToMain("DEMO1", "demo123");
		ViewGroup llQuotes = (ViewGroup)main.findViewById(R.id.llQuoteData);
		assertTrue(clsTestSession.WaitFor(() -> llQuotes.getChildCount() == clsGlobalSettings.m_szQuotes.size(), 20000));
		// Held so the rebuild can be proved by identity: after the relogin the first row must be a
		// different View.
		View vOldRow = llQuotes.getChildAt(0);
		// the Bid column shows the last traded lot; the rebuilt header names the same column
		main.findViewById(R.id.tvh4).performClick();
		// Read before Stop, so Restart reopens the very port the app reconnects to.
		int iPort = m_Session.m_Server.GetPort();
		m_Session.m_Server.Stop();
		m_Session.m_Server = Restart(iPort);
		// the closed link is seen at once, not only when the heartbeat watchdog runs out
		assertTrue("no relogin", clsTestSession.WaitFor(() -> ShadowToast.showedToast("Relogin Success"), 30000));
		// The reconnect toast must also have been shown; the check does not test the order of the
		// two toasts.
		assertTrue(ShadowToast.showedToast("Relogin to server"));
		assertTrue(clsGlobalSettings.m_bLoggedIn);
		assertTrue(clsTestSession.WaitFor(() -> llQuotes.getChildCount() == clsGlobalSettings.m_szQuotes.size(), 20000));
		assertNotSame(vOldRow, llQuotes.getChildAt(0));
		// The first row's content and the L.Lot header chosen before the drop are both present
		// after the rebuild.
		assertEquals("GOLD*", clsTestSession.Text(llQuotes.getChildAt(0), R.id.tv1));
		assertEquals("L.Lot", clsTestSession.Text(main.getWindow().getDecorView(), R.id.tvh4));
		// the rebuilt list subscribes again: a trade on the new link updates it
		m_Session.OrderAs("DEMO2", "demo456", "ACC003", "GOLD", '2', 3, 2649.50);
		assertTrue(clsTestSession.WaitFor(() -> clsTestSession.Text(llQuotes.getChildAt(0), R.id.tv3).equals("2,649.50"), 20000));
	}
}
