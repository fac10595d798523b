/*
 * Keeps rows of named columns in insertion order, with an optional primary key whose values, as
 * text, index row positions for lookup, merge and delete. Column positions live in the table and
 * are copied into each DataRow, which holds its own values by column name. Adding a row checks the
 * index for a duplicate key, and deleting rebuilds the index because positions shift.
 */
package com.soldaro.jacket;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class clsDataTable {
	private Map<Integer, String> mapColumns = new HashMap<Integer, String>();
	private Vector<DataRow> vData = new Vector<DataRow>();
	/**
	 * Row position by primary-key text; filled only while a primary key is set and not rebuilt by
	 * SetPrimaryKey, so rows added earlier stay unindexed.
	 */
	private Map<Object, Integer> mapRows = new HashMap<Object, Integer>();
	private String szPrimaryKey = "";

	public clsDataTable() {
	}

	public clsDataTable(String[] szColumns) {
		for (int i = 0; i < szColumns.length; i++) {
			mapColumns.put(i, szColumns[i]);
		}
	}

	/**
	 * The column takes the next position, and every existing row gains it with a null value.
	 */
	public void AddColumns(String szColumn) {
		int iCount = mapColumns.size();
		mapColumns.put(iCount, szColumn);

		for (int i = 0; i < vData.size(); i++) {
			DataRow dr = vData.get(i);
			dr.AddColumns(szColumn);
		}
	}

	/**
	 * Stores the column's name, not its index.
	 */
	public void SetPrimaryKey(int indexColumn) {
		szPrimaryKey = mapColumns.get(indexColumn);
	}
	
	public void SetPrimaryKey(String szKey) {
		szPrimaryKey = szKey;
	}
	
	public String GetPrimaryKey(){
		return szPrimaryKey;
	}

	public DataRow NewRow() {
		DataRow dr = new DataRow(mapColumns);
		return dr;
	}

	// Returns false if a row with the same primary key already exists
	public boolean AddRows(DataRow newData) {
		boolean bAdded = true;
		if (szPrimaryKey.length() > 0) {
			// The key value must be non-null, since its text is taken.
			String szValue = newData.GetData(szPrimaryKey).toString();
			if (mapRows.get(szValue) != null) {
				bAdded=false;
			} else {
				vData.addElement(newData);
				mapRows.put(newData.GetData(szPrimaryKey).toString(),
						vData.size() - 1);
			}
		} else {
			vData.addElement(newData);
		}
		return bAdded;
	}

	/**
	 * Rows after the removed one shift down, so the whole index is rebuilt: removing position 1 of
	 * 4 moves rows 2 and 3 to positions 1 and 2.
	 */
	public void DeleteRows(int iRows) {
		vData.removeElementAt(iRows);

		mapRows.clear();
		// A table without a primary key has no index to rebuild
		for (int i = 0; szPrimaryKey.length() > 0 && i < vData.size(); i++) {
			DataRow dr = vData.get(i);
			String szValue = dr.GetData(szPrimaryKey).toString();
			mapRows.put(szValue, i);
		}
	}
	
	public void DeleteRows(DataRow drParam){
		int iFind = -1;
        // The index holds the text of each key, so 5 finds the row of "5".
        String szKey = String.valueOf(drParam.GetData(szPrimaryKey));
        Integer objFind = mapRows.get(szKey);
        if( objFind != null ) iFind = objFind;
        if( iFind >= 0 ) DeleteRows(iFind);
	}

	/**
	 * With no primary key every row is appended. With one, a row with a null key is ignored, a new
	 * key is added, and a known key has every column overwritten, including with null where
	 * drParam holds null.
	 */
	public void UpdateRows(DataRow drParam) {

		if (szPrimaryKey.length() <= 0) {
			AddRows(drParam);
		} else {
			Object obj = drParam.GetData(szPrimaryKey);
			if (obj != null) {
				DataRow dr = GetDataRows(obj);
				if (dr == null){
					AddRows(drParam);
				} else {
					for (int i = 0; i < mapColumns.size(); i++) {
						String szColumns = mapColumns.get(i);
						dr.SetData(szColumns, drParam.GetData(szColumns));
					}
				}
			}
		}
	}

	/**
	 * Clear and RemoveAll both drop rows and index but keep columns and primary key.
	 */
	public void Clear() {
		mapRows.clear();
		vData.removeAllElements();
	}

	public void RemoveAll(){
		mapRows.clear();
		vData.removeAllElements();
	}

	/**
	 * Looks up by the text of objFind; null, empty text or an unknown key gives null.
	 */
	public DataRow GetDataRows(Object objFind) {
		DataRow dr = null;
		if (mapRows.size() > 0 && objFind!= null){
			String szFind = objFind.toString();
			if (szFind.length() > 0 && mapRows.containsKey(szFind)) {
				int iFind = mapRows.get(szFind);
				if (iFind >= 0) {
					dr = vData.get(iFind);
				}
			}
		}
		
		return dr;
	}

	public DataRow GetDataRows(int iLocation) {
		return iLocation >= 0 && iLocation < vData.size() && vData.size()>0 ? vData
				.get(iLocation) : null;
	}

	public int GetPos(Object objFind) {
		int iFind = -1;
		if(objFind == null)
			return iFind;
		if (mapRows.size() <= 0)
			return iFind;
		
		// The index stores the text of each key, as in GetDataRows. A missing key yields null, whose
		// unboxing throws, and that is turned into -1.
		try {
			iFind = mapRows.get(objFind.toString());
		} catch (Exception e) {
			iFind = -1;
		}
		if (iFind >= 0 && iFind<=vData.size()) {	
			return iFind;
		}

		return -1;
	}

	public int Count() {
		return vData.size();
	}
	
	/**
	 * This mapRows holds the row's values by column name and is separate from the table's index of
	 * the same name.
	 */
	public class DataRow{
		Map<String, Object> mapRows = new HashMap<String, Object>();
		Map<Integer, String> mapColsByPos = new HashMap<Integer, String>();
		Map<String, Integer> mapColsByName = new HashMap<String, Integer>();
		
		/**
		 * Every column starts as null; positions must run from 0 to size-1 without gaps.
		 */
		public DataRow(Map<Integer, String> mapColumns) { 
			for(int i=0; i<mapColumns.size(); i++){
				mapRows.put(mapColumns.get(i).toString() , null);
				mapColsByPos.put(i, mapColumns.get(i).toString());
				mapColsByName.put(mapColumns.get(i).toString(), i);
			}
		}
		
		public void AddColumns(String szColumn){
			mapRows.put(szColumn, null);
			mapColsByName.put(szColumn, mapColsByPos.size());
			mapColsByPos.put(mapColsByPos.size(), szColumn);
		}
		
		public Object GetData(String szGetData){
			Object obj = null;
			if( mapRows.containsKey(szGetData) )
				obj = mapRows.get(szGetData);

			return obj;
		}
		
		public Object GetData(int i){
			return mapRows.get(mapColsByPos.get(i));
		}
		
		/**
		 * An unknown name throws, because the null lookup is unboxed to int.
		 */
		public int GetColId(String szCol) {
			return mapColsByName.get(szCol);
		}
		
		/**
		 * Any name is accepted; one outside the layout is stored but gets no position.
		 */
		public void SetData(String szColumns , Object objData){
			mapRows.remove(szColumns);
			mapRows.put(szColumns, objData);
		}
	}
}
