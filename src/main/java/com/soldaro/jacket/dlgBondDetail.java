/*
 * Shows the orders tied to one surety bond as rows beneath a fixed header. The bond key becomes
 * the title and is sent, together with the broker and account codes, in a clsDataManager request.
 * The manager's update callback passes through PutMessageHandle into a Handler, which on update
 * type 1 inflates a row and fills each mapped column. rowMap ties each column key to a TextView id
 * in the row layout, and PrintTextToRow picks the row field and formatting for each key. Destroy
 * clears the manager and the rows, and the owner has to call it.
 */
package com.soldaro.jacket;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class dlgBondDetail extends Dialog {
	int white = Color.parseColor("#FFFFFF"); 
	int orange = Color.rgb(255, 102, 0);
	int red = Color.rgb(255, 0, 0);
	int green = Color.rgb(0, 255, 0);
	int yellow = Color.rgb(255, 255, 0);
	int greenBBJ = Color.rgb(255, 255, 255);
	clsDataManager dm;
	LinearLayout LL,LLH;
	// column name --> view id in the row layout
	Map<String, Integer> rowMap = new HashMap<String, Integer>();
	Vector<String> vOriMap = new Vector<String>();
	
	/**
	 * A Handler built with no Looper argument binds to the thread that constructs the dialog, so
	 * rows are added on that thread whichever thread the manager reports from. Only update type 1
	 * is handled, and any other type is ignored.
	 */
	Handler hHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			Object obj = msg.obj;
			
			int iUpdateType = b.getInt("UPDATETYPE");
			switch (iUpdateType) {
				case 1:{
					clsDataTable.DataRow dr = (clsDataTable.DataRow) obj;
					AddNewData(dr);
					break;
				}
			}
		}
	};
	
	public dlgBondDetail(Context context,String szSNSuretyBond) {
		super(context);
		setContentView(R.layout.dlg_bond_detail);
		
		LL = (LinearLayout) findViewById(R.id.llBondDetailData);
		LLH = (LinearLayout) findViewById(R.id.llBondDetailHeader);
				
		InitTableHeader(context);
		// The row map is filled before InitBondDetail starts the manager, since AddNewData fills
		// only the views named in the map.
		SetDefaultRowMap();
		
		InitBondDetail(szSNSuretyBond);
		
	}
	
	public void InitTableHeader(Context context){
		LayoutInflater mInflater = LayoutInflater.from(context);
		View headerRow = mInflater.inflate(R.layout.bond_detail_header, null);

		LLH.addView(headerRow);
	}
	
	public void SetDefaultRowMap(){
		rowMap.put("Code", R.id.tv1);
		rowMap.put("Side", R.id.tv2);
		rowMap.put("Status", R.id.tv3);
		rowMap.put("O/R/TLot", R.id.tv4);
		rowMap.put("Price", R.id.tv5);
		rowMap.put("TicketId", R.id.tv6);
		rowMap.put("TSDate", R.id.tv7);
		rowMap.put("Amount", R.id.tv8);
	}
	
	public void InitBondDetail(String szSNSuretyBond){
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(szSNSuretyBond);
		dm = new clsDataManager(clsMessageComposer.ViewBondDetail,(short) 0,0);
		// The request carries the broker code, the account code and the bond key, in that order.
		dm.Init(new Object[]{clsGlobalSettings.m_szBrokerCode,clsGlobalSettings.m_szAccountCode,szSNSuretyBond}, false);
		dm.SetOnUpdateDataListener(new clsDataManager.UpdateDataListener() {
			public void OnUpdateData(int iUpdateType, Object objParam) {
				PutMessageHandle(iUpdateType, objParam);
			}
		});
	}
	
	/**
	 * Nothing in this class calls Destroy, so the owner must call it to clear the manager and drop
	 * the rows.
	 */
	public void Destroy(){
		dm.Clear();
		LL.removeAllViews();
	}
	
	public void PutMessageHandle(int iUpdateType,Object objParam){
		// obtainMessage takes a pooled Message; the update type travels in the bundle and the row
		// travels in obj.
		Message msg = hHandle.obtainMessage();
        msg.obj = objParam;
        Bundle b = new Bundle();    
        b.putInt("UPDATETYPE", iUpdateType);
        msg.setData(b);            
        hHandle.sendMessage(msg);
	}
	
	public void AddNewData(clsDataTable.DataRow drData){
		LayoutInflater mInflater = LayoutInflater.from(getContext());
		View newRow = mInflater.inflate(R.layout.bond_detail_row, null);

		// HashMap order is unspecified, but each key writes a different view, so the fill order
		// does not matter. A key whose id is missing from the row layout is skipped.
		for (String key : rowMap.keySet()) {
		    int rid = rowMap.get(key);
		    TextView tv = (TextView)newRow.findViewById(rid);
		    
		    if(tv != null)
		    {
		    	PrintTextToRow(key,tv,drData);
		    }
		}
		LL.addView(newRow);
	}
	
	public void PrintTextToRow(String key,TextView tv,clsDataTable.DataRow drData){
		String szFormat = "%,.2f";
		tv.setTextColor(white);
		if(key.equals("Code")){
			String szCode = (String) drData.GetData("ProductCode");
			tv.setText(szCode);
		}else if(key.equals("Side")){
			// A side other than '1' or '2' keeps the text inflated from the layout, in white.
			byte bSide = (Byte) drData.GetData(key);
			char chSide = (char) bSide;
			switch (chSide) {
			case '1':
				tv.setTextColor(green);
				tv.setText("Buy");
				break;
			case '2':
				tv.setTextColor(red);
				tv.setText("Sell");
				break;
			}
		}else if(key.equals("Status")){
			byte bStatus = (Byte) drData.GetData("OrderStatus");
			char chStatus = (char) bStatus;
			switch (chStatus) {
			case '0':
				tv.setText("Working");
				tv.setTextColor(green);
				break;
			case 'F':
				tv.setText("PendNew");
				break;
			case 'E':
				tv.setText("PendReplace");
				break;
			case '6':
				tv.setText("PendCancel");
				break;
			case '1':
				tv.setText("PartFilled");
				tv.setTextColor(Color.rgb(255, 128, 64));
				break;
			case '2':
				tv.setText("Filled");
				tv.setTextColor(Color.YELLOW);
				break;
			// Status '5' shows Working unless lots have traded; for example, a TradeLot of 3 turns
			// it into PartFilled. Status '4' likewise becomes PartCanceled when TradeLot is
			// positive.
			case '5':
				tv.setText("Working");
				tv.setTextColor(green);
				
				Long lTradeLot = (Long) drData.GetData("TradeLot");
				if(lTradeLot > 0){
					tv.setText("PartFilled");
					tv.setTextColor(Color.rgb(255, 128, 64));
				}
				
				break;
			case '9':
				tv.setText("Suspended");
				tv.setTextColor(red);
				break;
			case '4':
				tv.setText("Cancelled");
				tv.setTextColor(Color.BLUE);
				
				lTradeLot = (Long) drData.GetData("TradeLot");
				if(lTradeLot > 0){
					tv.setText("PartCanceled");
					tv.setTextColor(Color.rgb(27, 203, 168));
				}
				
				break;
			case '8':
				tv.setText("Rejected");
				tv.setTextColor(Color.MAGENTA);
				break;
			default:
				tv.setText("Unknown");
				break;
			}
		}else if(key.equals("O/R/TLot")){
			long lOrder = (Long) drData.GetData("OrderLot");
			long lRemain = (Long) drData.GetData("RemainLot");
			long lTrade = (Long) drData.GetData("TradeLot");

			// The order, remaining and traded lots are joined with slashes, for example 100/40/60.
			tv.setText(lOrder + "/" + lRemain + "/" + lTrade);
		}else if(key.equals("Price")){
			double dPrice = (Double) drData.GetData(key);
			tv.setTextColor(yellow);
			// The "%,.2f" format adds grouping separators and two decimals, so 1234.5 prints as
			// 1,234.50 in an English locale.
			tv.setText(String.format(szFormat,dPrice));
		}else if(key.equals("Amount")){
			double dAmount = (Double) drData.GetData(key);
			tv.setText(String.format(szFormat,dAmount));
		}else if(key.equals("TSDate")){
			// A null ExchangeTSDate keeps the inflated text; dd-MMM-yy gives the month as a short
			// name in the default locale.
			Date xchDate = (Date) drData.GetData("ExchangeTSDate");
			if(xchDate != null){
				SimpleDateFormat finalDF = new SimpleDateFormat("dd-MMM-yy");
				tv.setText(finalDF.format(xchDate));
			}
		}
		else{
			// Of the mapped keys, only TicketId reaches this branch, and a null value prints as
			// "0".
			tv.setText(drData.GetData(key) == null ? "0" : "" + drData.GetData(key));
		}
	}
}
