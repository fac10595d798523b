/*
 * Checks every static int field of each nested R class against the id the packaged resources give
 * for that type and name. All mismatches are gathered so one failure message lists them together.
 */
package com.soldaro.jacket;

import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Every field of R must name a packaged resource that carries exactly the id R.java gives it.
@RunWith(RobolectricTestRunner.class)
public class clsResourceIdsTest
{
	@Test
	public void testEveryRFieldMatchesPackagedId() throws Exception
	{
		Resources res = RuntimeEnvironment.getApplication().getResources();
		List<String> lstMismatch = new ArrayList<String>();
		for (Class<?> clsType : R.class.getDeclaredClasses())
		{
			for (Field f : clsType.getDeclaredFields())
			{
				// int[] styleable arrays and non-static fields are skipped, since only single ids
				// can be looked up by name.
				if (!Modifier.isStatic(f.getModifiers()) || f.getType() != int.class)
					continue;
				// getIdentifier returns 0 when no resource of that name and type exists, so a
				// missing resource also lands in the list, as packaged=0x0.
				int iId = res.getIdentifier(f.getName(), clsType.getSimpleName(), "com.soldaro.jacket");
				if (iId != f.getInt(null))
					lstMismatch.add(clsType.getSimpleName() + "/" + f.getName() + " R=0x" + Integer.toHexString(f.getInt(null)) + " packaged=0x" + Integer.toHexString(iId));
			}
		}
		assertTrue(lstMismatch.toString(), lstMismatch.isEmpty());
	}
}
