// Stand-in trading server for this project's tests and tries: big-endian byte writer for frames.
package com.soldaro.jacket.stub;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Builds a message body field by field, in network byte order. Strings are written into a fixed
 * width and padded with NUL, the way the client cuts them at the first NUL.
 */
public class clsStubBuf extends ByteArrayOutputStream
{
	public clsStubBuf U8(int iValue)
	{
		write(iValue);
		return this;
	}

	public clsStubBuf I16(int iValue)
	{
		write((iValue >> 8) & 0xff);
		write(iValue & 0xff);
		return this;
	}

	public clsStubBuf I32(int iValue)
	{
		write(ByteBuffer.allocate(4).putInt(iValue).array(), 0, 4);
		return this;
	}

	public clsStubBuf I64(long lValue)
	{
		write(ByteBuffer.allocate(8).putLong(lValue).array(), 0, 8);
		return this;
	}

	public clsStubBuf F64(double dValue)
	{
		write(ByteBuffer.allocate(8).putDouble(dValue).array(), 0, 8);
		return this;
	}

	public clsStubBuf Str(String szValue, int iWidth)
	{
		byte[] btField = new byte[iWidth];
		if (szValue != null)
		{
			byte[] btText = szValue.getBytes(StandardCharsets.US_ASCII);
			System.arraycopy(btText, 0, btField, 0, Math.min(btText.length, iWidth));
		}
		write(btField, 0, iWidth);
		return this;
	}

	public clsStubBuf Raw(byte[] btData)
	{
		write(btData, 0, btData.length);
		return this;
	}

	/**
	 * Whole frame: length (id + flag + body), message id, flag 0x20 (complete, plain), body.
	 */
	public static byte[] Frame(int iMsgId, byte[] btBody)
	{
		ByteBuffer bb = ByteBuffer.allocate(6 + btBody.length);
		bb.putInt(btBody.length + 2);
		bb.put((byte) iMsgId);
		bb.put((byte) 0x20);
		bb.put(btBody);
		return bb.array();
	}

	/**
	 * Reads a fixed-width text field the way the client does: cut at the first NUL.
	 */
	public static String GetString(byte[] btData, int iOffset, int iWidth)
	{
		String sz = new String(btData, iOffset, iWidth, StandardCharsets.US_ASCII);
		int iFind = sz.indexOf('\0');
		return iFind >= 0 ? sz.substring(0, iFind) : sz;
	}

	public static byte[] GetRaw(byte[] btData, int iOffset, int iWidth)
	{
		byte[] bt = new byte[iWidth];
		System.arraycopy(btData, iOffset, bt, 0, iWidth);
		return bt;
	}
}
