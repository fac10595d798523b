/*
 * Robolectric test of the broker picker on the login screen. PickBroker opens the broker dialog
 * from the hidden name field, checks that one row is listed per known broker code, and taps the
 * row with the given name. The test picks a named broker, checks the label, the global code and
 * the saved BrokerCode preference, then picks the default broker back.
 */
package com.soldaro.jacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

// Job 5: the (hidden) broker name opens the broker list; a pick sets the label and saves BrokerCode.
@RunWith(RobolectricTestRunner.class)
public class clsBrokerTest
{
	clsTestSession m_Session;

	@After
	public void tearDown()
	{
		m_Session.Stop();
	}

	// Opens the broker list from etBrokerName and taps the row named szName.
	private void PickBroker(LoginActivity login, String szName)
	{
		login.findViewById(R.id.etBrokerName).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg instanceof dlgSelectBroker && dlg.isShowing());
		ViewGroup llBroker = (ViewGroup)dlg.findViewById(R.id.llBrokerData);
		// One row per entry of m_vBrokerCode.
		assertEquals(clsGlobalSettings.m_vBrokerCode.size(), llBroker.getChildCount());
		View vRow = null;
		// If two rows had the same name, the last one would be tapped.
		for(int i=0; i<llBroker.getChildCount(); i++)
			if(szName.equals(clsTestSession.Text(llBroker.getChildAt(i), R.id.tvBrokerName)))
				vRow = llBroker.getChildAt(i);
		assertTrue(szName + " not listed", vRow != null);
		vRow.performClick();
		// A pick closes the dialog.
		assertTrue(!dlg.isShowing());
	}

	@Test
	public void BrokerPickedIsSaved() throws Exception
	{
		m_Session = new clsTestSession();
		// The login activity is built directly, with no login performed.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		TextView etBroker = (TextView)login.findViewById(R.id.etBrokerName);
		// The field is hidden, yet performClick still opens the picker.
		assertEquals(View.GONE, etBroker.getVisibility());
		assertEquals("LIVE JAKARTA FUTURES EXCHANGE (View Only)", etBroker.getText().toString());
		PickBroker(login, "PT Soegee Futures");
		assertEquals("PT Soegee Futures", etBroker.getText().toString());
		assertEquals("004", clsGlobalSettings.m_szBrokerCode);
		assertEquals("004", RuntimeEnvironment.getApplication().getSharedPreferences("eFX", 0).getString("BrokerCode", ""));
		PickBroker(login, "LIVE JAKARTA FUTURES EXCHANGE (View Only)");
		assertEquals("LIVE JAKARTA FUTURES EXCHANGE (View Only)", etBroker.getText().toString());
		// Picking the default broker back saves its own code.
		assertEquals("899", RuntimeEnvironment.getApplication().getSharedPreferences("eFX", 0).getString("BrokerCode", ""));
	}
}
