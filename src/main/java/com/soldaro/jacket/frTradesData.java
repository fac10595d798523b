/*
 * Fragment that shows an account's trades as a table, with the total commission in the footer.
 * InitTrades opens a clsDataManager request, either ViewSpecificTradeList with m_idateTradingSet
 * when m_bAccHistory is set or ViewCurrTradeList otherwise. Its callbacks are posted to hHandle,
 * which builds rows on the fragment's creating thread. Each row is filled field by field through
 * rowMap and PrintTextToRow, and tapping a row opens a dlgTradeDetail.
 */
package com.soldaro.jacket;

import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class frTradesData  extends Fragment {
	LinearLayout LL;
	LinearLayout LLH;
	RelativeLayout RLF;
	int white = Color.parseColor("#FFFFFF");
	int orange = Color.rgb(255, 102, 0);
	int red = Color.rgb(255, 0, 0);
	int green = Color.rgb(0, 255, 0);
	int yellow = Color.rgb(255, 255, 0);
	/**
	 * Despite the name this is white, so product codes render white.
	 */
	int greenBBJ = Color.rgb(255, 255, 255);
	clsDataManager dm;
	/**
	 * Maps field names to TextView ids in trades_row. "TimeStamp" is not a field itself; it stands
	 * for the separate date and time fields.
	 */
	Map<String, Integer> rowMap = new HashMap<String, Integer>();
	Vector<String> vOriMap = new Vector<String>();	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View Parent = inflater.inflate(R.layout.trades_data, container, false);	
		LL = (LinearLayout)Parent.findViewById(R.id.llTradesData);
		LLH= (LinearLayout)Parent.findViewById(R.id.llTradesDataHeader);
		RLF= (RelativeLayout)Parent.findViewById(R.id.llTradesDataFooter);
		// The footer must exist before rows arrive, because AddNewData writes the total into RLF's
		// first child.
		InitTableHeader(container);
		
		SetDefaultRowMap();
		
		InitTrades();
		return Parent;
	}

	public void InitTrades(){
		if(clsGlobalSettings.m_bAccHistory){
			dm = new clsDataManager(clsMessageComposer.ViewSpecificTradeList, (short)0, 0);
			dm.Init(new Object[]{clsGlobalSettings.m_szBrokerCode, clsGlobalSettings.m_szAccountCode, clsGlobalSettings.m_idateTradingSet}, true);
		}else{
			dm = new clsDataManager(clsMessageComposer.ViewCurrTradeList, (short)0, 0);
			dm.Init(new Object[]{clsGlobalSettings.m_szBrokerCode, clsGlobalSettings.m_szAccountCode}, true);
		}
		dm.SetOnUpdateDataListener(new clsDataManager.UpdateDataListener() {			
			@Override
			public void OnUpdateData(int iUpdateType, Object objParam) {
				PutMessageHandle(iUpdateType,objParam);
			}
		});
	}
	
	public void InitTableHeader(ViewGroup container){
		LayoutInflater li = LayoutInflater.from(getActivity());
        View headerRow = li.inflate(R.layout.trades_header, container, false);
        LLH.addView(headerRow);     
                
        View footerRow = li.inflate(R.layout.trades_footer, container, false);        
        RLF.addView(footerRow);
	}

	/**
	 * The update type goes into a Bundle and the payload into msg.obj, so handleMessage can touch
	 * views on the handler's thread.
	 */
	public void PutMessageHandle(int iUpdateType, Object objParam){
		Message msg = hHandle.obtainMessage();
		msg.obj = objParam;
		
		Bundle b = new Bundle();
		b.putInt("UPDATETYPE", iUpdateType);
		msg.setData(b);
		hHandle.sendMessage(msg);
	}
			
	public void SetDefaultRowMap(){
		rowMap.put("ProductCode", R.id.tv1);
		rowMap.put("Side", R.id.tv2);
		rowMap.put("Price", R.id.tv3);
		rowMap.put("Commission", R.id.tv4);
		rowMap.put("TimeStamp", R.id.tv5);
		rowMap.put("TradeLot", R.id.tv6);
		rowMap.put("TradeId", R.id.tv7);		
	}
	
	public void AddNewData(clsDataTable.DataRow drData){
		View newRow = LayoutInflater.from(getActivity()).inflate(R.layout.trades_row, null);
		// Only keys whose id exists in the row are printed. HashMap order doesn't matter because
		// each key fills its own view.
		for(String key:rowMap.keySet()){
			TextView tv = (TextView)newRow.findViewById(rowMap.get(key));
			if(tv != null)
				PrintTextToRow(key, tv, drData);
		}
		LL.addView(newRow);
		
		// The row id indexes into vOriMap to find the trade id of the clicked row
		newRow.setId(vOriMap.size());
		vOriMap.add((String)drData.GetData("TradeId"));
		
		newRow.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				String szTradeId = vOriMap.get(v.getId());
				// The row is fetched again by trade id from dm.dtData, so the dialog gets the stored
				// row rather than the one captured at creation.
				clsDataTable.DataRow dr = dm.dtData.GetDataRows(szTradeId);
				OnTradeDataClick(dr);
			}
		});
		
		// The total is recomputed over every stored row on each add, so commissions 1.5 and 2.25
		// show as "3.75". Each Commission value must be a Double.
		double dTotalCommission = 0;
		for(int i = 0; i < dm.dtData.Count(); i ++){
			dTotalCommission = dTotalCommission + (Double)dm.dtData.GetDataRows(i).GetData("Commission");
		}
		
		TextView tvTotalCommission = (TextView)RLF.getChildAt(0).findViewById(R.id.tv8);
		tvTotalCommission.setText(String.format("%,.2f", dTotalCommission));		
	}

	public void PrintTextToRow(String key, TextView tv, clsDataTable.DataRow drData){
		String szProductCode = (String)drData.GetData("ProductCode");		

		// Decimal places default to 0 for codes missing from m_mapProductName. With 3 decimals the
		// format is "%,.3f", and 1.23456 prints as "1.235".
		Short iDecPoint = 0;
		if(clsGlobalSettings.m_mapProductName.containsKey(szProductCode)){
			iDecPoint = clsGlobalSettings.m_mapProductDecimal.get(szProductCode);
		}
		
		String szFormat = "%,." + iDecPoint.toString() + "f";
		
		tv.setTextColor(white);
		if(key.equals("ProductCode")){
			String szCode = (String)drData.GetData("ProductCode");
			char chSpot = 'U';
			if(clsGlobalSettings.m_mapProductSpot.containsKey(szCode)){
				chSpot = clsGlobalSettings.m_mapProductSpot.get(szCode);
			}
			if(chSpot == 'S'){
				szCode = szCode+'*';
			}
			tv.setTextColor(greenBBJ);
			tv.setText(szCode);
		}else if(key.equals("Side")){
			byte bSide = (Byte)drData.GetData(key);
			// The side byte is an ASCII digit: '1' shows as green "Long" and '2' as red "Short".
			// Any other value keeps the layout text, in white.
			char chSide = (char)bSide;
			switch(chSide){
				case '1':
					tv.setTextColor(green);
					tv.setText("Long");
					break;
				case '2':
					tv.setTextColor(red);
					tv.setText("Short");
					break;
			}
		}else if (key.equals("Price")){
			double dPrice = (Double)drData.GetData(key);
			tv.setText(String.format(szFormat, dPrice));
		}else if (key.equals("Commission")){
			double dCommission = (Double)drData.GetData(key);
			// Commission always shows two decimals, whatever the product's precision.
			tv.setText(String.format("%,.2f", dCommission));
		}else if(key.equals("TimeStamp")){
			Date xchDate = (Date)drData.GetData("TradeDateStamp");
			Date xchTime = (Date)drData.GetData("TradeTimeStamp");
			
			// If either date part is missing, the cell keeps its layout text.
			if(xchDate != null && xchTime != null){
				SimpleDateFormat finalDF = new SimpleDateFormat("dd-MMM-yy");
				SimpleDateFormat finalTF = new SimpleDateFormat("HH:mm:ss");
				
				tv.setText(finalDF.format(xchDate) + " " + finalTF.format(xchTime));
			}
		}else{
			// Remaining fields such as TradeLot and TradeId print by string concatenation, with
			// "0" shown for null.
			tv.setText(drData.GetData(key)==null?"0":""+drData.GetData(key));
		}
	}
	
	Handler hHandle = new Handler()
	{@Override public void handleMessage(Message msg)
	{			
			Bundle b = msg.getData();			
			Object obj = msg.obj;
			// Update types 1 and 2 both append the row, and other types are ignored.
			switch(b.getInt("UPDATETYPE"))
			{				
				case 1:
				{
					clsDataTable.DataRow dr = (clsDataTable.DataRow)obj;
					AddNewData(dr);
					break;
				}
				case 2:
				{					
					clsDataTable.DataRow dr = (clsDataTable.DataRow)obj;
					AddNewData(dr);
					break;
				}	
			}
	}};
	
	/**
	 * TradeId and TicketId are read with toString, so both must be non-null in the row.
	 */
	private void OnTradeDataClick(clsDataTable.DataRow drData){
		Log.i("TRUS", "GetTradeDetail \r\nTradeid = " + drData.GetData("TradeId").toString() + "\r\nTicketId = " + drData.GetData("TicketId").toString() );
		dlgTradeDetail dlg = new dlgTradeDetail(getActivity(), drData.GetData("TradeId").toString(), drData.GetData("TicketId").toString());
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {		
			@Override
			public void onDismiss(DialogInterface dialog) {
				dlgTradeDetail didlg = (dlgTradeDetail)dialog;
				didlg.Destroy();
			}
		});
		dlg.show();
	}
	
	@Override
	public void onDestroyView() {
		// dm is assigned only in InitTrades, so this needs onCreateView to have run.
		dm.Clear();
		LL.removeAllViews();
		
		super.onDestroyView();
	}
}
