/*
 * Shows one product's quote panel, order book, trade book and candle chart, each fed by its own
 * clsDataManager. InitFragment stores the code and registers a listener on each manager. Every
 * listener packs the update type into a Bundle and posts it to a matching Handler, so view changes
 * run on the thread that created the fragment rather than inside the callback. Type 1 builds rows
 * or the chart, type 2 rebuilds a whole table, and type 3 calls Set again with the manager's
 * stored keys. Every displayed value goes through PrintTextToRow, which formats it with the
 * product's decimal count and colours it against the previous price.
 */
package com.soldaro.jacket;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class frQuoteDetailData extends Fragment {
	/**
	 * Text colours used by PrintTextToRow: white is the default, green and red mark a value above
	 * or below the previous price, yellow marks an equal or zero value, and greenBBJ is used only
	 * for the product code.
	 */
	int white = Color.parseColor("#FFFFFF");
	int orange = Color.rgb(255, 102, 0);
	int red = Color.rgb(255, 0, 0);
	int green = Color.rgb(0, 255, 0);
	int yellow = Color.rgb(255, 255, 0);
	int greenBBJ = Color.rgb(116, 140, 32);
	
	/**
	 * Set by InitFragment. PrintTextToRow falls back to it for the decimal lookup when a row has
	 * no ProductCode, and ResetAndInitChart subscribes again with it.
	 */
	String m_code = "";
	
	View m_parent;
	clsDataManager dmQuote;
	clsDataManager dmOrderBook;
	clsDataManager dmTradeBook;
	clsDataManager dmProductChart;
	
	/**
	 * Each map links a data column name to the TextView id that shows it. The quote map targets
	 * views in the fragment layout; the other maps target views inside each newly inflated bid,
	 * offer or trade row.
	 */
	Map<String, Integer> rowMapQuote = new HashMap<String, Integer>();
	Map<String, Integer> rowMapBid = new HashMap<String, Integer>();
	Map<String, Integer> rowMapOffer = new HashMap<String, Integer>();
	Map<String, Integer> rowMapTrade = new HashMap<String, Integer>();
	
	/**
	 * LLB, LLO and LLT hold the body rows. LLBH, LLOH and LLTH hold the header row added by
	 * SetHeader, and for bid and offer they also hold the first data row.
	 */
	LinearLayout LLB, LLO, LLT, LLBH, LLOH, LLTH;
	
	/**
	 * Chart updates: type 1 builds the chart from the table, and type 3 discards the chart and
	 * subscribes again. Type 2 is ignored here.
	 */
	Handler hHandleProductChart = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			Object obj = msg.obj;
			switch (b.getInt("UPDATETYPE"))
			{
			case 1: //Prepare
				InitProductChart((clsDataTable) obj);
				break;
			case 3: // Switch dm
				ResetAndInitChart();
        		break;
        	default: 
        		break;
			}
		}
	};
	
	/**
	 * Trade book updates: type 1 appends one row, type 2 replaces all rows with the given table,
	 * and type 3 calls Set again for each key array the manager holds.
	 */
	Handler hHandleTradeBook = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			Object obj = msg.obj;
			switch (b.getInt("UPDATETYPE"))
			{
			case 1: //Prepare
				clsDataTable.DataRow dr = (clsDataTable.DataRow)obj;
				
				InitTradeBook(dr);
				
				break;
			case 2: //Update
				UpdateTradeBook((clsDataTable)obj);
				break;
			case 3: // Switch dm
				for (Object[] objKey : dmTradeBook.mapKeySetData.values())
				{
					dmTradeBook.Set(objKey);
				}
        		break;
        	default: 
        		break;
			}
		}
	};
	
	/**
	 * Same scheme as the trade book handler, but each row fills both the bid and the offer column.
	 */
	Handler hHandleOrderBook = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			Object obj = msg.obj;
			switch (b.getInt("UPDATETYPE"))
			{
			case 1: //Prepare
				clsDataTable.DataRow dr = (clsDataTable.DataRow)obj;
				
				InitOrderBook(dr);
				
				break;
			case 2: //Update
				UpdateOrderBook((clsDataTable)obj);
				break;
			case 3: // Switch dm
				for (Object[] objKey : dmOrderBook.mapKeySetData.values())
				{
					dmOrderBook.Set(objKey);
				}
        		break;
        	default: 
        		break;
			}
		}
	};
	
	/**
	 * Quote panel: types 1 and 2 are handled alike, because UpdateData rewrites every mapped field
	 * from a single row.
	 */
	Handler hHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			Object obj = msg.obj;
			switch (b.getInt("UPDATETYPE"))
			{
			case 1: //Prepare
				clsDataTable.DataRow dr = (clsDataTable.DataRow)obj;
				
				UpdateData(dr);
				
				break;
			case 2: //Update
				clsDataTable.DataRow dtData = (clsDataTable.DataRow)obj;
				UpdateData(dtData);
				break;
			case 3: // Switch dm
				for (Object[] objKey : dmQuote.mapKeySetData.values())
				{
					dmQuote.Set(objKey);
				}
        		break;
        	default: 
        		break;
			}
		}
	};
	
	/**
	 * Kept public and empty because the platform recreates fragments through this constructor;
	 * setup happens in InitFragment instead.
	 */
	public frQuoteDetailData() { }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Stored in m_parent before any header or row code runs, because all those methods, and
		// every handler, look their views up through it.
		View Parent = inflater.inflate(R.layout.quote_detail_data, container, false);
		
		m_parent = Parent;
		
		SetHeader();
		SetDefaultRowMapQuote();
		SetDefaultRowMapBid();
		SetDefaultRowMapOffer();
		SetDefaultRowMapTrade();
		
	    return Parent;
	}

	public void InitFragment(String szCode) {
		m_code = szCode;
		// Must be called once with the product code before the fragment is destroyed, since
		// onDestroyView clears all four managers created here.
		dmQuote = new clsDataManager(clsMessageComposer.ViewProductData, (short) 0, 0);
		dmQuote.Init(new Object[] { szCode }, true);
		dmQuote.SetOnUpdateDataListener(new clsDataManager.UpdateDataListener() {
			public void OnUpdateData(int iUpdateType, Object objParam) { 
				PutMessageHandle(iUpdateType, objParam);
			}
		});
		
		dmOrderBook = new clsDataManager(clsMessageComposer.ViewOrderBook, (short) 0, 0);
		dmOrderBook.Init(new Object[] { szCode }, true);
		dmOrderBook.SetOnUpdateDataListener(new clsDataManager.UpdateDataListener() {
			public void OnUpdateData(int iUpdateType, Object objParam) { 
				PutMessageHandleOrderBook(iUpdateType, objParam);
			}
		});
		
		dmTradeBook = new clsDataManager(clsMessageComposer.ViewTradeBook, (short) 0, 0);
		dmTradeBook.Init(new Object[] { szCode }, true);
		dmTradeBook.SetOnUpdateDataListener(new clsDataManager.UpdateDataListener() {
			public void OnUpdateData(int iUpdateType, Object objParam) { 
				PutMessageHandleTradeBook(iUpdateType, objParam);
			}
		});
		
		dmProductChart = new clsDataManager(clsMessageComposer.ViewProductChart, (short) 0, 0);
		// The chart manager takes a second argument array and false as its last flag, unlike the
		// other three. ResetAndInitChart repeats these exact arguments, so change both together.
		dmProductChart
				.Init(new Object[] { szCode, "F" },
						new Object[] { 0, 0, 32 },
						false);
		dmProductChart.SetOnUpdateDataListener(new clsDataManager.UpdateDataListener() {
			public void OnUpdateData(int iUpdateType, Object objParam) { 
				PutMessageHandleProductChart(iUpdateType, objParam);
			}
		});
	}
	
	/**
	 * Adds one header row to each of the three header containers. That header stays at index 0,
	 * which is what UpdateOrderBook keeps when it removes the data row at index 1.
	 */
	public void SetHeader()
	{
		LLBH = (LinearLayout)m_parent.findViewById(R.id.llOrderBookBidHeader);
		LayoutInflater li = LayoutInflater.from(getActivity());
		View newRow = li.inflate(R.layout.quote_detail_bid_header, null);
		LLBH.addView(newRow);
		
		LLOH = (LinearLayout)m_parent.findViewById(R.id.llOrderBookOfferHeader);
		newRow = li.inflate(R.layout.quote_detail_offer_header, null);
		LLOH.addView(newRow);
		
		LLTH = (LinearLayout)m_parent.findViewById(R.id.llTradeBookHeader);
		newRow = li.inflate(R.layout.quote_detail_trade_header, null);
		LLTH.addView(newRow);
	}
	
	public void SetDefaultRowMapQuote()
	{
		rowMapQuote.put("LastPrice", R.id.tv1);
		rowMapQuote.put("Chg", R.id.tv2);
		rowMapQuote.put("Chg%", R.id.tv3);
		rowMapQuote.put("OpenPrice", R.id.tv4);
		rowMapQuote.put("PreviousPrice", R.id.tv5);
		rowMapQuote.put("AveragePrice", R.id.tv6);
		rowMapQuote.put("HighPrice", R.id.tv7);
		rowMapQuote.put("LowPrice", R.id.tv8);
		rowMapQuote.put("SettlementPrice", R.id.tv9);
		rowMapQuote.put("LastTradedLot", R.id.tv10);
		rowMapQuote.put("TotalFreq", R.id.tv11);
		rowMapQuote.put("TotalLot", R.id.tv12);
	}

	public void SetDefaultRowMapBid()
	{
		rowMapBid.put("BidLot", R.id.tv1);
		rowMapBid.put("BidPrice", R.id.tv2);
	}
	
	public void SetDefaultRowMapOffer()
	{
		// Offer columns are mirrored against the bid row: here price sits in tv1 and lot in tv2.
		rowMapOffer.put("OfferLot", R.id.tv2);
		rowMapOffer.put("OfferPrice", R.id.tv1);
	}
	
	public void SetDefaultRowMapTrade()
	{
		rowMapTrade.put("Price", R.id.tv1);
		rowMapTrade.put("Lot", R.id.tv2);
		rowMapTrade.put("Freq", R.id.tv3);
	}
	
	/**
	 * The four Put methods differ only in the target Handler. The object travels in msg.obj and
	 * the update type in the Bundle under UPDATETYPE, which each handler reads back.
	 */
	public void PutMessageHandleProductChart(int iUpdateType, Object objParam) {
    	Message msg = hHandleProductChart.obtainMessage();
    	msg.obj = objParam;
    	
    	Bundle b = new Bundle();
    	b.putInt("UPDATETYPE", iUpdateType);
    	msg.setData(b);
    	
    	hHandleProductChart.sendMessage(msg);
    }
		
	public void PutMessageHandleTradeBook(int iUpdateType, Object objParam) {
    	Message msg = hHandleTradeBook.obtainMessage();
    	msg.obj = objParam;
    	
    	Bundle b = new Bundle();
    	b.putInt("UPDATETYPE", iUpdateType);
    	msg.setData(b);
    	
    	hHandleTradeBook.sendMessage(msg);
    }
	
	public void PutMessageHandleOrderBook(int iUpdateType, Object objParam) {
    	Message msg = hHandleOrderBook.obtainMessage();
    	msg.obj = objParam;
    	
    	Bundle b = new Bundle();
    	b.putInt("UPDATETYPE", iUpdateType);
    	msg.setData(b);
    	
    	hHandleOrderBook.sendMessage(msg);
    }
	
	public void PutMessageHandle(int iUpdateType, Object objParam) {
    	Message msg = hHandle.obtainMessage();
    	msg.obj = objParam;
    	
    	Bundle b = new Bundle();
    	b.putInt("UPDATETYPE", iUpdateType);
    	msg.setData(b);
    	
    	hHandle.sendMessage(msg);
    }
	
	public void UpdateData(clsDataTable.DataRow drData)
	{
		// Views missing from the layout are skipped, so a key can stay in the map even if its
		// TextView is removed.
		for (String key : rowMapQuote.keySet())
		{
			TextView tv = (TextView)m_parent.findViewById(rowMapQuote.get(key));
			if (tv != null)
			{
				PrintTextToRow(key, tv, drData);
			}
		}
	}
	
	/**
	 * Stays true until the first bid and offer row is placed. That row goes into the header
	 * containers and every later row into the body containers. UpdateOrderBook sets it back to
	 * true before rebuilding.
	 */
	boolean bFirstBidOffer =true;
	public void InitOrderBook(clsDataTable.DataRow drData)
	{
		LLB = (LinearLayout)m_parent.findViewById(R.id.llOrderBookBidData);
		LLO = (LinearLayout)m_parent.findViewById(R.id.llOrderBookOfferData);
		
		LayoutInflater li = LayoutInflater.from(getActivity());
		View newRow = li.inflate(R.layout.quote_detail_bid_row, null);
		for (String key : rowMapBid.keySet())
		{
			TextView tv = (TextView)newRow.findViewById(rowMapBid.get(key));
			if (tv != null)
			{
				PrintTextToRow(key, tv, drData);
			}
		}
		// Example: a three-row table puts row 0 beside the header at index 1 of LLBH, and rows 1
		// and 2 into LLB.
		if (bFirstBidOffer)
			LLBH.addView(newRow);
		else
			LLB.addView(newRow);
		
		newRow = li.inflate(R.layout.quote_detail_offer_row, null);
		for (String key : rowMapOffer.keySet())
		{
			TextView tv = (TextView)newRow.findViewById(rowMapOffer.get(key));
			if (tv != null)
			{
				PrintTextToRow(key, tv, drData);
			}
		}
		if (bFirstBidOffer)
			LLOH.addView(newRow);
		else
			LLO.addView(newRow);
		
		bFirstBidOffer = false;
	}
	
	public void UpdateOrderBook(clsDataTable dtData)
	{
		LLB = (LinearLayout)m_parent.findViewById(R.id.llOrderBookBidData);
		LLO = (LinearLayout)m_parent.findViewById(R.id.llOrderBookOfferData);
		
		// Rebuilds from scratch: it clears both bodies and removes the previous first row from
		// each header container, leaving the header itself at index 0.
		LLB.removeAllViews();
		LLO.removeAllViews();
		
		if (LLBH.getChildCount() > 1)
			LLBH.removeViewAt(1); // Kurang satu row untuk 0
		if (LLOH.getChildCount() > 1)
			LLOH.removeViewAt(1);
		
		bFirstBidOffer =true;
		
		Log.d("TRAS", "Sebelum Init Order Book");
		// Each row goes to InitOrderBook, which inflates one bid row and one offer row from it. An
		// empty table leaves both columns with just their headers.
		for (int i = 0; i < dtData.Count(); i++)
        {
			clsDataTable.DataRow drData = dtData.GetDataRows(i);
			InitOrderBook(drData);
        }
		Log.d("TRAS", "Selesai Update Order Book");
	}
	
	public void InitTradeBook(clsDataTable.DataRow drData)
	{
		LLT = (LinearLayout)m_parent.findViewById(R.id.llTradeBookData);
		
		LayoutInflater li = LayoutInflater.from(getActivity());
		View newRow = li.inflate(R.layout.quote_detail_trade_row, null);
		for (String key : rowMapTrade.keySet())
		{
			TextView tv = (TextView)newRow.findViewById(rowMapTrade.get(key));
			if (tv != null)
			{
				PrintTextToRow(key, tv, drData);
			}
		}
		LLT.addView(newRow);
	}
	
	public void UpdateTradeBook(clsDataTable dtData)
	{
		LLT = (LinearLayout)m_parent.findViewById(R.id.llTradeBookData);
		// The trade book has no header-row special case: every row, including the first, goes into
		// LLT after LLT is emptied.
		LLT.removeAllViews();
		for (int i = 0; i < dtData.Count(); i++)
        {
			clsDataTable.DataRow drData = dtData.GetDataRows(i);
			InitTradeBook(drData);
        }
	}
	
	public void InitProductChart(clsDataTable dtData)
	{
		// A chart is built only when the table has at least two rows. With zero or one row, the
		// chart area stays as it was.
		if (dtData.Count() > 1)
		{
			cvCandleChart cvProductChart = new cvCandleChart(getActivity(), dtData, m_code);
			
			LinearLayout LL = (LinearLayout) m_parent.findViewById(R.id.llProductChart);
			
			LinearLayout.LayoutParams chartParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			cvProductChart.setLayoutParams(chartParams);
			LL.addView(cvProductChart);
		}
	}
	
	public void ResetAndInitChart() 
	{
		// Destroys the old subscription, empties the chart container, then calls Init again. The
		// new data arrives later as a type 1 message for InitProductChart.
		dmProductChart.Destroy();
		
		LinearLayout LL = (LinearLayout) m_parent.findViewById(R.id.llProductChart);
		LL.removeAllViews();
		
		dmProductChart
				.Init(new Object[] { m_code, "F" },
						new Object[] { 0, 0, 32 }, false);
	}
	
	public void PrintTextToRow(String key, TextView tv, clsDataTable.DataRow drData)
	{
		// The decimal count comes from the row's own ProductCode, or from m_code when the row has
		// none. Example: 2 decimals gives "%,.2f", so 1234.5 prints as "1,234.50".
		String szProductCode = (String)drData.GetData("ProductCode");
		Short iDecPoint = 0;
		String szFormat;
		if (szProductCode != null)
		{
			iDecPoint = clsGlobalSettings.m_mapProductDecimal.get(szProductCode);
			szFormat = "%,." + iDecPoint.toString() + "f";
		}
		else
		{
			iDecPoint = clsGlobalSettings.m_mapProductDecimal.get(m_code);
			szFormat = "%,." + iDecPoint.toString() + "f";
		}
		
		// White is set first so that any branch setting no colour ends up white, including the
		// final fallback and the price branches skipped when PreviousPrice is absent.
		tv.setTextColor(white);
		if (key.equals("ProductCode"))
		{
			String szCode = (String)drData.GetData("ProductCode");
			// Products whose spot flag is 'S' get an asterisk after the code.
			char chSpot = clsGlobalSettings.m_mapProductSpot.get(szCode);
			if (chSpot == 'S')
				szCode += "*";
			tv.setTextColor(greenBBJ);
			tv.setText(szCode);
		}
		else if (key.equals("ProductName"))
		{
			tv.setText(clsGlobalSettings.m_mapProductName.get(
							(String)drData.GetData("ProductCode")));
		}
		else if (key.equals("Chg"))
		{
			double dPrev = (double)drData.GetData("PreviousPrice");
			// A LastPrice of 0 is replaced by the previous price, which makes the change 0 and the
			// colour yellow.
			double dLast = ((Double)drData.GetData("LastPrice") == 0) ? (double)drData.GetData("PreviousPrice") 
					: (double)drData.GetData("LastPrice");
			double dChg = dLast - dPrev;
			tv.setTextColor(dChg < 0 ? red : dChg > 0 ? green : yellow);
			
			// Only positive changes get an explicit plus sign; negative ones already carry a minus
			// from formatting. Example: previous 100 and last 98.5 with two decimals gives red
			// "-1.50".
			if (dChg > 0)
				tv.setText("+" + String.format(szFormat, dChg));
			else
				tv.setText(String.format(szFormat, dChg));
		}
		else if (key.equals("Chg%"))
		{
			double dPrev = (double)drData.GetData("PreviousPrice");
			double dLast = ((Double)drData.GetData("LastPrice") == 0) ? (double)drData.GetData("PreviousPrice") 
					: (double)drData.GetData("LastPrice");
			// The percentage always uses two decimals, whatever the product's precision. Example:
			// previous 200 and last 210 gives (10 / 200) * 100 = 5, shown in green as "+5.00%".
			double dChg = ((dLast - dPrev) / dPrev) * 100;
			tv.setTextColor(dChg < 0 ? red : dChg > 0 ? green : yellow);
			
			if (dChg > 0)
				tv.setText("+" + String.format("%,.2f", dChg) + "%");
			else
				tv.setText(String.format("%,.2f", dChg) + "%");
		}
		else if (key.equals("LastPrice"))
		{
			double dPrev = (double)drData.GetData("PreviousPrice");
			double dLast = ((Double)drData.GetData("LastPrice") == 0) ? (double)drData.GetData("PreviousPrice") 
					: (double)drData.GetData("LastPrice");

			// Colour rule shared by the price branches: zero is yellow, above the previous price
			// is green, below it is red, and equal is yellow.
			tv
			.setTextColor(dLast == 0 ? yellow : dPrev < dLast ? green
					: dPrev > dLast ? red : yellow);
			
			tv.setText(String.format(szFormat, dLast));
		}
		else if (key.equals("BestBidPrice"))
		{
			double dPrev = (double)drData.GetData("PreviousPrice");
			// A missing value is treated as 0, so it is shown as a formatted zero in yellow rather
			// than left blank.
			double dBBP = (double)
					(drData.GetData("BestBidPrice") == null ? 0.0 : drData.GetData("BestBidPrice"));
			tv
			.setTextColor(dBBP == 0 ? yellow : dPrev < dBBP ? green
					: dPrev > dBBP ? red : yellow);
			
			tv.setText(String.format(szFormat, dBBP));
			tv.setVisibility(View.VISIBLE);
		}
		else if (key.equals("BestOfferPrice"))
		{
			double dPrev = (double)drData.GetData("PreviousPrice");
			double dBOP = (double)
					(drData.GetData("BestOfferPrice") == null ? 0.0 : drData.GetData("BestOfferPrice"));
			tv
			.setTextColor(dBOP == 0 ? yellow : dPrev < dBOP ? green
					: dPrev > dBOP ? red : yellow);
			
			tv.setText(String.format(szFormat, dBOP));
		}
		else if (key.equals("AveragePrice"))
		{
			double dPrev = (double)drData.GetData("PreviousPrice");
			double dAvg = (double)
					(drData.GetData("AveragePrice") == null ? 0.0 : drData.GetData("AveragePrice"));
			tv
			.setTextColor(dAvg == 0 ? yellow : dPrev < dAvg ? green
					: dPrev > dAvg ? red : yellow);
			
			tv.setText(String.format(szFormat, dAvg));
		}
		else if (key.equals("HighPrice"))
		{
			double dPrev = (double)drData.GetData("PreviousPrice");
			double dHigh = (double)
					(drData.GetData("HighPrice") == null ? 0.0 : drData.GetData("HighPrice"));
			tv
			.setTextColor(dHigh == 0 ? yellow : dPrev < dHigh ? green
					: dPrev > dHigh ? red : yellow);
			
			tv.setText(String.format(szFormat, dHigh));
		}
		else if (key.equals("LowPrice"))
		{
			double dPrev = (double)drData.GetData("PreviousPrice");
			double dLow = (double)
					(drData.GetData("LowPrice") == null ? 0.0 : drData.GetData("LowPrice"));
			tv
			.setTextColor(dLow == 0 ? yellow : dPrev < dLow ? green
					: dPrev > dLow ? red : yellow);
			
			tv.setText(String.format(szFormat, dLow));
		}
		else if (key.equals("PreviousPrice"))
		{
			double dPrev = (double)drData.GetData("PreviousPrice");
			// The previous price is the reference for every other colour, so it is always shown in
			// yellow.
			tv.setTextColor(yellow);
			tv.setText(String.format(szFormat, dPrev));
		}
		else if (key.equals("OpenPrice"))
		{
			double dPrev = (double)drData.GetData("PreviousPrice");
			double dOpen = (double)
					(drData.GetData("OpenPrice") == null ? 0.0 : drData.GetData("OpenPrice"));
			tv
			.setTextColor(dOpen == 0 ? yellow : dPrev < dOpen ? green
					: dPrev > dOpen ? red : yellow);
			
			tv.setText(String.format(szFormat, dOpen));
		}
		else if (key.equals("SettlementPrice"))
		{
			double dPrev = (double)drData.GetData("PreviousPrice");
			double dSettlement = (double)
					(drData.GetData("SettlementPrice") == null ? 0.0 : drData.GetData("SettlementPrice"));
			tv
			.setTextColor(dSettlement == 0 ? yellow : dPrev < dSettlement ? green
					: dPrev > dSettlement ? red : yellow);
			
			tv.setText(String.format(szFormat, dSettlement));
		}
		else if (key.equals("BidPrice"))
		{
			Object objPrevious = drData.GetData("PreviousPrice");
			// Bid, offer and trade prices are written only when the row carries PreviousPrice.
			// Otherwise the view keeps its inflated text and gets only the white colour set
			// earlier.
			if (objPrevious != null)
			{
				double dPrev = (double)objPrevious;
				double dBidPrice = (double)
						(drData.GetData("BidPrice") == null ? 0.0 : drData.GetData("BidPrice"));
				tv
				.setTextColor(dBidPrice == 0 ? yellow : dPrev < dBidPrice ? green
						: dPrev > dBidPrice ? red : yellow);
				
				tv.setText(String.format(szFormat, dBidPrice));
			}
		}
		else if (key.equals("OfferPrice"))
		{
			Object objPrevious = drData.GetData("PreviousPrice");
			if (objPrevious != null)
			{
				double dPrev = (double)objPrevious;
				double dOfferPrice = (double)
						(drData.GetData("OfferPrice") == null ? 0.0 : drData.GetData("OfferPrice"));
				tv
				.setTextColor(dOfferPrice == 0 ? yellow : dPrev < dOfferPrice ? green
						: dPrev > dOfferPrice ? red : yellow);
			
				tv.setText(String.format(szFormat, dOfferPrice));
			}
		}
		else if (key.equals("Price"))
		{
			Object objPrevious = drData.GetData("PreviousPrice");
			if (objPrevious != null)
			{
				double dPrev = (double)objPrevious;
				double dPrice = (double)
						(drData.GetData("Price") == null ? 0.0 : drData.GetData("Price"));
				tv
				.setTextColor(dPrice == 0 ? yellow : dPrev < dPrice ? green
						: dPrev > dPrice ? red : yellow);
			
				tv.setText(String.format(szFormat, dPrice));
			}
		}
		else if (key.equals("LastTradingDate"))
		{
			Date dateLast = clsGlobalSettings.m_mapLastTradeDate.get(
					(String)drData.GetData("ProductCode"));
			if (dateLast != null)
			{
				// Dates are shown as day, short month name and four-digit year, with the text size
				// taken from the txt_subcode_size dimension. With no stored date, the view is left
				// as inflated.
				SimpleDateFormat finalDF = 
						new SimpleDateFormat("dd-MMM-yyyy");
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_subcode_size));
				tv.setText(finalDF.format(dateLast));
			}
		}
		else
		{
			// Any other key is shown as its raw value plus a trailing space, or as "0" when
			// absent. Example: a TotalLot of 1500 appears as "1500 ".
			tv.setText((drData.GetData(key) == null ? "0" : drData.GetData(key) + " "));
		}
	}
	
	@Override
    public void onDestroyView() {
    	
		// Each manager is cleared before super.onDestroyView. All four exist only if InitFragment
		// has run.
		dmQuote.Clear();
		dmOrderBook.Clear();
		dmTradeBook.Clear();
		dmProductChart.Clear();
		
		super.onDestroyView();
	}
}
