/*
 * Unit tests for clsDataManager that run without a server. Each test inspects the frames that Init
 * and Clear append to clsGlobalSettings.m_OutList, and the shared maps m_mapSetUnsetKey and
 * m_DataManagerDistribute. Reset empties these static collections before every test, because keys
 * and reference counts left by one test would change which frames the next one sees. Sent drains
 * the queue into short strings, so each assertion both checks and consumes what was sent. The last
 * test feeds tables straight into ProcessUpdateData to see how rows merge and when the listener
 * fires.
 */
package com.soldaro.jacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Request keys, subscription reference counts and how replies reach a manager's rows and listener.
@RunWith(RobolectricTestRunner.class)
public class clsDataManagerTest
{
	@Before
	public void Reset()
	{
		clsGlobalSettings.m_OutList.clear();
		clsGlobalSettings.m_mapSetUnsetKey.clear();
		clsGlobalSettings.m_DataManagerDistribute.clear();
	}

	// Frames queued for the server since the last call, as "id:length" plus the S/U flag of msg 7.
	static List<String> Sent()
	{
		List<String> lst = new ArrayList<String>();
		byte[] bt;
		// Each frame becomes its id from byte 4 and its length from the int at offset 0; for msg 7
		// the char at byte 6 and the short at offset 7 are appended, so "7:43S1" is a 43-byte msg
		// 7 with S and 1.
		while((bt = clsGlobalSettings.m_OutList.pollFirst()) != null)
			lst.add(bt[4] + ":" + clsMessageComposer.GetInt(bt, 0) + (bt[4] == 7 ? (char)bt[6] + "" + clsMessageComposer.GetShort(bt, 7) : ""));
		return lst;
	}

	@Test
	public void testOnlyFirstSubscriberSetsAndLastUnsets()
	{
		clsDataManager dm1 = new clsDataManager((short)3, (short)0, 0);
		clsDataManager dm2 = new clsDataManager((short)3, (short)0, 0);
		clsDataManager dm3 = new clsDataManager((short)3, (short)0, 0);
		dm1.Init(new Object[]{ "GOLD" }, true);
		dm2.Init(new Object[]{ "GOLD" }, true);
		dm3.Init(new Object[]{ "GOLD" }, false);
		// Every Init sends its own 47-byte msg 6 request. Only dm1, the first holder of GOLD with
		// autoupdate, adds the set, so dm2's autoupdate sends no second set.
		assertEquals(List.of("6:47", "7:43S1", "6:47", "6:47"), Sent());
		dm3.Clear();
		dm1.Clear();
		// dm3 and dm1 only drop their references; nothing is sent while dm2 still holds GOLD.
		assertEquals(List.of(), Sent());
		dm2.Clear();
		// The last holder's Clear sends the one unset and leaves both shared maps empty.
		assertEquals(List.of("7:43U1"), Sent());
		assertTrue(clsGlobalSettings.m_mapSetUnsetKey.isEmpty());
		assertTrue(clsGlobalSettings.m_DataManagerDistribute.isEmpty());

		// one manager that asks again for a key it holds, or asks first without autoupdate,
		// still cancels the autoupdate when it is cleared
		dm1 = new clsDataManager((short)3, (short)0, 0);
		dm1.Init(new Object[]{ "GOLD" }, true);
		dm1.Init(new Object[]{ "GOLD" }, true);
		dm2 = new clsDataManager((short)3, (short)0, 0);
		dm2.Init(new Object[]{ "SILVER" }, false);
		dm2.Init(new Object[]{ "SILVER" }, true);
		// dm1's repeated Init resends only the request. dm2's set comes on its second Init, the
		// first one asking for autoupdate.
		assertEquals(List.of("6:47", "7:43S1", "6:47", "6:47", "6:47", "7:43S1"), Sent());
		// a manager rebuilt with Destroy and Init subscribes again, and still unsets at the end
		dm1.Destroy();
		dm1.Init(new Object[]{ "GOLD" }, true);
		assertEquals(List.of("6:47", "7:43S1"), Sent());
		dm1.Clear();
		dm2.Clear();
		// One unset per manager, even though dm1 sent a set both before and after Destroy.
		assertEquals(List.of("7:43U1", "7:43U1"), Sent());
		assertTrue(clsGlobalSettings.m_mapSetUnsetKey.isEmpty());
	}

	@Test
	public void testKeysOfEveryInitVariant()
	{
		clsDataManager dmOrders = new clsDataManager((short)9901, (short)0, 0);
		// The orders view sends a 39-byte request and a 35-byte set; its key joins both fields
		// with ']' and maps to 1 here but to 0 for the history request below, which asks no
		// autoupdate.
		dmOrders.Init(new Object[]{ "899", "ACC001" }, true);
		assertEquals(List.of("6:39", "7:35S991"), Sent());
		assertEquals(Integer.valueOf(1), dmOrders.mapSetData.get("899]ACC001"));

		clsDataManager dmHistory = new clsDataManager((short)9902, (short)0, 0);
		// The int date becomes a third key part, and no set is sent.
		dmHistory.Init(new Object[]{ "899", "ACC001", 20250314 }, false);
		assertEquals(List.of("6:43"), Sent());
		assertEquals(Integer.valueOf(0), dmHistory.mapSetData.get("899]ACC001]20250314"));

		clsDataManager dmChart = new clsDataManager((short)10, (short)0, 0);
		// The second array goes into the 60-byte request but not into the key, which holds only
		// the first array's parts.
		dmChart.Init(new Object[]{ "GOLD", "F" }, new Object[]{ 0, 0, 32 }, true);
		assertEquals(List.of("6:60"), Sent());
		assertTrue(dmChart.mapSetData.containsKey("GOLD]F"));

		clsDataManager dmCancel = new clsDataManager((short)9992, (short)0, 0);
		// Here only the second array forms the key; the char '1' appears in it as "1", and the
		// other arrays go only into the 240-byte request.
		dmCancel.Init(new Object[]{ "EX0001" }, new Object[]{ "T1", "JFX", "GOLD", '1', "899", "ACC001" }, new Object[]{ 10L }, false);
		assertEquals(List.of("6:240"), Sent());
		assertTrue(dmCancel.mapSetData.containsKey("T1]JFX]GOLD]1]899]ACC001"));

		clsDataManager dmMove = new clsDataManager((short)5010, (short)0, 0);
		// InitNoKey stores the fixed key MovePortfolio rather than one built from its argument,
		// and sends an 18-byte request.
		dmMove.InitNoKey(new Object[]{ "899".toCharArray() });
		assertEquals(List.of("6:18"), Sent());
		assertTrue(dmMove.mapSetData.containsKey("MovePortfolio"));
	}

	@Test
	public void testRepliesLoadMergeAndReplace()
	{
		List<String> lstFired = new ArrayList<String>();
		clsDataManager dmQuote = new clsDataManager((short)3, (short)0, 0);
		// For view 3 the listener receives a single DataRow, and it logs the reply type with that
		// row's LastPrice.
		dmQuote.SetOnUpdateDataListener((iType, obj) -> lstFired.add(iType + ":" + ((clsDataTable.DataRow)obj).GetData("LastPrice")));
		dmQuote.ProcessUpdateData(1, Quote("GOLD", 2650.0));
		dmQuote.ProcessUpdateData(1, Quote("GOLD", 2651.0));
		dmQuote.ProcessUpdateData(2, Quote("GOLD", 2652.0));
		// A repeated type 1 for GOLD fires nothing and type 2 fires; the table ends with the one
		// GOLD row at 2652.0.
		assertEquals(List.of("1:2650.0", "2:2652.0"), lstFired);
		assertEquals(1, dmQuote.dtData.Count());
		assertEquals(2652.0, dmQuote.dtData.GetDataRows("GOLD").GetData("LastPrice"));
		// Type 3 with the same key removes the row, emptying the table.
		dmQuote.ProcessUpdateData(3, Quote("GOLD", 0.0));
		assertEquals(0, dmQuote.dtData.Count());

		List<String> lstBook = new ArrayList<String>();
		clsDataManager dmBook = new clsDataManager((short)4, (short)0, 0);
		// Whole-table calls are logged as t plus the row count, and row calls as r.
		dmBook.SetOnUpdateDataListener((iType, obj) -> lstBook.add(iType + (obj instanceof clsDataTable ? "t" + ((clsDataTable)obj).Count() : "r")));
		clsDataTable dt = clsGlobalSettings.CreateSpecificDataSchema(4);
		dt.AddRows(dt.NewRow());
		dt.AddRows(dt.NewRow());
		dmBook.ProcessUpdateData(1, dt);
		dmBook.ProcessUpdateData(2, dt);
		// a reply adds rows one by one; a push replaces the whole book, and an empty push clears it silently
		assertEquals(List.of("1r", "1r", "2t2"), lstBook);
		assertEquals(2, dmBook.dtData.Count());
		dmBook.ProcessUpdateData(2, clsGlobalSettings.CreateSpecificDataSchema(4));
		assertEquals(List.of("1r", "1r", "2t2"), lstBook);
		assertEquals(0, dmBook.dtData.Count());
	}

	/**
	 * Builds a one-row view 3 table holding just the product code and last price, which is enough
	 * for the key lookup and the listener.
	 */
	static clsDataTable Quote(String szCode, double dLast)
	{
		clsDataTable dt = clsGlobalSettings.CreateSpecificDataSchema(3);
		clsDataTable.DataRow dr = dt.NewRow();
		dr.SetData("ProductCode", szCode);
		dr.SetData("LastPrice", dLast);
		dt.AddRows(dr);
		return dt;
	}
}
