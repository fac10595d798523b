/*
 * Shows a candle chart and a volume chart for one product code at one of six period intervals.
 * onCreateView creates the data manager, and its update listener passes each update to
 * PutMessageHandleProductChart, which queues it on hHandleProductChart. The handler draws both
 * charts when a table arrives (type 1) and reloads on type 3. The period buttons and the
 * instrument picker both lead into InitChart, which starts each new load. lasttv and
 * szLastInterval keep the selected button and interval, so OnChangeInstrument, ResetAndInitChart
 * and onStart reuse them.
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

public class frChartData extends Fragment {

	/**
	 * Product code being charted; it is set only by OnChangeInstrument, read by the period
	 * buttons, ResetAndInitChart and onStart, and passed to cvCandleChart.
	 */
	public String				m_code;
	View 						m_parent;
	TextView					actvInstrument, tvD, tvH, tvM1, tvM15, tvM30, tvW;
	/**
	 * The highlighted period button; each click handler compares against it, and
	 * OnChangeInstrument maps it back to an interval code.
	 */
	TextView					lasttv;
	/**
	 * Blue marks the selected period button and green marks the others.
	 */
	int							blue = Color.parseColor("#1E447A");
	int							green = Color.parseColor("#748C20");
	clsDataManager 				dmProductChart;
	String[]					arrCodes;
	/**
	 * Interval of the most recent load; ResetAndInitChart and onStart reload with it.
	 */
	String 						szLastInterval = "F";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState){
	      View Parent = inflater.inflate(R.layout.chart_data, container, false);
	      m_parent = Parent;
	      
			// Updates are not drawn inside the listener; they are queued as Messages so
			// handleMessage builds the chart views.
			dmProductChart = new	clsDataManager(clsMessageComposer.ViewProductChart, (short) 0, 0);
			dmProductChart.SetOnUpdateDataListener(new clsDataManager.UpdateDataListener() 
			{
				@Override
				public void OnUpdateData(int iUpdateType, Object objParam) 
				{
					PutMessageHandleProductChart(iUpdateType, objParam); 			
				}
			});
   
			
			// One entry per product master row, holding that row's ProductCode, in row order.
			arrCodes = new String[clsGlobalSettings.m_dtProductMaster.Count()];
			for (int i = 0; i < arrCodes.length; i++) {
				clsDataTable.DataRow dr = clsGlobalSettings.m_dtProductMaster.GetDataRows(i);
				arrCodes[i] = (String)dr.GetData("ProductCode");
				}

			actvInstrument = (TextView) Parent.findViewById(R.id.actvInstrument);
			actvInstrument.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					ChangeInstrument();
					
				}
			});

			tvD = (TextView) Parent.findViewById(R.id.tvD);
			tvD.setBackgroundColor(blue);
			// tvD starts selected, which matches the "F" interval that onStart loads.
			lasttv = tvD;
			szLastInterval = "F";
			
			// Each period handler follows the same steps: if its button is not already selected,
			// it turns the old one green, highlights itself, records itself in lasttv and reloads
			// m_code at its own interval. Tapping the selected button does nothing.
			tvD.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (lasttv != tvD){
						lasttv.setBackgroundColor(green);
						tvD.setBackgroundColor(blue);
						lasttv = tvD;
						InitChart(m_code, "F");
				    }
					
				}
			});

			// This button is bound to view tvH1 and loads interval "E".
			tvH = (TextView) Parent.findViewById(R.id.tvH1);
			tvH.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (lasttv != tvH){
						lasttv.setBackgroundColor(green);
						tvH.setBackgroundColor(blue);
						lasttv = tvH;
						InitChart(m_code, "E");
				    }								
				}
			});

			
			tvM1 = (TextView) Parent.findViewById(R.id.tvM1);
			tvM1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (lasttv != tvM1){
						lasttv.setBackgroundColor(green);
						tvM1.setBackgroundColor(blue);
						lasttv = tvM1;
						InitChart(m_code, "A");
				    }
					
				}
			});
			
			tvM15 = (TextView) Parent.findViewById(R.id.tvM15);
			tvM15.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (lasttv != tvM15){
						lasttv.setBackgroundColor(green);
						tvM15.setBackgroundColor(blue);
						lasttv = tvM15;
						InitChart(m_code, "C");
				    }
					
				}
			});
			
			tvM30 = (TextView) Parent.findViewById(R.id.tvM30);
			tvM30.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {										
					if (lasttv != tvM30){
						lasttv.setBackgroundColor(green);
						tvM30.setBackgroundColor(blue);
						lasttv = tvM30;
						InitChart(m_code, "D");
						}
				    }
			});

			
			tvW = (TextView) Parent.findViewById(R.id.tvW);
			tvW.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (lasttv != tvW){
						lasttv.setBackgroundColor(green);
						tvW.setBackgroundColor(blue);
						lasttv = tvW;
						InitChart(m_code, "G");
				    }
						
				}
			});

			
	      return Parent;
	      }

	public void ChangeInstrument(){

		dlgSelectProduct dlg = new dlgSelectProduct(getActivity());
		dlg.setTitle("Instrument List");
		dlg.show();
		// When a product is picked, the label shows its code and the chart reloads with that code.
		dlg.SetSelectProductListener(new dlgSelectProduct.interfacedlgSelectProduct() {
								
			@Override
			public void OnClick(String szRetVal) {
				actvInstrument.setText(szRetVal); 
				OnChangeInstrument(szRetVal);
				
			}
		});

		}
	
	
	public void OnChangeInstrument(String szCode)
	{
		// keep the interval of the currently selected period button
		String szInterval = "F";
		// Maps the highlighted button to its interval, falling back to "F" if none match; for
		// example, with tvM15 highlighted, a newly picked code loads at "C".
		if (lasttv == tvD) szInterval = "F";
		if (lasttv == tvH) szInterval = "E";
		if (lasttv == tvM1) szInterval = "A";
		if (lasttv == tvM15) szInterval = "C";
		if (lasttv == tvM30) szInterval = "D";
		if (lasttv == tvW) szInterval = "G";
		m_code = szCode;
		InitChart(szCode, szInterval);
	}
	
	
	/**
	 * This overload always loads "F". It neither clears the chart layouts nor changes
	 * szLastInterval or the highlighted button.
	 */
	public void InitChart(String szCode)
	{
		dmProductChart.Init(new Object[] {szCode, "F"},
				new Object[] {0,0,128}, false);
	} 

	public void InitChart(String szCode, String szInterval)
	{
		// Destroys the current request and empties both chart containers first, so the next type-1
		// update adds its charts to empty layouts instead of beside the old ones.
		dmProductChart.Destroy();
	    LinearLayout LL = (LinearLayout) m_parent.findViewById(R.id.llChartData);
		LL.removeAllViews();
	
	    LinearLayout LL1 = (LinearLayout) m_parent.findViewById(R.id.llChartVolume);
		LL1.removeAllViews();
		
		szLastInterval = szInterval;
		
		dmProductChart.Init(new Object[] {szCode, szInterval},
				new Object[] {0,0,128}, false);
	} 
	
	
	///
	/// handles data manager updates on the UI thread
	///
	
	  Handler hHandleProductChart = new Handler(){
	    @Override
	    public void handleMessage(Message msg) 
	    {
	      Bundle b = msg.getData();
	      Object obj = msg.obj;
	      
	      // Update types other than 1 and 3 are ignored.
	      switch(b.getInt("UPDATETYPE"))
	      {
	        case 1:
	          InitProductChart((clsDataTable)obj);
	          break;
	        case 3:
	          ResetAndInitChart();
	          break;
	      }
	    }
	  };

	  public void PutMessageHandleProductChart(int iUpdateType, Object obj){

	    // The update type travels in the Bundle and the payload in msg.obj; handleMessage unpacks
	    // both.
	    Message msg = hHandleProductChart.obtainMessage();
	    msg.obj = obj;
	    
	    Bundle b = new Bundle();
	    b.putInt("UPDATETYPE", iUpdateType);
	    
	    msg.setData(b);
	    hHandleProductChart.sendMessage(msg);
	    }
	  
		public void InitProductChart(clsDataTable dtData){
			// A table with zero or one row draws nothing, leaving the layouts as InitChart cleared
			// them.
			if (dtData.Count() > 1){
				// Both chart views fill their containers; only the candle chart also receives
				// m_code.
				cvCandleChart cvProductChart = new cvCandleChart(getActivity(), dtData, m_code);
			    LinearLayout LL = (LinearLayout) m_parent.findViewById(R.id.llChartData);
			    LinearLayout.LayoutParams chartParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
			    cvProductChart.setLayoutParams(chartParams);
			    LL.addView(cvProductChart);
	

			    cvVolumeChart cvVolChart = new cvVolumeChart(getActivity(), dtData);
			    LinearLayout LL1 = (LinearLayout) m_parent.findViewById(R.id.llChartVolume);
			    LinearLayout.LayoutParams chartParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
			    cvVolChart.setLayoutParams(chartParams1);
			    LL1.addView(cvVolChart);
			}
		}
		

		/**
		 * Reloads m_code with the interval of the highlighted period button.
		 */
		public void ResetAndInitChart(){
		  // Same teardown and load as InitChart, but szLastInterval is read rather than written.
		  dmProductChart.Destroy();
	    LinearLayout LL = (LinearLayout) m_parent.findViewById(R.id.llChartData);
		LL.removeAllViews();

		LinearLayout LL1 = (LinearLayout) m_parent.findViewById(R.id.llChartVolume);
		LL1.removeAllViews();

		dmProductChart.Init(new Object[] {m_code, szLastInterval},
			new Object[] {0,0,128}, false);
		} 


	@Override
	public void onStart() {
		// An empty code skips the reload, leaving the chart area as it is.
		if (m_code.length() > 0){
			actvInstrument.setText(m_code);
			// Clears the chart of an earlier start and reloads the interval of the selected button
			InitChart(m_code, szLastInterval);
		}
		super.onStart();
	}

	
	@Override
	public void onDestroyView(){
		// Clears the data manager before the fragment's view is released.
		if (dmProductChart != null) dmProductChart.Clear();
		super.onDestroyView();

		}	
	



	}
