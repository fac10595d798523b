/*
 * Shows a live quote table with one row per code in clsGlobalSettings.m_szQuotes, filled from a
 * clsDataManager. The manager's update callback is forwarded through hHandle, which adds, updates,
 * resets or relabels rows according to the update type. rowMap links each data column name to the
 * TextView id that shows it, and PrintTextToRow formats and colours one cell per column name.
 * Tapping the two header cells cycles the switchable cells tv6 and tv8 through szColumns, keeping
 * the two on different columns, and rewrites rowMap and every row to match.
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
import java.util.Set;

public class clsQuoteData extends Fragment{
	//UI
	LinearLayout LL , LLH;
	/**
	 * Header cells whose taps cycle the left (tv6) and right (tv8) columns; InitTableHeader
	 * replaces both each time it inflates a header.
	 */
	TextView tvLeft;
	TextView tvRight;
	
	
	//Data Management
	clsDataManager dm;
	
	
	/**
	 * greenBBJ is set to rgb 255,255,255, the same white as white; PrintTextToRow gives it to
	 * product codes whose status is neither C nor S.
	 */
	int white    = Color.parseColor("#FFFFFF");
	int orange   = Color.rgb(255, 102, 0);
	int red      = Color.rgb(255, 0, 0);
	int green    = Color.rgb(0,255,0 );
	int yellow   = Color.rgb(255, 255, 0);
	int greenBBJ = Color.rgb(255, 255, 255);
	
	/**
	 * Receives quote taps; while it is null, taps are dropped.
	 */
	clsNavListener nv;
	/**
	 * Column name to row view id; AddNewData and UpdateData print every key in it, in HashMap
	 * order, so a column is shown only while its key is mapped here.
	 */
	Map<String , Integer> rowMap = new HashMap<String, Integer>();

	
	/**
	 * Indexes into both szColumns and szDisplay; the defaults 6 and 7 match the BestBidPrice to
	 * tv6 and BestOfferPrice to tv8 entries of SetDefaultRowMap.
	 */
	int itv6Pos = 6;	//pos in szColumns
	int itv7Pos = 7;	//pos in szColumns
	/**
	 * Labels parallel to szColumns, index for index; the wrap arithmetic in the column cycling
	 * assumes both hold exactly 10 entries.
	 */
	String [] szDisplay = { "Prev",
			                "High", 
			                "Low",
			                "Avg",
			                "TFreq",  	  // totla freqency
			                "T.Lot",	  //total lot			                   
						    "Bid",
						    "Ask",
						    "L.Lot", 				// last traded lot
						    "LDate" };
	
	String [] szColumns = { "PreviousPrice",  
			                "HighPrice",  
			                "LowPrice", 
 					        "AveragePrice", 				                
				            "TotalFreq", 					// total freqency
				            "TotalLot",  					// total lot			                   
				            "BestBidPrice",  				// first best bid price				                
				            "BestOfferPrice",   			// first best offer price
				            "LastTradedLot",
				            "LastTradingDate" };
	
	public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
		View parent = inflater.inflate(R.layout.quote_data,container,false);
		LL  = (LinearLayout)parent.findViewById(R.id.llQuoteData);	
		LLH = (LinearLayout)parent.findViewById(R.id.llQuoteHeaderData);	
		//add header to table header
		InitTableHeader();
		SetDefaultRowMap();		
		// The manager is registered once per configured quote code, and each registered row later
		// reaches AddNewData as an update of type 1.
		dm = new clsDataManager(clsMessageComposer.ViewProductData, (short) 0, 0);
		for(String szCode : clsGlobalSettings.m_szQuotes)
			dm.Init(new Object[]{szCode}, true);
		// The callback may run off the UI thread, so it only queues a message and leaves all view
		// work to hHandle.
		dm.SetOnUpdateDataListener(new clsDataManager.UpdateDataListener() {					
			@Override
			public void OnUpdateData(int iUpdateType, Object objParam) {
				PutMessageHandle(iUpdateType,objParam);				
			}
		});
		return parent;
	}
	public void PutMessageHandle(int iUpdateType, Object objParam){
		// The update type goes in the message bundle under UPDATETYPE and the row or other payload
		// in msg.obj, the two fields hHandle reads back.
		Message msg = hHandle.obtainMessage();
		msg.obj= objParam;
		Bundle b = new Bundle();
		b.putInt("UPDATETYPE", iUpdateType);
		msg.setData(b);
		hHandle.sendMessage(msg);
	}
	public void ProductMasterUpdate(){
		dm.SetAll();
		// Pairs the i-th row view with the i-th data row, so this relies on rows having been added
		// in data table order. ProductCode is always in rowMap, since column cycling only moves
		// szColumns keys.
		for(int i = 0 ; i < LL.getChildCount();i++){
			View vRow = LL.getChildAt(i);
			TextView tv = (TextView)vRow.findViewById(rowMap.get("ProductCode"));
			clsDataTable.DataRow drData = dm.dtData.GetDataRows(i);
			PrintTextToRow("ProductCode", tv ,drData );				
		}
	}
	public void ResetAndInitUI(){
		dm.Destroy();
		// rowMap is kept, so rows re-added by dm.Init show the columns chosen before the reset.
		LL.removeAllViews();
		LLH.removeAllViews();
		InitTableHeader();
		// the new header shows the columns the rows keep
		tvLeft.setText(szDisplay[itv6Pos]);
		tvRight.setText(szDisplay[itv7Pos]);
		for(String szCode : clsGlobalSettings.m_szQuotes)
			dm.Init(new Object[]{szCode}, true);
	}
	public void AddNewData(clsDataTable.DataRow drData){
		LayoutInflater infalInflater = LayoutInflater.from(getActivity());	    
		// Each quote_row is inflated without a parent and then appended, so its index in LL is its
		// arrival order, which UpdateData and the column loops use as the data row position.
		View newRow = infalInflater.inflate(R.layout.quote_row, null);
		String szProductCode = (String)drData.GetData("ProductCode");
		Short iDecPoint = clsGlobalSettings.m_mapProductDecimal.get(szProductCode);
		String s = "%,."+ iDecPoint + "f";
		Set<String> sk = rowMap.keySet();
		// Keys whose view is absent from the row layout yield null and are skipped. As in
		// UpdateData, a product without a decimal entry gets its row, left blank.
		if(clsGlobalSettings.m_mapProductDecimal.containsKey(szProductCode))
		for(String key : sk){
			TextView tv = (TextView)newRow.findViewById(rowMap.get(key));
			if(tv != null){		
				PrintTextToRow(key, tv ,drData);						
			}						
		}
		LL.addView(newRow);		
		newRow.setOnClickListener(new View.OnClickListener() {
				@Override
			public void onClick(View v) {
				TextView tv =(TextView)v.findViewById(R.id.tv1);
				String szCode = (String)tv.getText();
				// strip the spot marker
				int iSpot = szCode.indexOf("*");
				// PrintTextToRow appends * to spot product codes; since the check requires a
				// position above 0, a code whose text starts with * is passed on unchanged.
				if(iSpot > 0)
					szCode = szCode.substring(0,iSpot);
				OnQuoteClicked(szCode);
			}
		});
	}
	
	public void SetNavListener(clsNavListener nv){
		this.nv = nv;
	}
	public void OnQuoteClicked(String code){
		if(nv != null)
			nv.OnQuoteClicked(code);
	}
	
	public void SetDefaultRowMap(){				
		rowMap.put("ProductCode"    , R.id.tv1); 	// product code
		rowMap.put("ProductName"    , R.id.tv2); 	// product name
		rowMap.put("LastPrice"      , R.id.tv3); 	//last price
		rowMap.put("Chg"            , R.id.tv4); 	//chg
		rowMap.put("Chg%"           , R.id.tv5); 	//chg%
		rowMap.put("BestBidPrice"   , R.id.tv6); 	// best bid price
		rowMap.put("BestBidLot"     , R.id.tv7); 	// best bid lot
		rowMap.put("BestOfferPrice" , R.id.tv8); 	// best offer price			                   
		rowMap.put("BestOfferLot"   , R.id.tv9); 	// best offer lot			                   
	}
	
	/**
	 * Built with the no-argument Handler constructor, so messages run on the Looper of the thread
	 * that created the fragment. Types: 1 adds a row, 2 updates one, 3 rebuilds the table, 4
	 * refreshes product code cells; any other type is ignored.
	 */
	Handler hHandle = new Handler(){
		public void handleMessage(Message msg){
			
			Bundle b = msg.getData();
			Object obj = msg.obj;
			switch(b.getInt("UPDATETYPE")){
			case 1 : 			
				// add new row to quote
				clsDataTable.DataRow dr = (clsDataTable.DataRow)obj;
				AddNewData(dr);
				break;
			case 2 : 			
				// update row of quote
				clsDataTable.DataRow dr2 = (clsDataTable.DataRow)obj;
				UpdateData(dr2);
				break;
			case 3 : //reset data
				// Reset All row in table
				ResetAndInitUI();  	
				break;	
			case 4 :											
				// new product master, refresh the product code cells
				ProductMasterUpdate();					
				break;
			default :
				break;
			}
		}		
	};
	public void UpdateData(clsDataTable.DataRow drData){
		// The row view is found by the position of this row's primary key value in dm.dtData, not
		// by product code; a negative position means an unknown key and nothing is redrawn.
		String szPrimaryKey = dm.dtData.GetPrimaryKey();
		String szkey = (String)drData.GetData(szPrimaryKey);
		int iPos = dm.dtData.GetPos(szkey);
		String szProductCode = (String)drData.GetData("ProductCode");
		if(clsGlobalSettings.m_mapProductDecimal.containsKey(szProductCode)){
			Short iDecPoint = clsGlobalSettings.m_mapProductDecimal.get(szProductCode);
			String s = "%,."+ iDecPoint.toString() + "f";
			if(iPos >= 0){
				View updateRow = LL.getChildAt(iPos);
				Set<String> sk = rowMap.keySet();
				for(String key : sk){
					TextView tv = null;
					try{
						// If no row view exists at iPos, updateRow is null, and the resulting
						// exception is logged and that key skipped, as is any view that fails the
						// TextView cast.
						tv = ((TextView)updateRow.findViewById(rowMap.get(key)));
						if(tv == null)
							continue;						
					}catch(Exception ex){
						Log.e("TRAS", " "+ex.getMessage());
						continue;
					}
					PrintTextToRow(key, tv ,drData);
				}									
			}
		}
	}
	public void InitTableHeader (){
		LayoutInflater infalInflater = LayoutInflater.from(getActivity());	    
		View headerRow = infalInflater.inflate(R.layout.quote_header, null);
		LLH.addView(headerRow);
	    // tvh4 and tvh5 are the header cells above the switchable tv6 and tv8 row cells.
	    tvLeft = (TextView)headerRow.findViewById(R.id.tvh4);
	    tvLeft.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				OnChangeLeftColumn();					
			}
		});
	    tvRight = (TextView)headerRow.findViewById(R.id.tvh5);
	    tvRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnChangeRightColumn();					
			}
		});
	}
	public void OnChangeLeftColumn(){
		
		// Must run before the position advances, because it removes the key at the current
		// position and computes the next key with the same skip and wrap rules. Example: 6 with
		// right at 7 removes BestBidPrice and maps index 8 (LastTradedLot)
		// to tv6.
		SetLeftColumnRowMap(itv6Pos);	
		
		// Example: left 6 and right 7 jumps to 8; left 9 becomes 10 and wraps to 0, or to 1 when right
		// is at 0.
		if((itv6Pos + 1) % 10 == itv7Pos){ // SHIFT TWICE IF THE NEXT POS IS ITV7POS
			itv6Pos = (itv6Pos + 2);
		}else{
			itv6Pos ++;
		}
		if(itv6Pos >= 10)
			itv6Pos -= 10;			         		
		tvLeft.setText(szDisplay[itv6Pos]);
		// Rewrites the tv6 cell of every row with data row i, since rowMap only affects rows drawn
		// later. The lot cell tv7 is shown only when the new column is a bid or offer price and is
		// hidden for every other column.
		for(int i = 0 ; i < LL.getChildCount() ;i++){
			View v = LL.getChildAt(i);
			if(v == null)
				continue;
			TextView tv = (TextView)v.findViewById(R.id.tv6);
			if(tv != null){					
				String key = szColumns[itv6Pos];
				clsDataTable.DataRow drData = dm.dtData.GetDataRows(i);
				if(key.equals("BestBidPrice") || key.equals("BestOfferPrice")) {
					TextView tv7 = (TextView)v.findViewById(R.id.tv7);						
					tv7.setVisibility(View.VISIBLE);
				}else{
					TextView tv7 = (TextView)v.findViewById(R.id.tv7);
					tv7.setVisibility(View.GONE);
				}
				PrintTextToRow(key, tv ,drData);				
			}
		}
	
	}
	/**
	 * The parameter shadows the itv6Pos field while itv7Pos still reads the field. Example: left 8
	 * with right 9 takes the skip branch, 8 + 2 = 10 wraps, so LastTradedLot is removed and
	 * PreviousPrice is mapped to tv6.
	 */
	public void SetLeftColumnRowMap (int itv6Pos){
		if((itv6Pos + 1) % 10 == itv7Pos){  //SHIFT TWICE IF THE NEXT POS IS ITV7POS	
			if(itv6Pos+2 >= 10){
				rowMap.remove(szColumns[itv6Pos]);					
				Log.e("TRAS","remove = " +szColumns[itv6Pos]);
				rowMap.put(szColumns[(itv6Pos+2) % 10], R.id.tv6);
				Log.e("TRAS","put = " +szColumns[(itv6Pos+2) % 10]);
			}else{
				rowMap.remove(szColumns[itv6Pos]);
				Log.e("TRAS","remove = " +szColumns[itv6Pos]);
				rowMap.put(szColumns[itv6Pos+2], R.id.tv6);
				Log.e("TRAS","put = " +szColumns[itv6Pos+2]);
			}
		}else{
			if((itv6Pos + 1) >= 10){
				rowMap.remove(szColumns[itv6Pos]);					
				Log.e("TRAS","remove = " +szColumns[itv6Pos]);
				rowMap.put(szColumns[0], R.id.tv6);
				Log.e("TRAS","put = " +szColumns[0]);
			}else{
				rowMap.remove(szColumns[itv6Pos]);				
				Log.e("TRAS","remove = " +szColumns[itv6Pos]);
				rowMap.put(szColumns[(itv6Pos +1)], R.id.tv6);
				Log.e("TRAS","put = " +szColumns[itv6Pos+1]);
			}
		}
	}
	public void OnChangeRightColumn(){		
		SetRightColumnRowMap(itv7Pos);	
		// Same rules as the left column: right 7 with left 6 moves to 8 (LastTradedLot); right 5
		// with left 6 skips to 7; right 9 with left 0 becomes 11 and wraps to 1 (HighPrice).
		if((itv7Pos + 1) % 10 == itv6Pos){ //SHIFT TWICE IF THE NEXT POS IS ITV6POS
			itv7Pos = (itv7Pos + 2);
		}else{
			itv7Pos ++;
		}
		if(itv7Pos >= 10)
			itv7Pos -= 10;			         		
		tvRight.setText(szDisplay[itv7Pos]);
		for(int i = 0 ; i < LL.getChildCount() ;i++){
			View v = LL.getChildAt(i);
			if(v == null)
				continue;
			// Mirrors the left column loop with tv8 for the value and tv9 as the lot cell shown
			// only for bid or offer prices.
			TextView tv = (TextView)v.findViewById(R.id.tv8);
			if(tv != null){					
				String key = szColumns[itv7Pos];
				clsDataTable.DataRow drData = dm.dtData.GetDataRows(i);
				if(key.equals("BestBidPrice") || key.equals("BestOfferPrice")) {
					TextView tv9 = (TextView)v.findViewById(R.id.tv9);						
					tv9.setVisibility(View.VISIBLE);
				}else{
					TextView tv9 = (TextView)v.findViewById(R.id.tv9);
					tv9.setVisibility(View.GONE);
				}
				PrintTextToRow(key, tv ,drData);				
			}
		}
	}
	/**
	 * Runs before itv7Pos advances and maps the next right key to tv8. Example: right 9 with left
	 * 5 takes the plain branch, 9 + 1 reaches 10, so LastTradingDate is removed and PreviousPrice
	 * is mapped.
	 */
	public void SetRightColumnRowMap(int itv7Pos){				
		if((itv7Pos + 1) % 10 == itv6Pos){  //SHIFT TWICE IF THE NEXT POS IS ITV6POS
			if(itv7Pos+2 >= 10){
				rowMap.remove(szColumns[itv7Pos]);					
				Log.e("TRAS","remove = " +szColumns[itv7Pos]);
				rowMap.put(szColumns[(itv7Pos+2) % 10], R.id.tv8);
				Log.e("TRAS","put = " +szColumns[(itv7Pos+2) % 10]);
			}else{
				rowMap.remove(szColumns[itv7Pos]);
				Log.e("TRAS","remove = " +szColumns[itv7Pos]);
				rowMap.put(szColumns[itv7Pos+2], R.id.tv8);
				Log.e("TRAS","put = " +szColumns[itv7Pos+2]);
			}
		}else{
			if((itv7Pos + 1) >= 10){
				rowMap.remove(szColumns[itv7Pos]);					
				Log.e("TRAS","remove = " +szColumns[itv7Pos]);
				rowMap.put(szColumns[0], R.id.tv8);
				Log.e("TRAS","put = " +szColumns[0]);
			}else{
				rowMap.remove(szColumns[itv7Pos]);				
				Log.e("TRAS","remove = " +szColumns[itv7Pos]);
				rowMap.put(szColumns[(itv7Pos +1)], R.id.tv8);
				Log.e("TRAS","put = " +szColumns[itv7Pos+1]);
			}
		}
	}
	public void PrintTextToRow(String key , TextView tv , clsDataTable.DataRow drData ){
		double dChg ,dPrev,dLast,dBBP,dBOP,dAvg,dHigh,dLow;	
		SimpleDateFormat finalDF;
		Date dateLast;
		String szCode;			
		String szProductCode = (String)drData.GetData("ProductCode");
		Short contractSize = 0;						
		if(clsGlobalSettings.m_mapContractSize.containsKey(szProductCode))
			contractSize =clsGlobalSettings.m_mapContractSize.get(szProductCode).shortValue();		
		// The product must have an entry in m_mapProductDecimal, as AddNewData and UpdateData
		// check first; a value of 2 gives "%,.2f", printing 1234.5 as 1,234.50.
		Short iDecPoint = clsGlobalSettings.m_mapProductDecimal.get(szProductCode);
		String szFormat = "%,."+iDecPoint.toString() + "f";
		// Colour and, for tv6 and tv8, text size are reset on every call, because the same cell
		// may have shown another column before, such as a red price or a smaller date.
		tv.setTextColor(white);						

		if(tv.getId() == R.id.tv6 || tv.getId() == R.id.tv8 )
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX , getResources().getDimension(R.dimen.txt_code_size));
		if(key.equals("ProductCode")){				
			szCode  = (String)drData.GetData("ProductCode");
			clsDataTable.DataRow  dr = clsGlobalSettings.m_dtProductMaster.GetDataRows(szCode);
			// Unboxed directly to char, so the code must have an entry in m_mapProductSpot.
			char chSpot = clsGlobalSettings.m_mapProductSpot.get(szCode);
			if(chSpot == 'S')
				szCode += "*";
			tv.setTextColor(greenBBJ);
			// Status comes from the product master row, not the quote row: C paints the code red,
			// S yellow, anything else keeps greenBBJ.
			byte bStatus = (byte)dr.GetData("ProductStatus");
								
			switch((char)bStatus){
			case 'C' :
				tv.setTextColor(red);
				break;
			case 'S' :
				tv.setTextColor(yellow);
				break;
			}						
			tv.setText (szCode);					
		}else if(key.equals("ProductName")){					
			tv.setText(clsGlobalSettings.m_mapProductName.get((String)drData.GetData("ProductCode")));					
		}else if(key.equals("Chg")){
			dPrev = (double)drData.GetData("PreviousPrice");						
			// A LastPrice of 0 falls back to PreviousPrice, so an untraded product shows 0 change
			// in yellow. Example: previous 100, last 102.5 and 2 decimals print +2.50 in green.
			dLast = (double)((double)drData.GetData("LastPrice") == 0 ? drData.GetData("PreviousPrice") : drData.GetData("LastPrice"));						
			dChg = dLast - dPrev;
			tv.setTextColor(dChg < 0 ? red : (dChg > 0 ? green : yellow));
			if(dChg > 0)
				tv.setText("+" + String.format(szFormat,dChg));
			else
				tv.setText(String.format(szFormat,dChg));
		}else if(key.equals("Chg%")){
			dPrev = (double)drData.GetData("PreviousPrice");						
			dLast = (double)((double)drData.GetData("LastPrice") == 0 ? drData.GetData("PreviousPrice") : drData.GetData("LastPrice"));
			// Always two decimals whatever the product setting. Example: previous 200, last 190
			// gives -5.00% in red. A previous price of 0 divides by zero in double arithmetic,
			// giving NaN or infinity instead of an exception.
			dChg = ((dLast - dPrev) / dPrev) * 100;					
			tv.setTextColor(dChg < 0 ? red : (dChg > 0 ? green : yellow));
			if(dChg > 0)							
				tv.setText("+" +String.format("%,.2f", dChg) +"%");
			else
				tv.setText(String.format("%,.2f",dChg) + "%");						
		}else if(key.equals("LastPrice")){						
			dPrev = (double)drData.GetData("PreviousPrice");
			dLast = (double)((double)drData.GetData("LastPrice") == 0 ? drData.GetData("PreviousPrice") : drData.GetData("LastPrice"));
			// dLast can be 0 only when both LastPrice and PreviousPrice are 0; otherwise the price
			// is green above the previous close and red below it.
			if(dLast == 0)
				tv.setTextColor(yellow);					
			else
				tv.setTextColor(dPrev < dLast ? green : (dPrev > dLast ? red : yellow));
			tv.setText(String.format(szFormat,dLast));						
		}else if(key.equals("BestBidPrice")){
			dPrev = (double)drData.GetData("PreviousPrice");
			// A missing price counts as 0 and is shown in yellow; any other value is coloured
			// against the previous price, and the same rule holds for the offer, average, high and
			// low prices below.
			dBBP  = (double)(drData.GetData("BestBidPrice") == null ? 0.0 : drData.GetData("BestBidPrice"));
			tv.setTextColor(dBBP == 0? yellow : (dPrev < dBBP ? green : (dPrev > dBBP ? red : yellow)));
			tv.setText(String.format(szFormat,dBBP));
			tv.setVisibility(View.VISIBLE);
		}else if(key.equals("BestOfferPrice")){
			dPrev = (double)drData.GetData("PreviousPrice");
			dBOP  = (double)(drData.GetData("BestOfferPrice") == null ? 0.0 : drData.GetData("BestOfferPrice"));
			tv.setTextColor(dBOP == 0 ? yellow : (dPrev < dBOP ? green : (dPrev > dBOP ? red : yellow)));
			tv.setText(String.format(szFormat,dBOP));						
		}else if(key.equals("AveragePrice")){
			dPrev = (double)drData.GetData("PreviousPrice");
			dAvg = (double)(drData.GetData("AveragePrice") == null ? 0.0 : drData.GetData("AveragePrice"));					
			tv.setTextColor(dAvg == 0 ? yellow : (dPrev < dAvg ? green : (dPrev > dAvg ? red : yellow)));
			tv.setText(String.format(szFormat,dAvg));						
		}else if(key.equals("HighPrice")){
			dPrev = (double)drData.GetData("PreviousPrice");
			dHigh = (double)(drData.GetData("HighPrice") == null ? 0.0 : drData.GetData("HighPrice"));					
			tv.setTextColor(dHigh == 0 ? yellow : (dPrev < dHigh ? green : (dPrev > dHigh ? red : yellow)));
			tv.setText(String.format(szFormat,dHigh));						
		}else if(key.equals("LowPrice")){
			dPrev = (double)drData.GetData("PreviousPrice");
			dLow = (double)(drData.GetData("LowPrice") == null ? 0.0 : drData.GetData("LowPrice"));
			tv.setTextColor(dLow == 0 ? yellow : (dPrev < dLow ? green : (dPrev > dLow ? red : yellow)));
			tv.setText(String.format(szFormat,dLow));					
		}else if(key.equals("PreviousPrice")){
			dPrev = (double)drData.GetData("PreviousPrice");
			tv.setTextColor(yellow);
			tv.setText(String.format(szFormat,dPrev));					
		}else if(key.equals("LastTradingDate")){					
			szCode = (String)drData.GetData("ProductCode");
			// The date comes from the global map keyed by product code, not from the row; without
			// an entry the cell keeps its old text. A found date prints as day, abbreviated month
			// and two-digit year in the smaller subcode size.
			dateLast  =clsGlobalSettings.m_mapLastTradeDate.get(szCode);
			if(dateLast != null){
				finalDF = new SimpleDateFormat("dd-MMM-yy");
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX , getResources().getDimension(R.dimen.txt_subcode_size));
				tv.setText(finalDF.format(dateLast));
			}								
		}else{
			// Other columns such as the lots and TotalFreq print the raw value followed by a
			// space, or 0 when the value is null.
			tv.setText(drData.GetData(key) == null ? "0" : drData.GetData(key) + " ");
		}				
	}
	@Override
	public void onDestroyView() {
		dm.Clear();
		LL.removeAllViews();
		try {
			// Blocks the calling thread for 600 ms after clearing the manager and rows, before the
			// base teardown; an interrupt only prints the stack trace.
			Thread.sleep(600);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		super.onDestroyView();
	}
}
