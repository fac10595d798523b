/*
 * Gives each test a session. The constructor starts m_Server on a free port and points the app at
 * it through system properties. Login fills and submits LoginActivity, OpenMain builds
 * MainActivity from the intent that login starts, and the helpers then tap through rows, dialogs
 * and forms on m_Main. All UI work runs on Robolectric's main looper, which WaitFor idles between
 * checks. OrderAs bypasses the UI to trade as a second user.
 */
package com.soldaro.jacket;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldaro.jacket.stub.clsStubServer;

import java.io.DataInputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

// Test support: starts the stand-in server on 127.0.0.1, points the app at it through the setting,
// and drives the app from LoginActivity as its host launches it.
public class clsTestSession
{
	public clsStubServer m_Server;
	/**
	 * Set by Login and read by OpenMain, so Login must run first.
	 */
	public LoginActivity m_Login;
	/**
	 * Set by OpenMain; OpenOrderForm, PickFormAccount and PlaceOrder act on it and need OpenMain
	 * to have run.
	 */
	public MainActivity m_Main;
	public ActivityController<MainActivity> m_MainCtl;

	public clsTestSession() throws Exception
	{
		// Port 0 gives the server a free port, which GetPort reads back for the properties and for
		// OrderAs.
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
		// peekNextStartedActivity leaves the intent in place for getNextStartedActivity to take,
		// and MainActivity is built with that same intent, extras included.
		Check(WaitFor(() -> shadowOf(m_Login).peekNextStartedActivity() != null, 30000), "MainActivity not started");
		Intent i = shadowOf(m_Login).getNextStartedActivity();
		m_MainCtl = Robolectric.buildActivity(MainActivity.class, i).setup();
		m_Main = m_MainCtl.get();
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
			// Idling runs everything queued on the main looper, so work posted by the app's
			// threads reaches the views before bCond is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if(bCond.getAsBoolean())
				return true;
			try { Thread.sleep(50); } catch(InterruptedException e) { }
		}
		// One last pass after the deadline catches work that arrived during the final sleep. With
		// iMillis 0 this is the only pass, which is how Click uses it to flush the looper once.
		shadowOf(Looper.getMainLooper()).idle();
		return bCond.getAsBoolean();
	}

	public static void Check(boolean b, String szWhat)
	{
		// Throws AssertionError so a failed wait inside a helper fails the test like a JUnit
		// assertion, with szWhat as the message.
		if(!b)
			throw new AssertionError(szWhat);
	}

	public static int Rows(Activity a, int iId)
	{
		View v = a.findViewById(iId);
		// Returns 0 when the list view is absent, so waits can poll before the screen is built.
		return v == null ? 0 : ((ViewGroup)v).getChildCount();
	}

	public static String Text(View v, int iId)
	{
		return ((TextView)v.findViewById(iId)).getText().toString();
	}

	// From the quote list: taps the row showing szQuoteRow (e.g. "GOLD*"), then Order in the
	// option dialog, and returns the order form once it shows.
	public frFormOrderData OpenOrderForm(String szQuoteRow)
	{
		Check(WaitFor(() -> Row(m_Main, R.id.llQuoteData, R.id.tv1, szQuoteRow) != null, 20000), "no quote row " + szQuoteRow);
		Row(m_Main, R.id.llQuoteData, R.id.tv1, szQuoteRow).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tvOrder).performClick();
		Check(WaitFor(() -> m_Main.getFragmentManager().findFragmentById(R.id.fr_container) instanceof frFormOrderData, 10000), "no order form");
		return (frFormOrderData)m_Main.getFragmentManager().findFragmentById(R.id.fr_container);
	}

	// From the order form: picks szAccount from its account list and returns the form it rebuilds.
	public frFormOrderData PickFormAccount(String szAccount)
	{
		// The old fragment is kept so the wait below demands a new frFormOrderData instance rather
		// than the form already showing.
		Object frOld = m_Main.getFragmentManager().findFragmentById(R.id.fr_container);
		Click(m_Main, R.id.tvFormOrderAccCode);
		Check(WaitFor(() -> Rows(m_Main, R.id.llAccountEditData) == 2, 10000), "no account list");
		Row(m_Main, R.id.llAccountEditData, R.id.tv1, szAccount).performClick();
		Check(WaitFor(() -> m_Main.getFragmentManager().findFragmentById(R.id.fr_container) instanceof frFormOrderData
				&& m_Main.getFragmentManager().findFragmentById(R.id.fr_container) != frOld, 10000), "order form not rebuilt");
		return (frFormOrderData)m_Main.getFragmentManager().findFragmentById(R.id.fr_container);
	}

	// Sends an order from the order form and returns once the account screen lists its product.
	public void PlaceOrder(String szQuoteRow, String szQty, String szPrice)
	{
		View v = OpenOrderForm(szQuoteRow).getView();
		((TextView)v.findViewById(R.id.etQty)).setText(szQty);
		((TextView)v.findViewById(R.id.etPrice)).setText(szPrice);
		v.findViewById(R.id.btn2).performClick();
		// The order row shows the same code text as the quote row, e.g. GOLD*.
		Check(WaitFor(() -> Row(m_Main, R.id.llOrdersData, R.id.tv1, szQuoteRow) != null, 20000), "order not listed");
	}

	// The first row of list iListId whose view iTextId shows szText, or null.
	public static View Row(Activity a, int iListId, int iTextId, String szText)
	{
		ViewGroup vg = (ViewGroup)a.findViewById(iListId);
		for(int i=0; vg != null && i<vg.getChildCount(); i++)
			if(szText.equals(Text(vg.getChildAt(i), iTextId)))
				return vg.getChildAt(i);
		return null;
	}

	// The texts of view iText in each row of list iList.
	public static List<String> Codes(Activity a, int iList, int iText)
	{
		List<String> lst = new ArrayList<String>();
		ViewGroup vg = (ViewGroup)a.findViewById(iList);
		for(int i = 0; vg != null && i < vg.getChildCount(); i++)
			lst.add(Text(vg.getChildAt(i), iText));
		return lst;
	}

	public static void Click(Activity a, int iId)
	{
		a.findViewById(iId).performClick();
		WaitFor(() -> true, 0);
	}

	// Places a limit order as another user over a connection of its own (msg 2 sent plain, as a
	// relogin sends it), the way another trader would; returns once the server has answered it.
	public void OrderAs(String szUser, String szPassword, String szAccount, String szCode, char chSide, long lLot, double dPrice) throws Exception
	{
		// This is a separate socket, so the second user's login does not touch the app's own
		// connection.
		try(Socket s = new Socket("127.0.0.1", m_Server.GetPort()))
		{
			s.getOutputStream().write(clsMessageComposer.MsgLoginToSvr(new Object[] {Chars("899", 8), Chars("899_" + szUser, 24), Chars(szPassword, 64),
					Chars("127.0.0.1", 40), Chars("A", 1), Chars("TEST", 8), Chars(clsGlobalSettings.m_szClientVersion, 12)}, false));
			s.getOutputStream().write(clsMessageComposer.MsgView((short)9991, (short)0, 0, new Object[] {Chars("899", 8), Chars(szAccount, 16), Chars("JFX", 16),
					Chars(szCode, 32), chSide, Long.valueOf(lLot), '2', '0', Double.valueOf(dPrice), Double.valueOf(0)}, false));
			DataInputStream in = new DataInputStream(s.getInputStream());
			byte btId = 0;
			// Each frame is a 4-byte length followed by that many bytes, the first being the
			// message id; frames with other ids are read and dropped until one with id 6 arrives.
			while(btId != 6)
			{
				byte[] btFrame = new byte[in.readInt()];
				in.readFully(btFrame);
				btId = btFrame[0];
			}
		}
	}

	static char[] Chars(String sz, int iLength)
	{
		return clsGlobalSettings.StringToCharArray(sz, (short)iLength);
	}
}
