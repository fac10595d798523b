/*
 * Lists every product in the product master as a clickable row and reports the clicked product
 * code to the navigation listener. onCreateView fills rowMap before Init builds one row for each
 * master row. A row's click reads the code back from its first cell, removes the spot marker and
 * passes the code to ButtonClicked.
 */
package com.soldaro.jacket;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class frQuoteAddData extends Fragment{
	LinearLayout LL;
	clsNavListener nv;
	
	Map<String, Integer> rowMap = new HashMap<String, Integer>();
	
	@Override public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View Parent = inflater.inflate(R.layout.quote_add_data, container, false);		
		LL = (LinearLayout)Parent.findViewById(R.id.llQuotesAddData);
		
		SetDefaultRowMap();
		
		Init();		
		return Parent;
	}
	
	public void SetDefaultRowMap()
	{
		rowMap.put("ProductCode", R.id.tv1);
		rowMap.put("ProductName", R.id.tv2);		
		rowMap.put("MaturityDate", R.id.tv3);
		
	}
	
	public void Init()
	{	
		
		// Rows are appended by index from 0 to Count()-1, so the on-screen order matches the
		// master table's order.
		for(int i = 0; i < clsGlobalSettings.m_dtProductMaster.Count(); i++)
		{
			clsDataTable.DataRow drData = clsGlobalSettings.m_dtProductMaster.GetDataRows(i);
			AddNewData(drData);
		}
		
		
	}
	
	public void AddNewData(clsDataTable.DataRow drData)
	{
		View newRow = LayoutInflater.from(getActivity()).inflate(R.layout.quote_add_row, null);
		
		for(String key : rowMap.keySet())
		{
			TextView tv = (TextView)newRow.findViewById(rowMap.get(key));
			if(tv != null)
			{
				if(key.equals("ProductCode"))
				{
					String szCode = (String)drData.GetData("ProductCode");
					// The product is looked up again by code to read its ProductStatus.
					clsDataTable.DataRow dr = clsGlobalSettings.m_dtProductMaster.GetDataRows(szCode);
					// Spot products get the same "*" marker used in the orders table.
					if(clsGlobalSettings.m_mapProductSpot.get(szCode) == 'S')
						szCode = szCode + "*";
					byte bStatus = (Byte)dr.GetData("ProductStatus");
					char chStatus = (char)bStatus;
					switch(chStatus)
					{
					// Status 'C' colours the code red and 'S' colours it yellow; other statuses
					// keep the layout's colour.
					case 'C': tv.setTextColor(Color.RED); break;
					case 'S': tv.setTextColor(Color.YELLOW); break;
					default: break;
					}
					tv.setText(szCode);
				}
				else if(key.equals("ProductName"))
				{
					tv.setText(clsGlobalSettings.m_mapProductName.get((String)drData.GetData("ProductCode")));
				}
				else if(key.equals("MaturityDate"))
				{
					Date dateLast = (Date)drData.GetData("MaturityDate");
					SimpleDateFormat finalDF = new SimpleDateFormat("dd-MMM-yyyy");
					tv.setText(finalDF.format(dateLast));
				}
				else
				{
					tv.setText((drData.GetData(key) == null ? "0" : drData.GetData(key) + " ")	);
				}
			}
		}
		
		LL.addView(newRow);
		newRow.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				TextView tv = (TextView)v.findViewById(R.id.tv1);
				String szCode = (String)tv.getText();
				// strip the spot marker appended to the code
				int iSpot = szCode.indexOf("*");
				if(iSpot > 0)
					szCode = szCode.substring(0, iSpot);
				ButtonClicked(szCode);
			}
		});
	}
	
	public void SetNavListener(clsNavListener nv)
	{
		this.nv = nv;
	}
	
	public void ButtonClicked(String code)
	{
		if(nv != null)
		{
			nv.OnAddQuoteClicked(code);
		}
	}
}
