/*
 * Fragment for the quote editor's navigation bar, with Back and Add labels. Each tap passes its
 * own view id (R.id.tvQuotesBack or R.id.tvQuotesAdd) through ButtonClicked to the clsNavListener
 * set via SetNavListener, so the listener tells them apart by id. Taps are ignored until a
 * listener is set.
 */
package com.soldaro.jacket;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class frQuotesEditNavigator extends Fragment {
	TextView tvBack;
	TextView tvAdd;	
	clsNavListener nv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View Parent = inflater.inflate(R.layout.quotes_editor_navigator, container, false);	
		tvBack = (TextView)Parent.findViewById(R.id.tvQuotesBack);
		tvAdd = (TextView)Parent.findViewById(R.id.tvQuotesAdd);
		tvBack.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				ButtonClicked(R.id.tvQuotesBack);				
			}
		});

		tvAdd.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				ButtonClicked(R.id.tvQuotesAdd);				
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
}
