/*
 * Decodes binary server messages for a trading client and delivers the results to the screens and
 * data managers that asked for them. Two endless background threads form a pipeline.
 * StartGetPacketDataRoutine drains raw packets from m_BuffList, joins multi-part packets into one
 * buffer and queues it on m_UpdateManagerList. WorkerUpdateUI drains that queue, handles login,
 * heartbeat, disconnect, push and kill messages itself, and sends view replies and auto updates to
 * UpdateAllViews. UpdateAllViews walks each payload with a running byte offset and either fills
 * shared master tables or returns a queue key with a table, which the worker hands to every data
 * manager registered for that view and key.
 */
package com.soldaro.jacket;

import android.util.Log;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds only static members and keeps no state of its own. Everything it shares, the queues,
 * locks, master tables and handler screens, lives in clsGlobalSettings. Every read goes through
 * clsMessageComposer with fixed field widths.
 */
public class clsUpdateManager 
{
	/**
	 * Parses one view payload; iReceiveOffset must point just past the view id. For MsgView an
	 * 11-byte reply header is read first; for other message ids the header is absent and iReqId
	 * stays 0. Returns null if the header flag is not MsgCodeNoMsgCode, and also for the
	 * master-data and trading-date views, which only update globals. Every other view returns a
	 * two-element array holding the queue key string and the clsDataTable built from the payload.
	 * iReceiveOffset is a copy, so the caller's offset is never moved.
	 */
	public static Object[] UpdateAllViews(byte[] btData, int iReceiveOffset, byte btMsgId, short iViewId)
	{				
		// oRet stays null unless a view case builds a key/table pair. A null result tells the
		// worker there is nothing to hand to data managers.
		Object[] oRet = null;
		
		// Only the MsgView header sets this. Auto updates leave it at 0, so the product-master
		// requery notice further down can only be triggered by a direct view reply.
		short iReqId = 0;
		
		// Header layout, starting at offset k: flag at k, request id (2 bytes) at k+1, request
		// date (4 bytes) at k+3, request time (4 bytes) at k+7. The view payload starts at k+11.
		// The date and time are read only to move the cursor past them.
		if (btMsgId == clsMessageComposer.MsgView)
		{
			// reply header: result flag, request id, request date and request time
			byte btFlag = clsMessageComposer.GetByte(btData, iReceiveOffset);
			iReceiveOffset		+= 1;
			iReqId 				= clsMessageComposer.GetShort(btData, iReceiveOffset);
			iReceiveOffset 		+= 2;
			
			int iRequestDate	= clsMessageComposer.GetInt(btData, iReceiveOffset);
			iReceiveOffset		+= 4;
			
			int iRequestTime	= clsMessageComposer.GetInt(btData, iReceiveOffset);
			iReceiveOffset		+= 4;
			
			// Only MsgCodeNoMsgCode lets parsing continue into the view switch. For product not
			// found, a notice is posted to the main screen before returning null. Any other flag
			// returns null with no notice, so a failed request never reaches any data manager.
			switch(btFlag)
			{
			case clsMessageComposer.MsgCodeNoMsgCode:
				break;
			case clsMessageComposer.MsgCodeProductNotFound:
				clsGlobalSettings.m_Main.PutHandleMessage(2, "Product not found", 1000);
				return oRet;
			default:
				return oRet;
			}
		}
		
		// Each case advances iReceiveOffset by exactly the width of every field it reads. One
		// wrong width shifts every later field, including the counts used as loop bounds, so any
		// layout change must keep reads and increments in step. A view id with no matching case
		// leaves oRet null.
		switch (iViewId)
		{
			// Each broker master record is 108 bytes: an 8-byte code and a 100-byte name. Rows are
			// appended to the shared m_dtBrokerMaster and never removed here. This case returns
			// null, so the only effect is on the global table and the log.
			case clsMessageComposer.ViewBrokerMaster:
			
			{ 
				int iCount = clsMessageComposer.GetInt(btData, iReceiveOffset);
				iReceiveOffset +=4;
				
				// The record count comes straight from the wire. With a count of 0 the loop adds
				// nothing, and the offset ends just past the 4-byte count.
				for (int i=0; i<iCount; i++ )
				{
					
					clsDataTable.DataRow dr = clsGlobalSettings.m_dtBrokerMaster.NewRow();
					
					String szBrokerCode = clsMessageComposer.GetString(btData, 8, iReceiveOffset );
					dr.SetData("BrokerCode", szBrokerCode);
					iReceiveOffset +=8;
					
					String szBrokerName = clsMessageComposer.GetString(btData, 100, iReceiveOffset );
					dr.SetData("BrokerName", szBrokerName);
					iReceiveOffset +=100;

                    Log.e("TRAS", dr.GetData("BrokerName").toString());
					clsGlobalSettings.m_dtBrokerMaster.AddRows(dr);
				}
				
				break;
			}
			// The literal label 1 sits in the same switch as ViewProductMaster, and this one
			// parses the identical layout. Because the switch compiles, ViewProductMaster cannot
			// equal 1. Each product record is 184 bytes: 32+64+3+4+4+4+2+24+32+8+4+1+1+1. For
			// example, three records occupy 552 bytes after the 4-byte count.
			case 1 :
			
			{ 
				int iCount = clsMessageComposer.GetInt(btData, iReceiveOffset);
				iReceiveOffset +=4;
				
				for (int i=0; i<iCount; i++ )
				{
					
					// New rows come from m_dtProductMaster itself, so they carry that table's
					// columns. They are appended with AddRows after every field has been set.
					clsDataTable.DataRow dr=clsGlobalSettings.m_dtProductMaster.NewRow();
							
					String szProductCode =clsMessageComposer.GetString(btData, 32, iReceiveOffset );
					dr.SetData("ProductCode", szProductCode);
					iReceiveOffset +=32;
					
					String szProductName =clsMessageComposer.GetString(btData, 64, iReceiveOffset );
					dr.SetData("ProductName", szProductName);
					iReceiveOffset +=64;
					
					String szProductCurrency =clsMessageComposer.GetString(btData, 3, iReceiveOffset );
					dr.SetData("ProductCurrency", szProductCurrency);
					iReceiveOffset +=3;
					
					int iContractSize=clsMessageComposer.GetInt(btData, iReceiveOffset );
					dr.SetData("ContractSize", iContractSize);
					iReceiveOffset +=4;
					
					// Maturity and last trading dates arrive as 4-byte integers. ConvertIntToDate
					// turns them into Date objects, so these columns hold Date values rather than
					// ints.
					Date dtMaturityDate =clsGlobalSettings.ConvertIntToDate( clsMessageComposer.GetInt(btData, iReceiveOffset ));
					dr.SetData("MaturityDate", dtMaturityDate);
					iReceiveOffset +=4;
					
					Date dtLastTradingDate=clsGlobalSettings.ConvertIntToDate( clsMessageComposer.GetInt(btData, iReceiveOffset ) );
					dr.SetData("LastTradingDate", dtLastTradingDate);
					iReceiveOffset +=4;
					
					// The decimal digit count is a 2-byte short in this record. The order, trade
					// and position lists read it as a 4-byte int instead, so the same column name
					// carries different widths and types depending on the view.
					short iDecimalDigit=clsMessageComposer.GetShort(btData, iReceiveOffset );
					dr.SetData("DecimalDigit", iDecimalDigit);
					iReceiveOffset +=2;
					
					String szUOM=clsMessageComposer.GetString(btData, 24, iReceiveOffset );
					dr.SetData("UOM", szUOM);
					iReceiveOffset +=24;
					
					String szUnderlyingProduct=clsMessageComposer.GetString(btData, 32, iReceiveOffset );
					// This column name contains a space, unlike the others. Any lookup must use
					// this exact string.
					dr.SetData("Underlying Product", szUnderlyingProduct);
					iReceiveOffset +=32;
					
					Double dStepPrice= clsMessageComposer.GetDouble(btData, iReceiveOffset);
					dr.SetData("StepPrice", dStepPrice);
					iReceiveOffset +=8;
					
					int iMaxPosition=clsMessageComposer.GetInt(btData, iReceiveOffset );
					dr.SetData("MaxPosition", iMaxPosition);
					iReceiveOffset +=4;
					
					// The last three fields of the record (status, short-sell flag and remote/spot
					// type) are one byte each. They are stored as raw byte values, not decoded.
					byte btStatus=clsMessageComposer.GetByte(btData, iReceiveOffset );
					dr.SetData("ProductStatus", btStatus);
					iReceiveOffset +=1;
					
					byte btAllowShortSell=clsMessageComposer.GetByte(btData, iReceiveOffset );
					dr.SetData("AllowShortSell", btAllowShortSell);
					iReceiveOffset +=1;
					
					byte btType= clsMessageComposer.GetByte(btData, iReceiveOffset);
					dr.SetData("Remote/SpotProduct", btType);
					iReceiveOffset +=1;
					
					clsGlobalSettings.m_dtProductMaster.AddRows(dr);	
				}
				
				// A reply whose request id is 12 posts code 112 to the main screen as a requery
				// notice. Any other reply, including auto updates where iReqId is 0, posts code 2.
				// Either way the method then returns null.
				if (iReqId == 12)
				{
					Log.d("TRAS", "Product master with request Id");
					clsGlobalSettings.m_Main.PutHandleMessage(112, "Requery Product Master", 5000);
				}
				else
					clsGlobalSettings.m_Main.PutHandleMessage(2, "ProductMaster" , 5000);
				
				break;
			}
		// Same 184-byte product layout, row handling and notice logic as the literal case 1 above.
		// A change to the record format must be made in both places.
		case clsMessageComposer.ViewProductMaster:
		{
			
			int iCount = clsMessageComposer.GetInt(btData, iReceiveOffset);
			iReceiveOffset +=4;			
			
			
			for (int i=0; i<iCount; i++ )
			{				
				
				clsDataTable.DataRow dr=clsGlobalSettings.m_dtProductMaster.NewRow();
						
				String szProductCode =clsMessageComposer.GetString(btData, 32, iReceiveOffset );
				dr.SetData("ProductCode", szProductCode);
				iReceiveOffset +=32;
				
				String szProductName =clsMessageComposer.GetString(btData, 64, iReceiveOffset );
				dr.SetData("ProductName", szProductName);
				iReceiveOffset +=64;
				
				String szProductCurrency =clsMessageComposer.GetString(btData, 3, iReceiveOffset );
				dr.SetData("ProductCurrency", szProductCurrency);
				iReceiveOffset +=3;
				
				int iContractSize=clsMessageComposer.GetInt(btData, iReceiveOffset );
				dr.SetData("ContractSize", iContractSize);
				iReceiveOffset +=4;
				
				Date dtMaturityDate =clsGlobalSettings.ConvertIntToDate( clsMessageComposer.GetInt(btData, iReceiveOffset ));
				dr.SetData("MaturityDate", dtMaturityDate);
				iReceiveOffset +=4;
				
				Date dtLastTradingDate=clsGlobalSettings.ConvertIntToDate( clsMessageComposer.GetInt(btData, iReceiveOffset ) );
				dr.SetData("LastTradingDate", dtLastTradingDate);
				iReceiveOffset +=4;
				
				short iDecimalDigit=clsMessageComposer.GetShort(btData, iReceiveOffset );
				dr.SetData("DecimalDigit", iDecimalDigit);
				iReceiveOffset +=2;
				
				String szUOM=clsMessageComposer.GetString(btData, 24, iReceiveOffset );
				dr.SetData("UOM", szUOM);
				iReceiveOffset +=24;
				
				String szUnderlyingProduct=clsMessageComposer.GetString(btData, 32, iReceiveOffset );
				dr.SetData("Underlying Product", szUnderlyingProduct);
				iReceiveOffset +=32;
				
				Double dStepPrice= clsMessageComposer.GetDouble(btData, iReceiveOffset);
				dr.SetData("StepPrice", dStepPrice);
				iReceiveOffset +=8;
				
				int iMaxPosition=clsMessageComposer.GetInt(btData, iReceiveOffset );
				dr.SetData("MaxPosition", iMaxPosition);
				iReceiveOffset +=4;
				
				byte btStatus=clsMessageComposer.GetByte(btData, iReceiveOffset );
				dr.SetData("ProductStatus", btStatus);
				iReceiveOffset +=1;
				
				byte btAllowShortSell=clsMessageComposer.GetByte(btData, iReceiveOffset );
				dr.SetData("AllowShortSell", btAllowShortSell);
				iReceiveOffset +=1;
				
				byte btType= clsMessageComposer.GetByte(btData, iReceiveOffset);
				dr.SetData("Remote/SpotProduct", btType);
				iReceiveOffset +=1;
					
				
				clsGlobalSettings.m_dtProductMaster.AddRows(dr);	
			}
			
			if (iReqId == 12)
			{
				Log.d("TRAS", "Product master with request Id");
				clsGlobalSettings.m_Main.PutHandleMessage(112, "Requery Product Master", 5000);
			}
			else
				clsGlobalSettings.m_Main.PutHandleMessage(2, "ProductMaster" , 5000);
		
			break;
		}
		
		// Broker master again under the literal label 2, which means ViewBrokerMaster is not 2. It
		// uses the same 108-byte record and appends to m_dtBrokerMaster, but posts no notice.
		case 2 :
		{			
			
			int iCount = clsMessageComposer.GetInt(btData, iReceiveOffset);
			iReceiveOffset +=4;			
			
			
			for (int i=0; i<iCount; i++ )
			{				
				
				clsDataTable.DataRow dr=clsGlobalSettings.m_dtBrokerMaster.NewRow();
						
				String szBrokerCode =clsMessageComposer.GetString(btData, 8, iReceiveOffset );
				dr.SetData("BrokerCode", szBrokerCode);
				iReceiveOffset +=8;
				
				String szBrokerName =clsMessageComposer.GetString(btData, 100, iReceiveOffset );
				dr.SetData("BrokerName", szBrokerName);
				iReceiveOffset +=100;
                Log.e("TRAS", dr.GetData("BrokerName").toString());
				clsGlobalSettings.m_dtBrokerMaster.AddRows(dr);	
			}
			
			break;
		}
		
		// Builds a single-row quote snapshot. After the 32-byte product code there are seven
		// doubles, an int frequency, two longs, two doubles, two longs, a date int and a time int:
		// 116 bytes in all. The date is converted with ConvertIntToDate, while LastUpdateTime is
		// stored as the raw int.
		case clsMessageComposer.ViewProductData :
		{
			clsDataTable dt = clsGlobalSettings.CreateSpecificDataSchema(iViewId);
			clsDataTable.DataRow dr = dt.NewRow();
			
			String szProductCode;
			// An auto update has 2 extra bytes before the product code and 4 after it. The code is
			// read after the first skip. The extra 4 plus the shared 32-byte advance below land
			// the cursor on PreviousPrice in both forms.
			if (btMsgId == clsMessageComposer.MsgAutoUpdate)
			{
				iReceiveOffset += 2;
				szProductCode = clsMessageComposer.GetString(btData, 32, iReceiveOffset);
				iReceiveOffset += 4;
			}
			else
				szProductCode = clsMessageComposer.GetString(btData, 32, iReceiveOffset);
			
			dr.SetData("ProductCode", szProductCode);
			iReceiveOffset += 32;
			
			dr.SetData("PreviousPrice", clsMessageComposer.GetDouble(btData, iReceiveOffset));
			iReceiveOffset += 8;
			dr.SetData("LastPrice", clsMessageComposer.GetDouble(btData, iReceiveOffset));
			iReceiveOffset += 8;
			dr.SetData("OpenPrice", clsMessageComposer.GetDouble(btData, iReceiveOffset));
			iReceiveOffset += 8;
			dr.SetData("HighPrice", clsMessageComposer.GetDouble(btData, iReceiveOffset));
			iReceiveOffset += 8;
			dr.SetData("LowPrice", clsMessageComposer.GetDouble(btData, iReceiveOffset));
			iReceiveOffset += 8;
			dr.SetData("AveragePrice", clsMessageComposer.GetDouble(btData, iReceiveOffset));
			iReceiveOffset += 8;
			dr.SetData("SettlementPrice", clsMessageComposer.GetDouble(btData, iReceiveOffset));
			iReceiveOffset += 8;
			dr.SetData("TotalFreq", clsMessageComposer.GetInt(btData, iReceiveOffset));
			iReceiveOffset += 4;
			dr.SetData("TotalLot", clsMessageComposer.GetLong(btData, iReceiveOffset));
			iReceiveOffset += 8;
			dr.SetData("LastTradedLot", clsMessageComposer.GetLong(btData, iReceiveOffset));
			iReceiveOffset += 8;
			dr.SetData("BestBidPrice", clsMessageComposer.GetDouble(btData, iReceiveOffset));
			iReceiveOffset += 8;
			dr.SetData("BestOfferPrice", clsMessageComposer.GetDouble(btData, iReceiveOffset));
			iReceiveOffset += 8;
			dr.SetData("BestBidLot", clsMessageComposer.GetLong(btData, iReceiveOffset));
			iReceiveOffset += 8;
			dr.SetData("BestOfferLot", clsMessageComposer.GetLong(btData, iReceiveOffset));
			iReceiveOffset += 8;
			dr.SetData("LastUpdateDate", clsGlobalSettings.ConvertIntToDate(clsMessageComposer.GetInt(btData, iReceiveOffset)));
			iReceiveOffset += 4;
			dr.SetData("LastUpdateTime", clsMessageComposer.GetInt(btData, iReceiveOffset));
			iReceiveOffset += 4;
			
			dt.AddRows(dr);
			
			// The product code is the queue key. Only data managers whose mapSetData contains that
			// code receive this snapshot.
			Object[] oParam = new Object[2];
			oParam[0] = szProductCode;
			oParam[1] = dt;
			oRet = oParam;
			break;
		}
		
		// Builds a depth table with one row per level, bids first. An auto update skips 2 bytes,
		// then the code, then 4 more bytes. A view reply reads a 4-byte int after the code, which
		// only moves the cursor. Both forms then read one previous price shared by every row.
		case clsMessageComposer.ViewOrderBook :
		{
			clsDataTable dt = clsGlobalSettings.CreateSpecificDataSchema(iViewId);
			
			String szProductCode;
			if (btMsgId == clsMessageComposer.MsgAutoUpdate)
			{
				iReceiveOffset += 2;
				szProductCode = clsMessageComposer.GetString(btData, 32, iReceiveOffset);
				iReceiveOffset += 32 + 4;
			}
			else
			{
				szProductCode = clsMessageComposer.GetString(btData, 32, iReceiveOffset);
				iReceiveOffset += 32;
				clsMessageComposer.GetInt(btData, iReceiveOffset);
				iReceiveOffset += 4;
			}
			
			double dPrev = clsMessageComposer.GetDouble(btData, iReceiveOffset);
			iReceiveOffset += 8;
			
			// bid side: one row per level
			int iCount = clsMessageComposer.GetInt(btData, iReceiveOffset);
			iReceiveOffset += 4;
			for (int i=0; i<iCount; i++)
			{
				clsDataTable.DataRow dr = dt.NewRow();
				dr.SetData("PreviousPrice", dPrev);
				dr.SetData("BidPrice", clsMessageComposer.GetDouble(btData, iReceiveOffset));
				iReceiveOffset += 8;
				dr.SetData("BidLot", clsMessageComposer.GetLong(btData, iReceiveOffset));
				iReceiveOffset += 8;
				dr.SetData("OfferPrice", 0.0);
				dr.SetData("OfferLot", 0L);
				dt.AddRows(dr);
			}
			
			// offer side: fill the existing rows first, then append new ones
			iCount = clsMessageComposer.GetInt(btData, iReceiveOffset);
			iReceiveOffset += 4;
			for (int i=0; i<iCount; i++)
			{
				if (i < dt.Count())
				{
					// GetDataRows(i) returns the row that is already in the table, and SetData
					// changes it in place. No re-add is needed.
					clsDataTable.DataRow dr = dt.GetDataRows(i);
					dr.SetData("OfferPrice", clsMessageComposer.GetDouble(btData, iReceiveOffset));
					iReceiveOffset += 8;
					dr.SetData("OfferLot", clsMessageComposer.GetLong(btData, iReceiveOffset));
					iReceiveOffset += 8;
				}
				else
				{
					clsDataTable.DataRow dr = dt.NewRow();
					dr.SetData("PreviousPrice", dPrev);
					dr.SetData("OfferPrice", clsMessageComposer.GetDouble(btData, iReceiveOffset));
					iReceiveOffset += 8;
					dr.SetData("OfferLot", clsMessageComposer.GetLong(btData, iReceiveOffset));
					iReceiveOffset += 8;
					dr.SetData("BidPrice", 0.0);
					dr.SetData("BidLot", 0L);
					dt.AddRows(dr);
				}
			}
			
			Object[] oParam = new Object[2];
			oParam[0] = szProductCode;
			oParam[1] = dt;
			oRet = oParam;
			break;
		}
		
		// Builds one row per traded price level, each 44 bytes: price(8), freq(4), lot(8), buy
		// lot(8), sell lot(8), buy freq(4), sell freq(4). The auto-update prefix handling matches
		// the order book. The view form has no 4-byte field after the code.
		case clsMessageComposer.ViewTradeBook :
		{
			clsDataTable dt = clsGlobalSettings.CreateSpecificDataSchema(iViewId);
			
			String szProductCode;
			if (btMsgId == clsMessageComposer.MsgAutoUpdate)
			{
				iReceiveOffset += 2;
				szProductCode = clsMessageComposer.GetString(btData, 32, iReceiveOffset);
				iReceiveOffset += 32 + 4;
			}
			else
			{
				szProductCode = clsMessageComposer.GetString(btData, 32, iReceiveOffset);
				iReceiveOffset += 32;
			}
			
			// The previous price appears once per message and is copied into every row, as in the
			// order book.
			double dPrev = clsMessageComposer.GetDouble(btData, iReceiveOffset);
			iReceiveOffset += 8;
			
			int iCount = clsMessageComposer.GetInt(btData, iReceiveOffset);
			iReceiveOffset += 4;
			for (int i=0; i<iCount; i++)
			{
				clsDataTable.DataRow dr = dt.NewRow();
				dr.SetData("PreviousPrice", dPrev);
				dr.SetData("Price", clsMessageComposer.GetDouble(btData, iReceiveOffset));
				iReceiveOffset += 8;
				dr.SetData("Freq", clsMessageComposer.GetInt(btData, iReceiveOffset));
				iReceiveOffset += 4;
				dr.SetData("Lot", clsMessageComposer.GetLong(btData, iReceiveOffset));
				iReceiveOffset += 8;
				dr.SetData("BLot", clsMessageComposer.GetLong(btData, iReceiveOffset));
				iReceiveOffset += 8;
				dr.SetData("SLot", clsMessageComposer.GetLong(btData, iReceiveOffset));
				iReceiveOffset += 8;
				dr.SetData("BFreq", clsMessageComposer.GetInt(btData, iReceiveOffset));
				iReceiveOffset += 4;
				dr.SetData("SFreq", clsMessageComposer.GetInt(btData, iReceiveOffset));
				iReceiveOffset += 4;
				dt.AddRows(dr);
			}
			
			Object[] oParam = new Object[2];
			oParam[0] = szProductCode;
			oParam[1] = dt;
			oRet = oParam;
			break;
		}
		
		// Builds chart bars, each 48 bytes: date(4), time(4), open, high, low and close doubles,
		// then a long volume. Date and time stay raw ints here.
		case clsMessageComposer.ViewProductChart :
		{
			clsDataTable dt = clsGlobalSettings.CreateSpecificDataSchema(iViewId);
			
			String szQueueId;
			if (btMsgId == clsMessageComposer.MsgAutoUpdate)
			{
				iReceiveOffset += 2;
				szQueueId = clsMessageComposer.GetString(btData, 32, iReceiveOffset);
				iReceiveOffset += 32 + 4;
			}
			else
			{
				// In a view reply the key is the 32-byte code, then ']', then the 1-byte interval
				// cast to char. The 12 bytes after the interval are skipped. For example, code X
				// with interval byte '5' gives key "X]5". In an auto update the key is the code
				// alone.
				szQueueId = clsMessageComposer.GetString(btData, 32, iReceiveOffset);
				iReceiveOffset += 32;
				byte btInterval = clsMessageComposer.GetByte(btData, iReceiveOffset);
				iReceiveOffset += 1;
				szQueueId = szQueueId + "]" + (char)btInterval;
				iReceiveOffset += 4 + 4 + 4;
			}
			
			int iCount = clsMessageComposer.GetInt(btData, iReceiveOffset);
			iReceiveOffset += 4;
			for (int i=0; i<iCount; i++)
			{
				clsDataTable.DataRow dr = dt.NewRow();
				dr.SetData("Date", clsMessageComposer.GetInt(btData, iReceiveOffset));
				iReceiveOffset += 4;
				dr.SetData("Time", clsMessageComposer.GetInt(btData, iReceiveOffset));
				iReceiveOffset += 4;
				dr.SetData("OpenPrice", clsMessageComposer.GetDouble(btData, iReceiveOffset));
				iReceiveOffset += 8;
				dr.SetData("HighPrice", clsMessageComposer.GetDouble(btData, iReceiveOffset));
				iReceiveOffset += 8;
				dr.SetData("LowPrice", clsMessageComposer.GetDouble(btData, iReceiveOffset));
				iReceiveOffset += 8;
				dr.SetData("ClosePrice", clsMessageComposer.GetDouble(btData, iReceiveOffset));
				iReceiveOffset += 8;
				dr.SetData("Volume", clsMessageComposer.GetLong(btData, iReceiveOffset));
				iReceiveOffset += 8;
				dt.AddRows(dr);
			}
			
			Object[] oParam = new Object[2];
			oParam[0] = szQueueId;
			oParam[1] = dt;
			oRet = oParam;
			break;
		}
		
		// Stores the 4-byte trading date in the global m_idateTrading and returns null. Nothing is
		// distributed to data managers.
		case clsMessageComposer.ViewCurrTradingDate :
		{
			clsGlobalSettings.m_idateTrading = clsMessageComposer.GetInt(btData, iReceiveOffset);
			iReceiveOffset += 4;
			break;
		}
		
		// Each account master record is 121 bytes: code(16), name(100), currency(3), status(1),
		// trade status(1). Rows are appended to the shared m_dtAccountMaster. A single notice with
		// code 4 goes to the main screen after the loop, even when the count is 0.
		case clsMessageComposer.ViewAccountMaster :
		{
			int iCount = clsMessageComposer.GetInt(btData, iReceiveOffset);
			iReceiveOffset +=4;			
			
			
			for (int i=0; i<iCount; i++ )
			{				
				
				clsDataTable.DataRow dr = clsGlobalSettings.m_dtAccountMaster.NewRow();
						
				String szAccountCode = clsMessageComposer.GetString(btData, 16, iReceiveOffset );
				dr.SetData("AccountCode", szAccountCode);
				iReceiveOffset +=16;
				
				String szAccountName =clsMessageComposer.GetString(btData, 100, iReceiveOffset );
				dr.SetData("AccountName", szAccountName);
				iReceiveOffset +=100;
                Log.e("TRAS", dr.GetData("AccountCode").toString() + " - " + dr.GetData("AccountName").toString() );

				String szAccountCurrency =clsMessageComposer.GetString(btData, 3, iReceiveOffset );
				dr.SetData("AccountCurrency", szAccountCurrency);
				iReceiveOffset +=3;
								
				byte btAccountStatus=clsMessageComposer.GetByte(btData, iReceiveOffset);
				dr.SetData("AccountStatus", btAccountStatus);
				iReceiveOffset +=1;
				
				byte btAccountTradeStatus=clsMessageComposer.GetByte(btData, iReceiveOffset);
				dr.SetData("AccountTradeStatus", btAccountTradeStatus);
				iReceiveOffset +=1;			
				
				clsGlobalSettings.m_dtAccountMaster.AddRows(dr);	
			}
			
			clsGlobalSettings.m_Main.PutHandleMessage(4, "Account Master" , 5000);
			
			break;
		}
		
		// Builds a one-row result: a 24-byte user id and a 1-byte result flag. The user id is also
		// the queue key, so only managers holding that id see the outcome.
		case clsMessageComposer.ViewChangePassword :
		{
			clsDataTable dt = clsGlobalSettings.CreateSpecificDataSchema(iViewId);
			
			clsDataTable.DataRow dr = dt.NewRow();
			String szUserId = clsMessageComposer.GetString(btData, 24, iReceiveOffset);
			iReceiveOffset += 24;
			dr.SetData("UserId", szUserId);

			byte btResultFlag = clsMessageComposer.GetByte(btData, iReceiveOffset);
			iReceiveOffset += 1;
			dr.SetData("ResultFlag", btResultFlag);
			
			dt.AddRows(dr);
			Object[] oParam = new Object[2];
			oParam[0] = szUserId;
			oParam[1] = dt;
			
			
			oRet = oParam;
			break;
		}
		
		// Uses the fixed key "MovePortfolio". The table is built by hand with a single Flag column
		// instead of the view schema. The one payload byte is cast to char before it is stored.
		case clsMessageComposer.ViewMovePortfolio:
		{
			String szQueueId = "MovePortfolio";
			char chFlag = (char)clsMessageComposer.GetByte(btData, iReceiveOffset);
			iReceiveOffset += 1;
			Log.d("TRAS", szQueueId);
			
			clsDataTable dt = new clsDataTable();
			dt.AddColumns("Flag");
			clsDataTable.DataRow dr = dt.NewRow();
			dr.SetData("Flag", chFlag);
			dt.AddRows(dr);
			
			Object[] oParam = new Object[2];
			oParam[0] = szQueueId;
			oParam[1] = dt;
			oRet = oParam;
			break;
		}
		
		// The key is the 8-byte broker code and 16-byte account code joined by ']'. Each position
		// row is 85 bytes: date(4), exchange(16), product(32), side(1), open price(8), settle
		// price(8), open lot(8), free lot(8).
		case clsMessageComposer.ViewCurrOpenPosition:
		{
			clsDataTable dt = clsGlobalSettings.CreateSpecificDataSchema(iViewId);
			
			String szQueueId = clsMessageComposer.GetString(btData, 8, iReceiveOffset);
			iReceiveOffset += 8;
			szQueueId = szQueueId + "]" + clsMessageComposer.GetString(btData, 16, iReceiveOffset);
			iReceiveOffset += 16;
			
			int iCount = clsMessageComposer.GetInt(btData, iReceiveOffset);
			iReceiveOffset += 4;
			for (int i=0; i<iCount; i++)
			{
				clsDataTable.DataRow dr = dt.NewRow();
				dr.SetData("OpenTradingDate", clsGlobalSettings.ConvertIntToDate(clsMessageComposer.GetInt(btData, iReceiveOffset)));
				iReceiveOffset += 4;
				dr.SetData("ExchangeCode", clsMessageComposer.GetString(btData, 16, iReceiveOffset));
				iReceiveOffset += 16;
				dr.SetData("ProductCode", clsMessageComposer.GetString(btData, 32, iReceiveOffset));
				iReceiveOffset += 32;
				dr.SetData("Side", clsMessageComposer.GetByte(btData, iReceiveOffset));
				iReceiveOffset += 1;
				dr.SetData("OriginalOpenPrice", clsMessageComposer.GetDouble(btData, iReceiveOffset));
				iReceiveOffset += 8;
				dr.SetData("LastSettlePrice", clsMessageComposer.GetDouble(btData, iReceiveOffset));
				iReceiveOffset += 8;
				dr.SetData("OpenLot", clsMessageComposer.GetLong(btData, iReceiveOffset));
				iReceiveOffset += 8;
				dr.SetData("FreeLot", clsMessageComposer.GetLong(btData, iReceiveOffset));
				iReceiveOffset += 8;
				dt.AddRows(dr);
			}
			
			Object[] oParam = new Object[2];
			oParam[0] = szQueueId;
			oParam[1] = dt;
			oRet = oParam;
			break;
		}
		
		// Builds a single statement row under the same broker]account key. After the key come
		// name(100), currency(3), eight doubles and a 1-byte ratio cast to char: 168 bytes.
		case clsMessageComposer.ViewStatementAllInformation:
		{
			clsDataTable dt = clsGlobalSettings.CreateSpecificDataSchema(iViewId);
			
			String szQueueId = clsMessageComposer.GetString(btData, 8, iReceiveOffset);
			iReceiveOffset += 8;
			szQueueId = szQueueId + "]" + clsMessageComposer.GetString(btData, 16, iReceiveOffset);
			iReceiveOffset += 16;
			
			clsDataTable.DataRow dr = dt.NewRow();
			dr.SetData("AccountName", clsMessageComposer.GetString(btData, 100, iReceiveOffset));
			iReceiveOffset += 100;
			dr.SetData("AccountCurrency", clsMessageComposer.GetString(btData, 3, iReceiveOffset));
			iReceiveOffset += 3;
			dr.SetData("PrevBalance", clsMessageComposer.GetDouble(btData, iReceiveOffset));
			iReceiveOffset += 8;
			dr.SetData("MarginIn", clsMessageComposer.GetDouble(btData, iReceiveOffset));
			iReceiveOffset += 8;
			dr.SetData("MarginOut", clsMessageComposer.GetDouble(btData, iReceiveOffset));
			iReceiveOffset += 8;
			dr.SetData("Adjustment", clsMessageComposer.GetDouble(btData, iReceiveOffset));
			iReceiveOffset += 8;
			dr.SetData("Commission", clsMessageComposer.GetDouble(btData, iReceiveOffset));
			iReceiveOffset += 8;
			dr.SetData("RealizedP/L", clsMessageComposer.GetDouble(btData, iReceiveOffset));
			iReceiveOffset += 8;
			dr.SetData("MarginRequired", clsMessageComposer.GetDouble(btData, iReceiveOffset));
			iReceiveOffset += 8;
			dr.SetData("CreditLimit", clsMessageComposer.GetDouble(btData, iReceiveOffset));
			iReceiveOffset += 8;
			dr.SetData("Ratio", (char)clsMessageComposer.GetByte(btData, iReceiveOffset));
			iReceiveOffset += 1;
			dt.AddRows(dr);
			
			Object[] oParam = new Object[2];
			oParam[0] = szQueueId;
			oParam[1] = dt;
			oRet = oParam;
			break;
		}
		
		// A shorter statement push under the broker]account key: five doubles and the ratio byte,
		// 41 bytes after the key. Name, currency, commission, realized P/L and margin required are
		// not present in this form.
		case clsMessageComposer.ViewStatementPushMessage:
		{
			clsDataTable dt = clsGlobalSettings.CreateSpecificDataSchema(iViewId);
			
			String szQueueId = clsMessageComposer.GetString(btData, 8, iReceiveOffset);
			iReceiveOffset += 8;
			szQueueId = szQueueId + "]" + clsMessageComposer.GetString(btData, 16, iReceiveOffset);
			iReceiveOffset += 16;
			
			clsDataTable.DataRow dr = dt.NewRow();
			dr.SetData("PrevBalance", clsMessageComposer.GetDouble(btData, iReceiveOffset));
			iReceiveOffset += 8;
			dr.SetData("MarginIn", clsMessageComposer.GetDouble(btData, iReceiveOffset));
			iReceiveOffset += 8;
			dr.SetData("MarginOut", clsMessageComposer.GetDouble(btData, iReceiveOffset));
			iReceiveOffset += 8;
			dr.SetData("Adjustment", clsMessageComposer.GetDouble(btData, iReceiveOffset));
			iReceiveOffset += 8;
			dr.SetData("CreditLimit", clsMessageComposer.GetDouble(btData, iReceiveOffset));
			iReceiveOffset += 8;
			dr.SetData("Ratio", (char)clsMessageComposer.GetByte(btData, iReceiveOffset));
			iReceiveOffset += 1;
			dt.AddRows(dr);
			
			Object[] oParam = new Object[2];
			oParam[0] = szQueueId;
			oParam[1] = dt;
			oRet = oParam;
			break;
		}
		
		// A statement update after a trade, under the broker]account key: commission, realized P/L
		// and margin required, three doubles.
		case clsMessageComposer.ViewStatementTradeUpdate:
		{
			clsDataTable dt = clsGlobalSettings.CreateSpecificDataSchema(iViewId);
			
			String szQueueId = clsMessageComposer.GetString(btData, 8, iReceiveOffset);
			iReceiveOffset += 8;
			szQueueId = szQueueId + "]" + clsMessageComposer.GetString(btData, 16, iReceiveOffset);
			iReceiveOffset += 16;
			
			clsDataTable.DataRow dr = dt.NewRow();
			dr.SetData("Commission", clsMessageComposer.GetDouble(btData, iReceiveOffset));
			iReceiveOffset += 8;
			dr.SetData("RealizedP/L", clsMessageComposer.GetDouble(btData, iReceiveOffset));
			iReceiveOffset += 8;
			dr.SetData("MarginRequired", clsMessageComposer.GetDouble(btData, iReceiveOffset));
			iReceiveOffset += 8;
			dt.AddRows(dr);
			
			Object[] oParam = new Object[2];
			oParam[0] = szQueueId;
			oParam[1] = dt;
			oRet = oParam;
			break;
		}
		
		// A statement update after an order, under the broker]account key: a single
		// margin-required double.
		case clsMessageComposer.ViewStatementOrderUpdate:
		{
			clsDataTable dt = clsGlobalSettings.CreateSpecificDataSchema(iViewId);
			
			String szQueueId = clsMessageComposer.GetString(btData, 8, iReceiveOffset);
			iReceiveOffset += 8;
			szQueueId = szQueueId + "]" + clsMessageComposer.GetString(btData, 16, iReceiveOffset);
			iReceiveOffset += 16;
			
			clsDataTable.DataRow dr = dt.NewRow();
			dr.SetData("MarginRequired", clsMessageComposer.GetDouble(btData, iReceiveOffset));
			iReceiveOffset += 8;
			dt.AddRows(dr);
			
			Object[] oParam = new Object[2];
			oParam[0] = szQueueId;
			oParam[1] = dt;
			oRet = oParam;
			break;
		}
		
		// Uses the fixed key "MaxLotBuySell", so every manager listening on that key gets each
		// reply. The table is built by hand with six columns that echo the request fields. Side is
		// stored as a char and MaxLot as a long.
		case clsMessageComposer.ViewMaxLotBuySell:
		{
			String szQueueId = "MaxLotBuySell";
			
			String szBrokerCode = clsMessageComposer.GetString(btData, 8, iReceiveOffset);
			iReceiveOffset += 8;
			String szAccountCode = clsMessageComposer.GetString(btData, 16, iReceiveOffset);
			iReceiveOffset += 16;
			String szExchangeCode = clsMessageComposer.GetString(btData, 16, iReceiveOffset);
			iReceiveOffset += 16;
			String szProductCode = clsMessageComposer.GetString(btData, 32, iReceiveOffset);
			iReceiveOffset += 32;
			char chSide = (char)clsMessageComposer.GetByte(btData, iReceiveOffset);
			iReceiveOffset += 1;
			long iMaxLot = clsMessageComposer.GetLong(btData, iReceiveOffset);
			iReceiveOffset += 8;
			
			Log.d("TRAS", szQueueId);
			
			clsDataTable dt = new clsDataTable();
			dt.AddColumns("BrokerCode");
			dt.AddColumns("AccountCode");
			dt.AddColumns("ExchangeCode");
			dt.AddColumns("ProductCode");
			dt.AddColumns("Side");
			dt.AddColumns("MaxLot");
			
			clsDataTable.DataRow dr = dt.NewRow();
			dr.SetData("BrokerCode", szBrokerCode);
			dr.SetData("AccountCode", szAccountCode);
			dr.SetData("ExchangeCode", szExchangeCode);
			dr.SetData("ProductCode", szProductCode);
			dr.SetData("Side", chSide);
			dr.SetData("MaxLot", iMaxLot);
			dt.AddRows(dr);
			
			Object[] oParam = new Object[2];
			oParam[0] = szQueueId;
			oParam[1] = dt;
			oRet = oParam;
			break;
		}
		
		// The key is broker]account. Each bond row is 87 bytes: serial(64), expiry(4),
		// currency(3), begin balance(8), used(8).
		case clsMessageComposer.ViewBondList:
		{
			clsDataTable dt = clsGlobalSettings.CreateSpecificDataSchema(iViewId);
			
			String szQueueId = clsMessageComposer.GetString(btData, 8, iReceiveOffset);
			iReceiveOffset += 8;
			szQueueId = szQueueId + "]" + clsMessageComposer.GetString(btData, 16, iReceiveOffset);
			iReceiveOffset += 16;
			
			int iCount = clsMessageComposer.GetInt(btData, iReceiveOffset);
			iReceiveOffset += 4;
			for (int i=0; i<iCount; i++)
			{
				clsDataTable.DataRow dr = dt.NewRow();
				dr.SetData("SNSuretyBond", clsMessageComposer.GetString(btData, 64, iReceiveOffset));
				iReceiveOffset += 64;
				dr.SetData("Expired", clsGlobalSettings.ConvertIntToDate(clsMessageComposer.GetInt(btData, iReceiveOffset)));
				iReceiveOffset += 4;
				dr.SetData("Currency", clsMessageComposer.GetString(btData, 3, iReceiveOffset));
				iReceiveOffset += 3;
				double dBeginBalance = clsMessageComposer.GetDouble(btData, iReceiveOffset);
				dr.SetData("BeginBalance", dBeginBalance);
				iReceiveOffset += 8;
				double dUsed = clsMessageComposer.GetDouble(btData, iReceiveOffset);
				dr.SetData("Used", dUsed);
				iReceiveOffset += 8;
				// Free is not on the wire; it is computed per row as begin minus used. For
				// example, 1000.0 and 250.0 give 750.0.
				dr.SetData("Free", dBeginBalance - dUsed);
				dt.AddRows(dr);
			}
			
			Object[] oParam = new Object[2];
			oParam[0] = szQueueId;
			oParam[1] = dt;
			oRet = oParam;
			break;
		}
		
		// The key has three parts: broker(8), account(16) and bond serial(64), joined by ']'. Each
		// order row is 250 bytes. The two date fields go through ConvertIntToDate and the two time
		// fields through ConvertIntToTime.
		case clsMessageComposer.ViewBondDetail:
		{
			clsDataTable dt = clsGlobalSettings.CreateSpecificDataSchema(iViewId);
			
			String szQueueId = clsMessageComposer.GetString(btData, 8, iReceiveOffset);
			iReceiveOffset += 8;
			szQueueId = szQueueId + "]" + clsMessageComposer.GetString(btData, 16, iReceiveOffset);
			iReceiveOffset += 16;
			szQueueId = szQueueId + "]" + clsMessageComposer.GetString(btData, 64, iReceiveOffset);
			iReceiveOffset += 64;
			
			int iCount = clsMessageComposer.GetInt(btData, iReceiveOffset);
			iReceiveOffset += 4;
			for (int i=0; i<iCount; i++)
			{
				clsDataTable.DataRow dr = dt.NewRow();
				dr.SetData("TicketId", clsMessageComposer.GetString(btData, 16, iReceiveOffset));
				iReceiveOffset += 16;
				dr.SetData("Amount", clsMessageComposer.GetDouble(btData, iReceiveOffset));
				iReceiveOffset += 8;
				dr.SetData("ExchangeCode", clsMessageComposer.GetString(btData, 16, iReceiveOffset));
				iReceiveOffset += 16;
				dr.SetData("ProductCode", clsMessageComposer.GetString(btData, 32, iReceiveOffset));
				iReceiveOffset += 32;
				dr.SetData("Side", clsMessageComposer.GetByte(btData, iReceiveOffset));
				iReceiveOffset += 1;
				dr.SetData("Price", clsMessageComposer.GetDouble(btData, iReceiveOffset));
				iReceiveOffset += 8;
				dr.SetData("OrderStatus", clsMessageComposer.GetByte(btData, iReceiveOffset));
				iReceiveOffset += 1;
				dr.SetData("OrderLot", clsMessageComposer.GetLong(btData, iReceiveOffset));
				iReceiveOffset += 8;
				dr.SetData("RemainLot", clsMessageComposer.GetLong(btData, iReceiveOffset));
				iReceiveOffset += 8;
				dr.SetData("TradeLot", clsMessageComposer.GetLong(btData, iReceiveOffset));
				iReceiveOffset += 8;
				dr.SetData("ExchangeOrderId", clsMessageComposer.GetString(btData, 128, iReceiveOffset));
				iReceiveOffset += 128;
				dr.SetData("SystemTSDate", clsGlobalSettings.ConvertIntToDate(clsMessageComposer.GetInt(btData, iReceiveOffset)));
				iReceiveOffset += 4;
				dr.SetData("SystemTSTime", clsGlobalSettings.ConvertIntToTime(clsMessageComposer.GetInt(btData, iReceiveOffset)));
				iReceiveOffset += 4;
				dr.SetData("ExchangeTSDate", clsGlobalSettings.ConvertIntToDate(clsMessageComposer.GetInt(btData, iReceiveOffset)));
				iReceiveOffset += 4;
				dr.SetData("ExchangeTSTime", clsGlobalSettings.ConvertIntToTime(clsMessageComposer.GetInt(btData, iReceiveOffset)));
				iReceiveOffset += 4;
				dt.AddRows(dr);
			}
			
			Object[] oParam = new Object[2];
			oParam[0] = szQueueId;
			oParam[1] = dt;
			oRet = oParam;
			break;
		}
		
		// Builds a single row. The key is the 128-byte trade id and the 16-byte ticket id joined
		// by ']'. ResultFlag is read with GetString as a 1-character string, not as a byte, so
		// consumers compare it as text.
		case clsMessageComposer.ViewTradeDetail:
		{
			clsDataTable dt = clsGlobalSettings.CreateSpecificDataSchema(iViewId);
			
			String szTradeId = clsMessageComposer.GetString(btData, 128, iReceiveOffset);
			iReceiveOffset += 128;
			String szTicketId = clsMessageComposer.GetString(btData, 16, iReceiveOffset);
			iReceiveOffset += 16;
			String szQueueId = szTradeId + "]" + szTicketId;
			
			clsDataTable.DataRow dr = dt.NewRow();
			dr.SetData("TradeId", szTradeId);
			dr.SetData("TicketId", szTicketId);
			dr.SetData("ResultFlag", clsMessageComposer.GetString(btData, 1, iReceiveOffset));
			iReceiveOffset += 1;
			dr.SetData("ExchangeCode", clsMessageComposer.GetString(btData, 16, iReceiveOffset));
			iReceiveOffset += 16;
			dr.SetData("ProductCode", clsMessageComposer.GetString(btData, 32, iReceiveOffset));
			iReceiveOffset += 32;
			dr.SetData("Side", clsMessageComposer.GetByte(btData, iReceiveOffset));
			iReceiveOffset += 1;
			dr.SetData("BrokerCode", clsMessageComposer.GetString(btData, 8, iReceiveOffset));
			iReceiveOffset += 8;
			dr.SetData("AccountCode", clsMessageComposer.GetString(btData, 16, iReceiveOffset));
			iReceiveOffset += 16;
			dr.SetData("TradeTSDate", clsGlobalSettings.ConvertIntToDate(clsMessageComposer.GetInt(btData, iReceiveOffset)));
			iReceiveOffset += 4;
			dr.SetData("TradeTSTime", clsGlobalSettings.ConvertIntToTime(clsMessageComposer.GetInt(btData, iReceiveOffset)));
			iReceiveOffset += 4;
			dr.SetData("ExchangeOrderId", clsMessageComposer.GetString(btData, 128, iReceiveOffset));
			iReceiveOffset += 128;
			dr.SetData("TradeLot", clsMessageComposer.GetLong(btData, iReceiveOffset));
			iReceiveOffset += 8;
			dr.SetData("Price", clsMessageComposer.GetDouble(btData, iReceiveOffset));
			iReceiveOffset += 8;
			dr.SetData("Commission", clsMessageComposer.GetDouble(btData, iReceiveOffset));
			iReceiveOffset += 8;
			dr.SetData("CounterAccountCode", clsMessageComposer.GetString(btData, 16, iReceiveOffset));
			iReceiveOffset += 16;
			dt.AddRows(dr);
			
			Object[] oParam = new Object[2];
			oParam[0] = szQueueId;
			oParam[1] = dt;
			oRet = oParam;
			break;
		}
		
		// Order list. An auto update carries one order; a view reply carries a counted list. Both
		// forms build the same columns and use the key broker]account, so a single update and a
		// full list for one account reach the same managers.
		case clsMessageComposer.ViewCurrOrderList:
		{
			clsDataTable dt = clsGlobalSettings.CreateSpecificDataSchema(iViewId);
			
			String szquesId="";
		
			if (btMsgId == clsMessageComposer.MsgAutoUpdate)
			{
				// single order update
				clsDataTable.DataRow dr = dt.NewRow();
				// The auto-update form has 2 extra bytes before the broker code. It also has 4
				// extra bytes after the ticket id, skipped below, which the list form does not
				// have.
				iReceiveOffset += 2;
				
				String szBrokerCode = clsMessageComposer.GetString(btData, 8, iReceiveOffset);
				iReceiveOffset +=8;
				String szAccountCode = clsMessageComposer.GetString(btData, 16, iReceiveOffset);
				iReceiveOffset +=16;
				szquesId = szBrokerCode + "]" + szAccountCode;
				
				String szTiketId = clsMessageComposer.GetString(btData, 16, iReceiveOffset);
				dr.SetData("TiketId", szTiketId);
				iReceiveOffset += 16;
				iReceiveOffset += 4;
				
				String szExchangeCode = clsMessageComposer.GetString(btData, 16, iReceiveOffset);
				dr.SetData("ExchangeCode", szExchangeCode);
				iReceiveOffset +=16;
				
				String szProductCode = clsMessageComposer.GetString(btData, 32, iReceiveOffset);
				dr.SetData("ProductCode",  szProductCode);
				iReceiveOffset +=32;
				
				byte btSide = clsMessageComposer.GetByte(btData, iReceiveOffset);
				dr.SetData("Side", btSide);
				iReceiveOffset +=1;
				
				byte btOrderType = clsMessageComposer.GetByte(btData, iReceiveOffset);
				dr.SetData("OrderType", btOrderType);
				iReceiveOffset +=1;
				
				byte btTimeInForce = clsMessageComposer.GetByte(btData, iReceiveOffset);
				dr.SetData("TimeInForce", btTimeInForce);
				iReceiveOffset +=1;
				
				double dPrice = clsMessageComposer.GetDouble(btData, iReceiveOffset);
				dr.SetData("Price", dPrice);
				iReceiveOffset +=8;
				
				double dStopPrice = clsMessageComposer.GetDouble(btData, iReceiveOffset);
				dr.SetData("StopPrice", dStopPrice);
				iReceiveOffset +=8;
				
				byte btStatus = clsMessageComposer.GetByte(btData, iReceiveOffset);
				dr.SetData("OrderStatus", btStatus);
				iReceiveOffset +=1;
				
				long iOrderedLot = clsMessageComposer.GetLong(btData, iReceiveOffset);
				dr.SetData("OrderLot", iOrderedLot);
				iReceiveOffset +=8;
				
				long iRemainLot = clsMessageComposer.GetLong(btData, iReceiveOffset);
				dr.SetData("RemainLot", iRemainLot);
				iReceiveOffset += 8;
				
				long iTradeLot = clsMessageComposer.GetLong(btData, iReceiveOffset);
				dr.SetData("TradeLot", iTradeLot);
				iReceiveOffset += 8;
				
				String szExchangeOrderId = clsMessageComposer.GetString(btData, 128, iReceiveOffset);
				dr.SetData("ExchangeOrderId", szExchangeOrderId);
				iReceiveOffset += 128;
				
				// The system date and time are stored as raw ints, but the exchange date and time
				// are converted to Date values. The same row therefore mixes types for similar
				// columns.
				int iSysDateStamp = clsMessageComposer.GetInt(btData, iReceiveOffset);
				dr.SetData("SystemDateStamp", iSysDateStamp);
				iReceiveOffset += 4;
				
				int iSysTimeStamp = clsMessageComposer.GetInt(btData, iReceiveOffset);
				dr.SetData("SystemTimeStamp", iSysTimeStamp);
				iReceiveOffset += 4;
				
				int iExchDateStamp = clsMessageComposer.GetInt(btData, iReceiveOffset);
				dr.SetData("ExchangeDateStamp", clsGlobalSettings.ConvertIntToDate(iExchDateStamp));
				iReceiveOffset += 4;
				
				int iExchTimeStamp = clsMessageComposer.GetInt(btData, iReceiveOffset);
				dr.SetData("ExchangeTimeStamp", clsGlobalSettings.ConvertIntToTime(iExchTimeStamp));
				iReceiveOffset += 4;
				
				int iTradingDate = clsMessageComposer.GetInt(btData, iReceiveOffset);
				dr.SetData("TradingDate", iTradingDate);
				iReceiveOffset += 4;
				
				String szRejectReason = clsMessageComposer.GetString(btData, 256, iReceiveOffset);
				dr.SetData("RejectReason", szRejectReason);
				iReceiveOffset += 256;

				// The combined id is the ticket id followed directly by the exchange order id,
				// with no separator. For example, "T1" and "E9" give "T1E9".
				String szTiketOrderId =szTiketId + szExchangeOrderId;
				dr.SetData("TiketOrderId", szTiketOrderId);
				
				dt.AddRows(dr);
			}
			else 
			{
				// List form: the broker and account come first and form the key, then a 4-byte
				// count. Each order record is the same field sequence as the single update,
				// without the extra 4-byte skip.
				String szBrokerCode = clsMessageComposer.GetString(btData, 8, iReceiveOffset);
				iReceiveOffset +=8;
				String szAccountCode = clsMessageComposer.GetString(btData, 16, iReceiveOffset);
				iReceiveOffset +=16;
				szquesId = szBrokerCode + "]" + szAccountCode;

				int iTCount = clsMessageComposer.GetInt(btData, iReceiveOffset);
				iReceiveOffset +=4;
				
				for (int i=0; i< iTCount; i++)
				{
					clsDataTable.DataRow dr = dt.NewRow();
							
					String szTiketId = clsMessageComposer.GetString(btData, 16, iReceiveOffset);
					dr.SetData("TiketId", szTiketId);
					iReceiveOffset +=16;
					
					String szExchangeCode = clsMessageComposer.GetString(btData, 16, iReceiveOffset);
					dr.SetData("ExchangeCode", szExchangeCode);
					iReceiveOffset +=16;
					
					String szProductCode = clsMessageComposer.GetString(btData, 32, iReceiveOffset);
					dr.SetData("ProductCode",  szProductCode);
					iReceiveOffset +=32;
									
					byte btSide = clsMessageComposer.GetByte(btData, iReceiveOffset);
					dr.SetData("Side", btSide);
					iReceiveOffset +=1;
					
					byte btOrderType = clsMessageComposer.GetByte(btData, iReceiveOffset);
					dr.SetData("OrderType", btOrderType);
					iReceiveOffset +=1;
					
					byte btTimeInForce = clsMessageComposer.GetByte(btData, iReceiveOffset);
					dr.SetData("TimeInForce", btTimeInForce);
					iReceiveOffset +=1;
					
					double dPrice = clsMessageComposer.GetDouble(btData, iReceiveOffset);
					dr.SetData("Price", dPrice);
					iReceiveOffset +=8;
					
					double dStopPrice = clsMessageComposer.GetDouble(btData, iReceiveOffset);
					dr.SetData("StopPrice", dStopPrice);
					iReceiveOffset +=8;
					
					byte btStatus = clsMessageComposer.GetByte(btData, iReceiveOffset);
					dr.SetData("OrderStatus", btStatus);
					iReceiveOffset +=1;
					
					long iOrderedLot = clsMessageComposer.GetLong(btData, iReceiveOffset);
					dr.SetData("OrderLot", iOrderedLot);
					iReceiveOffset +=8;
					
					long iRemainLot = clsMessageComposer.GetLong(btData, iReceiveOffset);
					dr.SetData("RemainLot", iRemainLot);
					iReceiveOffset += 8;
					
					long iTradeLot = clsMessageComposer.GetLong(btData, iReceiveOffset);
					dr.SetData("TradeLot", iTradeLot);
					iReceiveOffset += 8;
					
					String szExchangeOrderId = clsMessageComposer.GetString(btData, 128, iReceiveOffset);
					dr.SetData("ExchangeOrderId", szExchangeOrderId);
					iReceiveOffset += 128;
					
					int iSysDateStamp = clsMessageComposer.GetInt(btData, iReceiveOffset);
					dr.SetData("SystemDateStamp", iSysDateStamp);
					iReceiveOffset += 4;
					
					int iSysTimeStamp = clsMessageComposer.GetInt(btData, iReceiveOffset);
					dr.SetData("SystemTimeStamp", iSysTimeStamp);
					iReceiveOffset += 4;
					
					int iExchDateStamp = clsMessageComposer.GetInt(btData, iReceiveOffset);
					dr.SetData("ExchangeDateStamp", clsGlobalSettings.ConvertIntToDate(iExchDateStamp));
					iReceiveOffset += 4;
					
					int iExchTimeStamp = clsMessageComposer.GetInt(btData, iReceiveOffset);
					dr.SetData("ExchangeTimeStamp", clsGlobalSettings.ConvertIntToTime(iExchTimeStamp));
					iReceiveOffset += 4;
					
					int iTradingDate = clsMessageComposer.GetInt(btData, iReceiveOffset);
					dr.SetData("TradingDate", iTradingDate);
					iReceiveOffset += 4;
					
					String szRejectReason = clsMessageComposer.GetString(btData, 256, iReceiveOffset);
					dr.SetData("RejectReason", szRejectReason);
					iReceiveOffset += 256;

					String szTiketOrderId =szTiketId + szExchangeOrderId;
					dr.SetData("TiketOrderId", szTiketOrderId);
					
					dt.AddRows(dr);
					
				}
			}
			Object[] oParam = new Object[2];
			oParam[0] = szquesId;
			oParam[1] = dt;
			oRet = oParam;
			break;
		}
		
		// The key is broker]account]flag, where the flag is a 4-byte int written as decimal text.
		// For example, flag 3 gives "B]A]3". Each record adds product name(64), contract size(4),
		// decimal digits(4) and currency(3) after the reject reason.
		case clsMessageComposer.ViewSpecificOrderList:
		{
			clsDataTable dt = clsGlobalSettings.CreateSpecificDataSchema(iViewId);
			String szqueId = "";
			
			String szBrokerCode = clsMessageComposer.GetString(btData, 8,iReceiveOffset);
			iReceiveOffset += 8;
			String szAccountCode = clsMessageComposer.GetString(btData, 16,iReceiveOffset);
			iReceiveOffset += 16;
			szqueId = szBrokerCode + "]" + szAccountCode;
			
			int iFlag = clsMessageComposer.GetInt(btData, iReceiveOffset);
			iReceiveOffset += 4;
			
			szqueId = szqueId + "]" + iFlag;
			
			int iTotalData = clsMessageComposer.GetInt(btData, iReceiveOffset);
			iReceiveOffset += 4;
			
			
			for (int i=0; i<iTotalData; i++)
			{
				clsDataTable.DataRow dr = dt.NewRow();
				String szTiketId = clsMessageComposer.GetString(btData, 16, iReceiveOffset);
				dr.SetData("TiketId", szTiketId);
				iReceiveOffset += 16;
				String szExchangeCode = clsMessageComposer.GetString(btData, 16, iReceiveOffset);
				dr.SetData("ExchangeCode", szExchangeCode);
				iReceiveOffset += 16;
				String szProductCode = clsMessageComposer.GetString(btData, 32, iReceiveOffset);
				dr.SetData("ProductCode", szProductCode);
				iReceiveOffset += 32;
				byte Side = clsMessageComposer.GetByte(btData, iReceiveOffset);
				dr.SetData("Side", Side);
				iReceiveOffset += 1;
				byte OrderType = clsMessageComposer.GetByte(btData, iReceiveOffset);
				dr.SetData("OrderType", OrderType);
				iReceiveOffset += 1;
				byte TimeinForce = clsMessageComposer.GetByte(btData, iReceiveOffset);
				dr.SetData("TimeInForce", TimeinForce);
				iReceiveOffset += 1;
				Double Price =clsMessageComposer.GetDouble(btData, iReceiveOffset);
				dr.SetData("Price", Price);
				iReceiveOffset += 8;
				Double StopPrice =clsMessageComposer.GetDouble(btData, iReceiveOffset);
				dr.SetData("StopPrice", StopPrice);
				iReceiveOffset += 8;
				byte btStatus = clsMessageComposer.GetByte(btData, iReceiveOffset);
				dr.SetData("OrderStatus", btStatus);
				iReceiveOffset += 1;
				long iOrderedLot = clsMessageComposer.GetLong(btData, iReceiveOffset);
				dr.SetData("OrderLot", iOrderedLot);
				iReceiveOffset += 8;
				long iRemainLot = clsMessageComposer.GetLong(btData, iReceiveOffset);
				dr.SetData("RemainLot", iRemainLot);
				iReceiveOffset += 8;
				long iTradeLot = clsMessageComposer.GetLong(btData, iReceiveOffset);
				dr.SetData("TradeLot", iTradeLot);
				iReceiveOffset += 8;
				String szOrderId = clsMessageComposer.GetString(btData, 128, iReceiveOffset);
				dr.SetData("ExchangeOrderId", szOrderId);
				iReceiveOffset += 128;
				int iSDateStamp = clsMessageComposer.GetInt(btData, iReceiveOffset);
				dr.SetData("SystemDateStamp", iSDateStamp);
				iReceiveOffset += 4;
				int iSTimeStamp = clsMessageComposer.GetInt(btData, iReceiveOffset);
				dr.SetData("SystemTimeStamp", iSTimeStamp);
				iReceiveOffset += 4;
				int iEDateStamp = clsMessageComposer.GetInt(btData, iReceiveOffset);
				dr.SetData("ExchangeDateStamp", clsGlobalSettings.ConvertIntToDate(iEDateStamp));
				iReceiveOffset += 4;
				int iETimeStamp = clsMessageComposer.GetInt(btData, iReceiveOffset);
				dr.SetData("ExchangeTimeStamp", clsGlobalSettings.ConvertIntToTime(iETimeStamp));
				iReceiveOffset += 4;
				int iTradingDate =clsMessageComposer.GetInt(btData, iReceiveOffset);
				dr.SetData("TradingDate", iTradingDate);
				iReceiveOffset += 4;
				String szRejectReason = clsMessageComposer.GetString(btData, 256, iReceiveOffset);
				dr.SetData("RejectReason", szRejectReason);
				iReceiveOffset += 256;
				
				String szProductName = clsMessageComposer.GetString(btData, 64, iReceiveOffset);
				dr.SetData("ProductName", szProductName);
				iReceiveOffset += 64;
				int iContactSize = clsMessageComposer.GetInt(btData, iReceiveOffset);
				dr.SetData("ContractSize", iContactSize);
				iReceiveOffset += 4;
				int iDecimalDigit = clsMessageComposer.GetInt(btData, iReceiveOffset);
				dr.SetData("DecimalDigit", iDecimalDigit);
				iReceiveOffset += 4;
				String szProductCurrency = clsMessageComposer.GetString(btData, 3, iReceiveOffset);
				dr.SetData("ProductCurrency", szProductCurrency);
				iReceiveOffset += 3;
				
				String szTiketOrderid =szTiketId + szOrderId;
				dr.SetData("TiketOrderId", szTiketOrderid);
				
				
				dt.AddRows(dr);
				
			}
			
			Object[] oParam = new Object[2];
			oParam[0] = szqueId;
			oParam[1] = dt;
			oRet = oParam;
			break;
		}
		
		// Trade list, with the same single-update versus counted-list split as the order list and
		// the same broker]account key. Each trade record ends with a 1-byte flag and an 8-byte
		// commission.
		case clsMessageComposer.ViewCurrTradeList:
		{
			String szQueueId = "";
			clsDataTable dt = clsGlobalSettings.CreateSpecificDataSchema(iViewId);
			
			if (btMsgId == clsMessageComposer.MsgAutoUpdate)
			{
				// single trade update
				clsDataTable.DataRow dr = dt.NewRow();
				// The auto-update form skips 2 bytes before the broker code and 4 bytes after the
				// 128-byte trade id. The list form has neither gap.
				iReceiveOffset += 2;
				
				String szBrokerCode = clsMessageComposer.GetString(btData, 8,iReceiveOffset);
				iReceiveOffset += 8;
				String szAccountCode = clsMessageComposer.GetString(btData, 16,iReceiveOffset);
				iReceiveOffset += 16;
				
				szQueueId = szBrokerCode + "]" + szAccountCode;
				
				String szTradeId = clsMessageComposer.GetString(btData, 128, iReceiveOffset);
				dr.SetData("TradeId", szTradeId);
				iReceiveOffset += 128;
				iReceiveOffset += 4;
				
				String szExchangeCode = clsMessageComposer.GetString(btData, 16, iReceiveOffset);
				dr.SetData("ExchangeCode", szExchangeCode);
				iReceiveOffset += 16;
				String szProductCode = clsMessageComposer.GetString(btData, 32, iReceiveOffset);
				dr.SetData("ProductCode", szProductCode);
				iReceiveOffset += 32;
				
				byte chSide = clsMessageComposer.GetByte(btData, iReceiveOffset);
				dr.SetData("Side", chSide);
				iReceiveOffset += 1;
				
				String szTiketidf = clsMessageComposer.GetString(btData, 16, iReceiveOffset);
				dr.SetData("TicketId", szTiketidf);
				iReceiveOffset += 16;
				
				int iTradeDateStamps = clsMessageComposer.GetInt(btData, iReceiveOffset);
				dr.SetData("TradeDateStamp", clsGlobalSettings.ConvertIntToDate(iTradeDateStamps));
				iReceiveOffset += 4;
				int iTradeTimeStamps = clsMessageComposer.GetInt(btData, iReceiveOffset);
				dr.SetData("TradeTimeStamp", clsGlobalSettings.ConvertIntToTime(iTradeTimeStamps));
				iReceiveOffset += 4;
				
				String szExchOrderId = clsMessageComposer.GetString(btData, 128, iReceiveOffset);
				dr.SetData("ExchangeOrderId", szExchOrderId);
				iReceiveOffset += 128;
				long iTradeLot = clsMessageComposer.GetLong(btData, iReceiveOffset);
				dr.SetData("TradeLot", iTradeLot);
				iReceiveOffset += 8;
				double dPrice = clsMessageComposer.GetDouble(btData, iReceiveOffset);
				dr.SetData("Price", dPrice);
				iReceiveOffset += 8;
				int iTrDate = clsMessageComposer.GetInt(btData, iReceiveOffset);
				dr.SetData("TradingDate", iTrDate);
				iReceiveOffset += 4;
				byte chFlag = clsMessageComposer.GetByte(btData, iReceiveOffset);
				dr.SetData("TradeFlag", chFlag);
				iReceiveOffset += 1;
				
				double dCommision = clsMessageComposer.GetDouble(btData, iReceiveOffset);
				dr.SetData("Commission", dCommision);
				iReceiveOffset += 8;
				
				dt.AddRows(dr);
				
			}
			else
			{
				String szBrokerCode = clsMessageComposer.GetString(btData, 8,iReceiveOffset);
				iReceiveOffset += 8;
				String szAccountCode = clsMessageComposer.GetString(btData, 16,iReceiveOffset);
				iReceiveOffset += 16;
				szQueueId = szBrokerCode + "]" + szAccountCode;
				
				int iTotalData = clsMessageComposer.GetInt(btData, iReceiveOffset);
				iReceiveOffset +=4;
				for (int i=0; i<iTotalData; i++)
				{
					 
					clsDataTable.DataRow dr = dt.NewRow();
					
					String szTradeId = clsMessageComposer.GetString(btData, 128, iReceiveOffset);
					dr.SetData("TradeId", szTradeId);
					iReceiveOffset += 128;
					String szExchangeCode = clsMessageComposer.GetString(btData, 16, iReceiveOffset);
					dr.SetData("ExchangeCode", szExchangeCode);
					iReceiveOffset += 16;
					String szProductCode = clsMessageComposer.GetString(btData, 32, iReceiveOffset);
					dr.SetData("ProductCode", szProductCode);
					iReceiveOffset += 32;
					byte Side = clsMessageComposer.GetByte(btData, iReceiveOffset);
					dr.SetData("Side", Side);
					iReceiveOffset += 1;
					String szTiecketId = clsMessageComposer.GetString(btData, 16, iReceiveOffset);
					dr.SetData("TicketId", szTiecketId);
					iReceiveOffset += 16;
					
					int iTradeDateStamps = clsMessageComposer.GetInt(btData, iReceiveOffset);
					dr.SetData("TradeDateStamp", clsGlobalSettings.ConvertIntToDate(iTradeDateStamps));
					iReceiveOffset += 4;
					int iTradeTimeStamps = clsMessageComposer.GetInt(btData, iReceiveOffset);
					dr.SetData("TradeTimeStamp", clsGlobalSettings.ConvertIntToTime(iTradeTimeStamps));
					iReceiveOffset += 4;
					
					
					String szExchOrderId = clsMessageComposer.GetString(btData, 128, iReceiveOffset);
					dr.SetData("ExchangeOrderId", szExchOrderId);
					iReceiveOffset += 128;
					long iTradeLot = clsMessageComposer.GetLong(btData, iReceiveOffset);
					dr.SetData("TradeLot", iTradeLot);
					iReceiveOffset += 8;
					double dPrice = clsMessageComposer.GetDouble(btData, iReceiveOffset);
					dr.SetData("Price", dPrice);
					iReceiveOffset += 8;
					int iTrDate = clsMessageComposer.GetInt(btData, iReceiveOffset);
					dr.SetData("TradingDate", iTrDate);
					iReceiveOffset += 4;
					byte chFlag = clsMessageComposer.GetByte(btData, iReceiveOffset);
					dr.SetData("TradeFlag", chFlag);
					iReceiveOffset += 1;
					
					double dCommision = clsMessageComposer.GetDouble(btData, iReceiveOffset);
					dr.SetData("Commission", dCommision);
					iReceiveOffset += 8;
					
					dt.AddRows(dr);
				} 
				
			}
			
			
			Object[] oParam = new Object[2];
			oParam[0] = szQueueId;
			oParam[1] = dt;
			oRet = oParam;
			
			break;
		}
		
		
		// The key is broker]account]tradingDate, with the date as decimal text. Row fields after
		// the trade flag come in this order: name(64), contract size(4), commission(8), decimal
		// digits(4), currency(3). Commission sits between contract size and decimal digits, unlike
		// the order list.
		case clsMessageComposer.ViewSpecificTradeList:
		{
			clsDataTable dt = clsGlobalSettings.CreateSpecificDataSchema(iViewId);
			
			String szQueID = "";
			
			String szBrokerCode = clsMessageComposer.GetString(btData, 8,iReceiveOffset);
			iReceiveOffset += 8;
			String szAccountCode = clsMessageComposer.GetString(btData, 16,iReceiveOffset);
			iReceiveOffset += 16;
			
			int iTradingDate=clsMessageComposer.GetInt(btData, iReceiveOffset);
			iReceiveOffset += 4;
			
			szQueID = szBrokerCode + "]" + szAccountCode + "]" + iTradingDate;
			
			int iTCount = clsMessageComposer.GetInt(btData, iReceiveOffset);
			iReceiveOffset += 4;
			for (int i=0; i< iTCount; i++)
			{
				clsDataTable.DataRow dr = dt.NewRow();
				String szTradeId = clsMessageComposer.GetString(btData, 128, iReceiveOffset);
				dr.SetData("TradeId", szTradeId);
				iReceiveOffset += 128;
				String szExchangeCode = clsMessageComposer.GetString(btData, 16, iReceiveOffset);
				dr.SetData("ExchangeCode", szExchangeCode);
				iReceiveOffset += 16;
				String szProductCode = clsMessageComposer.GetString(btData, 32, iReceiveOffset);
				dr.SetData("ProductCode", szProductCode);
				iReceiveOffset += 32;
				byte Side = clsMessageComposer.GetByte(btData, iReceiveOffset);
				dr.SetData("Side", Side);
				iReceiveOffset += 1;
				String szTicketId = clsMessageComposer.GetString(btData, 16, iReceiveOffset);
				dr.SetData("TicketId", szTicketId);
				iReceiveOffset += 16;
				
				int iTradeDateStamps = clsMessageComposer.GetInt(btData, iReceiveOffset);
				dr.SetData("TradeDateStamp", clsGlobalSettings.ConvertIntToDate(iTradeDateStamps));
				iReceiveOffset += 4;
				int iTradeTimeStamps = clsMessageComposer.GetInt(btData, iReceiveOffset);
				dr.SetData("TradeTimeStamp", clsGlobalSettings.ConvertIntToTime(iTradeTimeStamps));
				iReceiveOffset += 4;
				
				String szExchOrderId = clsMessageComposer.GetString(btData, 128, iReceiveOffset);
				dr.SetData("ExchangeOrderId", szExchOrderId);
				iReceiveOffset += 128;
				long iTradeLot = clsMessageComposer.GetLong(btData, iReceiveOffset);
				dr.SetData("TradeLot", iTradeLot);
				iReceiveOffset += 8;
				double dPrice = clsMessageComposer.GetDouble(btData, iReceiveOffset);
				dr.SetData("Price", dPrice);
				iReceiveOffset += 8;
				int iTrDate = clsMessageComposer.GetInt(btData, iReceiveOffset);
				dr.SetData("TradingDate", iTrDate);
				iReceiveOffset += 4;
				byte chFlag = clsMessageComposer.GetByte(btData, iReceiveOffset);
				dr.SetData("TradeFlag", chFlag);
				iReceiveOffset += 1;
				
				String szProductName = clsMessageComposer.GetString(btData, 64, iReceiveOffset);
				dr.SetData("ProductName", szProductName);
				iReceiveOffset += 64;
				
				int iContractSize = clsMessageComposer.GetInt(btData, iReceiveOffset);
				dr.SetData("ContractSize", iContractSize);
				iReceiveOffset += 4;
				
				double dCommission = clsMessageComposer.GetDouble(btData, iReceiveOffset);
				dr.SetData("Commission", dCommission);
				iReceiveOffset += 8;
				
				int iDecimalDit = clsMessageComposer.GetInt(btData, iReceiveOffset);
				dr.SetData("DecimalDigit", iDecimalDit);
				iReceiveOffset += 4;
				
				String szCurrency = clsMessageComposer.GetString(btData, 3, iReceiveOffset);
				dr.SetData("ProductCurrency", szCurrency);
				iReceiveOffset += 3;
				
				
				dt.AddRows(dr);
			}
			
			Object[] oParam = new Object[2];
			oParam[0] = szQueID;
			oParam[1] = dt;
			oRet = oParam;
			
			break;
		}
		
		// Each settled-position row pairs a closing leg with an opening leg and is 386 bytes. The
		// close fields come first, then lot, then the open fields, exchange, product, both trading
		// dates and the last settle price. The key is broker]account.
		case clsMessageComposer.ViewCurrSettledPosition:
		{
			clsDataTable dt = clsGlobalSettings.CreateSpecificDataSchema(iViewId);			
			
			String szqueId="";
			
			String szBrokerCode = clsMessageComposer.GetString(btData, 8, iReceiveOffset);
			iReceiveOffset +=8;
			String szAccCode = clsMessageComposer.GetString(btData, 16, iReceiveOffset);
			iReceiveOffset +=16;
			
			szqueId = szBrokerCode + "]" + szAccCode;
			
			int iTotalCount = clsMessageComposer.GetInt(btData, iReceiveOffset);
			iReceiveOffset +=4;
			
			for (int i=0; i< iTotalCount; i++)
			{
				clsDataTable.DataRow dr = dt.NewRow();
				
				String szTiketidClose = clsMessageComposer.GetString(btData, 16, iReceiveOffset);
				dr.SetData("TiketIdClose", szTiketidClose);
				iReceiveOffset +=16;
				
				byte chSideClose = clsMessageComposer.GetByte(btData, iReceiveOffset);
				dr.SetData("SideClose", chSideClose);
				iReceiveOffset +=1;
				
				double dPriceClose = clsMessageComposer.GetDouble(btData, iReceiveOffset);
				dr.SetData("PriceClose", dPriceClose);
				iReceiveOffset +=8;
				
				String szTradeIdClose = clsMessageComposer.GetString(btData, 128, iReceiveOffset);
				dr.SetData("TradeIdClose", szTradeIdClose);
				iReceiveOffset +=128;
				
				int iTStampClose = clsMessageComposer.GetInt(btData, iReceiveOffset);
				dr.SetData("TimeStampDateClose", clsGlobalSettings.ConvertIntToDate(iTStampClose));
				iReceiveOffset +=4;
				
				int iTStampTimeClose = clsMessageComposer.GetInt(btData, iReceiveOffset);
				dr.SetData("TimeStampTimeClose", clsGlobalSettings.ConvertIntToTime(iTStampTimeClose));
				iReceiveOffset +=4;
				
				long iSelLot = clsMessageComposer.GetLong(btData, iReceiveOffset);
				dr.SetData("Lot", iSelLot);
				iReceiveOffset +=8;
				
				String szTiketIdOpen = clsMessageComposer.GetString(btData, 16, iReceiveOffset);
				dr.SetData("TiketIdOpen", szTiketIdOpen);
				iReceiveOffset +=16;
				
				double dPriceOpen = clsMessageComposer.GetDouble(btData, iReceiveOffset);
				dr.SetData("PriceOpen", dPriceOpen);
				iReceiveOffset +=8;
				
				String szTradeId = clsMessageComposer.GetString(btData, 128, iReceiveOffset);
				dr.SetData("TradeIdOpen", szTradeId);
				iReceiveOffset +=128;
				
				byte chSide = clsMessageComposer.GetByte(btData,iReceiveOffset);
				dr.SetData("SideOpen", chSide);
				iReceiveOffset +=1;
				
				String szExchangeOpen = clsMessageComposer.GetString(btData, 16, iReceiveOffset);
				dr.SetData("ExchangeCode", szExchangeOpen);
				iReceiveOffset +=16;
				
				String szProductOpen = clsMessageComposer.GetString(btData, 32, iReceiveOffset);
				dr.SetData("ProductCode", szProductOpen);
				iReceiveOffset +=32;
				
				int iTradingDateOpen = clsMessageComposer.GetInt(btData, iReceiveOffset);
				dr.SetData("TradingDateOpen", clsGlobalSettings.ConvertIntToDate(iTradingDateOpen));
				iReceiveOffset +=4;
				
				int iTradingDateClose = clsMessageComposer.GetInt(btData, iReceiveOffset);
				dr.SetData("TradingDateClose", clsGlobalSettings.ConvertIntToDate(iTradingDateClose));
				iReceiveOffset +=4;
				
				Double dLastSettlePrice = clsMessageComposer.GetDouble(btData, iReceiveOffset);
				dr.SetData("LastSettlePrice", dLastSettlePrice);
				iReceiveOffset +=8;
				
				dt.AddRows(dr);
			}
			
			Object[] oParam = new Object[2];
			oParam[0] = szqueId;
			oParam[1] = dt;
			oRet = oParam;
			
			break;
		}
		
		// Same layout as the current settled positions plus name(64), contract size(4), decimal
		// digits(4) and currency(3), making 461 bytes per row. The key also gets the 4-byte market
		// date appended as decimal text.
		case clsMessageComposer.ViewSpecificSettledPosition:
		{
			clsDataTable dt = clsGlobalSettings.CreateSpecificDataSchema(iViewId);			
			
			String szqueId="";
			
			String szBrokerCode = clsMessageComposer.GetString(btData, 8, iReceiveOffset);
			iReceiveOffset +=8;
			String szAccCode = clsMessageComposer.GetString(btData, 16, iReceiveOffset);
			iReceiveOffset +=16;
			
			int uiMarketDate = clsMessageComposer.GetInt(btData, iReceiveOffset);
			iReceiveOffset +=4;
			
			szqueId = szBrokerCode + "]" + szAccCode + "]" + uiMarketDate;
			
			int iTotalCount = clsMessageComposer.GetInt(btData, iReceiveOffset);
			iReceiveOffset +=4;
			
			for (int i=0; i< iTotalCount; i++)
			{
				clsDataTable.DataRow dr = dt.NewRow();
				
				String szTiketidClose = clsMessageComposer.GetString(btData, 16, iReceiveOffset);
				dr.SetData("TiketIdClose", szTiketidClose);
				iReceiveOffset +=16;
				
				byte chSideClose = clsMessageComposer.GetByte(btData, iReceiveOffset);
				dr.SetData("SideClose", chSideClose);
				iReceiveOffset +=1;
				
				double dPriceClose = clsMessageComposer.GetDouble(btData, iReceiveOffset);
				dr.SetData("PriceClose", dPriceClose);
				iReceiveOffset +=8;
				
				String szTradeIdClose = clsMessageComposer.GetString(btData, 128, iReceiveOffset);
				dr.SetData("TradeIdClose", szTradeIdClose);
				iReceiveOffset +=128;
				
				int iTStampClose = clsMessageComposer.GetInt(btData, iReceiveOffset);
				dr.SetData("TimeStampDateClose", clsGlobalSettings.ConvertIntToDate(iTStampClose));
				iReceiveOffset +=4;
				
				int iTStampTimeClose = clsMessageComposer.GetInt(btData, iReceiveOffset);
				dr.SetData("TimeStampTimeClose", clsGlobalSettings.ConvertIntToTime(iTStampTimeClose));
				iReceiveOffset +=4;
				
				long iSelLot = clsMessageComposer.GetLong(btData, iReceiveOffset);
				dr.SetData("Lot", iSelLot);
				iReceiveOffset +=8;
				
				String szTiketIdOpen = clsMessageComposer.GetString(btData, 16, iReceiveOffset);
				dr.SetData("TiketIdOpen", szTiketIdOpen);
				iReceiveOffset +=16;
				
				double dPriceOpen = clsMessageComposer.GetDouble(btData, iReceiveOffset);
				dr.SetData("PriceOpen", dPriceOpen);
				iReceiveOffset +=8;
				
				String szTradeId = clsMessageComposer.GetString(btData, 128, iReceiveOffset);
				dr.SetData("TradeIdOpen", szTradeId);
				iReceiveOffset +=128;
				
				byte chSide = clsMessageComposer.GetByte(btData,iReceiveOffset);
				dr.SetData("SideOpen", chSide);
				iReceiveOffset +=1;
				
				String szExchangeOpen = clsMessageComposer.GetString(btData, 16, iReceiveOffset);
				dr.SetData("ExchangeCode", szExchangeOpen);
				iReceiveOffset +=16;
				
				String szProductOpen = clsMessageComposer.GetString(btData, 32, iReceiveOffset);
				dr.SetData("ProductCode", szProductOpen);
				iReceiveOffset +=32;
				
				int iTradingDateOpen = clsMessageComposer.GetInt(btData, iReceiveOffset);
				dr.SetData("TradingDateOpen", clsGlobalSettings.ConvertIntToDate(iTradingDateOpen));
				iReceiveOffset +=4;
				
				int iTradingDateClose = clsMessageComposer.GetInt(btData, iReceiveOffset);
				dr.SetData("TradingDateClose", clsGlobalSettings.ConvertIntToDate(iTradingDateClose));
				iReceiveOffset +=4;
				
				Double dLastSettlePrice = clsMessageComposer.GetDouble(btData, iReceiveOffset);
				dr.SetData("LastSettlePrice", dLastSettlePrice);
				iReceiveOffset +=8;

				String szProductName = clsMessageComposer.GetString(btData, 64, iReceiveOffset);
				dr.SetData("ProductName", szProductName);
				iReceiveOffset += 64;
				
				int iContractSize = clsMessageComposer.GetInt(btData, iReceiveOffset);
				dr.SetData("ContractSize", iContractSize);
				iReceiveOffset += 4;
				
				int iDecimalDit = clsMessageComposer.GetInt(btData, iReceiveOffset);
				dr.SetData("DecimalDigit", iDecimalDit);
				iReceiveOffset += 4;
				
				String szCurrency = clsMessageComposer.GetString(btData, 3, iReceiveOffset);
				dr.SetData("ProductCurrency", szCurrency);
				iReceiveOffset += 3;
				
				dt.AddRows(dr);
			}
			
			Object[] oParam = new Object[2];
			oParam[0] = szqueId;
			oParam[1] = dt;
			oRet = oParam;
			
			break;
		}
		
		// The key is broker]account]tradingDate. Each open-position row is
		// 4+16+32+1+8+8+8+64+4+8+4+3 = 160 bytes. The 8-byte double after contract size goes into
		// VariationMargin.
		case clsMessageComposer.ViewSpecificOpenPosition:
		{
			clsDataTable dt = clsGlobalSettings.CreateSpecificDataSchema(iViewId);			
			
			String szqueId="";
			
			String szBrokerCode = clsMessageComposer.GetString(btData, 8, iReceiveOffset);
			iReceiveOffset +=8;
			String szAccCode = clsMessageComposer.GetString(btData, 16, iReceiveOffset);
			szqueId = szBrokerCode + "]" + szAccCode;
			iReceiveOffset +=16;
			
			int iTradingDate = clsMessageComposer.GetInt(btData, iReceiveOffset);
			szqueId = szqueId + "]" + iTradingDate;
			iReceiveOffset +=4;
			
			int iTcount = clsMessageComposer.GetInt(btData, iReceiveOffset);
			iReceiveOffset +=4;
			
			for (int i=0; i< iTcount; i++)
			{
				clsDataTable.DataRow dr = dt.NewRow();
				
				int iOpenDate = clsMessageComposer.GetInt(btData, iReceiveOffset);
				dr.SetData("OpenTradingDate", clsGlobalSettings.ConvertIntToDate(iOpenDate));
				iReceiveOffset +=4;
				
				String szEchangeCode = clsMessageComposer.GetString(btData, 16, iReceiveOffset);
				dr.SetData("ExchangeCode", szEchangeCode);
				iReceiveOffset +=16;
				
				String szProductCode = clsMessageComposer.GetString(btData, 32, iReceiveOffset);
				dr.SetData("ProductCode", szProductCode);
				iReceiveOffset +=32;
				
				byte chSide = clsMessageComposer.GetByte(btData, iReceiveOffset);
				dr.SetData("Side", chSide);
				iReceiveOffset +=1;
				
				double dOpenPrice = clsMessageComposer.GetDouble(btData, iReceiveOffset);
				dr.SetData("OriginalOpenPrice", dOpenPrice);
				iReceiveOffset +=8;
				
				double dLastSettlementPrice = clsMessageComposer.GetDouble(btData, iReceiveOffset);
				dr.SetData("LastSettlePrice", dLastSettlementPrice);
				iReceiveOffset +=8;
				
				long dOpenLot = clsMessageComposer.GetLong(btData, iReceiveOffset);
				dr.SetData("OpenLot", dOpenLot);
				iReceiveOffset +=8;
				
				String szProductName = clsMessageComposer.GetString(btData, 64, iReceiveOffset);
				dr.SetData("ProductName", szProductName);
				iReceiveOffset +=64;
				
				int iContractSize = clsMessageComposer.GetInt(btData, iReceiveOffset);
				dr.SetData("ContractSize", iContractSize);
				iReceiveOffset +=4;
				
				Double dMargin = clsMessageComposer.GetDouble(btData, iReceiveOffset);
				dr.SetData("VariationMargin", dMargin);
				iReceiveOffset +=8;
				
				int iDecimalDigit = clsMessageComposer.GetInt(btData, iReceiveOffset);
				dr.SetData("DecimalDigit", iDecimalDigit);
				iReceiveOffset +=4;
				
				String szProductCurrency = clsMessageComposer.GetString(btData, 3, iReceiveOffset);
				dr.SetData("ProductCurrency", szProductCurrency);
				iReceiveOffset +=3;
				
				dt.AddRows(dr);
				
				
			}
			
			Object[] oParam = new Object[2];
			oParam[0] = szqueId;
			oParam[1] = dt;
			oRet = oParam;
			
			
			break;
			
		}
		
		// Builds a single end-of-day row under the key broker]account]tradingDate. The nine
		// doubles come in wire order from PrevBalance to MarginRequired, followed by the DateData
		// and TimeData ints, which are stored without conversion.
		case clsMessageComposer.ViewEODStatement:
		{
			clsDataTable dt = clsGlobalSettings.CreateSpecificDataSchema(iViewId);			
			
			String szqueId="";
			
			String szBrokerCode = clsMessageComposer.GetString(btData, 8, iReceiveOffset);
			iReceiveOffset +=8;
			String szAccCode = clsMessageComposer.GetString(btData, 16, iReceiveOffset);
			szqueId = szBrokerCode + "]" + szAccCode;
			iReceiveOffset +=16;
			
			int uiTradingDate = clsMessageComposer.GetInt(btData, iReceiveOffset);
			szqueId = szqueId + "]" + uiTradingDate;
			iReceiveOffset +=4;
			
			clsDataTable.DataRow dr = dt.NewRow();
			
			String szAccname = clsMessageComposer.GetString(btData, 100, iReceiveOffset);
			dr.SetData("AccountName", szAccname);
			iReceiveOffset +=100;
			
			String szAccCurr = clsMessageComposer.GetString(btData, 3, iReceiveOffset);
			dr.SetData("AccountCurrency", szAccCurr);
			iReceiveOffset +=3;
			
			double dPrevBalance = clsMessageComposer.GetDouble(btData, iReceiveOffset);
			dr.SetData("PrevBalance", dPrevBalance);
			iReceiveOffset +=8;
			
			double dTransamount = clsMessageComposer.GetDouble(btData, iReceiveOffset);
			dr.SetData("MarginIn", dTransamount);
			iReceiveOffset +=8;
			
			double dMarginWithdrawal = clsMessageComposer.GetDouble(btData, iReceiveOffset);
			dr.SetData("MarginOut", dMarginWithdrawal);
			iReceiveOffset +=8;
			
			double dAdustment = clsMessageComposer.GetDouble(btData, iReceiveOffset);
			dr.SetData("Adjustment", dAdustment);
			iReceiveOffset +=8;
			
			double dCommission = clsMessageComposer.GetDouble(btData, iReceiveOffset);
			dr.SetData("Commission", dCommission);
			iReceiveOffset +=8;
			
			double dInterestOpenPosition = clsMessageComposer.GetDouble(btData, iReceiveOffset);
			dr.SetData("InterestOpenPosition", dInterestOpenPosition);
			iReceiveOffset +=8;
			
			double dRealizedPl = clsMessageComposer.GetDouble(btData, iReceiveOffset);
			dr.SetData("RealizedP/L", dRealizedPl);
			iReceiveOffset +=8;
			
			double dVariationMargin = clsMessageComposer.GetDouble(btData, iReceiveOffset);
			dr.SetData("VariationMargin", dVariationMargin);
			iReceiveOffset +=8;
			
			double dMarginRequiment = clsMessageComposer.GetDouble(btData, iReceiveOffset);
			dr.SetData("MarginRequired", dMarginRequiment);
			iReceiveOffset +=8;
			
			int iDateData = clsMessageComposer.GetInt(btData, iReceiveOffset);
			dr.SetData("DateData", iDateData);
			iReceiveOffset +=4;
			
			int iTimeData = clsMessageComposer.GetInt(btData, iReceiveOffset);
			dr.SetData("TimeData", iTimeData);
			iReceiveOffset +=4;
			
			dt.AddRows(dr);
			
			Object[] oParam = new Object[2];
			oParam[0] = szqueId;
			oParam[1] = dt;
			oRet = oParam;
			
			
			break;
			
		}
		
		// The key joins broker(8), account(16), exchange(16) and product(32) with ']'. Side and
		// ordered lot only move the cursor; they go into neither the key nor the row. The row
		// holds the 16-byte ticket id, the result byte as Status and the 256-byte reject reason.
		case clsMessageComposer.ViewNewOrder:
		{			
			
			clsDataTable dt = clsGlobalSettings.CreateSpecificDataSchema(iViewId);
						
			String szQueueId = clsMessageComposer.GetString(btData, 8,iReceiveOffset);
			iReceiveOffset += 8;
			
			szQueueId = szQueueId + "]" + clsMessageComposer.GetString(btData, 16, iReceiveOffset);
			iReceiveOffset += 16;
			
			szQueueId = szQueueId + "]" + clsMessageComposer.GetString(btData, 16, iReceiveOffset);
			iReceiveOffset += 16;
			
			szQueueId = szQueueId + "]" + clsMessageComposer.GetString(btData, 32, iReceiveOffset);
			iReceiveOffset += 32;
			
			char btSide = (char)clsMessageComposer.GetByte(btData, iReceiveOffset);
			iReceiveOffset += 1;
			
			long iOrderedLot = clsMessageComposer.GetLong(btData, iReceiveOffset);
			iReceiveOffset += 8;
			
			clsDataTable.DataRow dr = dt.NewRow();
			
			String szClOrderID = clsMessageComposer.GetString(btData, 16, iReceiveOffset);
			dr.SetData("TiketId", szClOrderID);
			iReceiveOffset += 16;
			
			byte btResultFlag = clsMessageComposer.GetByte(btData, iReceiveOffset);
			iReceiveOffset += 1;
			dr.SetData("Status", btResultFlag);
			
			String szRejectreason = clsMessageComposer.GetString(btData, 256, iReceiveOffset);
			dr.SetData("RejectReason", szRejectreason);
			iReceiveOffset += 256;
			
			dt.AddRows(dr);
			
			Object[] oParam = new Object[2];
			oParam[0] = szQueueId;
			oParam[1] = dt;
			
			oRet=oParam;
			
			break;
		}
		
		// Same field layout as a new-order reply, but the key is built after parsing as
		// ticket]exchange]product]side]broker]account. Side is added as a char, so a side byte 'B'
		// appears as the letter B, not as a number.
		case clsMessageComposer.ViewCancelOrder:
		{
			clsDataTable dt = clsGlobalSettings.CreateSpecificDataSchema(iViewId);
			
			
			String szBrokerCode = clsMessageComposer.GetString(btData, 8,iReceiveOffset);
			iReceiveOffset += 8;

			String szAccountCode = clsMessageComposer.GetString(btData, 16,iReceiveOffset);
			iReceiveOffset += 16;
			
			String szExchangeCode = clsMessageComposer.GetString(btData, 16,iReceiveOffset);
			iReceiveOffset += 16;
			
			String szProductCode = clsMessageComposer.GetString(btData, 32,iReceiveOffset);
			iReceiveOffset += 32;
			char btSide = (char)clsMessageComposer.GetByte(btData, iReceiveOffset);
			iReceiveOffset += 1;
		
			
			// The lot is read only to keep the cursor aligned before the ticket id. It appears in
			// neither the row nor the key.
			long iOrderLot =clsMessageComposer.GetLong(btData, iReceiveOffset);
			iReceiveOffset += 8;
			
			clsDataTable.DataRow dr = dt.NewRow();
			
			
			String szClOrderID  = clsMessageComposer.GetString(btData, 16, iReceiveOffset);
			dr.SetData("TiketId", szClOrderID);
			iReceiveOffset += 16;
			
			byte btResultFlg = clsMessageComposer.GetByte(btData, iReceiveOffset);
			iReceiveOffset += 1;
			dr.SetData("Status", btResultFlg);
			
			String szRejectreason = clsMessageComposer.GetString(btData, 256, iReceiveOffset);
			dr.SetData("RejectReason", szRejectreason);
			iReceiveOffset += 256;
			
			dt.AddRows(dr);
			
			String szQueueId = szClOrderID + "]" + szExchangeCode + "]" + szProductCode + "]" + btSide + "]" + szBrokerCode + "]" + szAccountCode;
			
			Object[] oParam = new Object[2];
			oParam[0] = szQueueId;
			oParam[1] = dt;
			
			oRet=oParam;
			
			break;
		}
		
		// Identical layout and key to cancel order. The only difference is that the key is logged,
		// so a change to one format should be mirrored in the other.
		case clsMessageComposer.ViewAmendOrder:
		{
			clsDataTable dt = clsGlobalSettings.CreateSpecificDataSchema(iViewId);
			
			
			
			String szBrokerCode = clsMessageComposer.GetString(btData, 8,iReceiveOffset);
			iReceiveOffset += 8;

			String szAccountCode = clsMessageComposer.GetString(btData, 16,iReceiveOffset);
			iReceiveOffset += 16;
			
			String szExchangeCode = clsMessageComposer.GetString(btData, 16,iReceiveOffset);
			iReceiveOffset += 16;
			
			String szProductCode = clsMessageComposer.GetString(btData, 32,iReceiveOffset);
			iReceiveOffset += 32;
			char btSide = (char)clsMessageComposer.GetByte(btData, iReceiveOffset);
			iReceiveOffset += 1;
			
			long iOrderLot =clsMessageComposer.GetLong(btData, iReceiveOffset);
			iReceiveOffset += 8;
			
			clsDataTable.DataRow dr = dt.NewRow();
			
			
			String szClOrderID  = clsMessageComposer.GetString(btData, 16, iReceiveOffset);
			dr.SetData("TiketId", szClOrderID);
			iReceiveOffset += 16;
			
			byte btResultFlg = clsMessageComposer.GetByte(btData, iReceiveOffset);
			iReceiveOffset += 1;
			dr.SetData("Status", btResultFlg);
			
			String szRejectreason = clsMessageComposer.GetString(btData, 256, iReceiveOffset);
			dr.SetData("RejectReason", szRejectreason);
			iReceiveOffset += 256;
			
			dt.AddRows(dr);
			
			String szQueueId = szClOrderID + "]" + szExchangeCode + "]" + szProductCode + "]" + btSide + "]" + szBrokerCode + "]" + szAccountCode;
			Log.d("TRAS", "Amend = " + szQueueId);
			
			Object[] oParam = new Object[2];
			oParam[0] = szQueueId;
			oParam[1] = dt;
			
			oRet=oParam;
			break;
		}
		
		}
		
		// The result is null for errors, master-data views and unmatched view ids. In every other
		// case it is the key/table pair assigned in the case that ran.
		return oRet;
		
	}	
	
	/**
	 * Starts a thread that consumes m_UpdateManagerList forever and has no stop condition, so each
	 * call adds another consumer. The message id at offset 4 picks the handler. Login results go
	 * to m_Login, session and requery notices go to m_Main, and view data goes to matching data
	 * managers.
	 */
	public static void WorkerUpdateUI()
	{
		Thread t = new Thread(new Runnable() {
			public void run()
			{
				while (true)
				{
					// The size check is made outside the lock, and the poll is made under
					// m_UpdateListLock. When the queue is empty the thread sleeps 100 ms before
					// checking again.
					if (clsGlobalSettings.m_UpdateManagerList.size() > 0)
					{	
						byte[] RawData = null; 
						try {
							clsGlobalSettings.m_UpdateListLock.acquire();
							RawData = clsGlobalSettings.m_UpdateManagerList.pollFirst();
							clsGlobalSettings.m_UpdateListLock.release();
						} catch (InterruptedException e) {
							Log.e("TRUS", e.getMessage());
							e.printStackTrace();
						}
						// Every queued buffer starts with a 4-byte length, a 1-byte message id and
						// a 1-byte flag. Payload parsing begins at offset 6. The length and flag
						// are read here only to advance the cursor.
						int iOffset = 0;
						int iLen	= clsMessageComposer.GetInt(RawData, iOffset);
						iOffset		+= 4;
						
						byte btMsgId = clsMessageComposer.GetByte(RawData, iOffset);
						iOffset		+= 1;
						
						byte btMsgFlag = clsMessageComposer.GetByte(RawData, iOffset);
						iOffset		+= 1;
						
						switch (btMsgId)
						{
	
						// On disconnect the m_bReconnect flag is set and a reconnect command is
						// queued through PutMsgCommand, so the reconnect runs on whatever consumes
						// that command queue.
						case clsMessageComposer.MsgDisconnect :
							{			
							Log.e("TRAS", "Disconnected From Server");
							clsGlobalSettings.m_bReconnect = true;	
							clsGlobalSettings.PutMsgCommand(clsMessageComposer.MsgId(clsMessageComposer.MsgReconnect));
							break;
							}
						
						// A heartbeat is only logged. It has no payload to parse and changes no
						// state.
						case clsMessageComposer.MsgHeartBeat:
						{
							Log.e("TRUS", "Receive heart beat");
							break;
						}
							
						// Load-balancer login reply: response flag(1), reason(1), estimated
						// date(4), estimated time(4), a 2-byte server count and then server
						// entries. The estimated date and time are converted up front but are only
						// shown for reason 'G'.
						case clsMessageComposer.MsgLogintoLB :
						{																				
							char chResponseFlag 		= (char)clsMessageComposer.GetByte(RawData, iOffset);
							iOffset +=  1;
							
							Log.e("TRAS", "Response Flag = " + chResponseFlag);
							
							char chReason 				= (char)clsMessageComposer.GetByte(RawData, iOffset);
							iOffset	+=  1;
							
							int dtEstimated 			= clsMessageComposer.GetInt(RawData, iOffset);
							iOffset += 4;
							
							Date dateEstimate 			= clsGlobalSettings.ConvertIntToDate(dtEstimated);
					        
							int tmEstimated 			= clsMessageComposer.GetInt(RawData, iOffset);
							Date timeEstimate 			= clsGlobalSettings.ConvertIntToTime(tmEstimated);
							iOffset += 4;
							
							short iServerNo 			= clsMessageComposer.GetShort(RawData, iOffset);
							iOffset += 2;
							
							// Each server entry is 45 bytes: type(1), address(40), port(4). The
							// address slot is chosen by the global m_iServerType, not by the type
							// byte just read, and m_iPort is overwritten each time. With two
							// entries the loop consumes 90 bytes, and the second entry's port is
							// the one kept.
							for (short i = 0; i < iServerNo; i++)
					        {
								char chServerType 		= (char)clsMessageComposer.GetByte(RawData, iOffset);
					            iOffset += 1;
					            
					            if (clsGlobalSettings.m_iServerType == 1 )
					            	clsGlobalSettings.m_szIPAddress[0] = clsMessageComposer.GetString(RawData, 40, iOffset);
					            else if (clsGlobalSettings.m_iServerType == 2)
					            	clsGlobalSettings.m_szIPAddress[2] = clsMessageComposer.GetString(RawData, 40, iOffset);
					            
					            iOffset += 40;
					            
					            clsGlobalSettings.m_iPort = clsMessageComposer.GetInt(RawData, iOffset);
					            iOffset += 4;
					            
					        }
							
							// Flag '0' maps the reason letter to a message and reports failure.
							// Flag '1' reports success. Any other flag posts nothing. Both results
							// go to m_Login with first argument 1.
							switch (chResponseFlag)
					        {
					            case '0' :
					            	{
					            	String szResponse = "";
						            switch (chReason)
						            {
						                case 'A':
						                    szResponse = "Login Failed, no server ready";
						                    break;
						                case 'B':
						                    szResponse = "Login Failed, wrong password or user id";
						                    break;
						                case 'C':
						                    szResponse = "Login Failed, user id already connected";
						                    break;
						                case 'D':
						                    szResponse = "Login Failed, not allowed to connect. Please contact your broker";
						                    break;
						                case 'E':
						                    szResponse = "Login Failed, please try again";
						                    break;
						                case 'F':
						                    szResponse = "Login Failed, invalid client version";
						                    break;
						                // Only reason 'G' uses the estimated date and time,
						                // formatted as dd-MMM-yy and HH:mm:ss. SimpleDateFormat
						                // picks month names from the default locale.
						                case 'G':
						                    final SimpleDateFormat finalDF = new SimpleDateFormat("dd-MMM-yy");
					    		            String szEstimateDate = finalDF.format(dateEstimate);	
					    		            final SimpleDateFormat finalDF1 = new SimpleDateFormat("HH:mm:ss");
					    		            String szEstimateTime = finalDF1.format(timeEstimate);	
					    		            
						                    szResponse = "Login Failed, server in Maintenance \n\rEstimate time finish on "+szEstimateDate + ", "+szEstimateTime;
						                    break;
						                case 'H':
						                    szResponse = "Login Failed, unregistered ip address";
						                    break;
						                case 'I':
							                szResponse = "Login Failed, user id is locked";
							                break;
							            case 'J':
						                    szResponse = "Login Failed, client need upgrade";
						                    break;
						                case 'K':
						                	szResponse = "Login Failed, System Locked";
						                	break;
						                case 'L':
						                	szResponse = "Login Failed, user id is expired. Please contact your broker";
						                	break;
						                default :
						                	szResponse = "Failed Login To Server";
						                	break;
						            }
						            
						            
						            clsGlobalSettings.m_Login.PutHandleMessage(1, chResponseFlag, szResponse, 5000);
					            	}
					            	break;
					            	
						        case '1':
					               clsGlobalSettings.m_Login.PutHandleMessage(1, chResponseFlag, "Success Login To LoadBalancing", 5000);
					               break;
					            default:
					                break;
					        }
							
							break;
						}
						
						// Server login reply: response flag(1), then 1+32+40+32 = 105 skipped
						// bytes, reason(1), estimated date(4) and estimated time(4). Login-screen
						// results use first argument 2, which sets them apart from the
						// load-balancer stage.
						case clsMessageComposer.MsgLogintoSvr:
						{
							char chResponseFlag = (char)clsMessageComposer.GetByte(RawData, iOffset);
							iOffset += 1;
							
							// fields between the response flag and the reason byte are not used here
							iOffset += 1 + 32 + 40 + 32;
							
							char chReason = (char)clsMessageComposer.GetByte(RawData, iOffset);
							iOffset += 1;
							
							int dtEstimated = clsMessageComposer.GetInt(RawData, iOffset);
							Date dateEstimate = clsGlobalSettings.ConvertIntToDate(dtEstimated);
							iOffset += 4;
							
							int tmEstimated = clsMessageComposer.GetInt(RawData, iOffset);
							Date timeEstimate = clsGlobalSettings.ConvertIntToTime(tmEstimated);
							iOffset += 4;
									            
						    switch(chResponseFlag)
					        {
					            // Success goes to the main screen as a relogin when m_bLoggedIn is
					            // already true; otherwise it goes to the login screen. Flags 'A'
					            // and 'B' are success variants that always go to the login screen.
					            case '1' :
					                if (clsGlobalSettings.m_bLoggedIn)
					                	clsGlobalSettings.m_Main.PutHandleMessage(3, "Relogin Success", 5000);
					                else
					                	clsGlobalSettings.m_Login.PutHandleMessage(2, chResponseFlag, "Success Login To Server", 5000);
						                
					                break;
					            case 'A' :
					            	clsGlobalSettings.m_Login.PutHandleMessage(2, chResponseFlag, "Success Login To Server, first time login to server", 5000);
					            	break;
					            case 'B':
					            	clsGlobalSettings.m_Login.PutHandleMessage(2, chResponseFlag, "Success Login To Server, but password Expire", 5000);
						            break;
					            case '0' :				            	
					            	String szResponse = "";
						            switch (chReason)
						            {
						                case 'A':
						                    szResponse = "Login Failed, no server ready";
						                    break;
						                case 'B':
						                    szResponse = "Login Failed, wrong password or user id";
						                    break;
						                case 'C':
						                    szResponse = "Login Failed, user id already connected";
						                    break;
						                case 'D':
						                    szResponse = "Login Failed, not allowed to connect. Please contact your broker";
						                    break;
						                case 'E':
						                    szResponse = "Login Failed, please try again";
						                    break;
						                case 'F':
						                    szResponse = "Login Failed, invalid client version";
						                    break;
						                case 'G':
						                    final SimpleDateFormat finalDF = new SimpleDateFormat("dd-MMM-yy");
						                    String szEstimateDate = finalDF.format(dateEstimate);	
						                    final SimpleDateFormat finalDF1 = new SimpleDateFormat("HH:mm:ss");
						                    String szEstimateTime = finalDF1.format(timeEstimate);	
						                    
						                    szResponse = "Login Failed, server in Maintenance \n\rEstimate time finish on "+szEstimateDate + ", "+szEstimateTime;
						                    break;
						                case 'H':
						                    szResponse = "Login Failed, unregistered ip address";
						                    break;
						                case 'I':
							                szResponse = "Login Failed, user id is locked";
							                break;
							            case 'J':
						                    szResponse = "Login Failed, client need upgrade";
						                    break;
						                case 'K':
						                	szResponse = "Login Failed, System Locked";
						                	break;
						                case 'L':
						                	szResponse = "Login Failed, user id is expired. Please contact your broker";
						                	break;
						                default :
						                	szResponse = "Failed Login To Server";
						                	break;
						            }
						            
						            clsGlobalSettings.m_Login.PutHandleMessage(2, chResponseFlag, szResponse, 5000);
					                break;
					            default:
					                break;
					        }
						    
						    break;
						}						
						
								
						// View replies and auto updates share one path. The 2-byte view id is
						// read, UpdateAllViews parses the rest, and the key/table pair it returns
						// is handed to data managers. iUpdateType tells each manager which kind it
						// got: 1 for a view reply, 2 for an auto update.
						case clsMessageComposer.MsgView:
						case clsMessageComposer.MsgAutoUpdate:								
							{														
						    	int iUpdateType = 1;
								short iViewId = clsMessageComposer.GetShort(RawData, iOffset);
								iOffset += 2;
								
								if (btMsgId == clsMessageComposer.MsgAutoUpdate)
								{									
									// Auto updates carry their own id, which GetViewId converts to
									// the view id used by the parsing switch and by data-manager
									// matching.
									iViewId = clsMessageComposer.GetViewId(iViewId);
									iUpdateType = 2;
								}
								
								
								Object[] oData =clsUpdateManager.UpdateAllViews(RawData, iOffset, btMsgId, iViewId);
								if (oData != null)
								{								
									// Every registered data manager is scanned, and null entries
									// are skipped. A manager receives the table only if its view
									// id matches and its mapSetData contains the key. For example,
									// two order-book managers for different product codes: only
									// the one holding that code gets the update.
									for (int i = 0 ; i < clsGlobalSettings.m_DataManagerDistribute.size(); ++i )
									{
										clsDataManager dm = clsGlobalSettings.m_DataManagerDistribute.get(i);		
									    if (dm != null)
									    {							
									    	if (dm.iViewId == iViewId)
									    	{
									    		String szKey = (String)oData[0];
									    		if (dm.mapSetData.containsKey(szKey))
									    		{																				
													dm.ProcessUpdateData(iUpdateType, oData[1]);		
									    		}
									    	}
									    	
									    }	
									    
									}
								}
								
								break;
							}
						// Push request: a 4-byte info id, then 4 skipped bytes. Info id 1 carries
						// broker(8) and account(16) and can trigger a statement requery. Info id 2
						// triggers a product-master requery. Other ids are read and ignored.
						case clsMessageComposer.MsgPushRequest :
						{
							int iInfoId = clsMessageComposer.GetInt(RawData, iOffset);
							iOffset +=4;
							
							iOffset +=4;
							
							switch (iInfoId)
							{
							case 1:
								{
									String szBrokerCode = clsMessageComposer.GetString(RawData, 8, iOffset);
									iOffset += 8;
									String szAccountCode = clsMessageComposer.GetString(RawData, 16, iOffset);
									iOffset += 16;	
									Log.d("TRAS", "PUSH FOR " + szBrokerCode + " - " + szAccountCode);
									// The two conditions are checked independently. If a push
									// matches the literal broker code with this account and also
									// contains a '*', the same requery notice is posted twice. The
									// codes are compared exactly as GetString returns them.
									if (szBrokerCode.equals("063") && szAccountCode.equals(clsGlobalSettings.m_szAccountCode))
									{									
										clsGlobalSettings.m_Main.PutHandleMessage(11, "Requery for Statement", 5000);	
									}
									if (szBrokerCode.equals("*") || szAccountCode.equals("*"))
									{
										clsGlobalSettings.m_Main.PutHandleMessage(11, "Requery for Statement", 5000);
									}							
									break;
								}
							// A product-master push needs no further payload. It only posts code
							// 12 to the main screen, which then decides how to requery.
							case 2 :
								{
									clsGlobalSettings.m_Main.PutHandleMessage(12, "Requery for product master", 5000);
									break;
								}
							}
							
							break;
						}
						// A relogin request has no payload. It only posts code 1 to the main
						// screen.
						case clsMessageComposer.MsgReloginToSvr:
						
							clsGlobalSettings.m_Main.PutHandleMessage(1, "Relogin to server", 5000);
							
							break;	
							
						// Tells the login screen, with stage 3 and flag 'A', to continue to the
						// main server. No payload is read.
						case clsMessageComposer.MsgConnectToServer:
						{
							clsGlobalSettings.m_Login.PutHandleMessage(3, 'A', "Login To MainServer", 5000);							
							break;
						}
						
						// The 128-byte kill message is read and shown only while m_bLoggedIn is
						// true. Before login the message is dropped without being parsed.
						case clsMessageComposer.MsgForceKill:
							
							if (clsGlobalSettings.m_bLoggedIn)
							{
							String szKillMessage = clsMessageComposer.GetString(RawData, 128, iOffset);
							iOffset += 128;
							clsGlobalSettings.m_Main.PutHandleMessage(227, szKillMessage, 7500);
							}
							break;
						default:
		                	break;
						}
					}
					else
					{
						try
						{
							Thread.sleep(100);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		});
		
		t.start();
		
	}
	
	/**
	 * Starts the producer thread that turns raw packets into complete messages for WorkerUpdateUI.
	 * Parts flagged as start or continuation are buffered. A part whose flag has the end bit set
	 * closes the message, and the joined buffer is queued on m_UpdateManagerList under
	 * m_UpdateListLock.
	 */
	public static void StartGetPacketDataRoutine()
	{
		Thread t = new Thread(new Runnable() {
			public void run()
			{
				// Holds the payloads of the parts received so far for the current message, in
				// arrival order. The list is local to this thread and survives across loop
				// iterations until a message completes.
				List<byte[]> iRawData = new ArrayList<byte[]>();
				
				byte[] btData = null;
				
				while (true)
				{
					// Packets are taken one at a time under RecvLock. When m_BuffList is empty the
					// thread sleeps a full second, which limits how quickly the first packet after
					// an idle spell is seen.
					if (clsGlobalSettings.m_BuffList.size() > 0)
					{						
						byte[] RawData = null; 
						try {
							clsGlobalSettings.RecvLock.acquire();
							RawData = clsGlobalSettings.m_BuffList.pollFirst();
							clsGlobalSettings.RecvLock.release();
						} catch (InterruptedException e) {
							Log.e("TRUS", e.getMessage());
							e.printStackTrace();
						}
						int iOffset = 0;
						int iLen	= clsMessageComposer.GetInt(RawData, iOffset);
						iOffset		+= 4;
						
						byte btMsgId = clsMessageComposer.GetByte(RawData, iOffset);
						iOffset		+= 1;
						
						byte btMsgFlag = clsMessageComposer.GetByte(RawData, iOffset);
						iOffset		+= 1;
						
						
						
						// The length field counts the id and flag bytes plus the payload, so each
						// part contributes iLen-2 payload bytes copied from offset 6. A start or
						// continuation part is only stored; continue skips queueing until an end
						// part arrives.
						if (btMsgFlag == clsMessageComposer.FlagPacketStart)
						{
							// partial packet: keep the payload until the last part arrives
							final byte[] Data = new byte[iLen-2];
							System.arraycopy(RawData, iOffset, Data, 0, iLen-2);
							
							iRawData.add(Data);							
							continue;
						}
						else if (btMsgFlag == clsMessageComposer.FlagPacketContinues)
						{
							final byte[] Data = new byte[iLen-2];
							System.arraycopy(RawData, iOffset, Data, 0, iLen-2);
							
							iRawData.add(Data);							
							continue;
						}
						else if ((btMsgFlag & clsMessageComposer.FlagPacketEnd) == clsMessageComposer.FlagPacketEnd)
						{
							// last part: join all stored payloads behind a new length/id/flag header
							final byte[] Data = new byte[iLen-2];
							// The end test uses a bit mask, so a flag that has FlagPacketEnd plus
							// other bits set still closes the message. The end part's own payload
							// is stored before joining, so it lands last.
							System.arraycopy(RawData, iOffset, Data, 0, iLen-2);
							
							iRawData.add(Data);							
							
							// Reassembly example: parts with lengths 102 and 52 store 100 and 50
							// payload bytes. iAccLength is 150, btData is 156 bytes, and the
							// rebuilt length field is 152, the same id+flag+payload count a single
							// packet would have.
							int iAccLength = 0;
							int iLastOffset = 0;
							for (int i = 0; i < iRawData.size(); ++i)
							{
								iAccLength += iRawData.get(i).length;
							}
							
							Log.e("TRUS", "PacketEnd. Total Data = " + iRawData.size() + " Total Length = " + iAccLength);
							
							btData = new byte[iAccLength+6]; 
							
							// ByteBuffer writes the int in big-endian order by default. The
							// rebuilt header is then read through GetInt like any other packet.
							byte[] lenArray = ByteBuffer.allocate(4).putInt(iAccLength+2).array(); 
							System.arraycopy(lenArray, 0, btData, iLastOffset, 4);
							iLastOffset += 4;
							
							// The id and flag of the end part are written into the rebuilt header.
							// WorkerUpdateUI dispatches on the id at offset 4 and begins payload
							// parsing at offset 6.
							btData[iLastOffset] = btMsgId;
							iLastOffset++;
							
							btData[iLastOffset] = btMsgFlag;
							iLastOffset++;
							
							for (int i = 0 ; i < iRawData.size(); ++i)
							{
								System.arraycopy(iRawData.get(i), 0, btData, iLastOffset, iRawData.get(i).length);
								iLastOffset += iRawData.get(i).length;
							}
						}
						
						// The buffer is queued and the part list cleared under the same lock, so
						// the next message starts with no stale parts. Each part was copied into
						// btData, so clearing the list does not affect the queued buffer.
						try {
							clsGlobalSettings.m_UpdateListLock.acquire();
							clsGlobalSettings.m_UpdateManagerList.offerLast(btData);
							iRawData.clear();
							clsGlobalSettings.m_UpdateListLock.release();
						} catch (InterruptedException e) {
							Log.e("TRUS", e.getMessage());
							e.printStackTrace();
						}
						
					}
					else
					{
						try
						{
							Thread.sleep(1000);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		});
		
		// The thread is started and this method returns at once. Reassembly then runs for the life
		// of the process, alongside the consumer started by WorkerUpdateUI.
		t.start();
	}
}
