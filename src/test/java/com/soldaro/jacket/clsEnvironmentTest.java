/*
 * Walks through switching the login screen's server from Live to Demo. The test builds
 * LoginActivity directly and waits for the app's first socket. It opens dlgSelectServer through
 * txtServer and clicks the Demo row. It then checks the label, a saved ServerType of 2, and that
 * the socket was replaced while the old one was closed. Logging in and opening the main screen
 * then confirms the global server type and the address held in slot 2.
 */
package com.soldaro.jacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.Socket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

// Job 4: txtServer opens the Live/Demo dialog; a pick sets the label, saves ServerType and reconnects.
@RunWith(RobolectricTestRunner.class)
public class clsEnvironmentTest
{
	clsTestSession m_Session;

	@After
	public void tearDown()
	{
		m_Session.Stop();
	}

	@Test
	public void DemoPickedReconnects() throws Exception
	{
		m_Session = new clsTestSession();
		clsSocketApp app = (clsSocketApp)RuntimeEnvironment.getApplication();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		m_Session.m_Login = login;
		TextView tvServer = (TextView)login.findViewById(R.id.txtServer);
		assertEquals("Live", tvServer.getText().toString());
		assertTrue(clsTestSession.WaitFor(() -> app.Sock != null && app.Sock.isConnected(), 20000));
		// Kept so the reconnect can be told apart by identity, not just by being connected.
		Socket sockFirst = app.Sock;
		tvServer.performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg instanceof dlgSelectServer && dlg.isShowing());
		ViewGroup llServer = (ViewGroup)dlg.findViewById(R.id.llServerData);
		assertEquals(2, llServer.getChildCount());
		assertEquals("Live", clsTestSession.Text(llServer.getChildAt(0), R.id.tvProductCode));
		assertEquals("Demo", clsTestSession.Text(llServer.getChildAt(1), R.id.tvProductCode));
		llServer.getChildAt(1).performClick();
		assertTrue(!dlg.isShowing());
		assertEquals("Demo", tvServer.getText().toString());
		// Demo is saved as 2, and the same number is the index into m_szIPAddress below.
		assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences("eFX", 0).getInt("ServerType", 0));
		assertTrue("no reconnect", clsTestSession.WaitFor(() -> app.Sock != null && app.Sock != sockFirst && app.Sock.isConnected(), 30000));
		// The first socket must be closed, not just replaced.
		assertTrue(sockFirst.isClosed());
		((TextView)login.findViewById(R.id.editUserId)).setText("DEMO1");
		((TextView)login.findViewById(R.id.editPassword)).setText("demo123");
		login.findViewById(R.id.btnLogin).performClick();
		m_Session.OpenMain();
		assertEquals(2, clsGlobalSettings.m_iServerType);
		assertEquals("127.0.0.1", clsGlobalSettings.m_szIPAddress[2]);
	}
}
