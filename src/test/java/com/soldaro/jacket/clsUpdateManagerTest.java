/*
 * Builds raw frames by hand and feeds them to clsUpdateManager.UpdateAllViews, checking the key
 * and rows it returns for quotes, order book, chart and order pushes. The last two tests run
 * clsSocketApp's receive threads on loopback sockets. A frame is a 4-byte length, an id byte, a
 * flag byte and a body, so body offsets start at frame byte 6.
 */
package com.soldaro.jacket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import static org.junit.Assert.assertNull;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Replies and pushes parsed into their queue key and rows, and the receive path that hands them on.
@RunWith(RobolectricTestRunner.class)
public class clsUpdateManagerTest
{
	static ByteBuffer Str(ByteBuffer bb, String sz, int iWidth)
	{
		// Arrays.copyOf pads with zeros or cuts to iWidth, giving the fixed-width text fields the
		// parser reads.
		return bb.put(Arrays.copyOf(sz.getBytes(), iWidth));
	}

	static byte[] Frame(int iId, int iFlag, byte[] btBody)
	{
		// The length counts the id and flag bytes but not itself, so an empty body gives length 2
		// and a 6-byte frame.
		return ByteBuffer.allocate(btBody.length + 6).putInt(btBody.length + 2).put((byte)iId).put((byte)iFlag).put(btBody).array();
	}

	// msg-6 body up to the view data: view id, message code, request id, date, time
	static ByteBuffer Reply(int iView, int iCode, int iSize)
	{
		// The header takes 13 bytes: 2 view, 1 code, 2 request id and 4 for each int. iSize is the
		// room left for view data.
		return ByteBuffer.allocate(13 + iSize).putShort((short)iView).put((byte)iCode).putShort((short)0).putInt(20250314).putInt(101500);
	}

	// view-3 quote data after ProductCode, 116 bytes
	static ByteBuffer QuoteData(ByteBuffer bb, double dLast)
	{
		// The quote data is 56+4+16+16+16+8 = 116 bytes. The tests read the second double as
		// LastPrice, the seventh as SettlementPrice, the first of the last longs as BestBidLot and
		// the final int as LastUpdateTime.
		bb.putDouble(2600).putDouble(dLast).putDouble(2610).putDouble(2660).putDouble(2590).putDouble(2640).putDouble(2605);
		return bb.putInt(42).putLong(900).putLong(3).putDouble(2649.5).putDouble(2650.5).putLong(5).putLong(7).putInt(20250314).putInt(101500);
	}

	static byte[] QuoteReply(String szCode, double dLast)
	{
		// The view data is the 32-byte code plus 116 bytes of quote data, 148 bytes in all.
		return Frame(6, 0x20, QuoteData(Str(Reply(3, 0, 148), szCode, 32), dLast).array());
	}

	@Test
	public void testQuoteReplyAndPush()
	{
		// o[0] is the routing key, here the product code, and o[1] is the parsed clsDataTable.
		Object[] o = clsUpdateManager.UpdateAllViews(QuoteReply("GOLD", 2650.25), 8, (byte)6, (short)3);
		clsDataTable.DataRow dr = ((clsDataTable)o[1]).GetDataRows(0);
		assertEquals("GOLD", o[0]);
		assertEquals(2650.25, dr.GetData("LastPrice"));
		assertEquals(5L, dr.GetData("BestBidLot"));
		assertEquals(101500, dr.GetData("LastUpdateTime"));

		byte[] btPush = Frame(8, 0x20, QuoteData(Str(ByteBuffer.allocate(158).putShort((short)1).putShort((short)0), "SILVER", 32).putInt(0), 31.5).array());
		// The view short sits at frame offset 6, where the body starts.
		short iView = clsMessageComposer.GetViewId(clsMessageComposer.GetShort(btPush, 6));
		o = clsUpdateManager.UpdateAllViews(btPush, 8, (byte)8, iView);
		assertEquals("SILVER", o[0]);
		assertEquals(31.5, ((clsDataTable)o[1]).GetDataRows(0).GetData("LastPrice"));
		assertEquals(2605.0, ((clsDataTable)o[1]).GetDataRows(0).GetData("SettlementPrice"));

		// any message code other than 0 drops the reply
		byte[] btBad = QuoteReply("GOLD", 1);
		// Offset 8 is the message code: the 6 header bytes plus the 2-byte view id.
		btBad[8] = 2;
		assertNull(clsUpdateManager.UpdateAllViews(btBad, 8, (byte)6, (short)3));
	}

	@Test
	public void testOrderBookMergesLevelsAndChartKeyHasInterval()
	{
		// After the code come an int and the previous price, then a count with price/lot pairs for
		// the bids, then the same for the offers: 2 bids and 3 offers.
		ByteBuffer bb = Str(Reply(4, 0, 36 + 8 + 4 + 2 * 16 + 4 + 3 * 16), "GOLD", 32).putInt(0).putDouble(2650);
		bb.putInt(2).putDouble(2649.5).putLong(5).putDouble(2649).putLong(10);
		bb.putInt(3).putDouble(2650.5).putLong(5).putDouble(2651).putLong(10).putDouble(2651.5).putLong(7);
		clsDataTable dt = (clsDataTable)clsUpdateManager.UpdateAllViews(Frame(6, 0x20, bb.array()), 8, (byte)6, (short)4)[1];
		// Levels are merged by index, row i holding the i-th bid and the i-th offer, so three
		// offers make three rows.
		assertEquals(3, dt.Count());
		assertEquals(List.of(2649.0, 2651.0, 10L), List.of(dt.GetDataRows(1).GetData("BidPrice"), dt.GetDataRows(1).GetData("OfferPrice"), dt.GetDataRows(1).GetData("BidLot")));
		// Row 2 has no bid, so its bid side reads 0.0 and 0L.
		assertEquals(List.of(0.0, 0L, 2651.5, 2650.0), List.of(dt.GetDataRows(2).GetData("BidPrice"), dt.GetDataRows(2).GetData("BidLot"), dt.GetDataRows(2).GetData("OfferPrice"), dt.GetDataRows(2).GetData("PreviousPrice")));

		bb = Str(Reply(10, 0, 50 + 48), "GOLD", 32).put((byte)'F').putInt(0).putInt(0).putInt(32).putInt(1);
		bb.putInt(20250313).putInt(0).putDouble(2600).putDouble(2660).putDouble(2590).putDouble(2650).putLong(1200);
		Object[] o = clsUpdateManager.UpdateAllViews(Frame(6, 0x20, bb.array()), 8, (byte)6, (short)10);
		// The key joins the code and the interval byte with ']', which keeps GOLD charts of
		// different intervals apart.
		assertEquals("GOLD]F", o[0]);
		assertEquals(2650.0, ((clsDataTable)o[1]).GetDataRows(0).GetData("ClosePrice"));
		assertEquals(1200L, ((clsDataTable)o[1]).GetDataRows(0).GetData("Volume"));
	}

	@Test
	public void testOrderPushKeyAndRow()
	{
		ByteBuffer bb = Str(Str(ByteBuffer.allocate(2 + 2 + 24 + 16 + 4 + 496).putShort((short)991).putShort((short)0), "899", 8), "ACC001", 16);
		Str(Str(Str(bb, "T0000001", 16).putInt(1), "JFX", 16), "GOLD", 32).put((byte)'1').put((byte)'2').put((byte)'0').putDouble(2649.5).putDouble(0);
		Str(bb.put((byte)'0').putLong(5).putLong(3).putLong(2), "EX0000001", 128).putInt(20250314).putInt(93005).putInt(20250314).putInt(93010).putInt(20250314);
		byte[] btPush = Frame(8, 0x20, Str(bb, "", 256).array());
		Object[] o = clsUpdateManager.UpdateAllViews(btPush, 8, (byte)8, clsMessageComposer.GetViewId((short)991));
		clsDataTable.DataRow dr = ((clsDataTable)o[1]).GetDataRows(0);
		assertEquals("899]ACC001", o[0]);
		// The order id joins the 16-byte field and the 128-byte field: "T0000001" plus
		// "EX0000001".
		assertEquals("T0000001EX0000001", dr.GetData("TiketOrderId"));
		assertEquals(List.of("JFX", "GOLD", 2649.5, 3L, 93005), List.of(dr.GetData("ExchangeCode"), dr.GetData("ProductCode"), dr.GetData("Price"), dr.GetData("RemainLot"), dr.GetData("SystemTimeStamp")));
		// The int 93010 is read as HHmmss, giving 09:30:10.
		assertEquals("09:30:10", new java.text.SimpleDateFormat("HH:mm:ss").format(dr.GetData("ExchangeTimeStamp")));
	}

	@Test
	public void testSplitEncryptedReplyReachesOnlyTheManagerOfItsKey() throws Exception
	{
		List<String> lstGot = Collections.synchronizedList(new ArrayList<String>());
		clsDataManager dm = new clsDataManager((short)3, (short)0, 0);
		dm.Init(new Object[]{ "GOLD" }, false);
		// The manager is set up for view 3 and GOLD only, and each update it receives is recorded
		// as type:code:price.
		dm.SetOnUpdateDataListener((iType, obj) -> lstGot.add(iType + ":" + ((clsDataTable.DataRow)obj).GetData("ProductCode") + ":" + ((clsDataTable.DataRow)obj).GetData("LastPrice")));
		clsSocketApp app = (clsSocketApp)RuntimeEnvironment.getApplication();
		app.isConnected = true;
		app.StartGetPacketDataRoutine();
		try
		{
			// A plain SILVER reply goes in first and must not reach the GOLD manager.
			clsGlobalSettings.PutMessageIn(QuoteReply("SILVER", 31.5));
			byte[] btPlain = QuoteReply("GOLD", 2650.75);
			// Only the body from byte 6 onward is encrypted, and the cipher is cut at 40 and 100
			// into three frames.
			byte[] btCipher = clsGlobalSettings.EncryptData(Arrays.copyOfRange(btPlain, 6, btPlain.length));
			clsGlobalSettings.PutMessageIn(Frame(99, 0x80, Arrays.copyOfRange(btCipher, 0, 40)));
			clsGlobalSettings.PutMessageIn(Frame(98, 0x40, Arrays.copyOfRange(btCipher, 40, 100)));
			clsGlobalSettings.PutMessageIn(Frame(6, 0x30, Arrays.copyOfRange(btCipher, 100, btCipher.length)));
			clsTestSession.WaitFor(() -> !lstGot.isEmpty(), 15000);
			// A single event means the three pieces were joined and decrypted, and SILVER was
			// routed elsewhere.
			assertEquals(List.of("1:GOLD:2650.75"), lstGot);
		}
		finally
		{
			app.isConnected = false;
		}
	}

	@Test
	public void testReceiveJoinsASplitHeaderAndReportsAClosedLink() throws Exception
	{
		clsSocketApp app = (clsSocketApp)RuntimeEnvironment.getApplication();
		try(ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			app.Sock = new Socket(ss.getInetAddress(), ss.getLocalPort());
			Socket peer = ss.accept();
			// The list is cleared so the size check counts only what this receive thread adds.
			clsGlobalSettings.m_BuffList.clear();
			app.isConnected = true;
			app.RecvSocketThread();
			byte[] btBeat = Frame(4, 0x20, new byte[0]);
			// The write stops after 2 of the 4 length bytes, and the 300 ms pause makes the thread
			// read a partial header first.
			peer.getOutputStream().write(btBeat, 0, 2);
			peer.getOutputStream().flush();
			Thread.sleep(300);
			peer.getOutputStream().write(btBeat, 2, btBeat.length - 2);
			peer.close();
			assertTrue(clsTestSession.WaitFor(() -> clsGlobalSettings.m_BuffList.size() == 2, 5000));
			assertArrayEquals(btBeat, clsGlobalSettings.m_BuffList.pollFirst());
			// The second entry is queued only after peer.close ends the stream.
			assertEquals(95, clsGlobalSettings.m_BuffList.pollFirst()[4]);
			// closing the link waits seconds, and not on the UI thread
			long lStart = System.currentTimeMillis();
			// Idling the handler for 3 must finish within 2 s, while the socket release gets up to
			// 15 s off the main thread.
			app.PutHandleMessage(3);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(System.currentTimeMillis() - lStart < 2000);
			assertTrue(clsTestSession.WaitFor(() -> app.Sock == null, 15000));
		}
		finally
		{
			app.isConnected = false;
		}
	}
}
