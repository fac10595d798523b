/*
 * Shows settled positions delivered by a clsDataManager as a grouped table, with one collapsible
 * parent row per product code and one child row per data row. Each parent footer shows per-product
 * lot and P/L totals, and a fragment footer shows grand totals. Manager updates are posted to
 * hHandle, whose handleMessage passes type-1 rows to AddNewData. AddNewData finds or creates the
 * product's parent row, then AddChildData fills the new row and recomputes every total from
 * scratch. Three pieces of state must stay in step: index i in vCode is child i of LL, and a child
 * row's view id is its index in dmClosed.dtData.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class frClosedData extends Fragment 
{
	/**
	 * Text colours; the P/L views use green for a positive value, red for a negative one and white
	 * for zero.
	 */
	int white = Color.parseColor("#FFFFFF");
	int orange = Color.rgb(255, 102, 0);
	int red = Color.rgb(255, 0, 0);
	int green = Color.rgb(0, 255, 0);
	int yellow = Color.rgb(255, 255, 0);
	int greenBBJ = Color.rgb(255, 255, 255);

	/**
	 * Maps each field key to the TextView id it fills in a close_row layout; AddChildData walks
	 * these keys and PrintTextToRow branches on them.
	 */
	Map<String, Integer> rowMap = new HashMap<String, Integer>();

	/**
	 * Product codes in the order their parent rows were added to LL, so vCode.indexOf(code) is
	 * also that parent's child index in LL.
	 */
	Vector<String> vCode = new Vector<String>();
	/**
	 * One 0.0 is appended here and in vRPL for every code added to vCode, so all three lists stay
	 * the same length.
	 */
	Vector<Double> vPL = new Vector<Double>();
	Vector<Double> vRPL = new Vector<Double>();
	LinearLayout LL;
	LinearLayout LLH;
	RelativeLayout RLF;
	clsDataManager dmClosed;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View Parent = inflater.inflate(R.layout.close_data, container, false);
		LL = (LinearLayout)Parent.findViewById(R.id.llCloseData);
		LLH = (LinearLayout)Parent.findViewById(R.id.llCloseDataHeader);
		RLF = (RelativeLayout)Parent.findViewById(R.id.llCloseDataFooter);
		// The footer must exist as child 0 of RLF before any data arrives, because AddChildData
		// reads the grand-total views from it.
		InitTableHeader(container);
		SetDefaultRowMap();

		// Runs after SetDefaultRowMap, since rows delivered through the listener are printed using
		// rowMap.
		InitClosed();

		return Parent;
	}
	public void InitClosed()
	{
		// In history mode the request carries broker, account and trading date; otherwise it
		// carries a fixed first parameter and the account code.
		if (clsGlobalSettings.m_bAccHistory == true)
		{
			dmClosed = new clsDataManager(clsMessageComposer.ViewSpecificSettledPosition, (short) 0, 0);
			dmClosed.Init(new Object[] { clsGlobalSettings.m_szBrokerCode, clsGlobalSettings.m_szAccountCode, clsGlobalSettings.m_idateTradingSet }, false);
		}
		else
		{
			dmClosed = new clsDataManager(clsMessageComposer.ViewCurrSettledPosition, (short) 0, 0);
			dmClosed.Init(new Object[] { "063", clsGlobalSettings.m_szAccountCode }, false);
		}
		// Updates are not applied here but posted to hHandle, so view changes run on the thread
		// that owns that handler.
		dmClosed.SetOnUpdateDataListener(new clsDataManager.UpdateDataListener()
		{
			@Override
			public void OnUpdateData(int iUpdateType, Object objParam) 
			{
				PutMessageHandle(iUpdateType, objParam);
			}
		});
	}
	public void PutMessageHandle(int iUpdateType, Object objParam)
	{
		// The update type travels in the Bundle under "UPDATETYPE" and the payload in msg.obj;
		// handleMessage reads both back the same way.
		Message msg = hHandle.obtainMessage();
		msg.obj = objParam;
		Bundle b = new Bundle();
		b.putInt("UPDATETYPE", iUpdateType);
		msg.setData(b);
		hHandle.sendMessage(msg);
	}
	public void SetDefaultRowMap()
	{
		rowMap.put("ProductCode", R.id.tv1);
		rowMap.put("TradingDateOpen", R.id.tv2);
		rowMap.put("TradingDateClose", R.id.tv3);
		rowMap.put("Long", R.id.tv4);
		rowMap.put("Short", R.id.tv5);
		rowMap.put("PriceOpen", R.id.tv6);
		rowMap.put("PriceClose", R.id.tv7);
		rowMap.put("P/L", R.id.tv8);	
		rowMap.put("RealizedP/L", R.id.tv9);
	}
	/**
	 * The container only supplies layout parameters (attachToRoot is false); the header and footer
	 * rows are added to LLH and RLF, which onCreateView must already have looked up.
	 */
	public void InitTableHeader(ViewGroup container)
	{
		LayoutInflater li = LayoutInflater.from(getActivity());
		View headerRow = li.inflate(R.layout.close_header, container, false);
		LLH.addView(headerRow);

		View footerRow = li.inflate(R.layout.close_footer, container, false);
		RLF.addView(footerRow);
	}
	/**
	 * Next view id for a child row; it rises by one per child row and is reset to 0 in
	 * onDestroyView.
	 */
	int id = 0;
	/**
	 * Contract size comes from the row in history mode, otherwise from m_mapContractSize, and is 0
	 * when the code is not in that map. For example, the first row for a code creates parent 0 in
	 * both vCode and LL, and a later row with the same code becomes AddChildData(0, row).
	 */
	public void AddNewData(clsDataTable.DataRow drData)
	{
		String szCode = (String) drData.GetData("ProductCode");
		int iContractSize = 0;
		if (clsGlobalSettings.m_bAccHistory == true)
			iContractSize = (int) drData.GetData("ContractSize");
		else if (clsGlobalSettings.m_mapContractSize.containsKey(szCode))
			iContractSize = clsGlobalSettings.m_mapContractSize.get(szCode);
		if (vCode.contains(szCode) == false)
		{
			LayoutInflater li = LayoutInflater.from(getActivity());
			View newParentRow = li.inflate(R.layout.close_row_parent, null);
			vCode.addElement(szCode);
			vPL.addElement(0.0); vRPL.addElement(0.0);

			LinearLayout LLFooter = (LinearLayout)newParentRow.findViewById(R.id.llCloseRowParentFooter);
			View rowFooter = li.inflate(R.layout.close_row_footer, null);
			LLFooter.addView(rowFooter);

			TextView tvCodeHeader = (TextView)newParentRow.findViewById(R.id.tvCodeHeader);			
			TextView tvContractSize = (TextView)newParentRow.findViewById(R.id.tvContractSize);
			tvContractSize.setText(", Contract Size = " + String.format("%,d", iContractSize));

			// 'X' is the fallback, so the header is starred only when not in history mode and the
			// map says 'S'.
			char chSpot = 'X';
			if (clsGlobalSettings.m_bAccHistory == false && clsGlobalSettings.m_mapProductSpot.containsKey(szCode))
				chSpot = clsGlobalSettings.m_mapProductSpot.get(szCode);

			if (chSpot == 'S')
				tvCodeHeader.setText(szCode + '*');
			else
				tvCodeHeader.setText(szCode);

			tvCodeHeader.setTextColor(greenBBJ);

			// The parent must be in LL before AddChildData, which fetches it with
			// LL.getChildAt(iPOS).
			LL.addView(newParentRow);
			AddChildData(vCode.size()-1, drData);

			// The click passes the displayed text, which may end with '*'; ShowOrHideChild strips
			// that before looking the code up.
			tvCodeHeader.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View arg0) 
				{
					TextView tv = (TextView)arg0;
					ShowOrHideChild((String)tv.getText());
				}
			});
		}
		else
			AddChildData(vCode.indexOf((String) drData.GetData("ProductCode")), drData);
	}
	/**
	 * The '*' is removed only when it is not the first character. The parent is found through the
	 * vCode index, and its child container toggles between GONE and VISIBLE.
	 */
	public void ShowOrHideChild(String szCode)
	{
		int iSpot = szCode.indexOf("*");
		if (iSpot > 0)
			szCode = szCode.substring(0, iSpot);
		LinearLayout LLRows = (LinearLayout)LL.getChildAt(vCode.indexOf(szCode)).findViewById(R.id.llCloseRowParentData);
		if (LLRows.getVisibility() == View.GONE)
			LLRows.setVisibility(View.VISIBLE);
		else
			LLRows.setVisibility(View.GONE);
	}
	/**
	 * After adding the row, it rescans every child of this parent, reading each row from
	 * dmClosed.dtData by its view id, to rebuild the product totals. It then rescans all of dtData
	 * for the grand totals, so the work grows with the number of rows.
	 */
	public void AddChildData(int iPOS, clsDataTable.DataRow drData)
	{		
		View parentRow = LL.getChildAt(iPOS);
		LinearLayout LLRows = (LinearLayout)parentRow.findViewById(R.id.llCloseRowParentData);

		LayoutInflater li = LayoutInflater.from(getActivity());
		// the row id is used as the index into dmClosed.dtData
		View newRow = li.inflate(R.layout.close_row, null); newRow.setId(id++);

		Iterator<String> iterator = rowMap.keySet().iterator();
		while(iterator.hasNext())
		{
			String key = iterator.next();
			TextView tv = (TextView)newRow.findViewById(rowMap.get(key));
			// A key whose id is not present in the close_row layout is skipped.
			if (tv != null)
			{
				PrintTextToRow(key, tv, drData);
			}
		}
		LLRows.addView(newRow);

		// The parent footer uses its own ids: tv8 and tv9 for P/L, tv3 and tv4 for lot totals.
		LinearLayout LLF = (LinearLayout)parentRow.findViewById(R.id.llCloseRowParentFooter);
		TextView tvPL  = (TextView) LLF.findViewById(R.id.tv8);
		TextView tvRPL = (TextView) LLF.findViewById(R.id.tv9);		

		TextView tvTotalLong = (TextView) LLF.findViewById(R.id.tv3);
		TextView tvTotalShort = (TextView) LLF.findViewById(R.id.tv4);

		double dTotalPL = 0.0;
		double dTotalRPL = 0.0;
		long lTotalLot = 0;
		String szCode = "";
		for (int i=0; i<LLRows.getChildCount(); i++)
		{
			View vRow = LLRows.getChildAt(i);
			clsDataTable.DataRow dr = dmClosed.dtData.GetDataRows(vRow.getId());
			szCode = (String) dr.GetData("ProductCode");
			double dPriceOpen = (double) dr.GetData("PriceOpen");
			double dPriceClose = (double) dr.GetData("PriceClose");

			double dLastSettle = (double) dr.GetData("LastSettlePrice");
			int iContractSize = 0;
			if (clsGlobalSettings.m_bAccHistory == true)
				iContractSize = (Integer) dr.GetData("ContractSize");
			else if (clsGlobalSettings.m_mapContractSize.containsKey(szCode))
				iContractSize = clsGlobalSettings.m_mapContractSize.get(szCode);

			long lLot = (long) dr.GetData("Lot");
			char chSideOpen = (char) (byte) dr.GetData("SideOpen");
			char chSideClose = (char) (byte)dr.GetData("SideClose");

			// Example: open 100, close 105, contract size 10, lot 2 gives dPL = 5*10*2 = 100, and
			// -100 when SideOpen is '2' and SideClose is '1'. With a last settle of 103, dRPL =
			// 2*10*2 = 40, negated whenever SideClose is '1'.
			double dPL = (dPriceClose - dPriceOpen) * iContractSize * lLot;
			double dRPL = (dPriceClose - dLastSettle) * iContractSize * lLot;
			if (chSideOpen == '2' && chSideClose == '1') //sell 
				 dPL *= -1;
			if (chSideClose == '1')
				dRPL *= -1;

			// Lots are summed regardless of side.
			lTotalLot += lLot;
            dTotalPL += dPL;
            dTotalRPL += dRPL;
		}

		tvTotalLong.setTextColor(green);
		tvTotalLong.setText(lTotalLot + "");

		tvTotalShort.setTextColor(red);
		tvTotalShort.setText(lTotalLot + "");

		tvPL.setTextColor(dTotalPL > 0 ? green : (dTotalPL < 0 ? red : white));
		tvRPL.setTextColor(dTotalRPL > 0 ? green : (dTotalRPL < 0 ? red : white));		
				
		// "%,.0f" rounds to whole units with grouping, so 1234.6 becomes "+1,235"; only positive
		// values get the '+', since negatives already carry a minus sign.
		if (dTotalPL > 0)
            tvPL.setText("+"+String.format("%,.0f",  dTotalPL));
		else
			tvPL.setText(String.format("%,.0f",  dTotalPL));

		if (dTotalRPL > 0)
			tvRPL.setText("+"+String.format("%,.0f",  dTotalRPL));
		else
			tvRPL.setText(String.format("%,.0f",  dTotalRPL));
		
		// Child 0 of RLF is the footer added in InitTableHeader; its tv7 and tv8 hold the grand
		// totals.
		View rowFooter = RLF.getChildAt(0);
		TextView tvGrandTotalPL = (TextView) rowFooter.findViewById(R.id.tv7);
		TextView tvGrandTotalRPL = (TextView) rowFooter.findViewById(R.id.tv8);

		double dGrandTotalPL = 0, dGrandTotalRPL = 0;
		// Walks dtData by index, independent of which parent row each entry was placed under.
		for (int i=0; i<dmClosed.dtData.Count(); i++)
		{
			clsDataTable.DataRow dr = dmClosed.dtData.GetDataRows(i);
			szCode = (String) dr.GetData("ProductCode");
			double dPriceOpen = (double) dr.GetData("PriceOpen");
			double dPriceClose = (double) dr.GetData("PriceClose");

			double dLastSettle = (double) dr.GetData("LastSettlePrice");
			int iContractSize = 0;
			if (clsGlobalSettings.m_bAccHistory == true)
				iContractSize = (Integer) dr.GetData("ContractSize");
			else if (clsGlobalSettings.m_mapContractSize.containsKey(szCode))
				iContractSize = clsGlobalSettings.m_mapContractSize.get(szCode);

			long lLot = (long) dr.GetData("Lot");
			char chSideOpen = (char) (byte) dr.GetData("SideOpen");
			char chSideClose = (char) (byte)dr.GetData("SideClose");

			double dPL = (dPriceClose - dPriceOpen) * iContractSize * lLot;
			double dRPL = (dPriceClose - dLastSettle) * iContractSize * lLot;

			if (chSideOpen == '2' && chSideClose == '1')
				 dPL *= -1;
			if (chSideClose == '1')
				dRPL *= -1;
                        
			dGrandTotalPL += dPL;
		    dGrandTotalRPL += dRPL;			
		}		
		tvGrandTotalPL.setTextColor(dGrandTotalPL > 0 ? green : (dGrandTotalPL < 0 ? red : white));
		tvGrandTotalRPL.setTextColor(dGrandTotalRPL > 0 ? green : (dGrandTotalRPL < 0 ? red : white));	
		
		if (dGrandTotalPL > 0)
			tvGrandTotalPL.setText("+"+String.format("%,.0f",  dGrandTotalPL));
		else
			tvGrandTotalPL.setText(String.format("%,.0f",  dGrandTotalPL));

		if (dGrandTotalRPL > 0)
			tvGrandTotalRPL.setText("+"+String.format("%,.0f",  dGrandTotalRPL));
		else
			tvGrandTotalRPL.setText(String.format("%,.0f",  dGrandTotalRPL));
	}
	/**
	 * Decimal digits come from the row in history mode, otherwise from m_mapProductDecimal, else
	 * 0. For example, 2 gives "%,.2f", which shows 1234.5 as "1,234.50".
	 */
	public void PrintTextToRow(String key, TextView tv, clsDataTable.DataRow drData)
	{
		String szProductCode = (String) drData.GetData("ProductCode");
		int iDecPoint = 0;
		if (clsGlobalSettings.m_bAccHistory == true)
			iDecPoint = (Integer) drData.GetData("DecimalDigit");
		else if (clsGlobalSettings.m_mapProductDecimal.containsKey(szProductCode))
			iDecPoint = clsGlobalSettings.m_mapProductDecimal.get(szProductCode).shortValue();
		String szFormat = "%,." + String.valueOf(iDecPoint) + "f";
		// White is set first, so any branch that sets no colour leaves the text white.
		tv.setTextColor(white);
		if (key.equals("ProductCode"))
		{
			String szCode = (String) drData.GetData("ProductCode");
			if (clsGlobalSettings.m_bAccHistory == false)
			{
				// With no entry in the spot map, 'U' keeps the code unstarred.
				char chSpot = 'U';
				if (clsGlobalSettings.m_mapProductSpot.containsKey(szCode))
					chSpot = clsGlobalSettings.m_mapProductSpot.get(szCode);
				if (chSpot == 'S')
					szCode = szCode + "*";
			}
			tv.setTextColor(greenBBJ);
			tv.setText(szCode);
		}
		else if (key.equals("Long"))
		{
			// The Long and Short columns both show the row's Lot and differ only in colour.
			long lLot = (long) drData.GetData("Lot");
			tv.setText(lLot + "");
			tv.setTextColor(green);
		}
		else if (key.equals("Short"))
		{
			long lLot = (long) drData.GetData("Lot");
			tv.setText(lLot + "");
			tv.setTextColor(red);
		}
		else if (key.equals("TradingDateOpen") || key.equals("TradingDateClose"))
		{
			// A null date leaves the view's inflated text unchanged.
			Date dateOpen = (Date) drData.GetData(key);
			if (dateOpen != null)
			{
				SimpleDateFormat finalDF = new SimpleDateFormat("dd-MMM-yy");
				tv.setText(finalDF.format(dateOpen));
				// With SideOpen '1' the open date is green and the close date red; '2' reverses
				// this, and any other value keeps white.
				char chSide = (char) (byte) drData.GetData("SideOpen");
				if (chSide == '1')
				{
					if (key.equals("TradingDateOpen"))
						tv.setTextColor(green);
					if (key.equals("TradingDateClose"))
						tv.setTextColor(red);
				}
				else if (chSide == '2')
				{
					if (key.equals("TradingDateOpen"))
						tv.setTextColor(red);
					if (key.equals("TradingDateClose"))
						tv.setTextColor(green);
				}
			}
		}
		else if (key.equals("PriceOpen") || key.equals("PriceClose"))
		{
			double dPrice = (double) drData.GetData(key);
			char chSide = (char) (byte) drData.GetData("SideOpen");
			if (chSide == '1')
			{
				if (key.equals("PriceOpen"))
					tv.setTextColor(green);
				if (key.equals("PriceClose"))
					tv.setTextColor(red);
			}
			else if (chSide == '2')
			{
				if (key.equals("PriceOpen"))
					tv.setTextColor(red);
				if (key.equals("PriceClose"))
					tv.setTextColor(green);
			}
			tv.setText(String.format(szFormat, dPrice));
		}
		else if (key.equals("P/L"))
		{
			String szCode = (String) drData.GetData("ProductCode");
			double dPriceOpen = (double) drData.GetData("PriceOpen");
			double dPriceClose = (double) drData.GetData("PriceClose");
			int iContractSize = 0;
			if (clsGlobalSettings.m_bAccHistory == true)
				iContractSize = (Integer) drData.GetData("ContractSize");
			else if (clsGlobalSettings.m_mapContractSize.containsKey(szCode))
				iContractSize = clsGlobalSettings.m_mapContractSize.get(szCode);
			long lLot = (long) drData.GetData("Lot");
			char chSideOpen = (char) (byte) drData.GetData("SideOpen");
			char chSideClose = (char) (byte) drData.GetData("SideClose");
			// Same formula as the totals in AddChildData, but shown with the product's decimal
			// digits instead of whole units.
			double dPL = (dPriceClose - dPriceOpen) * iContractSize * lLot;
			if (chSideOpen == '2' && chSideClose == '1')
				dPL *= -1;
			tv.setTextColor(dPL > 0 ? green : (dPL < 0 ? red : white));
			if (dPL > 0)
				tv.setText("+" + String.format(szFormat, dPL));
			else
				tv.setText(String.format(szFormat, dPL));
		}
		else if (key.equals("RealizedP/L"))
		{
			String szCode = (String) drData.GetData("ProductCode");
			double dLastSettle = (double) drData.GetData("LastSettlePrice");
			double dPriceClose = (double) drData.GetData("PriceClose");
			int iContractSize = 0;
			if (clsGlobalSettings.m_bAccHistory == true)
				iContractSize = (Integer) drData.GetData("ContractSize");
			else if (clsGlobalSettings.m_mapContractSize.containsKey(szCode))
				iContractSize = clsGlobalSettings.m_mapContractSize.get(szCode);
			long lLot = (long) drData.GetData("Lot");
			char chSideClose = (char) (byte) drData.GetData("SideClose");
			// Measured from LastSettlePrice rather than the open price, and negated whenever
			// SideClose is '1', regardless of SideOpen.
			double dPL = (dPriceClose - dLastSettle) * iContractSize * lLot;
			if (chSideClose == '1')
				dPL *= -1;
			tv.setTextColor(dPL > 0 ? green : (dPL < 0 ? red : white));
			if (dPL > 0)
				tv.setText("+" + String.format(szFormat, dPL));
			else
				tv.setText(String.format(szFormat, dPL));
		}
		else
			tv.setText(drData.GetData(key) == null ? "0" : "" + drData.GetData(key));
	}
		
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the fragment. Only
	 * update type 1 is handled, and its obj must be a DataRow; every other type is dropped.
	 */
	Handler hHandle = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Bundle b = msg.getData();
			Object obj = msg.obj;
			int UpdateType = b.getInt("UPDATETYPE");
			switch (UpdateType)
			{
            case 1:
            	clsDataTable.DataRow dr = (clsDataTable.DataRow) obj;
            	AddNewData(dr);
            	break;            	
            default:
            	break;
			}
		}
	};
	@Override
	public void onDestroyView() 
	{
		// InitClosed in the next onCreateView creates a fresh manager, so the cleared one is not
		// reused.
		dmClosed.Clear();
		LL.removeAllViews();
		// The lists and row ids follow LL and dmClosed.dtData, which the next view starts empty
		vCode.clear();
		vPL.clear();
		vRPL.clear();
		id = 0;
		super.onDestroyView();
	}
}
