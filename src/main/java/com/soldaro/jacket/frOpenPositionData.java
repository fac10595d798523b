/*
 * Shows the account's open positions as rows in LL, one per data row from the open-position data
 * manager, and keeps a reference price on each row updated from quotes. Three data managers report
 * through listeners, and each listener posts a Message with the update type and row to a Handler.
 * Each Handler is bound to the looper of the thread that built the fragment, so row changes run
 * there. A row's child index in LL matches its index in vCode and vExchangeCode, and its view id
 * is its index in dm.dtData, so all four are cleared and id reset together. A successful move
 * request reloads the whole table.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class frOpenPositionData extends Fragment {
	/**
	 * Rows are added to LL in arrival order, and vCode.indexOf relies on that order to find a
	 * product's row.
	 */
	LinearLayout LL;
	LinearLayout LLH;
	RelativeLayout RLF;
	
	clsDataManager dm;
	clsDataManager dmQuote;
	clsDataManager dmMovePortfolio;

	clsNavListener nv;
	
	int white = Color.parseColor("#FFFFFF");
	int orange = Color.rgb(255, 102, 0);
	int red = Color.rgb(255, 0, 0);
	int green = Color.rgb(0, 255, 0);
	int yellow = Color.rgb(255, 255, 0);
	int greenBBJ = Color.rgb(255, 255, 255);
	
	/**
	 * Maps a column key to a TextView id inside open_row. AddNewData walks these keys to fill a
	 * new row, and PrintTextToRow switches on them.
	 */
	Map<String, Integer> rowMap = new HashMap<String, Integer>();
	 
	/**
	 * Product and exchange codes in row order, so entry i in each list belongs to child i of LL.
	 * If a product code appears twice, indexOf finds only its first row.
	 */
	Vector<String> vCode = new Vector<String>();
	Vector<String> vExchangeCode = new Vector<String>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View Parent = inflater.inflate(R.layout.open_data, container, false);
		
		LLH = (LinearLayout) Parent.findViewById(R.id.llOpenDataHeader);
		LL = (LinearLayout) Parent.findViewById(R.id.llOpenData);
		RLF = (RelativeLayout) Parent.findViewById(R.id.llOpenDataFooter);
		
		// SetDefaultRowMap runs before InitOpenPositions so the column keys exist before the first
		// row can be built.
		InitTableHeader(container);
		
		SetDefaultRowMap();
		
		InitOpenPositions();
		
		return Parent;
	}
	
	/**
	 * Only dm is started here, asking for open positions for the current broker and account.
	 * dmQuote is started per product in AddNewData, and dmMovePortfolio per request in
	 * OnButtonMoveClick.
	 */
	public void InitOpenPositions(){
		dm = new clsDataManager(clsMessageComposer.ViewCurrOpenPosition, (short)0, 0);
		dm.Init(new Object[] {
				clsGlobalSettings.m_szBrokerCode,
				clsGlobalSettings.m_szAccountCode}, false);
		
		dm.SetOnUpdateDataListener(new clsDataManager.UpdateDataListener() {
			public void OnUpdateData(int iUpdateType, Object objParam) {
				PutMessageHandle(iUpdateType, objParam);
			}
		});
		
		dmQuote = new clsDataManager(clsMessageComposer.ViewProductData, (short)0, 0);
		dmQuote.SetOnUpdateDataListener(new clsDataManager.UpdateDataListener() {
			public void OnUpdateData(int iUpdateType, Object objParam) {
				PutMessageHandleQuote(iUpdateType, objParam);
			}
		});
		
		dmMovePortfolio = new clsDataManager(clsMessageComposer.ViewMovePortfolio, (short)0, 0);
		dmMovePortfolio.SetOnUpdateDataListener(new clsDataManager.UpdateDataListener() {
			public void OnUpdateData(int iUpdateType, Object objParam) {
				PutMessageHandleMovePortfolio(iUpdateType, objParam);
			}
		});
		
	}
	
	/**
	 * Clears every shared data manager that serves the open-position view, then this fragment's
	 * own table and rows. It then asks for the positions again, so rows are rebuilt from id 0.
	 */
	private void RefreshPortfolioData(){
		for (int i = 0; i < clsGlobalSettings.m_DataManagerDistribute.size(); i++){
			clsDataManager dmOpen = clsGlobalSettings.m_DataManagerDistribute.elementAt(i);
			if (dmOpen.iViewId == clsMessageComposer.ViewCurrOpenPosition){
				dmOpen.dtData.Clear();
			}
		}
		dm.dtData.Clear();
		LL.removeAllViews();
		// row lookups must start again together with the cleared rows
		vCode.clear();
		vExchangeCode.clear();
		id = 0;
		dm.Init(new Object[] {
				clsGlobalSettings.m_szBrokerCode,
				clsGlobalSettings.m_szAccountCode}, false);
	}
	
	/**
	 * Turns the Flag of a move reply into a ten-second toast. Only 'Y' reloads the table, and
	 * update types other than 1 are ignored.
	 */
	Handler hHandleMovePortfolio = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			Object obj = msg.obj;
			switch (b.getInt("UPDATETYPE")){
			case 1:
				String szText = null;
				// The flag arrives boxed as a Character and is unboxed before the switch.
				switch ((char)(Character)((clsDataTable.DataRow)obj).GetData("Flag")){
				case 'Y':
					szText = "Succesfully Move";
					RefreshPortfolioData();
					break;
				case 'N':
					szText = "Failed to move (others)";
					break;
				case 'B':
					szText = "Failed not enough free lot";
					break;
				case 'C':
					szText = "Failed not in the same underlying";
					break;
				default:
					szText = "Unknown Reason";
					break;
				}

				clsGlobalSettings.m_Main.ShowToast(szText, 10000);
				break;
			}

		}
	};
	
	
	/**
	 * Copies the update type into the message bundle and the row into obj, so the work leaves the
	 * data manager's callback and runs in hHandleMovePortfolio.
	 */
	public void PutMessageHandleMovePortfolio(int iUpdateType, Object objParam){
		Message msg = hHandleMovePortfolio.obtainMessage();
		msg.obj = objParam;
		Bundle b = new Bundle();
		b.putInt("UPDATETYPE", iUpdateType);
		msg.setData(b);
		hHandleMovePortfolio.sendMessage(msg);
	}

	/**
	 * Update types 1 and 2 both refresh the reference price of the quoted product's row.
	 */
	Handler hHandleQuote = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			Object obj = msg.obj;
			switch (b.getInt("UPDATETYPE")){
			case 1:
				clsDataTable.DataRow dr = (clsDataTable.DataRow)obj;
				InitReffPrice(dr);
				break;
			case 2:
				dr = (clsDataTable.DataRow)obj;
				InitReffPrice(dr);
				break;
			}

		}
	};
	
	public void PutMessageHandleQuote(int iUpdateType, Object objParam){
		Message msg = hHandleQuote.obtainMessage();
		msg.obj = objParam;
		Bundle b = new Bundle();
		b.putInt("UPDATETYPE", iUpdateType);
		msg.setData(b);
		hHandleQuote.sendMessage(msg);
	}

	/**
	 * Finds the row by the quote's product code in vCode, then reads the position's side from
	 * dm.dtData through the row's view id. Side '2' takes the best offer and side '1' the best
	 * bid. A price of zero or less falls back to the last price, then to the previous price. Any
	 * other side, or a product not in vCode, leaves the cell unchanged.
	 */
	public void InitReffPrice(clsDataTable.DataRow drData){
		String szCode = (String)drData.GetData("ProductCode");
		
		int iPOS = vCode.indexOf(szCode);
		
		Short iDecPoint = clsGlobalSettings.m_mapProductDecimal.get(szCode); 
		// With 2 decimals the format is %,.2f, so 12345.6 shows as 12,345.60.
		String szFormat = "%,." + iDecPoint.toString() + "f";
		if (iPOS >= 0){
			if (LL.getChildCount() > 0){
				View vRow = LL.getChildAt(iPOS);
				
				int iDataPos = vRow.getId();
				byte bSide = (Byte)dm.dtData.GetDataRows(iDataPos).GetData("Side");
				char chSide = (char)bSide;
	
				TextView tv = (TextView)vRow.findViewById(rowMap.get("ReffPrice"));
				if (chSide == '2'){
					double dReffPrice = (Double)drData.GetData("BestOfferPrice");
					if (dReffPrice <= 0){
						dReffPrice = (Double)drData.GetData("LastPrice");
						if (dReffPrice <= 0){
							dReffPrice = (Double)drData.GetData("PreviousPrice");
						}
					}
					
					tv.setText(String.format(szFormat, dReffPrice));
					
				}else if (chSide == '1'){
					double dReffPrice = (Double)drData.GetData("BestBidPrice");
					if (dReffPrice <= 0){
						dReffPrice = (Double)drData.GetData("LastPrice");
						if (dReffPrice <= 0){
							dReffPrice = (Double)drData.GetData("PreviousPrice");
						}
					}
					tv.setText(String.format(szFormat, dReffPrice));
				}
			}
		}
	}
	
	/**
	 * Update type 1 from the open-position manager appends a row, and other types are ignored.
	 */
	Handler hHandle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			
			Object obj = msg.obj;
			switch (b.getInt("UPDATETYPE")){
			case 1:
				clsDataTable.DataRow dr = (clsDataTable.DataRow)obj;
				AddNewData(dr);
				break;
			}
		}
	};

	public void PutMessageHandle(int iUpdateType, Object objParam){
			Message msg = hHandle.obtainMessage();
			msg.obj = objParam;
			Bundle b = new Bundle();
			b.putInt("UPDATETYPE", iUpdateType);
			msg.setData(b);
			hHandle.sendMessage(msg);
	}

	public void SetDefaultRowMap(){
		//(row key, resource id based from open_row.xml)
		rowMap.put("Description", R.id.tv1);
		rowMap.put("OpenLot", R.id.tv2);
		rowMap.put("ReffPrice", R.id.tv3);
		rowMap.put("FreeLot", R.id.tv4);
	}
		
	public void InitTableHeader(ViewGroup container) {
		View headerRow = LayoutInflater.from(getActivity()).inflate(R.layout.open_header, container, false);
		LLH.addView(headerRow);
	}
	
	/**
	 * The next view id to assign. It counts rows added since the last reset, so it also serves as
	 * each row's index in dm.dtData.
	 */
	int id = 0; 
	
	/**
	 * Codes are appended first, so the row's index in vCode equals its child index once it is
	 * added to LL. Each mapped cell is then filled, and the move button and row tap are set up
	 * before a quote is requested.
	 */
	public void AddNewData(clsDataTable.DataRow drData) {
		
		String szCode = (String)drData.GetData("ProductCode");
		
		vCode.addElement(szCode);
		vExchangeCode.addElement((String)drData.GetData("ExchangeCode"));
		
		View newRow = LayoutInflater.from(getActivity()).inflate(R.layout.open_row, null);
		newRow.setId(id++);
	
		clsDataTable.DataRow drAccount;
		Button btnMove;
		
		for (String key: rowMap.keySet()) {
			TextView tv = (TextView)newRow.findViewById(rowMap.get(key));
			if(tv != null) {
				PrintTextToRow(key, tv, drData);
			}
		}
		
		btnMove = (Button)newRow.findViewById(R.id.btn1);
		// The move button works only when the position has open lots and the account's
		// AccountTradeStatus is 'S'. Otherwise it shows '-' with no listener. The button tag
		// carries the product code to OnButtonMoveClick.
		if ((Long)drData.GetData("OpenLot") <= 0){
			btnMove.setText("-");
		}else{
			drAccount = clsGlobalSettings.m_dtAccountMaster.GetDataRows(clsGlobalSettings.m_szAccountCode);
			if (drAccount != null){
				byte bType = (Byte)drAccount.GetData("AccountTradeStatus");
				if ((char)bType != 'S'){
					btnMove.setText("-");
				}else{
					btnMove.setTag(szCode);
					btnMove.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							OnButtonMoveClick(v);
						}
					});
				}
			}else{
				btnMove.setText("-");
			}
		}
		
		// Tapping a row offers to liquidate it. The row id finds its data in dm.dtData.
		newRow.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				clsDataTable.DataRow dr = dm.dtData.GetDataRows(v.getId());
				long lOpenLot = (Long)dr.GetData("OpenLot");
				byte bSide = (Byte)dr.GetData("Side");
				LiquidPosition((String)dr.GetData("ProductCode"), (int)lOpenLot, (char)bSide);
			}
		});
		
		LL.addView(newRow); //baris ini mesti dipanggil sebelum Init Quote biar dapat reff quote
		
		// Each quote reply for this code reaches InitReffPrice through hHandleQuote.
		dmQuote.Init(new Object[] { szCode }, true);

	}

	
	/**
	 * Reads the open and free lots back from the row's cells, which hold the plain integers
	 * PrintTextToRow wrote, and passes them with the code to the move dialog. On send, the
	 * exchange code comes from the same row position. Broker, account, exchange, code and target
	 * code are packed into char arrays of 8, 16, 16, 32 and 32, followed by the lot count.
	 */
	public void OnButtonMoveClick(View v){
		dlgStockMove dlg = new dlgStockMove(getActivity());
		dlg.setTitle("Move Portfolio");
		
		View vRowData = LL.getChildAt(vCode.indexOf(v.getTag()));
		TextView tvOpenLot = (TextView)vRowData.findViewById(rowMap.get("OpenLot"));
		TextView tvFreeLot = (TextView)vRowData.findViewById(rowMap.get("FreeLot"));

		long lOpenLot = Long.valueOf(tvOpenLot.getText().toString());
		long lFreeLot = Long.valueOf(tvFreeLot.getText().toString());
		
		dlg.InitStockMoveDialog(v.getTag().toString(), lOpenLot, lFreeLot);
		dlg.SetStockMoveListener(new dlgStockMove.interfacedlgStockMove() {
			public void OnSendMove(String szCode, long lOpenLot, long lFreeLot, String szMoveCode, long lMoveLot) {
				int iPos = vCode.indexOf(szCode);
				String szExchangeCode = vExchangeCode.elementAt(iPos);
				dmMovePortfolio.InitNoKey(new Object[] { 
						clsGlobalSettings.StringToCharArray(clsGlobalSettings.m_szBrokerCode, (short)8),
						clsGlobalSettings.StringToCharArray(clsGlobalSettings.m_szAccountCode, (short)16),
						clsGlobalSettings.StringToCharArray(szExchangeCode, (short)16),
						clsGlobalSettings.StringToCharArray(szCode, (short)32),
						clsGlobalSettings.StringToCharArray(szMoveCode, (short)32),
						lMoveLot});
			}
		});
		dlg.show();
	}
	
	public void SetNavListener(clsNavListener nv ){
		this.nv = nv;
	}
	
	/**
	 * Hands a tapped row to the navigation listener with its lot count narrowed to int. Until
	 * SetNavListener has been called, a tap does nothing.
	 */
	public void LiquidPosition(String code, int iQty, char chSide){
		if (nv != null){
			nv.OnOpenPositionClicked(code, iQty, chSide);
		}
	}


	/**
	 * Description shows the product code, and the lot columns print their long values. Any other
	 * key, such as ReffPrice, shows the row's field of that name, or 0 when it is null, until a
	 * quote replaces it.
	 */
	public void PrintTextToRow(String key, TextView tv, clsDataTable.DataRow drData){
		if (key.equals("Description")){
			String szCode = (String)drData.GetData("ProductCode");
			
			tv.setText(szCode);
		}else if (key.equals("OpenLot")){
			long lOpenLot = (Long)drData.GetData("OpenLot");
			tv.setText(lOpenLot + "");
		}else if (key.equals("FreeLot")){
			long lFreeLot = (Long)drData.GetData("FreeLot");
			tv.setText(lFreeLot + "");
		}else{
			tv.setText(drData.GetData(key) == null ? "0" : "" + drData.GetData(key));
		}
	}
	
	@Override
	public void onDestroyView() {
		// Clears the position and quote data managers as well as the rows.
		dm.Clear();
		dmQuote.Clear();
		LL.removeAllViews();
		// The lists and row ids follow LL and dm.dtData, which the next view starts empty
		vCode.clear();
		vExchangeCode.clear();
		id = 0;
		super.onDestroyView();
	}

}
