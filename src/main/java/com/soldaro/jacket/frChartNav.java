/*
 * Fragment with one back control that reports its view id to a listener. A click on tvBack calls
 * ButtonClicked with R.id.tvChartBack, which forwards the id to nv.OnButtonClicked only after
 * SetNavListener has supplied a listener; until then, clicks do nothing.
 */
package com.soldaro.jacket;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class frChartNav extends Fragment {

	TextView tvBack;
	clsNavListener nv;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
	      View Parent = inflater.inflate(R.layout.chart_navigator, container, false);
	      tvBack = (TextView)Parent.findViewById(R.id.tvChartBack);

	      tvBack.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					ButtonClicked(R.id.tvChartBack);
					
				}
			});

	      
	      return Parent;
	      }
	
	public void SetNavListener(clsNavListener nv){
		this.nv = nv;
		}
	
	  public void ButtonClicked(int id){
	    if(nv != null) {
	      nv.OnButtonClicked(id);
	    }
	   }

	
}
