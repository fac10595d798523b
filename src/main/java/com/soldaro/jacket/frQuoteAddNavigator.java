/*
 * Shows a back control for the add-quote screen and passes its click, as that control's view id,
 * to the navigation listener.
 */
package com.soldaro.jacket;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class frQuoteAddNavigator extends Fragment{
	TextView tvBack;
	clsNavListener nv;
	
	@Override public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View Parent = inflater.inflate(R.layout.quote_add_navigator, container, false);		
		tvBack = (TextView)Parent.findViewById(R.id.tvQuotesAddBack);
		
		tvBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ButtonClicked(R.id.tvQuotesAddBack);
			}
		});
		
		return Parent;
	}
	
	public void SetNavListener(clsNavListener nv)
	{
		this.nv = nv;
	}
	
	public void ButtonClicked(int id)
	{
		// Clicks do nothing until SetNavListener has supplied a listener.
		if(nv != null)
		{
			nv.OnButtonClicked(id);
		}
	}
}
