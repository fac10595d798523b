/*
 * Holds one view's data and its server subscriptions. Each manager builds its table from its
 * view's schema, registers itself in the shared distribution list, and sends view requests through
 * the global outbound queue. The Init overloads that take key arrays join the key parts with "]"
 * and record the result in mapSetData, where 1 marks a key under autoupdate. Autoupdate
 * subscriptions are counted across managers in the shared m_mapSetUnsetKey under key text plus
 * view id, so only the first subscriber sends 'S', and Unset sends 'U' once the count reaches
 * zero. Incoming results reach ProcessUpdateData, which loads, replaces, merges or deletes rows
 * and passes them to the single registered listener.
 */
package com.soldaro.jacket;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class clsDataManager {
	public short iViewId , iReqId;
	public int iWindId;
	/**
	 * The initializer's empty table is replaced in the constructor by the view's schema.
	 */
	public clsDataTable dtData = new clsDataTable();
	/**
	 * Key text to flag: 0 for a key requested once, 1 for a key under autoupdate; of the shown
	 * methods only Init(Object[], boolean) writes 1.
	 */
	public Map<String , Integer> mapSetData = new HashMap<String, Integer>();
	/**
	 * Key parts of each autoupdated key as they were sent, already converted to char arrays, so
	 * Unset, SetAll and UnsetAll can send them again.
	 */
	public Map<String , Object[]> mapKeySetData = new HashMap<String, Object[]>();
	
	public clsDataManager(short iViewId , short iReqId , int iWindId) {
		dtData = clsGlobalSettings.CreateSpecificDataSchema(iViewId);
		this.iViewId = iViewId;
		this.iReqId = iReqId;
		this.iWindId = iWindId;
		// Stays in the shared list until RemoveAllKeys, which Clear also calls.
		clsGlobalSettings.m_DataManagerDistribute.add(this);
	}
	
	public void InitNoKey(Object[] objParam){
		
		// For views other than the two listed the key stays empty, so all of them share one entry;
		// objParam is sent unchanged.
		String szKey = "";
		switch(iViewId){
			case clsMessageComposer.ViewMovePortfolio:		szKey = "MovePortfolio"; break;
			case clsMessageComposer.ViewMaxLotBuySell:		szKey = "MaxLotBuySell"; break;
		}
		if (!mapSetData.containsKey(szKey)) {
			mapSetData.put(szKey, 0);
		}
		clsGlobalSettings.PutMessageOut(clsMessageComposer.MsgView(iViewId, iReqId, iWindId, objParam, false));
	}
	
	public void Init(Object[] objExchCode , Object[] objKey , Object[] objParam, boolean bAutoUpdate) {
		// Only cancel and amend views are handled; for any other view this overload sends and
		// records nothing. bAutoUpdate is not read, so the key is recorded with flag 0.
		if( iViewId == clsMessageComposer.ViewCancelOrder || iViewId == clsMessageComposer.ViewAmendOrder ) {
			String szKey = "";
			int iAutoupdate = 0;
			short[] iKeyLen = clsMessageComposer.GetKeyLength(iViewId);
			
			// Builds the key from the parts in order, so {"ABC", 12L} gives "ABC]12"; parts of
			// other types add nothing.
			for (int i = 0; i<objKey.length; i++) {
				if (objKey[i] instanceof Character) {
					if (i == 0)
						szKey = String.valueOf(((Character) objKey[i]));
					else
						szKey += "]" + String.valueOf(((Character) objKey[i]));
				}
				if (objKey[i] instanceof String) {
					if (i == 0)
						szKey = (String) objKey[i];
					else
						szKey += "]" +(String) objKey[i];
					// String parts are replaced in the caller's array by fixed-length char arrays
					// sized by GetKeyLength for that position, after their text has gone into the
					// key.
					objKey[i] = clsGlobalSettings.StringToCharArray((String)objKey[i], iKeyLen[i]);
				}
				if (objKey[i] instanceof Integer) {
					if (i == 0)
						szKey = objKey[i].toString();
					else
						szKey += "]" +objKey[i].toString();
				}
				if (objKey[i] instanceof Long) {
					if (i == 0)
						szKey = objKey[i].toString();
					else
						szKey += "]" +String.valueOf(((Long) objKey[i]));
				}
				if (objKey[i] instanceof Double) {
					if (i == 0)
						szKey = objKey[i].toString();
					else
						szKey += "]" +objKey[i].toString();
				}
			}

			Log.d("TRAS", szKey);
			// The first exchange-code element must be a String; it is replaced in place by a char
			// array of length 128.
			objExchCode[0] = clsGlobalSettings.StringToCharArray((String)objExchCode[0], (short)128);
			Object[] objSummary = new Object[] {objExchCode , objKey , objParam};
			clsGlobalSettings.PutMessageOut(
				clsMessageComposer.MsgView(iViewId, iReqId, iWindId, objSummary, false)
			);
			
			if (!mapSetData.containsKey(szKey)) {
				mapSetData.put(szKey, iAutoupdate);
			}
		}
			
	}
	
	public void Init(Object[] objKey, Object[] objParam, boolean bAutoUpdate) {
		// Only new-order, change-password and product-chart views are handled; others are ignored,
		// and bAutoUpdate is not read.
		if( iViewId == clsMessageComposer.ViewNewOrder || iViewId == clsMessageComposer.ViewChangePassword || iViewId == clsMessageComposer.ViewProductChart ) {
			String szKey = "";
			int iAutoupdate = 0;
			short[] iKeyLen = clsMessageComposer.GetKeyLength(iViewId);
			
			for (int i = 0; i<objKey.length; i++) {
				if (objKey[i] instanceof Character) {
					if (i == 0)
						szKey = String.valueOf(((Character) objKey[i]));
					else
						szKey += "]" + String.valueOf(((Character) objKey[i]));
				}
				if (objKey[i] instanceof String) {
					if (i == 0)
						szKey = (String) objKey[i];
					else
						szKey += "]" +(String) objKey[i];
					objKey[i] = clsGlobalSettings.StringToCharArray((String)objKey[i], iKeyLen[i]);
				}
				if (objKey[i] instanceof Integer) {
					if (i == 0)
						szKey = objKey[i].toString();
					else
						szKey += "]" +objKey[i].toString();
				}
				if (objKey[i] instanceof Long) {
					if (i == 0)
						szKey = objKey[i].toString();
					else
						szKey += "]" +String.valueOf(((Long) objKey[i]));
				}
				if (objKey[i] instanceof Double) {
					if (i == 0)
						szKey = objKey[i].toString();
					else
						szKey += "]" +objKey[i].toString();
				}
			}
			
			Object[] objSummary = new Object[] {objKey , objParam};
			clsGlobalSettings.PutMessageOut(
				clsMessageComposer.MsgView(iViewId, iReqId, iWindId, objSummary, false)
			);
			
			if (!mapSetData.containsKey(szKey)) {
				mapSetData.put(szKey, iAutoupdate);
			}
		}
			
	}
	
	public void Init(Object[] objKey, boolean bAutoUpdate) {
		String szKey = "";
		int iAutoupdate = 0;
		short[] iKeyLen = clsMessageComposer.GetKeyLength(iViewId);
		
		// Only String, Integer and Long parts form the key here; Character and Double parts are
		// still sent but left out of the key text.
		for (int i = 0; i<objKey.length; i++) {
			if (objKey[i] instanceof String) {
				if (i == 0)
					szKey = (String) objKey[i];
				else
					szKey += "]" +(String) objKey[i];
				objKey[i] = clsGlobalSettings.StringToCharArray((String)objKey[i], iKeyLen[i]);
			}
			if (objKey[i] instanceof Integer) {
				if (i == 0)
					szKey = objKey[i].toString();
				else
					szKey += "]" +objKey[i].toString();
			}
			if (objKey[i] instanceof Long) {
				if (i == 0)
					szKey = objKey[i].toString();
				else
					szKey += "]" +objKey[i].toString();
			}
		}
		
		switch (iViewId) {
		// The order-book request carries only the first key part, followed by 0.
		case clsMessageComposer.ViewOrderBook:
			Object[] orderView = new Object[] { objKey[0], 0 };
			clsGlobalSettings.PutMessageOut(clsMessageComposer.MsgView(
					iViewId, iReqId, iWindId, orderView, false));
			break;
		case clsMessageComposer.ViewProductChart:
			// The chart request wraps the whole key array with three fixed numbers.
			Object[] obChart = new Object[] { objKey, 0,0,64 };
			clsGlobalSettings.PutMessageOut(clsMessageComposer.MsgView(
					iViewId, iReqId, iWindId, obChart, false));
			break;
			default : 
				clsGlobalSettings.PutMessageOut(
						clsMessageComposer.MsgView(iViewId, iReqId, iWindId, objKey, false));
			break;
		}
		// A key this manager already holds is not counted again
		if (bAutoUpdate && !Integer.valueOf(1).equals(mapSetData.get(szKey))) {
			// Reference count per key and view; only the first subscriber sends the request
			if (clsGlobalSettings.m_mapSetUnsetKey.containsKey(szKey+iViewId)) {
				// For key "ABC" and view id 7 the shared entry is "ABC7"; a second manager
				// subscribing raises it from 1 to 2 without sending another request.
				int iCount = clsGlobalSettings.m_mapSetUnsetKey.get(szKey+iViewId);
				iCount++;
				clsGlobalSettings.m_mapSetUnsetKey.remove(szKey+iViewId);
				clsGlobalSettings.m_mapSetUnsetKey.put(szKey+iViewId, iCount);
			} else {
				clsGlobalSettings.m_mapSetUnsetKey.put(szKey+iViewId, 1);
				// Request data autoupdate here
				clsGlobalSettings.PutMessageOut(clsMessageComposer.MsgAutoUpdate(clsMessageComposer.GetAutoUpdateId(iViewId), iKeyLen, 'S', objKey));
			}
			// Set even when another manager sent the request, so this manager gives back its share
			// on Unset.
			iAutoupdate = 1;
			Log.i("TRAS", "Set Autoupdate Data .. " + szKey);
		}
		// A new key is recorded with its flag; an existing key is overwritten only when it becomes
		// autoupdated, so a 1 is never lowered to 0 here.
		if (!mapSetData.containsKey(szKey) || iAutoupdate == 1)
		{
			mapSetData.put(szKey, iAutoupdate);
			if (iAutoupdate == 1)
				mapKeySetData.put(szKey, objKey);
		}
	}
	
	/**
	 * Sends a subscribe for the given parts without touching any reference count.
	 */
	public void Set(Object[] objKey){
		short[] iKeyLen = clsMessageComposer.GetKeyLength(iViewId);
		clsGlobalSettings.PutMessageOut(clsMessageComposer.MsgAutoUpdate(clsMessageComposer.GetAutoUpdateId(iViewId), iKeyLen, 'S', objKey));
			
	}

	/**
	 * key must be the joined text used at Init and objKey its converted parts. Count 2 drops to 1
	 * and nothing is sent; count 1 drops to 0, 'U' is sent and the entry removed. If no count
	 * exists, iCount stays 0 and 'U' is still sent.
	 */
	public void Unset(String key ,  Object[] objKey ){
		int iCount = 0;
		if(clsGlobalSettings.m_mapSetUnsetKey.containsKey(key+iViewId)){
			iCount = clsGlobalSettings.m_mapSetUnsetKey.get(key+iViewId);
			iCount--;
			clsGlobalSettings.m_mapSetUnsetKey.remove(key+iViewId);
			clsGlobalSettings.m_mapSetUnsetKey.put(key+iViewId, iCount);
		}
		
		// Last subscriber gone: cancel the autoupdate
		if(iCount == 0){
			short[] iKeyLen = clsMessageComposer.GetKeyLength(iViewId);
			clsGlobalSettings.PutMessageOut(clsMessageComposer.MsgAutoUpdate(clsMessageComposer.GetAutoUpdateId(iViewId), iKeyLen, 'U', objKey));
			clsGlobalSettings.m_mapSetUnsetKey.remove(key+iViewId);
		}
		mapKeySetData.remove(key);
	}
	
	/**
	 * Sends a subscribe again for every stored key; unlike Init, no count changes.
	 */
	public void SetAll(){
		short[] iKeyLen = clsMessageComposer.GetKeyLength(iViewId);
		for (String key : mapKeySetData.keySet())
		{
			clsGlobalSettings.PutMessageOut(clsMessageComposer.MsgAutoUpdate(clsMessageComposer.GetAutoUpdateId(iViewId), iKeyLen, 'S', mapKeySetData.get(key)));
		}			
	}
	
	/**
	 * Stored keys are kept, so SetAll can subscribe them again.
	 */
	public void UnsetAll(){
		short[] iKeyLen = clsMessageComposer.GetKeyLength(iViewId);
		for (String key : mapKeySetData.keySet())
		{
			clsGlobalSettings.PutMessageOut(clsMessageComposer.MsgAutoUpdate(clsMessageComposer.GetAutoUpdateId(iViewId), iKeyLen, 'U', mapKeySetData.get(key)));
		}			
	}
	
	/**
	 * Product-chart data goes to the listener as one table. Other views add rows one by one and
	 * notify only for rows whose primary key was not already present, so a repeated snapshot fires
	 * nothing for known rows.
	 */
	public void Init(clsDataTable dtParam) {
		clsDataTable.DataRow dr;
		switch (iViewId) {
		case clsMessageComposer.ViewProductChart:
			OnUpdateDataFired(1, dtParam);
			break;
		default:
			for (int i = 0; i < dtParam.Count(); i++) {
				dr = dtParam.GetDataRows(i);
				if (dtData.AddRows(dr)) {
					OnUpdateDataFired(1, dr);
				}
			}
			if(dtParam.Count() > 0){
				dr = dtParam.GetDataRows(0);
				Log.i("TRAS", "Success Init Data .. " + dr.GetData(dtData.GetPrimaryKey()));				
			}
		}
		 
	}
	
	/**
	 * Replaces the whole table and notifies once with the table, not per row; an empty result
	 * clears the table without notifying.
	 */
	public void Update(clsDataTable dtParam){
		dtData.RemoveAll();
		for(int i = 0; i < dtParam.Count(); i++){
			clsDataTable.DataRow dr = dtParam.GetDataRows(i);
			dtData.AddRows(dr);
		}
		
		if(dtParam.Count() > 0)
			OnUpdateDataFired(2, dtParam);
		
		Log.i("TRAS", "OrderBook Update Data .. " + dtParam.Count());
	}
	
	/**
	 * Merges the row by primary key, or adds it, then always notifies with that row.
	 */
	public void Update(clsDataTable.DataRow drParam){
		dtData.UpdateRows(drParam); //buat mendeteksi perubahan
		OnUpdateDataFired(2, drParam);
	}
	
	/**
	 * Removes by primary key and notifies no one.
	 */
	public void Delete(clsDataTable.DataRow drParam){
		dtData.DeleteRows(drParam);
	}
	
	/**
	 * Unsubscribes flag-1 keys and leaves the shared list before emptying the table.
	 */
	public void Clear(){
		
		RemoveAllKeys();
		dtData.Clear();
	}
	
	/**
	 * Clears local state. It sends no unsubscribe and leaves this manager registered, but gives up
	 * its share of each reference count, so a later Init counts and subscribes again.
	 */
	public void Destroy(){
		for (String key : mapKeySetData.keySet())
		{
			// A count of 3 drops to 2; a count of 1 is removed outright. Only keys with stored
			// parts are visited.
			Integer iCount = clsGlobalSettings.m_mapSetUnsetKey.remove(key+iViewId);
			if (iCount != null && iCount > 1)
				clsGlobalSettings.m_mapSetUnsetKey.put(key+iViewId, iCount - 1);
		}
		dtData.Clear();
		mapSetData.clear();
		mapKeySetData.clear();
	}
	
	/**
	 * Unsubscribes every flag-1 key through Unset, which also drops its stored parts, then forgets
	 * all keys but stays registered.
	 */
	public void UnsetAndRemoveKeys(){
		for (String key : mapSetData.keySet())
		{
			if (mapSetData.get(key) == 1){
				Object[] objKey = mapKeySetData.get(key);
				Unset(key, objKey);
				Log.i("TRAS", "Unset Data .. " + key);
			}
		}
		mapSetData.clear();
	}
	
	public void RemoveAllKeys(){
		for (String key : mapSetData.keySet())
		{
			// Picks the keys that Init flagged as autoupdated.
			if (mapSetData.get(key) == 1){
				Object[] objKey = mapKeySetData.get(key);
				Unset(key, objKey);
				Log.i("TRAS", "Unset Data .. " + key);
			}
		}
		mapSetData.clear();
		clsGlobalSettings.m_DataManagerDistribute.remove(this);
	}
	
	/**
	 * objParam must be a clsDataTable. Type 1 loads rows, 2 updates and 3 deletes; other types are
	 * ignored.
	 */
	public void ProcessUpdateData(int iUpdateType , Object objParam ){
		clsDataTable dt = (clsDataTable)objParam;
		switch( iUpdateType ){
			case 1 : 
				
					Init(dt); 
				
			break;
			
			case 2 : 
				
				switch(iViewId){
					// Order and trade books are replaced wholesale; other views merge only the
					// first row, and an empty table does nothing.
					case clsMessageComposer.ViewOrderBook :
					case clsMessageComposer.ViewTradeBook:
						
							Update(dt);
						
					break;
					default :
							clsDataTable.DataRow dr = dt.GetDataRows(0);
							if( dr != null ){
								Update(dr);
							}
					break;
				}
				
			break;
			
			case 3 : 
				
				// Only the first row is deleted.
				Delete(dt.GetDataRows(0));
				
			break;
			
			default : break;
		}
		
	}
	
	/**
	 * One listener at a time: setting another replaces it, and null stops notifications.
	 */
	UpdateDataListener udl = null;
	public void SetOnUpdateDataListener( UpdateDataListener udl ){
		this.udl = udl;
	}
	
	/**
	 * Fires with 1 from Init(clsDataTable) and 2 from the Update overloads, passing either a row
	 * or a table.
	 */
	protected void OnUpdateDataFired( int iUpdateType, Object objParam){
		if( udl != null ) udl.OnUpdateData(iUpdateType , objParam);
	}
	
	public interface UpdateDataListener{
		public void OnUpdateData( int iUpdateType,  Object objParam );
	}
	
	 
}
