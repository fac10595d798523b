/*
 * Shows the account statement and keeps equity, free margin and ratio up to date from three data
 * managers: the statement, the open positions and the quotes. Each manager's listener hands its
 * reply to PutMessageHandle, and hHandle routes it by view id on the fragment's thread. A
 * statement row fills the table and the cash balance. Each new product among the open positions
 * gets one quote subscription, and each quote row recomputes that product's unrealized P/L from
 * dmOpen's current rows. Both paths end in ShowEquity, which combines the shared totals.
 */
package com.soldaro.jacket;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Account statement in one vertical table: the 5014 summary (9913 for a history date), plus
 * equity, free margin and ratio, which add the open positions valued at their quotes.
 */
public class frStatementData extends Fragment
{
	/**
	 * Set in onCreateView before any request goes out, and read by InitSettlementData and
	 * ShowEquity for every reply.
	 */
	View m_parent;
	/**
	 * InitReffPrice reads dmOpen's rows directly rather than keeping its own copy of the open
	 * positions. dmQuotes has no request of its own until a position arrives.
	 */
	clsDataManager dm, dmOpen, dmQuotes;

	/**
	 * Keys are statement column names. Values are the TextView ids inside statement_data_vertical.
	 */
	Map<String, Integer> rowMap = new HashMap<String, Integer>();

	/**
	 * vUPL holds the unrealized P/L of each quoted product, at the same index as vCode.
	 */
	Vector<String> vCode = new Vector<String>();
	Vector<Double> vUPL = new Vector<Double>();

	/**
	 * The four totals start at 0, so an early ShowEquity call (for example a quote arriving before
	 * the statement) computes with zeros for whatever has not come in yet.
	 */
	double m_dCashBalance = 0.;
	double m_dMarginRequired = 0.;
	double m_dCreditLimit = 0.;
	/**
	 * Always the sum of every vUPL slot, rebuilt in full on each quote.
	 */
	double m_dUPL = 0.;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View Parent = inflater.inflate(R.layout.statement_data_vertical, container, false);
		m_parent = Parent;

		// put replaces existing keys, so calling this again on a later onCreateView leaves the map
		// at nine entries.
		SetDefaultRowMap();
		InitStatement();
		return Parent;
	}

	public void SetDefaultRowMap()
	{
		// PrevBalance feeds the BeginBalance row, and InterestOpenPosition feeds the Interest row.
		rowMap.put("PrevBalance", R.id.BeginBalance);
		rowMap.put("MarginIn", R.id.MarginIn);
		rowMap.put("MarginOut", R.id.MarginOut);
		rowMap.put("Adjustment", R.id.Adjustment);
		rowMap.put("Commission", R.id.Commission);
		rowMap.put("InterestOpenPosition", R.id.Interest);
		rowMap.put("RealizedP/L", R.id.RealizedPL);
		rowMap.put("MarginRequired", R.id.MarginRequired);
		rowMap.put("CreditLimit", R.id.CreditLimit);
	}

	/**
	 * The listeners are set before the requests go out, so no reply can arrive unheard. Quotes are
	 * requested later, one per product of the open positions.
	 */
	public void InitStatement()
	{
		// In history mode the end-of-day statement is used and its request carries the trading
		// date as a third parameter.
		if (clsGlobalSettings.m_bAccHistory)
			dm = new clsDataManager(clsMessageComposer.ViewEODStatement, (short)0, 0);
		else
			dm = new clsDataManager(clsMessageComposer.ViewStatementAllInformation, (short)0, 0);
		dm.SetOnUpdateDataListener(new clsDataManager.UpdateDataListener()
		{
			@Override
			public void OnUpdateData(int iUpdateType, Object objParam)
			{
				PutMessageHandle(dm.iViewId, iUpdateType, objParam);
			}
		});
		// The history request goes straight to Init. The live request goes through
		// RequeryStatement so that old rows are cleared first.
		if (clsGlobalSettings.m_bAccHistory)
			dm.Init(new Object[] {clsGlobalSettings.m_szBrokerCode, clsGlobalSettings.m_szAccountCode, clsGlobalSettings.m_idateTradingSet}, false);
		else
			RequeryStatement();

		// Open positions are always the current ones for the account, even in history mode.
		dmOpen = new clsDataManager(clsMessageComposer.ViewCurrOpenPosition, (short)0, 0);
		dmOpen.SetOnUpdateDataListener(new clsDataManager.UpdateDataListener()
		{
			@Override
			public void OnUpdateData(int iUpdateType, Object objParam)
			{
				PutMessageHandle(dmOpen.iViewId, iUpdateType, objParam);
			}
		});
		dmOpen.Init(new Object[] {clsGlobalSettings.m_szBrokerCode, clsGlobalSettings.m_szAccountCode}, false);

		// Created without Init. InitOpenPosition calls Init once per product.
		dmQuotes = new clsDataManager(clsMessageComposer.ViewProductData, (short)0, 0);
		dmQuotes.SetOnUpdateDataListener(new clsDataManager.UpdateDataListener()
		{
			@Override
			public void OnUpdateData(int iUpdateType, Object objParam)
			{
				PutMessageHandle(dmQuotes.iViewId, iUpdateType, objParam);
			}
		});
	}

	/**
	 * 5014 has no primary key, so every reply row is announced as new (type 1). The old rows are
	 * dropped first so that the table holds only the latest statement.
	 */
	public void RequeryStatement()
	{
		dm.dtData.Clear();
		dm.Init(new Object[] {clsGlobalSettings.m_szBrokerCode, clsGlobalSettings.m_szAccountCode}, false);
	}

	/**
	 * Listeners may be called on any thread. The view id travels in the bundle with the update type,
	 * so one handler serves all three data managers on the thread that built this fragment.
	 */
	public void PutMessageHandle(int iViewId, int iUpdateType, Object objParam)
	{
		// obtainMessage takes a Message from the handler's pool, already targeted at hHandle.
		Message msg = hHandle.obtainMessage();
		msg.obj = objParam;
		Bundle b = new Bundle();
		b.putInt("VIEWID", iViewId);
		b.putInt("UPDATETYPE", iUpdateType);
		msg.setData(b);
		hHandle.sendMessage(msg);
	}

	Handler hHandle = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Bundle b = msg.getData();
			Object obj = msg.obj;
			int iUpdateType = b.getInt("UPDATETYPE");

			// Unknown view ids and unlisted update types fall through without effect.
			switch (b.getInt("VIEWID"))
			{
				case clsMessageComposer.ViewStatementAllInformation:
				case clsMessageComposer.ViewEODStatement:
					// Type 1 carries the statement row. Type 2 comes with no row from the server's
					// statement push (MainActivity handler 11) and asks for the statement again.
					if (iUpdateType == 1)
						InitSettlementData((clsDataTable.DataRow)obj);
					else if (iUpdateType == 2)
						RequeryStatement();
					break;
				case clsMessageComposer.ViewCurrOpenPosition:
					// Only new position rows subscribe quotes. Changes to existing rows are still
					// seen, because InitReffPrice rereads dmOpen's rows on every quote.
					if (iUpdateType == 1)
						InitOpenPosition((clsDataTable.DataRow)obj);
					break;
				case clsMessageComposer.ViewProductData:
					// Both update types carry a quote row and recompute the P/L of its product.
					if (iUpdateType == 1 || iUpdateType == 2)
						InitReffPrice((clsDataTable.DataRow)obj);
					break;
			}
		}
	};

	/**
	 * Every movement is added as stored, so an outflow only reduces the balance if its value is
	 * negative. Interest is absent from 5014 and CreditLimit is never filled in 9913; a missing
	 * value counts and shows as 0.
	 */
	public void InitSettlementData(clsDataTable.DataRow drData)
	{
		// Rows whose TextView is missing from the layout are skipped, but their values still enter
		// the cash balance below.
		for (String key : rowMap.keySet())
		{
			TextView tv = (TextView)m_parent.findViewById(rowMap.get(key));
			if (tv != null)
				tv.setText(String.format("%,.2f", GetAmount(drData, key)));
		}

		// Example: PrevBalance 10,000, MarginIn 2,000, MarginOut -500 and Commission -20, with the
		// rest missing, give a cash balance of 11,480. MarginRequired and CreditLimit are kept
		// apart from the cash balance.
		m_dCashBalance = GetAmount(drData, "PrevBalance") + GetAmount(drData, "MarginIn") + GetAmount(drData, "MarginOut")
				+ GetAmount(drData, "Adjustment") + GetAmount(drData, "Commission") + GetAmount(drData, "InterestOpenPosition")
				+ GetAmount(drData, "RealizedP/L");
		m_dMarginRequired = GetAmount(drData, "MarginRequired");
		m_dCreditLimit = GetAmount(drData, "CreditLimit");
		ShowEquity();
	}

	public double GetAmount(clsDataTable.DataRow drData, String key)
	{
		// A stored value that is not a Double throws ClassCastException here.
		return drData.GetData(key) == null ? 0. : (Double)drData.GetData(key);
	}

	/**
	 * Quotes are subscribed once per product, with a P/L slot starting at 0. Further positions in
	 * the same product add nothing here.
	 */
	public void InitOpenPosition(clsDataTable.DataRow drData)
	{
		String szCode = (String)drData.GetData("ProductCode");
		// contains compares by equals, so a second position in the same product neither adds a
		// slot nor subscribes again.
		if (!vCode.contains(szCode))
		{
			vCode.addElement(szCode);
			vUPL.addElement(0.);
			dmQuotes.Init(new Object[] {szCode}, true);
		}
	}

	/**
	 * Long positions ('1') are valued at the best bid, short ones ('2') at the best offer with the
	 * result negated. A price of 0 or less falls back to the last price, then the previous price.
	 * Products absent from the contract size map count size 0.
	 */
	public void InitReffPrice(clsDataTable.DataRow drData)
	{
		String szCode = (String)drData.GetData("ProductCode");
		// Quotes for products not in vCode are ignored.
		int iPos = vCode.indexOf(szCode);
		if (iPos < 0)
			return;

		// Without an entry the size stays 0, so every position in that product values at 0.
		int iContractSize = 0;
		if (clsGlobalSettings.m_mapContractSize.containsKey(szCode))
			iContractSize = clsGlobalSettings.m_mapContractSize.get(szCode);

		double dTotalUnrealizedPL = 0.;
		// Every open row of this product is revalued on each quote, so the slot always reflects
		// all positions and never accumulates old results. Rows with other sides are skipped.
		for (int i = 0; i < dmOpen.dtData.Count(); i++)
		{
			clsDataTable.DataRow drOpen = dmOpen.dtData.GetDataRows(i);
			// Side is stored as a byte and cast to a char to compare against '1' and '2'.
			char chSide = (char)(byte)drOpen.GetData("Side");
			if (!szCode.equals(drOpen.GetData("ProductCode")) || (chSide != '1' && chSide != '2'))
				continue;

			// Example: long 2 lots, bid 2,650, settle 2,640, size 100 gives (10 × 100 × 2) =
			// 2,000. Short 1 lot, offer 2,652, same settle and size gives 1,200, added as -1,200.
			double dReffPrice = (Double)drData.GetData(chSide == '1' ? "BestBidPrice" : "BestOfferPrice");
			if (dReffPrice <= 0)
			{
				dReffPrice = (Double)drData.GetData("LastPrice");
				if (dReffPrice <= 0)
					dReffPrice = (Double)drData.GetData("PreviousPrice");
			}
			// P/L is measured from the position's LastSettlePrice, not from its open price.
			double dUnrealizedPL = (dReffPrice - (Double)drOpen.GetData("LastSettlePrice")) * iContractSize * (Long)drOpen.GetData("OpenLot");
			dTotalUnrealizedPL += chSide == '2' ? -dUnrealizedPL : dUnrealizedPL;
		}

		// The product's slot is replaced, then the total is summed again from all slots.
		vUPL.set(iPos, dTotalUnrealizedPL);
		m_dUPL = 0.;
		for (int i = 0; i < vUPL.size(); i++)
			m_dUPL += vUPL.get(i);
		ShowEquity();
	}

	/**
	 * Margin required is added as stored, so its sign comes from the statement. Example: cash
	 * 10,000, UPL 500 and margin required -3,000 give equity 10,500, free margin 7,500, and with
	 * credit limit 1,500 a ratio of 300.00%.
	 */
	public void ShowEquity()
	{
		double dEquityBalance = m_dCashBalance + m_dUPL;
		double dFreeMargin = dEquityBalance + m_dMarginRequired;
		// With margin required at 0 this is a double division by zero, which gives Infinity or NaN
		// rather than an exception.
		double dRatio = ((dFreeMargin + m_dCreditLimit) / Math.abs(m_dMarginRequired)) * 100;

		((TextView)m_parent.findViewById(R.id.EquityBalance)).setText(String.format("%,.2f", dEquityBalance));
		((TextView)m_parent.findViewById(R.id.FreeMargin)).setText(String.format("%,.2f", dFreeMargin));
		((TextView)m_parent.findViewById(R.id.Ratio)).setText(String.format("%,.2f", dRatio) + "%");
	}

	@Override
	public void onDestroyView()
	{
		// The managers are cleared with the view, which unsubscribes the quotes and stops replies
		// reaching this fragment.
		dm.Clear();
		dmOpen.Clear();
		dmQuotes.Clear();
		super.onDestroyView();
	}
}
