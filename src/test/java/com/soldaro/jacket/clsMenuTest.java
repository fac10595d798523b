/*
 * Presses the menu key on the main screen and reads the options menu back out of the window's
 * panel state through reflection. It checks that the menu holds only the Settings item, with its
 * title taken from the string resource.
 */
package com.soldaro.jacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

// Job 30: the menu key on the main screen brings up R.menu.main with its Settings item.
@RunWith(RobolectricTestRunner.class)
public class clsMenuTest
{
	clsTestSession m_Session;

	@After
	public void tearDown()
	{
		m_Session.Stop();
	}

	@Test
	public void MenuKeyShowsSettings() throws Exception
	{
		m_Session = new clsTestSession();
		MainActivity main = m_Session.LoginToMain("DEMO1", "demo123");
		// A full key press, down then up, is sent to the decor view, the same path a hardware key
		// takes.
		main.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		main.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		clsTestSession.WaitFor(() -> true, 0);
		// the window keeps the options menu it built through MainActivity.onCreateOptionsMenu in its panel state
		Object objPanel = ReflectionHelpers.callInstanceMethod(main.getWindow(), "getPanelState",
			ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
		// A null panel means no menu was built; menu then stays null and the next assertion fails
		// with its message.
		Menu menu = objPanel == null ? null : (Menu)ReflectionHelpers.getField(objPanel, "menu");
		assertTrue("no options menu", menu != null);
		assertEquals(1, menu.size());
		MenuItem item = menu.findItem(R.id.action_settings);
		assertEquals(main.getString(R.string.action_settings), item.getTitle().toString());
		// Also pinning the literal text checks the resource's value, not only that the title comes
		// from it.
		assertEquals("Settings", item.getTitle().toString());
	}
}
