/*
 * Holds the app-wide shared state as static fields, plus a few static helpers that work on it:
 * login parameters, the byte-array queues that pass messages between threads, product lookup maps
 * and master data tables. Producers append messages with PutMessageIn, PutMessageOut and
 * PutMsgCommand. Each of these takes the semaphore that belongs to its list, so any reader of
 * m_BuffList, m_OutList or m_MessageList must take the same semaphore before removing entries.
 * EncryptData and DecryptData use the same Blowfish CBC key and IV, so one reverses the other.
 * CreateSpecificDataSchema builds an empty table whose columns depend on a view id, and the
 * conversion helpers turn packed integers and bracket-separated strings into calendar, date and
 * fixed-width char values.
 */
package com.soldaro.jacket;

import android.util.Log;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Semaphore;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * All members except ClearAllDataTables and ClearSpecificDataTables are static, so the class is
 * used without instances and every field is shared across the whole process.
 */
public class clsGlobalSettings 
{
	// constants
	public static final String m_szKeys = "KEY_PLACEHOLDER!";
	/**
	 * Blowfish in CBC mode needs an 8-byte IV. If the bytes of this string have any other length,
	 * init in both cipher methods throws InvalidAlgorithmParameterException.
	 */
	public static final String m_szIV = "IV_PLCHD";
	
	// Login
	public static String m_szBrokerCode = "063";
	public static String m_szClientVersion = "01.05.0015";
	public static String m_szUserID;
	public static String m_szPassword;
	public static String m_szAccountCode;
	public static String m_szLastCategory;
	public static int m_iServerType = 1;
	public static String m_szIPAddress[] = {"203.0.113.1", "203.0.113.2", "203.0.113.3"};
	public static int m_iPort = 8401;
	public static int m_idateTrading = 0;
	public static int m_idateTradingSet = 0;
	public static boolean m_bAccHistory = false;
	public static boolean m_bReconnect = false;
	public static boolean m_bLoggedIn = false;
	
	
	// Semaphore
	public static Semaphore SendLock = new Semaphore(1);
	/**
	 * RecvLock guards m_BuffList and SendLock above guards m_OutList. Each has one permit, so it
	 * acts as a mutex, but any thread may release it, not only the one that acquired it.
	 */
	public static Semaphore RecvLock = new Semaphore(1);
	/**
	 * One-permit semaphore that guards m_MessageList; PutMsgCommand takes it.
	 */
	public static Semaphore MsgLock = new Semaphore(1);
	
	// Buffer and List for processing
	public static LinkedList<byte[]> m_BuffList = new LinkedList<byte[]>();
	/**
	 * Outgoing queue, filled at the tail by PutMessageOut. LinkedList has no internal locking, so
	 * every access to it needs SendLock.
	 */
	public static LinkedList<byte[]> m_OutList = new LinkedList<byte[]>();
	/**
	 * No method in this class takes a lock for this list; m_UpdateListLock below is the one-permit
	 * semaphore declared beside it.
	 */
	public static LinkedList<byte[]> m_UpdateManagerList = new LinkedList<byte[]>();
	public static LinkedList<byte[]> m_MessageList = new LinkedList<byte[]>();
	public static Semaphore m_UpdateListLock = new Semaphore(1);
	
	// Product data
	public static Map<String, String> m_mapProductName = new HashMap<String,String>();
	/**
	 * These product maps are plain HashMaps with no lock of their own, so writers on different
	 * threads need outside coordination.
	 */
	public static Map<String, Short> m_mapProductDecimal = new HashMap<String,Short>();
	public static Map<String, Character> m_mapProductSpot = new HashMap<String,Character>();
	public static Map<String, Date> m_mapLastTradeDate = new HashMap<String,Date>();
	public static Map<String, Integer> m_mapContractSize = new HashMap<String,Integer>();
	
	// Set Unset Key
	public static Map<String, Integer> m_mapSetUnsetKey = new HashMap<String,Integer>();
	
	// Broker Code
	public static Map<String, String> m_mapBrokerCode = new HashMap<String, String>();
	
	// Broker Code
	public static Vector<String> m_vBrokerCode = new Vector<String>();

	// Main Activity
	public static MainActivity m_Main = null;
	
	// Login Activity
	public static LoginActivity m_Login = null;
	
	// Data Table
	public static clsDataTable m_dtProductMaster = new clsDataTable();
	public static clsDataTable m_dtBrokerMaster = new clsDataTable();
	public static clsDataTable m_dtAccountMaster = new clsDataTable();
	
	// Vector of data managers
	public static Vector<clsDataManager> m_DataManagerDistribute = new Vector<clsDataManager>();
	
	// Vector of Quote Request
	public static Vector<String> m_szQuotes = new Vector<String>();
	
	/**
	 * Returns the cipher text, or null when doFinal fails. PKCS5 padding always adds 1 to 8 bytes,
	 * so 13 input bytes give 16 output bytes and 16 give 24.
	 */
	public static byte[] EncryptData(byte[] byteInput)
  	{
		byte[] byteData = null;
		
		// getBytes uses the platform default charset. Key and IV are rebuilt from the constants on
		// every call, so DecryptData only reverses data produced while both constants held the
		// same values.
		byte[] btKey=m_szKeys.getBytes();
		byte[] btIV=m_szIV.getBytes();
		
		//------Encrypt the 128bit Blowfish
		Cipher chEncrypt = null;
		try 
		{
			// A fresh Cipher is created per call, so no cipher state is shared between threads
			// that encrypt at the same time.
			chEncrypt = Cipher.getInstance("Blowfish/CBC/PKCS5Padding");
		} 
		catch (NoSuchAlgorithmException e1) 
		{
			Log.e("TRAS",e1.getMessage());
			e1.printStackTrace();
		} 
		catch (NoSuchPaddingException e1) 
		{
			e1.printStackTrace();
		}
		SecretKeySpec KS = new SecretKeySpec(btKey, "Blowfish");
		IvParameterSpec IVSpec = new IvParameterSpec(btIV);
		try 
		{
			chEncrypt.init(Cipher.ENCRYPT_MODE,KS,IVSpec);
		} 
		catch (InvalidKeyException e) 
		{
			Log.e("TRAS",e.getMessage());
			e.printStackTrace();
		} 
		catch (InvalidAlgorithmParameterException e) 
		{
			Log.e("TRAS",e.getMessage());
			e.printStackTrace();
		}
		try 
		{
			// doFinal processes the whole input in one call, so callers must pass a complete
			// message rather than pieces of one.
			byteData = chEncrypt.doFinal(byteInput);
		} 
		catch (IllegalBlockSizeException e) 
		{
			e.printStackTrace();
			Log.e("TRAS",e.getMessage());
		} 
		catch (BadPaddingException e) 
		{
			Log.d("TRAS",e.getMessage());
			e.printStackTrace();
		}
		return byteData;
  	} 
	
	/**
	 * Reverses EncryptData with the same key, IV and mode. The input length must be a multiple of
	 * 8; otherwise IllegalBlockSizeException is caught and null is returned. A wrong key or
	 * damaged data usually ends in BadPaddingException, which also gives null.
	 */
	public static byte[] DecryptData(byte[] byteInput)
  	{
		byte[] byteData = null;
		
		byte[] btKey=m_szKeys.getBytes();
		byte[] btIV=m_szIV.getBytes();
		
		//------Decrypt the 128bit Blowfish
		Cipher chDecrypt = null;
		try 
		{
			chDecrypt = Cipher.getInstance("Blowfish/CBC/PKCS5Padding");
		} 
		catch (NoSuchAlgorithmException e1) 
		{
			Log.e("TRAS",e1.getMessage());
			e1.printStackTrace();
		} 
		catch (NoSuchPaddingException e1) 
		{
			e1.printStackTrace();
		}
		SecretKeySpec KS = new SecretKeySpec(btKey, "Blowfish");
		IvParameterSpec IVSpec = new IvParameterSpec(btIV);
		try 
		{
			chDecrypt.init(Cipher.DECRYPT_MODE,KS,IVSpec);
		} 
		catch (InvalidKeyException e) 
		{
			Log.e("TRAS",e.getMessage());
			e.printStackTrace();
		} 
		catch (InvalidAlgorithmParameterException e) 
		{
			Log.e("TRAS",e.getMessage());
			e.printStackTrace();
		}
		try 
		{
			// Padding is stripped here, so the 16 cipher bytes made from a 13-byte message come
			// back as 13 bytes.
			byteData = chDecrypt.doFinal(byteInput);
		} 
		catch (IllegalBlockSizeException e) 
		{
			e.printStackTrace();
			Log.e("TRAS",e.getMessage());
		} 
		catch (BadPaddingException e) 
		{
			Log.d("TRAS",e.getMessage());
			e.printStackTrace();
		}
		return byteData;
  	} 

	/**
	 * Appends an incoming message at the tail of m_BuffList under RecvLock, which keeps arrival
	 * order for whoever drains the head. If the thread is interrupted while waiting, the message
	 * is not queued and is only logged.
	 */
	public static void PutMessageIn(byte[] btParam)
	{
		try 
		{
			// Blocks until the single permit is free, which serialises this append with any reader
			// holding RecvLock.
			RecvLock.acquire();
			m_BuffList.offerLast(btParam);
			RecvLock.release();
		}
		catch (InterruptedException e1) 
		{
			Log.e("TRUS", e1.getMessage());
			e1.printStackTrace();
		}
	}
	
	/**
	 * Same pattern for the outgoing list under SendLock. The array reference itself is queued, so
	 * the caller should not change its contents afterwards.
	 */
	public static void PutMessageOut(byte[] btParam)
	{
		try 
		{
			SendLock.acquire();
			m_OutList.offerLast(btParam);
			SendLock.release();
		}
		catch (InterruptedException e1) 
		{
			Log.e("TRUS", e1.getMessage());
			e1.printStackTrace();
		}
	}
	
	/**
	 * Same pattern for m_MessageList under MsgLock. An interrupt drops the command, leaving only a
	 * stack trace.
	 */
	public static void PutMsgCommand(byte[] btParam)
	{
		try 
		{
			MsgLock.acquire();
			m_MessageList.offerLast(btParam);
			MsgLock.release();
		} catch (InterruptedException e) 
		{
			e.printStackTrace();
		}
	}
	
	// Create Specific DataTable
	public static clsDataTable CreateSpecificDataSchema(int iViewId)
	{
		// A new table is built on every call, so callers never share rows or columns through this
		// method.
		clsDataTable dtData = new clsDataTable();
		// Case labels must be compile-time constants from clsMessageComposer with distinct values;
		// columns are added in the order listed within each case.
		switch(iViewId)
		{
		// BasicOrder bortal layout
		case clsMessageComposer.ViewOrderBook:
			dtData.AddColumns("PreviousPrice");
			dtData.AddColumns("BidPrice");
			dtData.AddColumns("OfferPrice");
			dtData.AddColumns("BidLot");
			dtData.AddColumns("OfferLot");
			break;
		
		// MwTime and Sales bortal layout
		case clsMessageComposer.ViewTradeBook:
			dtData.AddColumns("PreviousPrice");
			dtData.AddColumns("Price");
			dtData.AddColumns("Freq");
			dtData.AddColumns("Lot");
			dtData.AddColumns("BLot");
			dtData.AddColumns("SLot");
			dtData.AddColumns("BFreq");
			dtData.AddColumns("SFreq");
			break;
			
		// MWClientOrder / BroadcastOrderStatus
		case clsMessageComposer.ViewProductData:
			dtData.AddColumns("ProductCode");
			dtData.AddColumns("PreviousPrice");
			dtData.AddColumns("LastPrice");
			dtData.AddColumns("OpenPrice");
			dtData.AddColumns("HighPrice");
			dtData.AddColumns("LowPrice");
			dtData.AddColumns("AveragePrice");
			dtData.AddColumns("SettlementPrice");
			dtData.AddColumns("TotalFreq");
			dtData.AddColumns("TotalLot");
			dtData.AddColumns("LastTradedLot");
			dtData.AddColumns("BestBidPrice");
			dtData.AddColumns("BestOfferPrice");
			dtData.AddColumns("BestBidLot");
			dtData.AddColumns("BestOfferLot");
			dtData.AddColumns("LastUpdateDate");
			dtData.AddColumns("LastUpdateTime");
			// Only some schemas name a primary key column; the rest are returned without one.
			dtData.SetPrimaryKey("ProductCode");
			break;
		
		// Chart data
		case clsMessageComposer.ViewProductChart:
			dtData.AddColumns("Date");
			dtData.AddColumns("Time");
			dtData.AddColumns("OpenPrice");
			dtData.AddColumns("HighPrice");
			dtData.AddColumns("LowPrice");
			dtData.AddColumns("ClosePrice");
			dtData.AddColumns("Volume");
			break;
		
		// User result
		case clsMessageComposer.ViewChangePassword:
			dtData.AddColumns("UserId");
			dtData.AddColumns("ResultFlag");
			break;
		
		// Portfolio
		case clsMessageComposer.ViewCurrOpenPosition:
			dtData.AddColumns("OpenTradingDate");
			dtData.AddColumns("ExchangeCode");
			dtData.AddColumns("ProductCode");
			dtData.AddColumns("Side");
			dtData.AddColumns("OriginalOpenPrice");
			dtData.AddColumns("LastSettlePrice");
			dtData.AddColumns("OpenLot");
			dtData.AddColumns("FreeLot");
			break;
		
		// Trading Summary
		case clsMessageComposer.ViewStatementAllInformation:
			dtData.AddColumns("AccountName");   
			dtData.AddColumns("AccountCurrency");         
			dtData.AddColumns("PrevBalance");       
			dtData.AddColumns("MarginIn");            
			dtData.AddColumns("MarginOut");     
			dtData.AddColumns("Adjustment");      
			dtData.AddColumns("Commission");            
			dtData.AddColumns("RealizedP/L");  
			dtData.AddColumns("MarginRequired");      
			dtData.AddColumns("CreditLimit");         
			dtData.AddColumns("Ratio");
			break;
		
		// Summary Equity
		case clsMessageComposer.ViewStatementPushMessage:
			dtData.AddColumns("PrevBalance");  
			dtData.AddColumns("MarginIn");     
			dtData.AddColumns("MarginOut");    
			dtData.AddColumns("Adjustment");   
			dtData.AddColumns("CreditLimit");  
			dtData.AddColumns("Ratio");        
			break;
		
		// Summary Margin
		case clsMessageComposer.ViewStatementTradeUpdate:
			dtData.AddColumns("Commission");  
			dtData.AddColumns("RealizedP/L");     
			dtData.AddColumns("MarginRequired");    
			break;
		
		// Summary Regular Margin
		case clsMessageComposer.ViewStatementOrderUpdate:
			dtData.AddColumns("MarginRequired");   
			break;
		
		// OfflineTradingSummaryData
		case clsMessageComposer.ViewBondList:
			dtData.AddColumns("SNSuretyBond");         
			dtData.AddColumns("Expired");     
			dtData.AddColumns("Currency");           
			dtData.AddColumns("BeginBalance");    
			dtData.AddColumns("Used");            
			dtData.AddColumns("Free");         
			break;
		
		// OfflineOrderData
		case clsMessageComposer.ViewBondDetail:
			dtData.AddColumns("TicketId");              
			dtData.AddColumns("Amount");               
			dtData.AddColumns("ExchangeCode");          
			dtData.AddColumns("ProductCode");           
			dtData.AddColumns("Side");                   
			dtData.AddColumns("Price");               
			dtData.AddColumns("OrderStatus");         
			dtData.AddColumns("OrderLot");             
			dtData.AddColumns("RemainLot");           
			dtData.AddColumns("TradeLot");              
			dtData.AddColumns("ExchangeOrderId");       
			dtData.AddColumns("SystemTSDate");           
			dtData.AddColumns("SystemTSTime");        
			dtData.AddColumns("ExchangeTSDate");        
			dtData.AddColumns("ExchangeTSTime"); 
			break;
		
		// OfflineOrderMatchData
		case clsMessageComposer.ViewTradeDetail:
			dtData.AddColumns("TradeId");        
			dtData.AddColumns("TicketId");       
			dtData.AddColumns("ResultFlag");    
			dtData.AddColumns("ExchangeCode");     
			dtData.AddColumns("ProductCode");       
			dtData.AddColumns("Side");             
			dtData.AddColumns("BrokerCode");      
			dtData.AddColumns("AccountCode");       
			dtData.AddColumns("TradeTSDate");    
			dtData.AddColumns("TradeTSTime");     
			dtData.AddColumns("ExchangeOrderId");       
			dtData.AddColumns("TradeLot");     
			dtData.AddColumns("Price");         
			dtData.AddColumns("Commision");    
			dtData.AddColumns("CounterAccountCode");  
			break;
		
		// Offline History Order
		case clsMessageComposer.ViewCurrOrderList:
			dtData.AddColumns("TiketId");
			dtData.AddColumns("ExchangeCode");
			dtData.AddColumns("ProductCode");
			dtData.AddColumns("Side");
			dtData.AddColumns("OrderType");
			dtData.AddColumns("TimeInForce");
			dtData.AddColumns("Price");
			dtData.AddColumns("StopPrice");
			dtData.AddColumns("OrderStatus");
			dtData.AddColumns("OrderLot");
			dtData.AddColumns("RemainLot");
			dtData.AddColumns("TradeLot");
			dtData.AddColumns("ExchangeOrderId");
			dtData.AddColumns("SystemDateStamp");
			dtData.AddColumns("SystemTimeStamp");
			dtData.AddColumns("ExchangeDateStamp");
			dtData.AddColumns("ExchangeTimeStamp");
			dtData.AddColumns("TradingDate");
			dtData.AddColumns("RejectReason");
			dtData.AddColumns("TiketOrderId");
			dtData.SetPrimaryKey("TiketOrderId");
			break;
		
		// Online History Order
		case clsMessageComposer.ViewSpecificOrderList:
			dtData.AddColumns("TiketId");
			dtData.AddColumns("ExchangeCode");
			dtData.AddColumns("ProductCode");
			dtData.AddColumns("Side");
			dtData.AddColumns("OrderType");
			dtData.AddColumns("TimeInForce");
			dtData.AddColumns("Price");
			dtData.AddColumns("StopPrice");
			dtData.AddColumns("OrderStatus");
			dtData.AddColumns("OrderLot");
			dtData.AddColumns("RemainLot");
			dtData.AddColumns("TradeLot");
			dtData.AddColumns("ExchangeOrderId");
			dtData.AddColumns("SystemDateStamp");
			dtData.AddColumns("SystemTimeStamp");
			dtData.AddColumns("ExchangeDateStamp");
			dtData.AddColumns("ExchangeTimeStamp");
			dtData.AddColumns("TradingDate");
			dtData.AddColumns("RejectReason");
			dtData.AddColumns("ProductName");
			dtData.AddColumns("ContractSize");
			dtData.AddColumns("DecimalDigit");
			dtData.AddColumns("ProductCurrency");
			dtData.AddColumns("TiketOrderId");
			dtData.SetPrimaryKey("TiketOrderId");
			break;
		
		// Offline History Match
		case clsMessageComposer.ViewCurrTradeList:
			dtData.AddColumns("TradeId");
			dtData.AddColumns("ExchangeCode");
			dtData.AddColumns("ProductCode");
			dtData.AddColumns("Side");
			dtData.AddColumns("TicketId");
			dtData.AddColumns("TradeDateStamp");
			dtData.AddColumns("TradeTimeStamp");
			dtData.AddColumns("ExchangeOrderId");
			dtData.AddColumns("TradeLot");
			dtData.AddColumns("Price");
			dtData.AddColumns("TradingDate");
			dtData.AddColumns("TradeFlag");
			dtData.AddColumns("Commission");
			dtData.SetPrimaryKey("TradeId");
			break;
		
		// Online History Match
		case clsMessageComposer.ViewSpecificTradeList:
			dtData.AddColumns("TradeId");
			dtData.AddColumns("ExchangeCode");
			dtData.AddColumns("ProductCode");
			dtData.AddColumns("Side");
			dtData.AddColumns("TicketId");
			dtData.AddColumns("TradeDateStamp");
			dtData.AddColumns("TradeTimeStamp");
			dtData.AddColumns("ExchangeOrderId");
			dtData.AddColumns("TradeLot");
			dtData.AddColumns("Price");
			dtData.AddColumns("TradingDate");
			dtData.AddColumns("TradeFlag");
			dtData.AddColumns("ProductName");
			dtData.AddColumns("ContractSize");
			dtData.AddColumns("Commission");
			dtData.AddColumns("DecimalDigit");
			dtData.AddColumns("ProductCurrency");
			dtData.SetPrimaryKey("TradeId");
			break;
		
		/// HistoryOrderClose
		case clsMessageComposer.ViewCurrSettledPosition:
			dtData.AddColumns("TiketIdClose");
			dtData.AddColumns("SideClose");
			dtData.AddColumns("PriceClose");
			dtData.AddColumns("TradeIdClose");
			dtData.AddColumns("TimeStampDateClose");
			dtData.AddColumns("TimeStampTimeClose");
			dtData.AddColumns("Lot");
			dtData.AddColumns("TicketIdOpen");
			dtData.AddColumns("PriceOpen");
			dtData.AddColumns("TradeIdOpen");
			dtData.AddColumns("SideOpen");
			dtData.AddColumns("ExchangeCode");
			dtData.AddColumns("ProductCode");
			dtData.AddColumns("TradingDateOpen");
			dtData.AddColumns("TradingDateClose");
			dtData.AddColumns("LastSettlePrice");
			break;
		/// Online HistoryOrderClose
		case clsMessageComposer.ViewSpecificSettledPosition:
			dtData.AddColumns("TiketIdClose");
			dtData.AddColumns("SideClose");
			dtData.AddColumns("PriceClose");
			dtData.AddColumns("TradeIdClose");
			dtData.AddColumns("TimeStampDateClose");
			dtData.AddColumns("TimeStampTimeClose");
			dtData.AddColumns("Lot");
			dtData.AddColumns("TicketIdOpen");
			dtData.AddColumns("PriceOpen");
			dtData.AddColumns("TradeIdOpen");
			dtData.AddColumns("SideOpen");
			dtData.AddColumns("ExchangeCode");
			dtData.AddColumns("ProductCode");
			dtData.AddColumns("TradingDateOpen");
			dtData.AddColumns("TradingDateClose");
			dtData.AddColumns("LastSettlePrice");
			dtData.AddColumns("ProductName");
			dtData.AddColumns("ContractSize");
			dtData.AddColumns("DecimalDigit");
			dtData.AddColumns("ProductCurrency");
			break;
		
		// Portfolio Online
		case clsMessageComposer.ViewSpecificOpenPosition:
			dtData.AddColumns("OpenTradingDate");
			dtData.AddColumns("ExchangeCode");
			dtData.AddColumns("ProductCode");
			dtData.AddColumns("Side");
			dtData.AddColumns("OriginalOpenPrice");
			dtData.AddColumns("LastSettlePrice");
			dtData.AddColumns("OpenLot");
			dtData.AddColumns("ProductName");
			dtData.AddColumns("ContractSize");
			dtData.AddColumns("VariationMargin");
			dtData.AddColumns("DecimalDigit");
			dtData.AddColumns("ProductCurrency");
			break;
		
		// Trading Summary Online
		case clsMessageComposer.ViewEODStatement:
			dtData.AddColumns("AccountName");   
			dtData.AddColumns("AccountCurrency");         
			dtData.AddColumns("PrevBalance");       
			dtData.AddColumns("MarginIn");            
			dtData.AddColumns("MarginOut");     
			dtData.AddColumns("Adjustment");      
			dtData.AddColumns("Commission");        
			dtData.AddColumns("InterestOpenPosition");             
			dtData.AddColumns("RealizedP/L");  
			dtData.AddColumns("VariationMargin");
			dtData.AddColumns("MarginRequired");
			dtData.AddColumns("CreditLimit"); 
			dtData.AddColumns("DateData"); 
			dtData.AddColumns("TimeData"); 
			break;
		
		// OrderInsertSingleResult
		case clsMessageComposer.ViewNewOrder:
			dtData.AddColumns("TiketId");
			dtData.AddColumns("Status");
			dtData.AddColumns("RejectReason");
			break;
		// OrderUpdateSingleResult
		case clsMessageComposer.ViewCancelOrder:
			dtData.AddColumns("TiketId");
			dtData.AddColumns("Status");
			dtData.AddColumns("RejectReason");
			break;
		// OrderDeleteSingleResult
		case clsMessageComposer.ViewAmendOrder:
			dtData.AddColumns("TiketId");
			dtData.AddColumns("Status");
			dtData.AddColumns("RejectReason");
			break;
		
		// An unknown view id lands here and yields a table with no columns rather than an error.
		default:
			break;
		}
		
		return dtData;
	}
	
	/**
	 * This is an instance method even though it only touches static tables, so it must be called
	 * on an object. It empties the product, broker and account master tables.
	 */
	public void ClearAllDataTables()
	{
		m_dtProductMaster.Clear();
		m_dtBrokerMaster.Clear();
		m_dtAccountMaster.Clear();
	}
	
	public void ClearSpecificDataTables(int[] iViewId)
	{
		for(int iViewTable : iViewId)
		{
			// no view has a table to clear
		}
	}
	
	// Converting String to CharArray
	public static char[] StringToCharArray(String szParam, short[] iLength)
	{
		// separate string
		String[] szSplit = szParam.split("]");
		// The total width is the sum of all field widths; for example, widths {3,2} give 5.
		int iTotalLength = 0;
		
		for(short iLen : iLength)
		{
			iTotalLength += iLen;
		}
		
		// A new char array starts filled with '\0', which is what pads any field whose text is
		// shorter than its width.
		char[] chReturn = new char[iTotalLength];
		
		// split drops trailing empty strings, so "AB]C]" gives two pieces. A string with no ']'
		// gives one piece and takes the else branch.
		if(szSplit.length > 1)
		{
			char[] chTemp;
			int i=0, j=0, k=0;
			
			// convert string to char
			for(String szKey: szSplit)
			{
				// There must be no more pieces than widths, and each piece must fit its width, or
				// indexing throws ArrayIndexOutOfBoundsException. For example, "AB]C" with {3,2}
				// gives A, B, '\0', C, '\0'.
				chTemp = szKey.toCharArray();
				// pad with null chars if the element is shorter than its length
				char[] chTemp1 = new char[iLength[k]];
				
				// j restarts for every piece because each one is copied into its own zero-filled
				// buffer of that field's width.
				j=0;
				for(char ch: chTemp)
				{
					chTemp1[j] = ch;
					j++;
				}
				
				// The full padded buffer is appended, so i always advances by the field width, not
				// by the text length.
				for(char ch: chTemp1)
				{
					chReturn[i] = ch;
					i++;
				}
				
				// k moves to the next width in step with the next piece.
				k++;
			}
			
			return chReturn;
		}
		else
		{
			// The whole string is copied from the start and the unused tail stays '\0'. The string
			// must not be longer than the summed width.
			char[] chTemp = szParam.toCharArray();
			int i=0;
			for(char ch: chTemp)
			{
				chReturn[i] = ch;
				i++;
			}
			
			return chReturn;
		}
	}
	
	// Converting String to CharArray
	public static char[] StringToCharArray(String szParam, short iLength)
	{
		// Single-width form: "AB" with width 4 gives A, B, '\0', '\0'. A string longer than
		// iLength throws ArrayIndexOutOfBoundsException.
		char[] chReturn = new char[iLength];
		char[] chTemp = szParam.toCharArray();
		
		int i=0;
		for(char ch: chTemp)
		{
			chReturn[i] = ch;
			i++;
		}
		
		return chReturn;
	}
	
	// Convert yyyyMMdd integer to Calendar
	public static Calendar ConvertIntToCalendar(Integer iDate)
	{
		// accquired current date
	    Calendar cal = Calendar.getInstance();
	    
	    // convert day, month, and year
	    int iYear = iDate / 10000;
	    // Tracing 10203: the year is 1 and the remainder is 203, which the next two lines split
	    // into month 2 and day 3.
	    Integer iTempDate = iDate - (iYear * 10000);
	    int iMonth = iTempDate / 100;
	    int iDay = iTempDate - (iMonth * 100);
	    
	    // set new date, month, and year (Calendar months are zero-based)
	    cal.set(Calendar.YEAR, iYear);
	    cal.set(Calendar.MONTH, iMonth - 1);
	    // Calendar is lenient by default, so a day past the end of the month rolls into the next
	    // month instead of failing.
	    cal.set(Calendar.DATE, iDay);
	    
	    // The time of day stays at the current clock time, because only the year, month and date
	    // fields are set.
	    return cal;
	}
	
	/**
	 * Returns midnight of the parsed day in the default time zone, or null for non-positive input
	 * or when parsing fails.
	 */
	public static Date ConvertIntToDate(Integer iDate)
	{
		// accquired date
	    Date CurDate = null;
	    
	    // if value is zero or negative, just return null
	    if(iDate <= 0)
	    	return null;
	    
	    // parse date from string
	    SimpleDateFormat simpleDF = new SimpleDateFormat("yyyyMMdd");
	    
	    // The number is turned into text without padding, so only an eight-digit value maps
	    // straight onto the yyyyMMdd pattern.
	    String szDate = iDate.toString();
	    
	    try {
			// SimpleDateFormat is lenient by default, so out-of-range month or day values roll
			// over rather than throw. A ParseException is printed and leaves CurDate null.
			CurDate = simpleDF.parse(szDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	    
	    return CurDate;
	}
	
	/**
	 * Returns a Date that carries only the parsed hours, minutes and seconds; its date part is the
	 * epoch day in the default time zone. Zero or negative input returns null.
	 */
	public static Date ConvertIntToTime(Integer iTime)
	{
		// accquired time
	    Date CurTime = null;
	    
	    // if value is zero or negative, just return null
	    if(iTime <= 0)
	    	return null;
	    
	    // parse time from string
	    SimpleDateFormat simpleDF = new SimpleDateFormat("HHmmss");
	    
	    // zero-padded: 93000 is 09:30:00
	    String szTime = String.format("%06d", iTime);
	    
	    try {
			// A new formatter is built per call, so concurrent callers never share
			// SimpleDateFormat's internal parse state.
			CurTime = simpleDF.parse(szTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	    
	    return CurTime;
	}
}
