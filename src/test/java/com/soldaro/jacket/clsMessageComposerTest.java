/*
 * Checks composed byte frames against fixed hex, and checks the big-endian readers against a
 * hand-built buffer. Every frame starts with a four-byte length that counts the bytes after it,
 * followed by a message id byte and a flag byte. Hex and Zeros build the expected bytes so that
 * field widths and padding can be written out.
 */
package com.soldaro.jacket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Outgoing frames against the test vectors of protocol.md Appendix A, and the field readers.
@RunWith(RobolectricTestRunner.class)
public class clsMessageComposerTest
{
	/**
	 * Spaces are only there for reading and are removed; each following pair of hex digits becomes
	 * one byte, so "ff" gives (byte)-1.
	 */
	static byte[] Hex(String szHex)
	{
		szHex = szHex.replace(" ", "");
		byte[] bt = new byte[szHex.length() / 2];
		for(int i = 0; i < bt.length; i++)
			bt[i] = (byte)Integer.parseInt(szHex.substring(2 * i, 2 * i + 2), 16);
		return bt;
	}

	static String Zeros(int iCount)
	{
		return "00".repeat(iCount);
	}

	@Test
	public void testFixedFrames()
	{
		// The length 6 counts the id, the flag and four zero bytes.
		assertArrayEquals(Hex("00000006 04 20 00000000"), clsMessageComposer.MsgHeartbeat());
		assertArrayEquals(Hex("00000002 03 20"), clsMessageComposer.MsgLogout(null, false));
		// 0x0f = 15: id, flag, view id 0x0010, one byte, the request id, then two four-byte
		// fields, the last one 0 because no key is given.
		assertArrayEquals(Hex("0000000f 06 20 0010 00 0000 00000000 00000000"), clsMessageComposer.MsgView((short)16, (short)0, 0, null, false));
	}

	@Test
	public void testViewAndAutoUpdateRequestsForGold()
	{
		char[] chCode = clsGlobalSettings.StringToCharArray("GOLD", (short)32);
		// 0x2f = 47: the 15 header bytes plus one 32-byte key, whose length 0x20 is the last
		// header field.
		assertArrayEquals(Hex("0000002f 06 20 0003 00 0000 00000000 00000020 474f4c44" + Zeros(28)),
			clsMessageComposer.MsgView((short)3, (short)0, 0, new Object[]{ chCode }, false));
		// 0x2b = 43: id, flag, 'S' as 0x53, auto-update id 1 mapped from view 3, key length 32,
		// four more bytes, then the 32-byte key.
		assertArrayEquals(Hex("0000002b 07 20 53 0001 0020 00000001 474f4c44" + Zeros(28)),
			clsMessageComposer.MsgAutoUpdate(clsMessageComposer.GetAutoUpdateId((short)3), clsMessageComposer.GetKeyLength((short)3), 'S', new Object[]{ chCode }));
		// 9902 key: broker, account and a date int make the 28 key bytes; request id 12 and nested parameters are kept
		byte[] btView = clsMessageComposer.MsgView((short)9902, (short)12, 0, new Object[]{ new Object[]{ "899".toCharArray(), 20250314, 7L, 'B', 1.5 } }, false);
		// 0x26ae is 9902 and 0x000c is request id 12. The nested array is flattened and its key
		// bytes counted as 0x18 = 24: three chars, a four-byte int, an eight-byte long, one byte
		// for 'B' and eight for 1.5.
		assertArrayEquals(Hex("00000027 06 20 26ae 00 000c 00000000 00000018 383939 0134feca 0000000000000007 42 3ff8000000000000"), btView);
	}

	@Test
	public void testEncryptedLoginFrame()
	{
		short[] w = { 8 };
		Object[] objParam = {
			clsGlobalSettings.StringToCharArray("899", w),
			clsGlobalSettings.StringToCharArray("899_USER1", new short[]{ 24 }),
			clsGlobalSettings.StringToCharArray("secret", new short[]{ 64 }),
			clsGlobalSettings.StringToCharArray("A", new short[]{ 1 }),
			clsGlobalSettings.StringToCharArray("TEST", w),
			clsGlobalSettings.StringToCharArray("1", new short[]{ 1 }),
			clsGlobalSettings.StringToCharArray("01.05.0015", new short[]{ 12 }) };
		byte[] btFrame = clsMessageComposer.MsgLoginToLB(objParam, true);
		// Each field is NUL-padded to the width passed in: 8+24+64+1+8+1+12 = 118.
		byte[] btBody = Hex("3839390000000000 3839395f5553455231" + Zeros(15) + "736563726574" + Zeros(58) + "41 5445535400000000 31 30312e30352e303031350000");
		assertEquals(118, btBody.length);
		// The length 0x78 = 120 covers the id, the flag and the 118 body bytes; with true, the
		// flag is 0x30.
		assertArrayEquals(Hex("00000078 01 30"), java.util.Arrays.copyOf(btFrame, 6));
		assertArrayEquals(btBody, java.util.Arrays.copyOfRange(btFrame, 6, btFrame.length));
		// The body must encrypt to exactly this fixed byte string.
		assertArrayEquals(Hex("9d7e276f7231efea9ed4451704b0148d6bbbc9ae7605a199022df4bbdcf01a322f3ee505f6ec8c8974da426179e8986e22e2ff801660a6c4368678a553afe9726c4a690f5d87908ea5e6b16ac1e4371fae0730a10d34ee933b292feaf4c4f5a01e5ef2df2155813431755deee1abb3ad9c567e9a93b67198"),
			clsGlobalSettings.EncryptData(btBody));
		// msg 2 has the same layout under its own id, and the plain re-login variant is flagged 0x20
		assertArrayEquals(Hex("00000078 02 20"), java.util.Arrays.copyOf(clsMessageComposer.MsgLoginToSvr(objParam, false), 6));
	}

	@Test
	public void testAutoUpdateAndViewIdsMapBothWays()
	{
		short[][] iPairs = { {3, 1}, {4, 3}, {5, 4}, {9901, 991}, {9903, 992}, {10, 101} };
		for(short[] p : iPairs)
		{
			assertEquals(p[1], clsMessageComposer.GetAutoUpdateId(p[0]));
			assertEquals(p[0], clsMessageComposer.GetViewId(p[1]));
		}
		// Codes without a pair map to 0 in both directions.
		assertEquals(0, clsMessageComposer.GetAutoUpdateId((short)9904));
		assertEquals(0, clsMessageComposer.GetViewId((short)2));
	}

	@Test
	public void testReadersAreBigEndianAndStringsCutAtNul()
	{
		byte[] bt = Hex("ff fe 0134feca 3ff8000000000000 474f4c4400 4d00 ffffffffffffff85");
		assertEquals(-2, clsMessageComposer.GetShort(bt, 0));
		assertEquals(20250314, clsMessageComposer.GetInt(bt, 2));
		assertEquals(1.5, clsMessageComposer.GetDouble(bt, 6), 0);
		// Seven bytes from offset 14 hold four letters, a NUL and one more byte; the string stops
		// at the NUL.
		assertEquals("GOLD", clsMessageComposer.GetString(bt, 7, 14));
		// Eight bytes from offset 21, read as two's complement, give -123.
		assertEquals(-123L, clsMessageComposer.GetLong(bt, 21));
		assertEquals("GOL", clsMessageComposer.ExTrim("GOL"));
	}
}
