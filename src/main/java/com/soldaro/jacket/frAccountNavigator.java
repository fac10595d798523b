/*
 * Runs the account tab bar (Orders, Trades, Portfolio, Closed, Statement, Bond) and keeps the
 * count shown in each data tab's label current. tvLastView and szLastHeader record the selected
 * tab; a click on a different tab updates both, swaps the highlight colours and reports the tab's
 * id to the clsNavListener. SetAllHeaderTitle creates four clsDataManager feeds for orders,
 * trades, open positions and settled positions. Their update callbacks call PutMessageHandle,
 * which posts a numeric code to hHandle; the handler then runs on the looper of the thread that
 * created the fragment and rewrites labels or reloads feeds there. onDestroyView clears whichever
 * feeds exist.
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
import android.widget.TextView;

public class frAccountNavigator extends Fragment 
{
	/**
	 * Created only in SetAllHeaderTitle, and left null when no account code is set.
	 */
	clsDataManager dmOrder, dmTrade, dmOpen, dmClose;
	/**
	 * Name of the selected tab; TradeUpdate reads it to decide whether cached open positions must
	 * be dropped.
	 */
	String szLastHeader = "Orders";
	
	TextView tvOrders; 
	TextView tvTrades;
	TextView tvOpen;
	TextView tvClosed;
	TextView tvStatement;
	TextView tvBond;
	/**
	 * The highlighted tab. Each click handler compares against it, so a repeat click on the active
	 * tab does nothing.
	 */
	TextView tvLastView;
	
	public frAccountNavigator()
	{
		
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {      	
		View Parent = inflater.inflate(R.layout.account_navigator, container, false);				
		tvOrders = (TextView)Parent.findViewById(R.id.tvOrders);
		// Orders starts highlighted and selected, matching the initial szLastHeader.
		tvOrders.setBackgroundColor(Color.parseColor("#1E447A"));
		tvLastView = tvOrders;
		
		tvOrders.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Unlike the other tabs, Orders switches even when no account code is set.
				if (tvLastView != tvOrders)
				{
					szLastHeader = "Orders";
					ButtonClicked(R.id.tvOrders);
					tvOrders.setBackgroundColor(Color.parseColor("#1E447A"));
					// The old tab is reset to the normal colour before tvLastView is overwritten
					// on the next line; swapping these two lines would leave the old tab
					// highlighted.
					tvLastView.setBackgroundColor(Color.parseColor("#748C20"));
					tvLastView = tvOrders;
				}
			}				
		});
		
		tvTrades = (TextView)Parent.findViewById(R.id.tvTrades);			
		tvTrades.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if (tvLastView != tvTrades)														
				{
					if (clsGlobalSettings.m_szAccountCode != null)
					{
						szLastHeader = "Trades";					
						// The trade table is emptied before the listener hears of the switch, so
						// the newly shown tab starts from no rows.
						dmTrade.dtData.Clear();
						ButtonClicked(R.id.tvTrades);
						
						tvTrades.setBackgroundColor(Color.parseColor("#1E447A"));
						tvLastView.setBackgroundColor(Color.parseColor("#748C20"));
						tvLastView = tvTrades;
					}
				}
			}				
		});
		
		tvOpen = (TextView)Parent.findViewById(R.id.tvOpen);
		tvOpen.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if (tvLastView != tvOpen)
				{
					if (clsGlobalSettings.m_szAccountCode != null)
					{
						szLastHeader = "Open";					
						dmOpen.dtData.Clear();
						dmTrade.dtData.Clear();
						ButtonClicked(R.id.tvOpen);
						
						tvOpen.setBackgroundColor(Color.parseColor("#1E447A"));
						tvLastView.setBackgroundColor(Color.parseColor("#748C20"));
						tvLastView = tvOpen;
					}	
				}
			}				
		});
		
		tvClosed = (TextView)Parent.findViewById(R.id.tvClosed);
		tvClosed.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if (tvLastView != tvClosed)
				{
					if (clsGlobalSettings.m_szAccountCode != null)
					{						
						szLastHeader = "Closed";
						dmClose.dtData.Clear();						
						ButtonClicked(R.id.tvClosed);
						
						tvClosed.setBackgroundColor(Color.parseColor("#1E447A"));
						tvLastView.setBackgroundColor(Color.parseColor("#748C20"));
						tvLastView = tvClosed;
					}
				}
			}				
		});	
		
		// Closed starts hidden, yet its feed is still created and SetCloseHeader still updates its
		// label.
		tvClosed.setVisibility(TextView.GONE);
		tvStatement = (TextView)Parent.findViewById(R.id.tvStatement);
		tvStatement.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if (tvLastView != tvStatement)
				{
					if (clsGlobalSettings.m_szAccountCode != null)
					{
						szLastHeader = "Statement";
						dmOpen.dtData.Clear();
						dmTrade.dtData.Clear();
						ButtonClicked(R.id.tvStatement);
						
						tvStatement.setBackgroundColor(Color.parseColor("#1E447A"));
						tvLastView.setBackgroundColor(Color.parseColor("#748C20"));
						tvLastView = tvStatement;
					}
				}
			}				
		});		
		
		tvBond = (TextView)Parent.findViewById(R.id.tvBond);
		tvBond.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if (tvLastView != tvBond)
				{
					if (clsGlobalSettings.m_szAccountCode != null)
					{						
						szLastHeader = "Bond";	
						ButtonClicked(R.id.tvBond);
						
						tvBond.setBackgroundColor(Color.parseColor("#1E447A"));
						tvLastView.setBackgroundColor(Color.parseColor("#748C20"));
						tvLastView = tvBond;		
					}
				}
			}				
		});		
		
		// When the account row exists, its AccountTradeStatus byte is read as a character, and the
		// values B or S hide the Bond tab.
		clsDataTable.DataRow drAccount = clsGlobalSettings.m_dtAccountMaster.GetDataRows(clsGlobalSettings.m_szAccountCode);
		if (drAccount != null)
		{
			byte bAccTradeStatus = (Byte)drAccount.GetData("AccountTradeStatus");
			char chTradeStatus = (char)bAccTradeStatus;
			
			if ((chTradeStatus == 'B') || (chTradeStatus == 'S'))				
				tvBond.setVisibility(TextView.GONE);
		}
		
		// Called after every tab view is found, because the feed callbacks write into those
		// labels.
		SetAllHeaderTitle();
		
		return Parent;	    				
	}
	
	public void SetAllHeaderTitle()
	{
		if (clsGlobalSettings.m_szAccountCode != null)
		{
			// History mode passes m_idateTradingSet as a third argument and inits every feed with
			// false. Live mode passes only broker and account, with true for orders and trades and
			// false for positions.
			if (clsGlobalSettings.m_bAccHistory)
			{
				dmOrder = new clsDataManager(clsMessageComposer.ViewSpecificOrderList, (short)0, 0);
				dmOrder.Init(new Object[] {clsGlobalSettings.m_szBrokerCode, clsGlobalSettings.m_szAccountCode, clsGlobalSettings.m_idateTradingSet}, false);			
				
				dmTrade = new clsDataManager(clsMessageComposer.ViewSpecificTradeList, (short)0, 0);
				dmTrade.Init(new Object[] {clsGlobalSettings.m_szBrokerCode, clsGlobalSettings.m_szAccountCode, clsGlobalSettings.m_idateTradingSet}, false);			
								
				dmOpen = new clsDataManager(clsMessageComposer.ViewSpecificOpenPosition, (short)0, 0);
				dmOpen.Init(new Object[] {clsGlobalSettings.m_szBrokerCode, clsGlobalSettings.m_szAccountCode, clsGlobalSettings.m_idateTradingSet}, false);		
								
				dmClose = new clsDataManager(clsMessageComposer.ViewSpecificSettledPosition, (short)0, 0);
				dmClose.Init(new Object[] {clsGlobalSettings.m_szBrokerCode, clsGlobalSettings.m_szAccountCode, clsGlobalSettings.m_idateTradingSet}, false);					
			}
			else
			{
				dmOrder = new clsDataManager(clsMessageComposer.ViewCurrOrderList, (short)0, 0);
				dmOrder.Init(new Object[] {clsGlobalSettings.m_szBrokerCode, clsGlobalSettings.m_szAccountCode}, true);			
				
				dmTrade = new clsDataManager(clsMessageComposer.ViewCurrTradeList, (short)0, 0);
				dmTrade.Init(new Object[] {clsGlobalSettings.m_szBrokerCode, clsGlobalSettings.m_szAccountCode}, true);			
								
				dmOpen = new clsDataManager(clsMessageComposer.ViewCurrOpenPosition, (short)0, 0);
				dmOpen.Init(new Object[] {clsGlobalSettings.m_szBrokerCode, clsGlobalSettings.m_szAccountCode}, false);			
								
				dmClose = new clsDataManager(clsMessageComposer.ViewCurrSettledPosition, (short)0, 0);
				dmClose.Init(new Object[] {clsGlobalSettings.m_szBrokerCode, clsGlobalSettings.m_szAccountCode}, false);				
			}
			
			// Order update type 3 becomes code 6 (full reload in RefreshAllData); any other type
			// becomes code 1 (order count).
			dmOrder.SetOnUpdateDataListener(new clsDataManager.UpdateDataListener()
			{
				@Override
				public void OnUpdateData(int iUpdateType, Object objParam) 
				{
					if (iUpdateType == 3)
						PutMessageHandle(6, objParam);
					else
						PutMessageHandle(1, objParam);
				}
			});	
			
			// Trade update type 1 becomes code 2 (trade count) and type 2 becomes code 5
			// (TradeUpdate); all other types are ignored.
			dmTrade.SetOnUpdateDataListener(new clsDataManager.UpdateDataListener()
			{
				@Override
				public void OnUpdateData(int iUpdateType, Object objParam) 
				{
					if (iUpdateType == 1)
						PutMessageHandle(2, objParam);
					
					if (iUpdateType == 2)
						PutMessageHandle(5, objParam);
				}
			});		
			
			// Open and settled position updates always map to codes 3 and 4, whatever their type.
			dmOpen.SetOnUpdateDataListener(new clsDataManager.UpdateDataListener()
			{
				@Override
				public void OnUpdateData(int iUpdateType, Object objParam) 
				{
					PutMessageHandle(3, objParam);
				}
			});	
			
			dmClose.SetOnUpdateDataListener(new clsDataManager.UpdateDataListener()
			{
				@Override
				public void OnUpdateData(int iUpdateType, Object objParam) 
				{
					PutMessageHandle(4, objParam);
				}
			});	
		}		
	}
	
	/**
	 * Packs the code under the key UPDATETYPE and the payload in msg.obj, so callbacks from any
	 * thread reach the labels only through hHandle.
	 */
	public void PutMessageHandle(int iUpdateType, Object objParam)
	{
		Message msg = hHandle.obtainMessage();
		msg.obj = objParam;
		Bundle b = new Bundle();
		b.putInt("UPDATETYPE", iUpdateType);
		msg.setData(b);
		hHandle.sendMessage(msg);
	}
	
	/**
	 * Dispatches on the UPDATETYPE code; the payload in msg.obj is not used by any case.
	 */
	Handler hHandle = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			Bundle b = msg.getData();
			Object obj = msg.obj;

			switch (b.getInt("UPDATETYPE"))
			{
				case 1:
					SetOrdersHeader();
					break;
				case 2:
					SetTradesHeader();
					break;
				case 3:
					SetOpenHeader();
					break;
				case 4:
					SetCloseHeader();		
					break;
				case 5:
					TradeUpdate();
					break;
				case 6:
					RefreshAllData();
				default:
					break;
			}
		}
	};
	
	/**
	 * Orders and trades are destroyed and re-initialised. Open and settled positions are only
	 * emptied and initialised again. All four use broker and account alone, with no trading date.
	 */
	public void RefreshAllData()
	{		
		dmOrder.Destroy();
		dmOrder.Init(new Object[] {clsGlobalSettings.m_szBrokerCode, clsGlobalSettings.m_szAccountCode}, true);	
		
		dmTrade.Destroy();
		dmTrade.Init(new Object[] {clsGlobalSettings.m_szBrokerCode, clsGlobalSettings.m_szAccountCode}, true);	
						
		dmOpen.dtData.Clear();
		dmOpen.Init(new Object[] {clsGlobalSettings.m_szBrokerCode, clsGlobalSettings.m_szAccountCode}, false);		
										
		dmClose.dtData.Clear();
		dmClose.Init(new Object[] {clsGlobalSettings.m_szBrokerCode, clsGlobalSettings.m_szAccountCode}, false);			
	}
	
	/**
	 * The label is the tab name plus the row count, e.g. 12 orders give "Orders(12)".
	 */
	public void SetOrdersHeader()
	{
		tvOrders.setText("Orders(" + dmOrder.dtData.Count() + ")");
	}
	
	public void SetTradesHeader()
	{
		tvTrades.setText("Trades(" + dmTrade.dtData.Count() + ")");
	}
	
	/**
	 * The open-position tab is labelled Portfolio, e.g. 3 rows give "Portfolio(3)".
	 */
	public void SetOpenHeader()
	{
		tvOpen.setText("Portfolio(" + dmOpen.dtData.Count() + ")");
	}
	
	public void SetCloseHeader()
	{
		tvClosed.setText("Closed(" + dmClose.dtData.Count() + ")");
	}
	
	/**
	 * A trade change refreshes the trade count. It empties open positions only while the Open or
	 * Statement tab is showing, and always reloads settled positions.
	 */
	public void TradeUpdate()
	{
		tvTrades.setText("Trades(" + dmTrade.dtData.Count() + ")");
			
		if ((szLastHeader.equals("Open")) || (szLastHeader.equals("Statement")))
			dmOpen.dtData.Clear();
				
		dmClose.dtData.Clear(); 
		dmClose.Init(new Object[] {clsGlobalSettings.m_szBrokerCode, clsGlobalSettings.m_szAccountCode}, false);	
	}
	
	//------------------------------------------
	clsNavListener nv;
	public void SetNavListener(clsNavListener nv)
	{
		this.nv = nv;
	}
	
	public void ButtonClicked(int id)
	{
		if (nv != null)
			nv.OnButtonClicked(id);
	}	
	//------------------------------------------
	
	@Override
	public void onDestroyView() 
	{	
		// Each check covers feeds that were never created because no account code was set.
		if (dmOrder != null)
			dmOrder.Clear();
		if (dmTrade != null)
			dmTrade.Clear();
		if (dmOpen != null)	
			dmOpen.Clear();
		if (dmClose != null)	
			dmClose.Clear();
		super.onDestroyView();
	}
}
