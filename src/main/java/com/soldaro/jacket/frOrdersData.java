/*
 * Shows an account's orders as a table of rows and lets the user pick a live order so it can be
 * withdrawn or amended. InitOrders sets up one data manager for either the history list or the
 * current list; in current mode it also sets up withdraw and amend managers. Each manager's update
 * callback posts a Message to its own Handler, so rows and toasts change on that Handler's thread.
 * New rows go to the top of LL and are tracked in two parallel vectors: vLLMap follows the
 * on-screen order and vOriMap the arrival order used as view ids. PrintTextToRow fills each cell
 * from the row field that rowMap links to it.
 */
package com.soldaro.jacket;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class frOrdersData extends Fragment{
	LinearLayout LL, LLH;
	/**
	 * dm feeds the table; dmWithdraw and dmAmend are created only in current-order mode, so they
	 * stay null while history is shown.
	 */
	clsDataManager dm, dmWithdraw, dmAmend;
	clsNavListener nv;
	
	int white = Color.parseColor("#FFFFFF");
	int orange = Color.rgb(255, 102, 0);
	int red = Color.rgb(255,0,0);
	int green = Color.rgb(0,255,0);
	int yellow = Color.rgb(255,255,0);
	/**
	 * Used for the product code cell; despite the name its value is the same as white.
	 */
	int greenBBJ = Color.rgb(255, 255, 255);
	
	/**
	 * Maps a row field name to the TextView id for its cell in orders_row; as a HashMap it yields
	 * cells in no fixed order, which is harmless because each key writes only its own view.
	 */
	Map<String, Integer> rowMap = new HashMap<String, Integer>();
	/**
	 * Order ids in the same order as LL's children, newest first, so indexOf gives the child index
	 * of an order's row.
	 */
	Vector<String> vLLMap = new Vector<String>();
	/**
	 * Order ids in arrival order; each row view's id is its index in this vector.
	 */
	Vector<String> vOriMap = new Vector<String>();
	
	@Override public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View Parent = inflater.inflate(R.layout.orders_data, container, false);
		LL = (LinearLayout)Parent.findViewById(R.id.llOrdersData);
		LLH = (LinearLayout)Parent.findViewById(R.id.llOrdersHeader);
		
		InitTableHeader(container);
		// rowMap is filled before InitOrders starts dm, so rows that arrive afterwards find their
		// cell ids.
		SetDefaultRowMap();
		InitOrders();
		return Parent;
	}
	
	public void InitOrders()
	{
		// With no account code nothing is set up and dm stays null.
		if(clsGlobalSettings.m_szAccountCode != null)
		{
			// History mode also passes the trading date and creates no withdraw or amend manager,
			// so rows there cannot be acted on.
			if(clsGlobalSettings.m_bAccHistory == true)
			{
				dm = new clsDataManager(clsMessageComposer.ViewSpecificOrderList, (short)0, 0);
				dm.Init(new Object[]{clsGlobalSettings.m_szBrokerCode, clsGlobalSettings.m_szAccountCode, clsGlobalSettings.m_idateTradingSet}, false);
			}
			else{
				dm = new clsDataManager(clsMessageComposer.ViewCurrOrderList, (short)0, 0);
				dm.Init(new Object[]{clsGlobalSettings.m_szBrokerCode, clsGlobalSettings.m_szAccountCode}, true);
				
				dmWithdraw = new clsDataManager(clsMessageComposer.ViewCancelOrder, (short)0, 0);
				dmWithdraw.SetOnUpdateDataListener(new clsDataManager.UpdateDataListener(){
					@Override
					public void OnUpdateData(int iUpdateType, Object objParam) {
						PutMessageHandleWithdraw(iUpdateType, objParam);
					}					
				});
				
				dmAmend = new clsDataManager(clsMessageComposer.ViewAmendOrder, (short)0, 0);
				dmAmend.SetOnUpdateDataListener(new clsDataManager.UpdateDataListener(){
					@Override
					public void OnUpdateData(int iUpdateType, Object objParam) {
						PutMessageHandleAmend(iUpdateType, objParam);
					}					
				});
				
			}
			
			// Both branches share this listener, which routes every dm update through hHandle.
			dm.SetOnUpdateDataListener(new clsDataManager.UpdateDataListener(){
				@Override
				public void OnUpdateData(int iUpdateType, Object objParam) {
					PutMessageHandle(iUpdateType, objParam);
				}					
			});
		}
	}
	
	/**
	 * Clears the previous result from dmWithdraw, then starts a request built from the clicked row
	 * and the logged-in broker and account. It needs InitOrders to have run in current-order mode,
	 * because dmWithdraw exists only then.
	 */
	public void WithdrawOrder(clsDataTable.DataRow drData)
	{
		dmWithdraw.dtData.Clear();		
		// Side is stored as a byte code; the char cast gives the same '1' or '2' that
		// PrintTextToRow shows as Buy or Sell.
		byte bSide = (Byte)drData.GetData("Side");
		char chSide = (char)bSide;
		dmWithdraw.Init(new Object[]{(String)drData.GetData("ExchangeOrderId")},
				new Object[]{(String)drData.GetData("TiketId"), (String)drData.GetData("ExchangeCode"), 
			(String)drData.GetData("ProductCode"), chSide, clsGlobalSettings.m_szBrokerCode, 
			clsGlobalSettings.m_szAccountCode}, new Object[]{(Long)drData.GetData("OrderLot")}, false);
	}
	
	/**
	 * Sends the same identifying fields as WithdrawOrder, plus the order's existing type and time
	 * in force and the caller's new price, dActPrice and lot.
	 */
	public void AmendOrder(clsDataTable.DataRow drData, double dPrice, double dActPrice, long lLot)
	{
		dmAmend.dtData.Clear();
		byte bSide = (Byte)drData.GetData("Side");
		char chSide = (char)bSide;
		byte bType = (Byte)drData.GetData("OrderType");
		char chType = (char)bType;
		byte bTIF = (Byte)drData.GetData("TimeInForce");
		char chTIF = (char)bTIF;
		dmAmend.Init(new Object[]{(String)drData.GetData("ExchangeOrderId")},
				new Object[]{(String)drData.GetData("TiketId"), (String)drData.GetData("ExchangeCode"), 
			(String)drData.GetData("ProductCode"), chSide, clsGlobalSettings.m_szBrokerCode, 
			clsGlobalSettings.m_szAccountCode}, 
			new Object[]{chType, chTIF, dPrice, lLot, dActPrice}, 
			false);
	}
	
	/**
	 * The three PutMessage methods share one pattern: the update type goes into a Bundle under
	 * "UPDATETYPE" and the row goes in msg.obj, so the Handler can switch on the type and work on
	 * its own thread.
	 */
	public void PutMessageHandleAmend(int iUpdateType, Object objParam)
	{
		Message msg = hHandleAmend.obtainMessage();
		msg.obj = objParam;
		Bundle b = new Bundle();
		b.putInt("UPDATETYPE", iUpdateType);
		msg.setData(b);
		hHandleAmend.sendMessage(msg);
	}
	
	public void PutMessageHandleWithdraw(int iUpdateType, Object objParam)
	{
		Message msg = hHandleWithdraw.obtainMessage();
		msg.obj = objParam;
		Bundle b = new Bundle();
		b.putInt("UPDATETYPE", iUpdateType);
		msg.setData(b);
		hHandleWithdraw.sendMessage(msg);
	}
	
	public void PutMessageHandle(int iUpdateType, Object objParam)
	{
		Message msg = hHandle.obtainMessage();
		msg.obj = objParam;
		Bundle b = new Bundle();
		b.putInt("UPDATETYPE", iUpdateType);
		msg.setData(b);
		hHandle.sendMessage(msg);
	}
	
	public void OnWithdrawInit(clsDataTable.DataRow drData)
	{
		// Status 'R' shows the reject reason only when one is present, so a rejection with no
		// reason shows nothing; any other status is reported as success.
		byte bStatus = (Byte)drData.GetData("Status");
		char chStatus = (char)bStatus;
		
		switch(chStatus)
		{
		case 'R':
			if(drData.GetData("RejectReason") != null)
			{
				Toast t = Toast.makeText(getActivity(), (String)drData.GetData("RejectReason"), Toast.LENGTH_LONG);
		    	t.show();
			}
			break;
		default:
			Toast t = Toast.makeText(getActivity(), "Order successfully withdrawn", Toast.LENGTH_LONG);
	    	t.show();
			break;
		}
	}
	
	/**
	 * Follows the same status rule as OnWithdrawInit, with an amend message.
	 */
	public void OnAmendInit(clsDataTable.DataRow drData)
	{
		byte bStatus = (Byte)drData.GetData("Status");
		char chStatus = (char)bStatus;
		
		switch(chStatus)
		{
		case 'R':
			if(drData.GetData("RejectReason") != null)
			{
				Toast t = Toast.makeText(getActivity(), (String)drData.GetData("RejectReason"), Toast.LENGTH_LONG);
		    	t.show();
			}
			break;
		default:
			Toast t2 = Toast.makeText(getActivity(), "Order successfully amended", Toast.LENGTH_LONG);
	    	t2.show();			
		}
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the fragment; here
	 * only update type 1, a result row, is acted on and other types are ignored.
	 */
	Handler hHandleAmend = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			Bundle b = msg.getData();
			Object obj = msg.obj;
			
			switch(b.getInt("UPDATETYPE"))
			{
			case 1:
				clsDataTable.DataRow dr = (clsDataTable.DataRow)obj;
				OnAmendInit(dr);				
				break;
			}
		}
	};
	
	Handler hHandleWithdraw = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			Bundle b = msg.getData();
			Object obj = msg.obj;
			
			switch(b.getInt("UPDATETYPE"))
			{
			case 1:
				clsDataTable.DataRow dr = (clsDataTable.DataRow)obj;
				OnWithdrawInit(dr);				
				break;
			}
		}
	};
	
	/**
	 * Type 1 adds a new row, type 2 updates or inserts one, and type 3 rebuilds the whole list.
	 */
	Handler hHandle = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			Bundle b = msg.getData();
			Object obj = msg.obj;
			
			switch(b.getInt("UPDATETYPE"))
			{
			case 1:
				clsDataTable.DataRow dr = (clsDataTable.DataRow)obj;
				AddNewData(dr);				
				break;
			case 2:
				clsDataTable.DataRow dr2 = (clsDataTable.DataRow)obj;
				UpdateData(dr2);
				break;
			case 3:
				RefreshOrderList();
				break;
			}
		}
	};
	
	public void SetDefaultRowMap()
	{
		rowMap.put("ProductCode", R.id.tv1);
		rowMap.put("Side", R.id.tv2);		
		rowMap.put("TiketId", R.id.tv3);
		rowMap.put("OrderStatus", R.id.tv4);
		// "O/R/TLot" is not a row field; PrintTextToRow builds this cell from the order, remain
		// and trade lots.
		rowMap.put("O/R/TLot", R.id.tv5);
		rowMap.put("Price", R.id.tv6);
		rowMap.put("StopPrice", R.id.tv7);
		rowMap.put("OrderType", R.id.tv8);
		rowMap.put("TimeInForce", R.id.tv9);
		rowMap.put("ExchangeDateStamp", R.id.tv10);
		rowMap.put("ExchangeTimeStamp", R.id.tv11);
		rowMap.put("RejectReason", R.id.tv12);
	}
	
	public void InitTableHeader(ViewGroup container)
	{
		View headerRow = LayoutInflater.from(getActivity()).inflate(R.layout.orders_header, container, false);
		LLH.addView(headerRow);
	}
	
	
	public void AddNewData(clsDataTable.DataRow drData)
	{
		View newRow = LayoutInflater.from(getActivity()).inflate(R.layout.orders_row, null);
		
		for(String key : rowMap.keySet())
		{
			TextView tv = (TextView)newRow.findViewById(rowMap.get(key));
			// Cells that the row layout lacks are skipped.
			if(tv != null)
			{
				PrintTextToRow(key, tv, drData);
			}
		}
		// Inserting at index 0 in both LL and vLLMap keeps their indexes aligned.
		LL.addView(newRow, 0);
		
		vLLMap.add(0, (String)drData.GetData("TiketOrderId"));
		
		// the row id is the row's index in vOriMap
		newRow.setId(vOriMap.size());
		// Example: order A arrives, then B; LL shows [B, A], vLLMap is [B, A], vOriMap is [A, B],
		// so B's view id 1 resolves through vOriMap.get(1) to B.
		vOriMap.add((String)drData.GetData("TiketOrderId"));
		newRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// Clicks are acted on only in current-order mode.
				if(clsGlobalSettings.m_bAccHistory == false)
				{
				
					String szTiketOrderId = vOriMap.get(arg0.getId());
					
					// The row is fetched from dm at click time, so its status reflects every
					// update applied since the row was drawn.
					clsDataTable.DataRow dr = dm.dtData.GetDataRows(szTiketOrderId);
					
					if(dr != null)
					{
						byte bStatus = (Byte)dr.GetData("OrderStatus");
						char chStatus = (char)bStatus;
						// Only statuses '0', '1' and '5' are passed on; PrintTextToRow shows these
						// as Working or PartFilled.
						if(chStatus == '0' || chStatus == '1' || chStatus == '5')
						{
							OnOrderClicked(dr);
						}
					}
					
				}
			}
		});		
	}
	
	public void SetNavListener(clsNavListener nv)
	{
		this.nv = nv;
	}
	
	public void OnOrderClicked(clsDataTable.DataRow drData)
	{
		// Clicks made before SetNavListener are dropped.
		if(nv != null)
		{
			nv.OnOrderClicked(drData);
		}
	}
	
	/**
	 * An order id not yet shown gets a new row built exactly as in AddNewData; a known id rewrites
	 * the cells of its existing view in place.
	 */
	public void UpdateData(clsDataTable.DataRow drData)
	{
		String szTiketId = (String)drData.GetData("TiketOrderId");
		int iPOS = vLLMap.indexOf(szTiketId);
		if(iPOS < 0){
			View newRow = LayoutInflater.from(getActivity()).inflate(R.layout.orders_row, null);
			
			for(String key : rowMap.keySet())
			{
				TextView tv = (TextView)newRow.findViewById(rowMap.get(key));
				if(tv != null)
				{
					PrintTextToRow(key, tv, drData);
				}
			}
			LL.addView(newRow, 0);
			
			vLLMap.add(0, (String)drData.GetData("TiketOrderId"));
			
			newRow.setId(vOriMap.size());
			vOriMap.add((String)drData.GetData("TiketOrderId"));
			newRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(clsGlobalSettings.m_bAccHistory == false)
					{

						String szTiketOrderId = vOriMap.get(arg0.getId());
						clsDataTable.DataRow dr = dm.dtData.GetDataRows(szTiketOrderId);
						
						if(dr != null)
						{
							byte bStatus = (Byte)dr.GetData("OrderStatus");
							char chStatus = (char)bStatus;
							
							if(chStatus == '0' || chStatus == '1' || chStatus == '5')
							{
								OnOrderClicked(dr);
							}
						}
					}
				}
			});	
		}
		else
		{
			// The child index equals the vLLMap index, e.g. vLLMap [C, B, A] and an update for B
			// give iPOS 1, which is LL's second child.
			View row = LL.getChildAt(iPOS);
			
			for(String key : rowMap.keySet())
			{
				TextView tv = (TextView)row.findViewById(rowMap.get(key));
				if(tv != null)
				{
					PrintTextToRow(key, tv, drData);
				}
			}
		}
	}
	
	/**
	 * Drops all rows and both id vectors before re-initialising, so old view ids cannot resolve to
	 * new orders; it re-inits with the current-list arguments.
	 */
	public void RefreshOrderList()
	{
		dm.Destroy();       
        vOriMap.clear();       
        vLLMap.clear();
        LL.removeAllViews();
        
        dm.Init(new Object[]{clsGlobalSettings.m_szBrokerCode, clsGlobalSettings.m_szAccountCode}, true);
	}
	
	/**
	 * Each call first resets the colour to white, and the branch for the key may then override it.
	 */
	public void PrintTextToRow(String key, TextView tv, clsDataTable.DataRow drData)
	{
		String szProductCode = (String)drData.GetData("ProductCode");
		// Decimals default to 0 when the product is not in the map; with 2 the format is "%,.2f",
		// so 1234.5 prints as "1,234.50".
		Short iDecPoint = 0;
		
		if(clsGlobalSettings.m_mapProductDecimal.containsKey(szProductCode))
			iDecPoint = clsGlobalSettings.m_mapProductDecimal.get(szProductCode);
		String szFormat = "%,." + iDecPoint.toString() + "f";
		
		tv.setTextColor(white);
		
		if(key.equals("ProductCode"))
		{
			String szCode = (String)drData.GetData("ProductCode");
			char chSpot = 'U';
			if(clsGlobalSettings.m_mapProductSpot.containsKey(szCode))
			{
				chSpot = clsGlobalSettings.m_mapProductSpot.get(szCode);
			}
			// Spot products get a "*" after the code; frQuoteAddData strips the same marker when a
			// row is clicked.
			if(chSpot == 'S')
			{
				szCode += "*";
			}
			tv.setTextColor(greenBBJ);
			tv.setText(szCode);
		}
		else if(key.equals("Side"))
		{
			byte bSide = (Byte)drData.GetData(key);
			char chSide = (char)bSide;
			switch(chSide)
			{
			case '1':
				tv.setTextColor(green);
				tv.setText("Buy");
				break;
			case '2':
				tv.setTextColor(red);
				tv.setText("Sell");
				break;
			default:
				break;
			}
		}
		else if(key.equals("OrderStatus"))
		{
			byte bStatus = (Byte)drData.GetData(key);
			char chStatus = (char)bStatus;
			switch(chStatus)
			{
			case '0': 
				tv.setText("Working"); 
				tv.setTextColor(green);
				break;
			
			case '1': 
				tv.setText("PartFilled"); 
				tv.setTextColor(Color.rgb(255, 128, 64));
				break;
			case '2': 
				tv.setText("Filled"); 
				tv.setTextColor(Color.YELLOW);
				break;
			// A cancelled order with any traded lot shows as PartCanceled instead.
			case '4': 
				tv.setText("Cancelled"); 
				tv.setTextColor(Color.BLUE);
				if((Long)drData.GetData("TradeLot") > 0)
				{
					tv.setText("PartCanceled");
					tv.setTextColor(Color.rgb(27, 203, 168));
				}				
				break;
			case '8': 
				tv.setText("Rejected"); 
				tv.setTextColor(Color.MAGENTA);
				break;
			case 'F': 
				tv.setText("PendNew"); 
				break;
			case '6': 
				tv.setText("PendCancel"); 
				break;
			case '9': 
				tv.setText("Suspended"); 
				tv.setTextColor(red);
				break;
			case 'E': 
				tv.setText("PendReplace"); 
				break;
			// Status '5' shows as Working until some lot has traded, and then shows as PartFilled.
			case '5': 
				tv.setText("Working"); 
				tv.setTextColor(green);
				if((Long)drData.GetData("TradeLot") > 0)
				{
					tv.setText("PartFilled");
					tv.setTextColor(Color.rgb(255, 128, 64));
				}	
				break;
				
			default: 
				tv.setText("Unknown");
				break;
			}
		}
		else if(key.equals("O/R/TLot"))
		{
			// Shows order/remain/trade lots, e.g. "10/4/6".
			long lOrder = (Long)drData.GetData("OrderLot");
			long lRemain = (Long)drData.GetData("RemainLot");
			long lTrade = (Long)drData.GetData("TradeLot");
			tv.setText(lOrder + "/" + lRemain + "/" + lTrade);
		}
		else if(key.equals("Price") || key.equals("StopPrice"))
		{
			double dPrice = (Double)drData.GetData(key);
			tv.setTextColor(yellow);
			tv.setText(String.format(szFormat, dPrice));
		}
		else if(key.equals("OrderType"))
		{
			byte bType = (Byte)drData.GetData(key);
			char chType = (char)bType;
			switch(chType)
			{
			case '1': tv.setText("Market"); break;
			case '2': tv.setText("Limit"); tv.setTextColor(green); break;
			case '4': tv.setText("StopLimit"); tv.setTextColor(red); break;
			case 't': tv.setText("TakeProfit"); tv.setTextColor(Color.BLUE); break;
			case 'Y': tv.setText("CashSettlement"); break;
			case 'Z': tv.setText("PhysicalSettlement"); break;
			default: break;
			}
		}
		else if(key.equals("TimeInForce"))
		{
			byte bTIF = (Byte)drData.GetData(key);
			char chTIF = (char)bTIF;
			switch(chTIF)
			{
			case '0': tv.setText("Day"); tv.setTextColor(red); break;
			case '1': tv.setText("GTC"); break;
			case '3': tv.setText("FAK"); tv.setTextColor(green); break;
			case '4': tv.setText("FOK"); tv.setTextColor(Color.BLUE); break;
			case '6': tv.setText("GTD"); break;
			default: break;
			}
		}
		else if (key.equals("ExchangeDateStamp"))
		{
			Date xchDate = (Date)drData.GetData(key);
			if(xchDate != null)
			{
				// A new SimpleDateFormat is made on each call and uses the default locale.
				SimpleDateFormat finalDF = new SimpleDateFormat("dd-MMM-yy");
				tv.setText(finalDF.format(xchDate));
			}
		}
		else if (key.equals("ExchangeTimeStamp"))
		{
			Date xchTime = (Date)drData.GetData(key);
			if(xchTime != null)
			{
				SimpleDateFormat finalDF = new SimpleDateFormat("HH:mm:ss");
				tv.setText(finalDF.format(xchTime));
			}
		}
		else
		{
			// Any other key, such as TiketId or RejectReason, prints the raw value, or "0" when it
			// is null.
			tv.setText((drData.GetData(key) == null ? "0" : drData.GetData(key) + "") );
		}
		
		
		
	}
	
	@Override
	public void onDestroyView()
	{
		// Only managers that were created are cleared; in history mode dmWithdraw and dmAmend are
		// null.
		if(dm != null)
		{
			dm.Clear();
		}
		LL.removeAllViews();
		if(dmWithdraw != null)
		{
			dmWithdraw.Clear();
		}
		if(dmAmend != null)
		{
			dmAmend.Clear();
		}
		super.onDestroyView();
	}
}
