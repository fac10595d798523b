package com.soldaro.jacket;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldaro.jacket.stub.clsStubServer;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

// Test support: starts the stand-in server on 127.0.0.1, points the app at it through the setting,
// and drives the app from LoginActivity as its host launches it.
public class clsTestSession
{
	public clsStubServer m_Server;
	public LoginActivity m_Login;
	public MainActivity m_Main;

	public clsTestSession() throws Exception
	{
		m_Server = clsStubServer.Start(0, "stubs/server/stub-data.txt");
		System.setProperty("jacket.server.host", "127.0.0.1");
		System.setProperty("jacket.server.port", "" + m_Server.GetPort());
	}

	public LoginActivity Login(String szUser, String szPassword)
	{
		m_Login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView)m_Login.findViewById(R.id.editUserId)).setText(szUser);
		((TextView)m_Login.findViewById(R.id.editPassword)).setText(szPassword);
		m_Login.findViewById(R.id.btnLogin).performClick();
		return m_Login;
	}

	// Logs in and returns MainActivity once its quote list shows.
	public MainActivity LoginToMain(String szUser, String szPassword)
	{
		Login(szUser, szPassword);
		return OpenMain();
	}

	public MainActivity OpenMain()
	{
		Check(WaitFor(() -> shadowOf(m_Login).peekNextStartedActivity() != null, 30000), "MainActivity not started");
		Intent i = shadowOf(m_Login).getNextStartedActivity();
		m_Main = Robolectric.buildActivity(MainActivity.class, i).setup().get();
		Check(WaitFor(() -> Rows(m_Main, R.id.llQuoteData) > 0, 20000), "no quote rows");
		return m_Main;
	}

	public void Stop()
	{
		m_Server.Stop();
	}

	// Runs the main looper (where the app's handlers work) until bCond holds or iMillis pass.
	public static boolean WaitFor(BooleanSupplier bCond, long iMillis)
	{
		long lEnd = System.currentTimeMillis() + iMillis;
		while(System.currentTimeMillis() < lEnd)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if(bCond.getAsBoolean())
				return true;
			try { Thread.sleep(50); } catch(InterruptedException e) { }
		}
		shadowOf(Looper.getMainLooper()).idle();
		return bCond.getAsBoolean();
	}

	public static void Check(boolean b, String szWhat)
	{
		if(!b)
			throw new AssertionError(szWhat);
	}

	public static int Rows(Activity a, int iId)
	{
		View v = a.findViewById(iId);
		return v == null ? 0 : ((ViewGroup)v).getChildCount();
	}

	public static String Text(View v, int iId)
	{
		return ((TextView)v.findViewById(iId)).getText().toString();
	}

	public static void Click(Activity a, int iId)
	{
		a.findViewById(iId).performClick();
		WaitFor(() -> true, 0);
	}
}
