/*
 * Tests clsDataTable on a two-column table built by Table, keyed on column 0 or not, with rows
 * made by Row. The tests cover how AddRows refuses duplicate keys and how lookups match keys by
 * their text. They also show that DeleteRows shifts later positions down and that UpdateRows
 * merges into the existing row object or appends a new one. Finally they check that a column added
 * later is usable in rows that already exist.
 */
package com.soldaro.jacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Primary-key rules of the table every view's rows live in.
public class clsDataTableTest
{
	static clsDataTable.DataRow Row(clsDataTable dt, Object objKey, Object objPrice)
	{
		clsDataTable.DataRow dr = dt.NewRow();
		dr.SetData("Code", objKey);
		dr.SetData("Price", objPrice);
		return dr;
	}

	static clsDataTable Table(boolean bKey)
	{
		clsDataTable dt = new clsDataTable(new String[]{ "Code", "Price" });
		if(bKey)
			dt.SetPrimaryKey(0);
		return dt;
	}

	@Test
	public void testAddRowsRejectsDuplicateKeyAndFindsByText()
	{
		clsDataTable dt = Table(true);
		assertTrue(dt.AddRows(Row(dt, "GOLD", 1.0)));
		assertTrue(dt.AddRows(Row(dt, 5, 2.0)));
		assertFalse(dt.AddRows(Row(dt, "GOLD", 3.0)));
		assertEquals(2, dt.Count());
		assertEquals(1.0, dt.GetDataRows("GOLD").GetData("Price"));
		// The int key 5 is found through the text "5", so keys match by their string form.
		assertEquals(2.0, dt.GetDataRows((Object)"5").GetData("Price"));
		assertNull(dt.GetDataRows(""));
		assertNull(dt.GetDataRows("SILVER"));
		// An int argument is a position, and position 2 is past the two rows, so the result is
		// null rather than an exception.
		assertNull(dt.GetDataRows(2));
		// GetPos gives the row index: "5" was added second.
		assertEquals(1, dt.GetPos("5"));
		assertEquals(-1, dt.GetPos("SILVER"));
		// without a key every row is appended
		clsDataTable dtNoKey = Table(false);
		assertTrue(dtNoKey.AddRows(Row(dtNoKey, "GOLD", 1.0)));
		assertTrue(dtNoKey.AddRows(Row(dtNoKey, "GOLD", 1.0)));
		assertEquals(2, dtNoKey.Count());
	}

	@Test
	public void testDeleteReindexesAndUpdateMergesInPlace()
	{
		clsDataTable dt = Table(true);
		for(String sz : new String[]{ "A", "B", "C" })
			dt.AddRows(Row(dt, sz, 1.0));
		// Deletion looks the row up by its key; the null price makes no difference.
		dt.DeleteRows(Row(dt, "B", null));
		assertEquals(2, dt.Count());
		assertEquals("C", dt.GetDataRows("C").GetData("Code"));
		// C moves from position 2 to 1 and its key still finds it, so the index follows the shift.
		assertEquals(1, dt.GetPos("C"));
		// A missing key deletes nothing and throws nothing.
		dt.DeleteRows(Row(dt, "X", null));
		assertEquals(2, dt.Count());

		clsDataTable.DataRow drA = dt.GetDataRows("A");
		dt.UpdateRows(Row(dt, "A", 9.0));
		// UpdateRows writes into the existing row object, so a reference held elsewhere sees the
		// new price.
		assertSame(drA, dt.GetDataRows(0));
		assertEquals(9.0, drA.GetData("Price"));
		// An unknown key is appended as a new row, with its null price kept.
		dt.UpdateRows(Row(dt, "D", null));
		assertEquals(3, dt.Count());
		assertNull(dt.GetDataRows("D").GetData("Price"));
	}

	@Test
	public void testKeysByTextAndLateColumns()
	{
		// a number key is deleted and found by position through its text
		clsDataTable dt = Table(true);
		for(int i : new int[]{ 5, 6, 7 })
			dt.AddRows(Row(dt, i, 1.0));
		// Unlike GetDataRows, GetPos with an int looks up the key 6, found at index 1 among keys
		// 5, 6 and 7.
		assertEquals(1, dt.GetPos(6));
		dt.DeleteRows(Row(dt, 6, null));
		assertEquals(2, dt.Count());
		assertEquals(1, dt.GetPos(7));
		// without a key, rows are deleted by position
		clsDataTable dtNoKey = Table(false);
		dtNoKey.AddRows(Row(dtNoKey, "A", 1.0));
		dtNoKey.AddRows(Row(dtNoKey, "B", 2.0));
		// With no key set, the int overload deletes by position.
		dtNoKey.DeleteRows(0);
		assertEquals("B", dtNoKey.GetDataRows(0).GetData("Code"));
		// a column added after the rows is read by position and id in those rows too
		dt.AddColumns("Lot");
		dt.GetDataRows(0).SetData("Lot", 3L);
		assertEquals(3L, dt.GetDataRows(0).GetData(2));
		assertEquals(2, dt.GetDataRows(0).GetColId("Lot"));
	}
}
