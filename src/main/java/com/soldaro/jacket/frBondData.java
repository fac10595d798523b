/*
 * Shows the current account's bond list as a table: one header row, then one row per record from
 * the ViewBondList feed. Feed updates go through PutMessageHandle to hHandle, where update type 1
 * inflates and fills a row. rowMap links column names to the row's TextView ids, and
 * PrintTextToRow formats each cell. Tapping a row opens dlgBondDetail for the bond number in its
 * first cell; tapping the header opens it with "Test". onDestroyView clears the feed and removes
 * the rows.
 */
package com.soldaro.jacket;

import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class frBondData extends Fragment
{
	clsDataManager dm;
	LinearLayout LL, LLH;
		
	/**
	 * White is the text colour set on every cell in PrintTextToRow.
	 */
	int white = Color.parseColor("#FFFFFF");
	int orange = Color.rgb(255,102,0);
	int red = Color.rgb(255, 0, 0);
	int green = Color.rgb(0, 255, 0);
	int yellow = Color.rgb(255, 255, 0);
	int greenBBJ = Color.rgb(255, 255, 255);
	/**
	 * Maps a column name to the TextView id that shows it in a bond row; filled by
	 * SetDefaultRowMap.
	 */
	Map<String,Integer> rowMap = new HashMap<String, Integer>();
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {      					
		View Parent = inflater.inflate(R.layout.bond_data, container, false);			
		LL = (LinearLayout)Parent.findViewById(R.id.llBondData);
		LLH = (LinearLayout)Parent.findViewById(R.id.llBondHeader);
		
		// The map is filled before InitBond starts the feed, because AddNewData iterates it for
		// every incoming row.
		InitTableHeader(container);
		SetDefaultRowMap();
		InitBond();	
		return Parent;	    				
	}
 
	 
	public void InitTableHeader(ViewGroup container)
	{
		View headerRow = LayoutInflater.from(getActivity()).inflate(R.layout.bond_header, container, false);
		LLH.addView(headerRow);
		headerRow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				OnButtonClicked("Test");	
			}			
		});
	}

	public void SetDefaultRowMap()
	{		
		rowMap.put("SNSuretyBond", R.id.tv1);
		rowMap.put("BeginBalance", R.id.tv2);
		rowMap.put("Expired", R.id.tv3);
		rowMap.put("Currency", R.id.tv4);
		rowMap.put("Used", R.id.tv5);
		rowMap.put("Free", R.id.tv6);
	}
	
	public void InitBond()
	{		
		dm = new clsDataManager(clsMessageComposer.ViewBondList, (short)0, 0);
		dm.Init(new Object[] {clsGlobalSettings.m_szBrokerCode, clsGlobalSettings.m_szAccountCode}, false);			
		
		dm.SetOnUpdateDataListener(new clsDataManager.UpdateDataListener()
		{
			@Override
			public void OnUpdateData(int iUpdateType, Object objParam) 
			{
				// Every update type is passed on unchanged; the handler acts only on type 1.
				PutMessageHandle(iUpdateType, objParam);
			}
		});		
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
					clsDataTable.DataRow drData = (clsDataTable.DataRow)obj;
					AddNewData(drData);
					break;
				default:
					break;
			}
		}
	};
	 
	
	public void AddNewData(clsDataTable.DataRow drData)
	{
	    // The row is inflated with no parent and added to LL only after its cells are filled.
	    View newRow = LayoutInflater.from(getActivity()).inflate(R.layout.bond_row, null);
	    
	    // HashMap order is unspecified, but each cell is filled independently, so order does not
	    // matter. Ids not found in the row are skipped.
	    for (String key: rowMap.keySet())
	    {	    
	    	TextView tv = (TextView)newRow.findViewById(rowMap.get(key));  
	    	if (tv != null)
	    		PrintTextToRow(key, tv, drData);
	    } 
	    LL.addView(newRow); 	    
		newRow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
		        // tv1 holds the SNSuretyBond value, so the dialog receives the bond number as
		        // displayed.
		        TextView tv1 = (TextView)v.findViewById(R.id.tv1);				
				OnButtonClicked(tv1.getText().toString());	
			}			
		});
	}
 	
	 
	public void OnButtonClicked(String szSNSuretyBond)
	{
		dlgBondDetail dlg = new dlgBondDetail(getActivity(), szSNSuretyBond);						
		// Destroy runs on the dismissed dialog whichever way it is closed.
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog) 
			{
				dlgBondDetail didlg = (dlgBondDetail)dialog;
				didlg.Destroy();
			}			
		});
	    // The width is set to fill the parent before show.
	    dlg.getWindow().getAttributes().width = WindowManager.LayoutParams.FILL_PARENT;
	    dlg.show();   
	}
	
	 
	public void PrintTextToRow(String key, TextView tv, clsDataTable.DataRow drData)
	{	
		// BeginBalance, Used and Free are cast to Double and formatted with grouping and two
		// decimals, e.g. 1234567.5 gives "1,234,567.50" in an English locale. Expired uses
		// dd-MMM-yy and leaves the cell unchanged when null.
		double lData = 0;
		String szFormat = "%,.2f";
		
		tv.setTextColor(white);
		
	    if (key.equals("BeginBalance"))
	    {
	    	lData = (Double)drData.GetData(key);	
	    	tv.setText(String.format(szFormat, lData));
	    }
	    else if (key.equals("Used"))
	    {
	    	lData = (Double)drData.GetData(key);	
	    	tv.setText(String.format(szFormat, lData));
	    }
	    else if (key.equals("Free"))
	    {
	    	lData = (Double)drData.GetData(key);	
	    	tv.setText(String.format(szFormat, lData));
	    }
	    else if (key.equals("Expired"))
	    {
	        Date dateExpired = (Date)drData.GetData("Expired");
	        if (dateExpired != null)
	        {
				SimpleDateFormat finalDF = new SimpleDateFormat("dd-MMM-yy");	
				tv.setText(finalDF.format(dateExpired));
	        }
	    }
	    else
	    {
	    	Object objData = drData.GetData(key);	
	    	// Other columns are shown through string concatenation, and a null value shows "0".
	    	tv.setText(objData == null ? "0" : "" + drData.GetData(key));	    	
	    }
	}
 
	clsNavListener nv;
	
	@Override
	public void onDestroyView() 
	{	
		// Clearing the feed and removing the rows means a recreated view starts with an empty
		// table.
		dm.Clear();
	    LL.removeAllViews();	
		super.onDestroyView();
	}
}
