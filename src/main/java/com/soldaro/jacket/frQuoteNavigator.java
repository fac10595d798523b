/*
 * Fragment for the quote list's navigation bar. Its one Edit label reports R.id.tvQuotesEdit to
 * the clsNavListener given through SetNavListener. While nv is null, ButtonClicked drops the tap.
 */
package com.soldaro.jacket;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class frQuoteNavigator extends Fragment {
	public frQuoteNavigator() { }
	TextView tvEdit;
	clsNavListener nv = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View Parent = inflater.inflate(R.layout.quotes_navigator, container, false);	
		tvEdit = (TextView)Parent.findViewById(R.id.tvQuotesEdit);
		tvEdit.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				ButtonClicked(R.id.tvQuotesEdit);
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
