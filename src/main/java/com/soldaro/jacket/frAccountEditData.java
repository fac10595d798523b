/*
 * Shows each account from the global account master as a row and reports the tapped account's code
 * through a navigation listener. onCreateView fills rowMap, which maps column names to the row's
 * text view ids. Init then inflates one row per account and binds the columns through that map.
 */
package com.soldaro.jacket;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class frAccountEditData extends Fragment
{
	LinearLayout LL;
	clsNavListener nv;
	Map<String, Integer> rowMap = new HashMap<String, Integer>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View Parent = inflater.inflate(R.layout.account_edit_data, container, false);
		LL = (LinearLayout) Parent.findViewById(R.id.llAccountEditData);

		// put replaces existing keys, so running this on each view creation keeps three entries.
		SetDefaultRowMap();
		Init();
		return Parent;
	}
	
	public void SetDefaultRowMap()
	{
		rowMap.put("AccountCode", R.id.tv1);
		rowMap.put("AccountName", R.id.tv2);
		rowMap.put("AccountTradeStatus", R.id.tv3);
	}

	public void Init()
	{
		for (int i = 0; i < clsGlobalSettings.m_dtAccountMaster.Count(); i++)
		{
			clsDataTable.DataRow drData = clsGlobalSettings.m_dtAccountMaster.GetDataRows(i);
			AddNewData(drData);
		}
	}

	public void AddNewData(clsDataTable.DataRow drData)
	{
		View newRow = LayoutInflater.from(getActivity()).inflate(R.layout.account_edit_row, null);

		TextView tv;
		for (String key : rowMap.keySet())
		{
			tv = (TextView) newRow.findViewById(rowMap.get(key));
			if (tv != null)
			{
				if (key.equals("AccountTradeStatus"))
				{
					// The status column must hold a Byte. For example, 70 ('F') shows Full Trade,
					// and a code other than C, F or N leaves the view's layout text.
					byte bStatus = (Byte) drData.GetData(key);
					char chStatus = (char) bStatus;

					switch (chStatus)
					{
					case 'C':
						tv.setText("Close Position Only");
						break;
					case 'F':
						tv.setText("Full Trade");
						break;
					case 'N':
						tv.setText("No Tradable");
						break;
					}
				}
				else
					tv.setText(drData.GetData(key) == null ? "0" : "" + drData.GetData(key));
			}
		}

		LL.addView(newRow);

		newRow.setOnClickListener(new LinearLayout.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				TextView tv = (TextView) v.findViewById(R.id.tv1);
				// tv1 holds AccountCode according to rowMap, so the tapped row's code is what
				// reaches the listener.
				String code = (String) tv.getText();
				ButtonClicked(code);
			}
		});
	}

	public void SetNavListener(clsNavListener nv)
	{
		this.nv = nv;
	}

	public void ButtonClicked(String code)
	{
		if (nv != null)
			nv.OnChooseAccClicked(code);
	}
}
