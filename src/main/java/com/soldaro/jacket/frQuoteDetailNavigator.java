/*
 * Fragment that shows the selected product's name and code in a navigation bar and passes taps to
 * a clsNavListener. Back goes through ButtonClicked with its view id, while Order calls
 * OnOrderFormClicked with szCode directly. szCode must be set before onStart, which fills both
 * labels from the clsGlobalSettings product maps. Taps are ignored while no listener is set.
 */
package com.soldaro.jacket;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class frQuoteDetailNavigator extends Fragment {
	TextView tvCode;
	TextView tvName;
	TextView tvBack;
	TextView tvOrder;
	clsNavListener nv;
	public String szCode;

	int greenBBJ = Color.rgb(116, 140, 32);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View Parent = inflater.inflate(R.layout.quote_detail_navigator, container, false);	
		tvCode = (TextView)Parent.findViewById(R.id.tvQuotesDetailCode);
		tvName = (TextView)Parent.findViewById(R.id.tvQuotesDetailName);
		tvBack = (TextView)Parent.findViewById(R.id.tvQuotesDetailBack);
		tvBack.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				ButtonClicked(R.id.tvQuotesDetailBack);				
			}
		});
		
		tvOrder = (TextView)Parent.findViewById(R.id.tvQuotesDetailOrder);
		tvOrder.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(nv!=null)
					nv.OnOrderFormClicked(szCode);
			}
		});
		return Parent;
	}
	
	public void SetNavListener(clsNavListener nv){
		this.nv = nv;
	}
	
	public void ButtonClicked(int id){
		if(nv!=null)
			nv.OnButtonClicked(id);
	}
	
	public void SetQuoteNavigator(String szCode){
		tvName.setText(clsGlobalSettings.m_mapProductName.get(szCode));
		tvCode.setTextColor(greenBBJ);
		
		// A code whose spot flag is 'S' gets a trailing star, so "AB" shows as "AB*". The
		// comparison unboxes the map value, so szCode must be a key of m_mapProductSpot.
		String s = clsGlobalSettings.m_mapProductSpot.get(szCode) == 'S'?szCode+"*":szCode;
		tvCode.setText(s);
	}

	@Override
	public void onStart() {
		SetQuoteNavigator(szCode);
		super.onStart();
	}
}
