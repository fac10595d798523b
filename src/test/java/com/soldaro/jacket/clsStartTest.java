/*
 * Starts LoginActivity against a local ServerSocket named through the jacket.server.host and
 * jacket.server.port properties. It checks that the login form is filled from the eFX preferences,
 * then waits for the activity to open a connection to that socket.
 */
package com.soldaro.jacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Job 1: the host starts clsSocketApp and launches LoginActivity, which connects through the setting.
@RunWith(RobolectricTestRunner.class)
public class clsStartTest
{
	@Test
	public void LoginScreenShowsAndConnects() throws Exception
	{
		try(ServerSocket listener = new ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1")))
		{
			System.setProperty("jacket.server.host", "127.0.0.1");
			System.setProperty("jacket.server.port", ""+listener.getLocalPort());
			// These values are written before the activity is built, since the form reads them
			// when it starts.
			RuntimeEnvironment.getApplication().getSharedPreferences("eFX", 0).edit().putString("LastUserId", "DEMO1").putString("Password", "demo123").commit();
			assertTrue(RuntimeEnvironment.getApplication() instanceof clsSocketApp);
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			assertEquals(clsGlobalSettings.m_szClientVersion, ((TextView)login.findViewById(R.id.tvVersion)).getText().toString());
			assertEquals("DEMO1", ((EditText)login.findViewById(R.id.editUserId)).getText().toString());
			assertEquals("demo123", ((EditText)login.findViewById(R.id.editPassword)).getText().toString());
			assertEquals("Live", ((TextView)login.findViewById(R.id.txtServer)).getText().toString());
			// Each accept waits 200 ms and the main looper is idled between tries so the
			// activity's posted work can run; 50 tries allow about 10 s.
			listener.setSoTimeout(200);
			Socket sock = null;
			for(int i=0; i<50 && sock==null; i++)
			{
				shadowOf(Looper.getMainLooper()).idle();
				try { sock = listener.accept(); } catch(java.net.SocketTimeoutException e) { }
			}
			assertNotNull("LoginActivity opened no connection to the setting's host", sock);
			sock.close();
		}
	}
}
