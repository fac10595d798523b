/*
 * Unit tests for static helpers in clsGlobalSettings. Encryption is checked against fixed vectors
 * and by a round trip, together with the null that DecryptData returns for a partial block.
 * StringToCharArray is checked with a single width and with a list of widths for ]-separated
 * parts. The date and time converters are checked with yyyymmdd and hhmmss ints. The last test
 * checks that an interrupted PutMessageIn leaves RecvLock's permit with the thread that holds it.
 */
package com.soldaro.jacket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Blowfish framing keys, fixed-width field padding and the yyyymmdd / hhmmss converters.
@RunWith(RobolectricTestRunner.class)
public class clsGlobalSettingsTest
{
	@Test
	public void testEncryptVectorsAndRoundTrip()
	{
		// Empty input still yields one whole 8-byte block.
		assertArrayEquals(clsMessageComposerTest.Hex("a5450fd9e24bd7b5"), clsGlobalSettings.EncryptData(new byte[0]));
		byte[] btPlain = "ABC\0\0\0\0\0".getBytes();
		// Eight plain bytes give 16 cipher bytes: a full extra block is added even when the input
		// is already block-aligned.
		byte[] btCipher = clsGlobalSettings.EncryptData(btPlain);
		assertArrayEquals(clsMessageComposerTest.Hex("56b188871198a015539fd04e51b66b1a"), btCipher);
		assertArrayEquals(btPlain, clsGlobalSettings.DecryptData(btCipher));
		// a body that is not whole cipher blocks cannot be decrypted: null, and the caller keeps the raw body
		assertNull(clsGlobalSettings.DecryptData(Arrays.copyOf(btCipher, 12)));
	}

	@Test
	public void testStringToCharArrayPadsEachField()
	{
		assertArrayEquals("GOLD\0\0\0\0".toCharArray(), clsGlobalSettings.StringToCharArray("GOLD", (short)8));
		// Each ]-separated part gets its own width: 899 padded to 5 and ACC001 to 8, joined
		// without the separator.
		assertArrayEquals("899\0\0ACC001\0\0".toCharArray(), clsGlobalSettings.StringToCharArray("899]ACC001", new short[]{ 5, 8 }));
		assertArrayEquals("A\0\0\0".toCharArray(), clsGlobalSettings.StringToCharArray("A", new short[]{ 4 }));
		try
		{
			// A value longer than its field throws instead of being cut.
			clsGlobalSettings.StringToCharArray("TOOLONG", (short)4);
			throw new AssertionError("longer than its field");
		}
		catch(ArrayIndexOutOfBoundsException e) { }
	}

	@Test
	public void testDateAndTimeConversion()
	{
		assertEquals("2025-03-14", new SimpleDateFormat("yyyy-MM-dd").format(clsGlobalSettings.ConvertIntToDate(20250314)));
		// Zero and negative dates both give null.
		assertNull(clsGlobalSettings.ConvertIntToDate(0));
		assertNull(clsGlobalSettings.ConvertIntToDate(-1));
		assertEquals("2025-03-14", new SimpleDateFormat("yyyy-MM-dd").format(clsGlobalSettings.ConvertIntToCalendar(20250314).getTime()));
		SimpleDateFormat dfTime = new SimpleDateFormat("HH:mm:ss");
		assertEquals("14:30:15", dfTime.format(clsGlobalSettings.ConvertIntToTime(143015)));
		assertEquals("12:05:00", dfTime.format(clsGlobalSettings.ConvertIntToTime(120500)));
		// 80042 has only five digits yet reads as 08:00:42, so the int is split by value, not by
		// text length.
		assertEquals("08:00:42", dfTime.format(clsGlobalSettings.ConvertIntToTime(80042)));
		assertNull(clsGlobalSettings.ConvertIntToTime(0));
	}

	@Test
	public void testInterruptedWaitLeavesTheLockWithItsHolder() throws Exception
	{
		// The test thread takes the permit, so PutMessageIn has to wait.
		clsGlobalSettings.RecvLock.acquire();
		Thread t = new Thread(() -> clsGlobalSettings.PutMessageIn(new byte[1]));
		t.start();
		// Polls until the worker is queued on the semaphore, so the interrupt reaches it while it
		// waits.
		while(!clsGlobalSettings.RecvLock.hasQueuedThreads())
			Thread.sleep(10);
		t.interrupt();
		t.join();
		// The interrupted call returns no permit it never got: 0 stay available, and one release
		// restores 1.
		assertEquals(0, clsGlobalSettings.RecvLock.availablePermits());
		clsGlobalSettings.RecvLock.release();
		assertEquals(1, clsGlobalSettings.RecvLock.availablePermits());
	}
}
