/*
 * Builds and parses the byte frames exchanged with a server, and maps between view IDs and
 * auto-update IDs. Every builder writes a 4-byte big-endian length that counts the bytes after
 * itself, then a message ID byte and a flag byte, then the fields for that message. Parameters
 * arrive as Object arrays and are encoded by runtime type: int, long and double are written
 * big-endian through ByteBuffer, and char arrays use the platform default charset. MsgAutoUpdate
 * sizes its key area from a key-width array such as GetKeyLength returns, and the Get* readers
 * decode the same big-endian fields from received bytes. All members are static and hold no state.
 */
package com.soldaro.jacket;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class clsMessageComposer {

	/**
	 * Message ID bytes written right after the length prefix. MsgHeartBeat is sent through MsgId,
	 * and the login, logout and view builders each write their own ID.
	 */
	public static final byte MsgLogintoLB = 1;
	public static final byte MsgLogintoSvr = 2;
	public static final byte MsgLogout = 3;
	public static final byte MsgHeartBeat = 4;
	public static final byte MsgTestRequest = 5;
	public static final byte MsgView = 6;
	public static final byte MsgSetUnset = 7;
	public static final byte MsgAutoUpdate = 8;
	public static final byte MsgPopUp = 10;
	public static final byte MsgMaster = 12;
	public static final byte MsgPatchFile = 13;
	public static final byte MsgForceKill = 14;
	public static final byte MsgPushRequest = 15;
	
	/**
	 * These are signed bytes: the casts make 0xaf, 0x8f and 0x9f negative, while 0x7f, 0x6f and
	 * 0x5f stay positive. Compare them as bytes, not against ints read in the range 0 to 255.
	 */
	public static final byte MsgOpenSocket = (byte) 0x7f;
	public static final byte MsgConnectToServer = (byte) 0xaf;
	public static final byte MsgReloginToSvr = (byte) 0x8f;
	public static final byte MsgReconnect = (byte) 0x6f;
	public static final byte MsgDisconnect = (byte) 0x5f;
	public static final byte MsgCloseSocket = (byte) 0x9f;
	
	/**
	 * Bit flags that are ORed into the flag byte after the message ID. The builders here always
	 * set FlagPacketEnd and add FlagEncrypted only when bEncrypt is true. No builder shown sets
	 * the start, continues or compressed bits.
	 */
	public static final byte FlagPacketStart = (byte) 0x80; //	10000000
	public static final byte FlagPacketEnd = (byte) 0x20;	// 	00100000
	public static final byte FlagPacketContinues = (byte) 0x40;	//01000000
	public static final byte FlagEncrypted = (byte) 0x10;	//	00010000
	public static final byte FlagCompressed = (byte) 0x08;	//	00001000		
	
	/**
	 * Status byte in view frames. MsgView always writes MsgCodeNoMsgCode.
	 */
	public static final byte MsgCodeNoMsgCode = 0x00;
	public static final byte MsgCodeProductNotFound = 0x01;
	public static final byte MsgCodeViewNotFound = 0x02;
	public static final byte MsgCodeViewError = 0x03;


	/* VIEW ID */
	public static final short ViewCurrTradingDate = 16;
	/**
	 * Sent as the 2-byte view field of MsgView and looked up by GetKeyLength, so each value must
	 * fit a signed short.
	 */
	public static final short ViewProductData = 3;
	public static final short ViewOrderBook = 4;
	public static final short ViewTradeBook = 5;
	public static final short ViewChangePassword = 1007;
	public static final short ViewMovePortfolio = 5010;
	public static final short ViewCurrOpenPosition = 5011;
	public static final short ViewAccountMaster = 1000;
	public static final short ViewStatementAllInformation = 5014;
	public static final short ViewStatementPushMessage = 5015;
	public static final short ViewStatementTradeUpdate = 5016;
	public static final short ViewStatementOrderUpdate = 5017;
	public static final short ViewMaxLotBuySell = 5019;
	public static final short ViewBrokerMaster = 5003;
	public static final short ViewProductMaster = 5004;
	public static final short ViewBondList = 5027;
	public static final short ViewBondDetail = 5028;
	public static final short ViewTradeDetail = 5030;
	public static final short ViewNewOrder = 9991;
	public static final short ViewCancelOrder = 9992;
	public static final short ViewAmendOrder = 9993;
	public static final short ViewCurrOrderList = 9901;
	public static final short ViewSpecificOrderList = 9902;
	public static final short ViewCurrTradeList = 9903;
	public static final short ViewSpecificTradeList = 9904;
	public static final short ViewCurrSettledPosition = 9905;
	public static final short ViewSpecificSettledPosition = 9906;
	public static final short ViewSpecificOpenPosition = 9908;
	public static final short ViewEODStatement = 9913;
	public static final short ViewProductChart = (short) 10;

	/*	AUTO UPDATE ID */
	public static final short AutoUpdateProductData = 1;
	/**
	 * The auto-update IDs are paired one-to-one with six view IDs by GetViewId and
	 * GetAutoUpdateId.
	 */
	public static final short AutoUpdateOrderBook = 3;
	public static final short AutoUpdateTradeBook = 4;
	public static final short AutoUpdateOrderList = 991;
	public static final short AutoUpdateTradeList = 992;
	public static final short AutoUpdateProductChart = (short) 101;


	/**
	 * Maps an auto-update ID to its view ID through a fixed table of six pairs, so 991 gives 9901.
	 * Any other ID falls through the switch and returns 0.
	 */
	public static short GetViewId(short iAutoUpdateId)
	{
		int iViewId = 0;

		switch (iAutoUpdateId)
		{
			case AutoUpdateProductData:
				iViewId = ViewProductData;
				break;
			case AutoUpdateOrderBook:
				iViewId = ViewOrderBook;
				break;
			case AutoUpdateTradeBook:
				iViewId = ViewTradeBook;
				break;
			case AutoUpdateOrderList:	
				iViewId = ViewCurrOrderList;
				break;
			case AutoUpdateTradeList:	
				iViewId = ViewCurrTradeList;
				break;
			case AutoUpdateProductChart:	
				iViewId = ViewProductChart;
				break;

		}
		return (short) iViewId;
	}

	/**
	 * Inverse of GetViewId over the same six pairs, so 9903 gives 992 and 10 gives 101. Unmatched
	 * view IDs return 0, a value no auto-update constant uses.
	 */
	public static short GetAutoUpdateId(short iViewId)
	{
		int iAutoUpdateId = 0;

		switch (iViewId)
		{
			case ViewProductData:	iAutoUpdateId = AutoUpdateProductData; break;
			case ViewOrderBook:		iAutoUpdateId = AutoUpdateOrderBook; break;
			case ViewTradeBook:		iAutoUpdateId = AutoUpdateTradeBook; break;
			case ViewCurrOrderList:	iAutoUpdateId = AutoUpdateOrderList; break;	
			case ViewCurrTradeList:	iAutoUpdateId = AutoUpdateTradeList; break;
			case ViewProductChart:	iAutoUpdateId = AutoUpdateProductChart; break;
		}

		return (short) iAutoUpdateId;
	}

	/**
	 * Returns, in order, the byte width of each key field a view expects, and their sum is the key
	 * area size: ViewProductChart gives {32, 1}, which is 33 bytes. Views with no key, such as
	 * ViewCurrTradingDate, and unknown IDs return null. Passing that null to MsgAutoUpdate throws
	 * when it reads the array length.
	 */
	public static short[] GetKeyLength(short iViewId)
	{

		short[] iKey = null;

		switch (iViewId)
		{

			case ViewCurrTradingDate:
				break;
			case ViewProductData:
				iKey = new short[]{
						32
				};
				break;
			case ViewOrderBook:
				iKey = new short[]{
						32
				};
				break;
			case ViewTradeBook:
				iKey =  new short[]{
						32
				};
				break;
			case ViewProductChart:
				iKey = new short[]{
						32, 1
				};
				break;
			case ViewChangePassword:
				iKey =  new short[]{
						24
				};
				break;
			case ViewMovePortfolio:
				break;
			case ViewCurrOpenPosition:
				iKey =  new short[]{
						8, 16
				};
				break;
			case ViewAccountMaster:
				break;
			case ViewStatementAllInformation:
				iKey =  new short[]{
						8, 16
				};
				break;
			case ViewStatementPushMessage:
				iKey =  new short[]{
						8, 16
				};
				break;
			case ViewStatementTradeUpdate:
				iKey =  new short[]{
						8, 16
				};
				break;
			case ViewStatementOrderUpdate:
				iKey =  new short[]{
						8, 16
				};
				break;
			case ViewMaxLotBuySell:
				break;
			case ViewBrokerMaster:
				break;
			case ViewProductMaster:
				break;
			case ViewBondList:
				iKey =  new short[]{
						8, 16
				};
				break;
			case ViewBondDetail:
				iKey =  new short[]{
						8, 16, 64
				};
				break;
			case ViewTradeDetail:
				iKey =  new short[]{
						128, 16
				};
				break;
			case ViewNewOrder:
				iKey = new short[]{
						8, 16, 16, 32
				};
				break;
			case ViewCancelOrder:
				// Cancel and amend share this six-field key, which totals 16+16+32+1+8+16 = 89
				// bytes.
				iKey = new short[]{
						16, 16, 32,
						1, 8, 16
				};
				break;
			case ViewAmendOrder:
				iKey = new short[]{
						16, 16, 32,
						1, 8, 16
				};
				break;

			case ViewCurrOrderList:
				iKey = new short[]{
						8, 16
				};
				break;
			case ViewSpecificOrderList:
				iKey = new short[]{
						8, 16, 4
				};
				break;
			case ViewCurrTradeList:
				iKey = new short[]{
						8, 16
				};
				break;
			case ViewSpecificTradeList:
				iKey = new short[]{
						8, 16, 4
				};
				break;
			case ViewCurrSettledPosition:
				iKey = new short[]{
						8, 16
				};
				break;
			case ViewSpecificSettledPosition:
				iKey = new short[]{
						8, 16, 4
				};
				break;
			case ViewSpecificOpenPosition:
				iKey = new short[]{
						8, 16, 4
				};
				break;
			case ViewEODStatement:
				iKey = new short[]{
						8,
						16,
						4
				};
				break;
		}

		return iKey;
	}

	/**
	 * Cuts a string at its first NUL character, so the zero padding of fixed-width fields read by
	 * GetString is dropped. A string without a NUL comes back unchanged, and a null input throws
	 * at indexOf.
	 */
	public static String ExTrim(String szInput)
	{
		String szTrim = null;
		int iFind = szInput.indexOf("\0");

		if (iFind >= 0)
		{
			szTrim = szInput.substring(0, iFind);
		}
		else if (iFind == -1)
		{
			szTrim = szInput;
		}

		return szTrim;
	}

	/**
	 * Throws ArrayIndexOutOfBoundsException when iOffset lies outside byteData.
	 */
	public static byte GetByte (byte[] byteData, int iOffset)
	{
		return byteData[iOffset];
	}

	/**
	 * Reads iLength bytes from iOffset, decodes them with the platform default charset and drops
	 * everything from the first NUL. The range must lie inside byteData or arraycopy throws. The
	 * arguments put length before offset, unlike the other readers.
	 */
	public static String GetString(byte[] byteData, int iLength, int iOffset)
	{
		byte[] byteResult = new byte[iLength];

		System.arraycopy(byteData, iOffset, byteResult, 0, iLength);

		String szReturn = new String (byteResult);

		return ExTrim(szReturn);
		
	}
	
	/**
	 * Decodes 8 bytes from iOffset as a big-endian IEEE 754 double, since big-endian is
	 * ByteBuffer's default order.
	 */
	public static double GetDouble(byte[] byteData, int iOffset)
	{
		byte[] byteResult = new byte[8];

		System.arraycopy(byteData, iOffset, byteResult, 0, 8);

		return ByteBuffer.wrap(byteResult).getDouble();
	}

	/**
	 * Big-endian 4-byte read: the bytes 00 00 01 02 give 258.
	 */
	public static int GetInt(byte[] byteData, int iOffset)
	{
		byte[] byteResult = new byte[4];

		System.arraycopy(byteData, iOffset, byteResult, 0, 4);

		return ByteBuffer.wrap(byteResult).getInt();
	}

	/**
	 * Big-endian 2-byte read; the bytes FF FF give -1 because short is signed.
	 */
	public static short GetShort(byte[] byteData, int iOffset)
	{	
		byte[] byteResult = new byte[2];

		System.arraycopy(byteData, iOffset, byteResult, 0, 2);

		return ByteBuffer.wrap(byteResult).getShort();
	}

	/**
	 * Big-endian 8-byte read, with the same bounds rule as the other readers.
	 */
	public static long GetLong(byte[] byteData, int iOffset)
	{	
		byte[] byteResult = new byte[8];

		System.arraycopy(byteData, iOffset, byteResult, 0, 8);

		return ByteBuffer.wrap(byteResult).getLong();
	}


	/**
	 * Builds the smallest frame: a length of 6, the ID byte, FlagPacketEnd and a zero int, 10
	 * bytes in all.
	 */
	public static byte[] MsgId(byte byteMsgId)
	{
		int iLength = 0;

		byte btMsgID = byteMsgId;
		iLength = iLength + 1;
		byte btMsgFlag = FlagPacketEnd;
		iLength = iLength + 1;

		int iTestRequest = 0;
		iLength = iLength + 4;

		// iLength reaches 6 here (ID 1 + flag 1 + int 4), and the extra 4 bytes hold the prefix.
		// The prefix below is written as the literal 6, so it has to change with any added field.
		byte[] btData = new byte[iLength + 4];

		int iOffset = 0;

		byte[] btLength = ByteBuffer.allocate(4).putInt(6).array();
		System.arraycopy(btLength, 0, btData, iOffset, 4);
		iOffset += 4;
		btData[iOffset] = btMsgID;
		iOffset += 1;
		btData[iOffset] = btMsgFlag;
		iOffset += 1;

		byte[] btTestRequest = ByteBuffer.allocate(4).putInt(iTestRequest).array();
		System.arraycopy(btTestRequest, 0, btData, iOffset, 4);
		iOffset += 4;

		return btData;
	}

	/**
	 * The heartbeat is the 10-byte MsgId frame carrying ID 4.
	 */
	public static byte[] MsgHeartbeat()
	{
		return MsgId(MsgHeartBeat);
	}
	
	/**
	 * Each Integer parameter adds 4 big-endian bytes and each char array adds its default-charset
	 * bytes. They are concatenated in order with no separators or per-field lengths, so the
	 * receiver must know each field's width. Other types are skipped, and a null array or a null
	 * element throws.
	 */
	public static byte[] MsgLoginToLB(Object[] objParam, boolean bEncrypt)
	{
		int iLength = 0;

		byte btMsgID = MsgLogintoLB;
		iLength = iLength + 1;
		byte btMsgFlag;
		
		// Encrypted gives the flag 0x30 (FlagPacketEnd | FlagEncrypted), otherwise it is 0x20.
		// Only the flag changes; the payload bytes are not transformed.
		if (bEncrypt)
			btMsgFlag = FlagPacketEnd | FlagEncrypted;
		else
			btMsgFlag = FlagPacketEnd;
		
		iLength = iLength + 1;

		int iViewDataLength = 0, iOffset = 0;
		int iViewSummDataLength = iViewDataLength;

		List<byte[]> btParamList = new ArrayList<byte[]>();

		for (int i = 0; i < objParam.length; i++)
		{
			if (objParam[i] instanceof Integer)
			{
				int iParam = (Integer) objParam[i];
				byte[] btParam = ByteBuffer.allocate(4).putInt(iParam).array();
				iViewSummDataLength += 4;

				btParamList.add(btParam);
			}

			// A char[] element is recognized by its runtime class name "[C". getBytes uses the
			// default charset, so a non-ASCII character can take more than one byte and shift the
			// fields after it.
			if (objParam[i].getClass().getName().equals("[C"))
			{
				char[] chParam = (char[]) objParam[i];
				byte[] btParam = new String(chParam).getBytes();

				iViewSummDataLength += btParam.length;
				btParamList.add(btParam);
			}
		}

		byte[] btViewSummData = new byte[iViewSummDataLength];

		for (int j = 0; j < btParamList.size(); j++)
		{
			byte[] btSource = btParamList.get(j);
			System.arraycopy(btSource, 0, btViewSummData, iOffset, btSource.length);
			iOffset += btSource.length;
		}

		// The overall length is the payload plus ID and flag, replacing the running count above.
		// For example, Integer 5 and "ab" give a 6-byte payload, iLength 8 and a 12-byte frame.
		iLength = iOffset + 2;

		byte[] btData = new byte[iLength + 4];

		iOffset = 0;

		byte[] btLength = ByteBuffer.allocate(4).putInt(iLength).array();
		System.arraycopy(btLength, 0, btData, iOffset, 4);
		iOffset += 4;
		btData[iOffset] = btMsgID;
		iOffset += 1;
		btData[iOffset] = btMsgFlag;
		iOffset += 1;

		System.arraycopy(btViewSummData, 0, btData, iOffset, btViewSummData.length);
		iOffset += btViewSummData.length;

		return btData;
	}
	
	/**
	 * Same encoding and layout as MsgLoginToLB; only the ID byte differs, which is 2 here.
	 */
	public static byte[] MsgLoginToSvr(Object[] objParam, boolean bEncrypt)
	{
		int iLength = 0;

		byte btMsgID = MsgLogintoSvr;
		iLength = iLength + 1;
		byte btMsgFlag;
		
		if (bEncrypt)
			btMsgFlag = FlagPacketEnd | FlagEncrypted;
		else
			btMsgFlag = FlagPacketEnd;
		
		iLength = iLength + 1;

		int iViewDataLength = 0, iOffset = 0;
		int iViewSummDataLength = iViewDataLength;

		List<byte[]> btParamList = new ArrayList<byte[]>();

		for (int i = 0; i < objParam.length; i++)
		{
			if (objParam[i] instanceof Integer)
			{
				int iParam = (Integer) objParam[i];
				byte[] btParam = ByteBuffer.allocate(4).putInt(iParam).array();
				iViewSummDataLength += 4;

				btParamList.add(btParam);
			}

			if (objParam[i].getClass().getName().equals("[C"))
			{
				char[] chParam = (char[]) objParam[i];
				byte[] btParam = new String(chParam).getBytes();

				iViewSummDataLength += btParam.length;
				btParamList.add(btParam);
			}
		}

		byte[] btViewSummData = new byte[iViewSummDataLength];

		for (int j = 0; j < btParamList.size(); j++)
		{
			byte[] btSource = btParamList.get(j);
			System.arraycopy(btSource, 0, btViewSummData, iOffset, btSource.length);
			iOffset += btSource.length;
		}

		iLength = iOffset + 2;

		byte[] btData = new byte[iLength + 4];

		iOffset = 0;

		byte[] btLength = ByteBuffer.allocate(4).putInt(iLength).array();
		System.arraycopy(btLength, 0, btData, iOffset, 4);
		iOffset += 4;
		btData[iOffset] = btMsgID;
		iOffset += 1;
		btData[iOffset] = btMsgFlag;
		iOffset += 1;

		System.arraycopy(btViewSummData, 0, btData, iOffset, btViewSummData.length);
		iOffset += btViewSummData.length;

		return btData;
	}
	
	/**
	 * Builds a 6-byte frame whose length field is 2 and which holds just the logout ID and flag.
	 * No parameter bytes are written.
	 */
	public static byte[] MsgLogout(Object[] objParam, boolean bEncrypt)
	{
		int iLength = 0;

		byte btMsgID = MsgLogout;
		iLength = iLength + 1;
		byte btMsgFlag;
		
		if (bEncrypt)
			btMsgFlag = FlagPacketEnd | FlagEncrypted;
		else
			btMsgFlag = FlagPacketEnd;
			
		iLength = iLength + 1;

		int iOffset = 0;
		
		// iOffset is still 0 here, so iLength becomes 2, for the ID and flag bytes.
		iLength = iOffset + 2;

		byte[] btData = new byte[iLength + 4];

		iOffset = 0;

		byte[] btLength = ByteBuffer.allocate(4).putInt(iLength).array();
		System.arraycopy(btLength, 0, btData, iOffset, 4);
		iOffset += 4;
		btData[iOffset] = btMsgID;
		iOffset += 1;
		btData[iOffset] = btMsgFlag;
		iOffset += 1;

		return btData;
	}

	/**
	 * After the length prefix come ID, flag, 2-byte view ID, message code, 2-byte request ID and
	 * 4-byte window ID, 15 bytes in all, then a 4-byte view-data length and the encoded
	 * parameters. Integer, Long, Double, char[] and Character are encoded, and an Object[] element
	 * is flattened one level by the same rules. A null parameter array gives an empty view-data
	 * block.
	 */
	public static byte[] MsgView(short iViewId, short iReqId, int iWindowsId, Object[] objParam, boolean bEncrypt)
	{
		int iLength = 0;

		byte btMsgID = MsgView;
		iLength = iLength + 1;
		byte btMsgFlag;
		
		if (bEncrypt)
			btMsgFlag = FlagPacketEnd | FlagEncrypted;
		else
			btMsgFlag = FlagPacketEnd;
		
		iLength = iLength + 1;

		byte[] btViewId = ByteBuffer.allocate(2).putShort(iViewId).array();
		iLength = iLength + 2;

		byte btMsgCode = MsgCodeNoMsgCode;
		iLength = iLength + 1;

		byte[] btReqId = ByteBuffer.allocate(2).putShort(iReqId).array();
		iLength = iLength + 2;

		byte[] btWindowsId = ByteBuffer.allocate(4).putInt(iWindowsId).array();
		// The fixed fields after the prefix total 11 bytes at this point (1+1+2+1+2+4).
		iLength = iLength + 4;

		int iViewDataLength = 0, iOffset = 0;
		int iViewSummDataLength = iViewDataLength;

		List<byte[]> btParamList = new ArrayList<byte[]>();

		if (objParam != null)
		{
			for (int i = 0; i < objParam.length; i++)
			{
				if (objParam[i] instanceof Integer)
				{
					int iParam = (Integer) objParam[i];
					byte[] btParam = ByteBuffer.allocate(4).putInt(iParam).array();
					iViewSummDataLength += 4;

					btParamList.add(btParam);
				}

				if (objParam[i] instanceof Long)
				{
					long lParam = (Long) objParam[i];
					byte[] btParam = ByteBuffer.allocate(8).putLong(lParam).array();
					iViewSummDataLength += 8;

					btParamList.add(btParam);
				}

				if (objParam[i] instanceof Double)
				{
					double dParam = (Double) objParam[i];
					byte[] btParam = ByteBuffer.allocate(8).putDouble(dParam).array();
					iViewSummDataLength += 8;

					btParamList.add(btParam);
				}

				if (objParam[i].getClass().getName().equals("[C"))
				{
					char[] chParam = (char[]) objParam[i];
					byte[] btParam = new String(chParam).getBytes();

					iViewSummDataLength += btParam.length;
					btParamList.add(btParam);
				}

				// A Character is counted as 1 byte, but getBytes may return more in a multibyte
				// charset. Only single-byte characters keep the counted length in step with the
				// bytes copied.
				if (objParam[i] instanceof Character)
				{
					byte[] btParam = ((Character) objParam[i]).toString().getBytes();

					iViewSummDataLength += 1;
					btParamList.add(btParam);
				}

				// Nested elements are flattened into the same byte run. An Object[] inside this
				// array matches none of the checks and is skipped, and a null inner element throws
				// at getClass.
				if (objParam[i] instanceof Object[])
				{
					Object[] objParam1 = (Object[]) objParam[i];

					for (int j = 0; j < objParam1.length; j++)
					{
						if (objParam1[j] instanceof Integer)
						{
							int iParam = (Integer) objParam1[j];
							byte[] btParam = ByteBuffer.allocate(4).putInt(iParam).array();
							iViewSummDataLength += 4;

							btParamList.add(btParam);
						}

						if (objParam1[j] instanceof Long)
						{
							long lParam = (Long) objParam1[j];

							byte[] btParam = ByteBuffer.allocate(8).putLong(lParam).array();
							iViewSummDataLength += 8;
							btParamList.add(btParam);
						}

						if (objParam1[j].getClass().getName().equals("[C"))
						{
							char[] chParam = (char[]) objParam1[j];
							byte[] btParam = new String(chParam).getBytes();      
							iViewSummDataLength += btParam.length;
							btParamList.add(btParam);
						}

						if (objParam1[j] instanceof Character)
						{
							byte[] btParam = ((Character) objParam1[j]).toString().getBytes();

							iViewSummDataLength += 1;
							btParamList.add(btParam);
						}

						if (objParam1[j] instanceof Double)
						{
							double dParam = (Double) objParam1[j];
							byte[] btParam = ByteBuffer.allocate(8).putDouble(dParam).array();
							iViewSummDataLength += 8;

							btParamList.add(btParam);
						}
					}
				}
			}
		}

		// The view-data block is its own 4-byte length, which counts only parameter bytes,
		// followed by those bytes. One Integer gives length 4 in an 8-byte block.
		byte[] btViewSummData = new byte[iViewSummDataLength + 4];

		byte[] btViewDataLength = ByteBuffer.allocate(4).putInt(iViewSummDataLength).array();
		System.arraycopy(btViewDataLength, 0, btViewSummData, iOffset, 4);
		iOffset += 4;
		for (int j = 0; j < btParamList.size(); j++)
		{
			byte[] btSource = btParamList.get(j);
			System.arraycopy(btSource, 0, btViewSummData, iOffset, btSource.length);
			iOffset += btSource.length;
		}

		// iOffset includes the 4-byte inner prefix, so one Integer parameter makes iLength 11 + 8
		// = 19 and the frame 23 bytes.
		iLength += iOffset;

		byte[] btData = new byte[iLength + 4];

		iOffset = 0;

		byte[] btLength = ByteBuffer.allocate(4).putInt(iLength).array();
		System.arraycopy(btLength, 0, btData, iOffset, 4);
		iOffset += 4;
		btData[iOffset] = btMsgID;
		iOffset += 1;
		btData[iOffset] = btMsgFlag;
		iOffset += 1;
	
		System.arraycopy(btViewId, 0, btData, iOffset, 2);
		iOffset += 2;
		btData[iOffset] = btMsgCode;
		iOffset += 1;
		System.arraycopy(btReqId, 0, btData, iOffset, 2);
		iOffset += 2;
		System.arraycopy(btWindowsId, 0, btData, iOffset, 4);
		iOffset += 4;
		
		System.arraycopy(btViewSummData, 0, btData, iOffset, btViewSummData.length);
		iOffset += btViewSummData.length;
	
		return btData;
	}

	
	/**
	 * Frame sent with the MsgSetUnset ID. It holds ID, flag, the chFlag byte, the 2-byte
	 * auto-update ID, the 2-byte summed key length, a key count fixed at 1, then the key bytes.
	 * Only char[] and Integer parameters are encoded, back to back, into a key area of the summed
	 * width.
	 */
	public static byte[] MsgAutoUpdate(short iAutoUpdateId, short[] iAutoUpdateKeyLength, char chFlag, Object[] objParam)
	{
		int iLength = 0;

		
		byte btMsgID = MsgSetUnset;
		iLength = iLength + 1;
		byte btMsgFlag = FlagPacketEnd;
		iLength = iLength + 1;
		// The cast keeps only the low 8 bits of the char.
		byte btFlag = (byte) chFlag;
		iLength = iLength + 1;
		
		byte[] btAutoUpdateId = ByteBuffer.allocate(2).putShort(iAutoUpdateId).array();
		iLength = iLength + 2;

		short iTotal = 0;
		// Sums the key widths into a short, so {8, 16, 4} gives 28. A null width array throws
		// here.
		for (short i = 0; i < (short) iAutoUpdateKeyLength.length; i++)
			iTotal = (short) (iAutoUpdateKeyLength[i] + iTotal);

		byte[] btAutoUpdateKeyLength = ByteBuffer.allocate(2).putShort(iTotal).array();
		iLength = iLength + 2;

		// The key count is always 1, so each frame carries exactly one key.
		byte[] btNoKeys = ByteBuffer.allocate(4).putInt(1).array();
		iLength = iLength + 4;

		int iOffset = 0;

		List<byte[]> btParamList = new ArrayList<byte[]>();

		if (objParam != null)
		{
			for (int i = 0; i < objParam.length; i++)
			{
				if (objParam[i].getClass().getName().equals("[C"))
				{
					char[] chParam = (char[]) objParam[i];
					byte[] btParam = new String(chParam).getBytes();      
					btParamList.add(btParam);
				}

				if (objParam[i] instanceof Integer)
				{
					int iParam = (Integer) objParam[i];
					byte[] btParam = ByteBuffer.allocate(4).putInt(iParam).array();

					btParamList.add(btParam);
				}
			}
		}

		// key area is sized by the summed key lengths, not by the parameters
		byte[] btViewSummData = new byte[iTotal];

		// The encoded parameters must total exactly iTotal bytes. More bytes overflow
		// btViewSummData. Fewer bytes leave btData, which is sized from iOffset, too short for the
		// full key-area copy below.
		for (int j = 0; j < btParamList.size(); j++)
		{
			byte[] btSource = btParamList.get(j);
			System.arraycopy(btSource, 0, btViewSummData, iOffset, btSource.length);
			iOffset += btSource.length;
		}

		// Product chart widths {32, 1} with 33 parameter bytes give iLength 11 + 33 = 44 and a
		// 48-byte frame.
		iLength += iOffset;

		byte[] btData = new byte[iLength + 4];

		iOffset = 0;

		byte[] btLength = ByteBuffer.allocate(4).putInt(iLength).array();
		System.arraycopy(btLength, 0, btData, iOffset, 4);
		iOffset += 4;
		btData[iOffset] = btMsgID;
		iOffset += 1;
		btData[iOffset] = btMsgFlag;
		iOffset += 1;
		btData[iOffset] = btFlag;
		iOffset += 1;
		System.arraycopy(btAutoUpdateId, 0, btData, iOffset, 2);
		iOffset += 2;
		System.arraycopy(btAutoUpdateKeyLength, 0, btData, iOffset, 2);
		iOffset += 2;

		System.arraycopy(btNoKeys, 0, btData, iOffset, 4);
		iOffset += 4;

		System.arraycopy(btViewSummData, 0, btData, iOffset, btViewSummData.length);
		iOffset += btViewSummData.length;

		return btData;
	}
	
}
