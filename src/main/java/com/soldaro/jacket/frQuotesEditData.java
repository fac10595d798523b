/*
 * Fragment that lists the codes in clsGlobalSettings.m_szQuotes as rows, each with delete, move-up
 * and move-down buttons. A button reads the code back from its row's label, strips the spot star
 * and edits that shared list by the code's index. Delete also removes the view at the same index,
 * while moves rebuild every row through Init. Each change is then saved by UpdateUserPreference.
 */
package com.soldaro.jacket;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class frQuotesEditData extends Fragment {
	public frQuotesEditData() { }
	LinearLayout LL;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View Parent = inflater.inflate(R.layout.quote_editor_data, container, false);	
		LL = (LinearLayout)Parent.findViewById(R.id.llQuotesEditData);
		Init();
		return Parent;
	}
	
	public void Init(){		
		for(String szCode:clsGlobalSettings.m_szQuotes){		
			AddNewData(szCode);
		}		
	}
	
	public void AddNewData(String szCode){		
		View newRow = LayoutInflater.from(getActivity()).inflate(R.layout.quote_editor_row, null);
		
		// Spot products ('S') get a '*' suffix here, and the handlers below strip it before
		// looking the code up.
		String s = clsGlobalSettings.m_mapProductSpot.get(szCode) == 'S'?szCode+'*':szCode;
		TextView tv = (TextView)newRow.findViewById(R.id.tvCodeEditor);
		tv.setText(s);
		
		TextView btnX = (TextView)newRow.findViewById(R.id.btnDelQuote);
		btnX.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				// The label is found through the button's parent, so the button and tvCodeEditor
				// must be siblings in quote_editor_row.
				TextView tv = (TextView)((View)v.getParent()).findViewById(R.id.tvCodeEditor);				
				OnQuoteDelete((String)tv.getText());
			}
		});

		Button btnU = (Button)newRow.findViewById(R.id.btnMovUp);
		btnU.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				TextView tv = (TextView)((View)v.getParent()).findViewById(R.id.tvCodeEditor);
				OnQuoteMoveUp((String)tv.getText());
			}
		});

		Button btnD = (Button)newRow.findViewById(R.id.btnMovDown);
		btnD.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				TextView tv = (TextView)((View)v.getParent()).findViewById(R.id.tvCodeEditor);
				OnQuoteMoveDown((String)tv.getText());
			}
		});
		
		LL.addView(newRow);
	}
	
	public void OnQuoteDelete(String szCode){
		// Only a star after the first character is stripped, so "AB*" becomes "AB".
		int iSpot = szCode.indexOf("*");
		if(iSpot > 0){
			szCode = szCode.substring(0, iSpot);
		}
				
		int iPOS = clsGlobalSettings.m_szQuotes.indexOf(szCode);
		clsGlobalSettings.m_szQuotes.remove(iPOS);
		
		// The row index equals the list index because Init appends rows in m_szQuotes order.
		LL.removeViewAt(iPOS);
		UpdateUserPreference();
	}

	public void OnQuoteMoveUp(String szCode){
		int iSpot = szCode.indexOf("*");
		if(iSpot > 0){
			szCode = szCode.substring(0, iSpot);
		}

		int iPOS = clsGlobalSettings.m_szQuotes.indexOf(szCode);
		// The first code cannot move up. Moving index 2 up removes it and reinserts it at 1, which
		// pushes the former index-1 code to 2.
		if(iPOS == 0)
			return;
		
		clsGlobalSettings.m_szQuotes.remove(iPOS);
		clsGlobalSettings.m_szQuotes.add(iPOS-1, szCode);
		LL.removeAllViews();
		Init();
		UpdateUserPreference();
	}

	public void OnQuoteMoveDown(String szCode){
		int iSpot = szCode.indexOf("*");
		if(iSpot > 0){
			szCode = szCode.substring(0, iSpot);
		}

		int iPOS = clsGlobalSettings.m_szQuotes.indexOf(szCode);
		// The last code cannot move down, and otherwise the code swaps places with its successor.
		if(iPOS == clsGlobalSettings.m_szQuotes.size()-1)
			return;
		
		clsGlobalSettings.m_szQuotes.remove(iPOS);
		clsGlobalSettings.m_szQuotes.add(iPOS+1, szCode);
		LL.removeAllViews();
		Init();
		UpdateUserPreference();
	}
		
	// Stores the quote list as a "]"-separated string keyed by the user ID
	public void UpdateUserPreference(){
		Context context = getActivity().getApplicationContext();
		SharedPreferences misc = context.getSharedPreferences("eFX", Context.MODE_PRIVATE);
		boolean     bFirst = true;
		String szQuotes = "";
		
		SharedPreferences.Editor misce = misc.edit();
		for(int i = 0; i < clsGlobalSettings.m_szQuotes.size(); i++){
			if(bFirst){
				szQuotes = clsGlobalSettings.m_szQuotes.elementAt(i);
				bFirst = false;
			}else{
				szQuotes = szQuotes + "]" + clsGlobalSettings.m_szQuotes.elementAt(i);
			}			
		}	
		// The list is stored per user ID. Codes A, B and C are saved as "A]B]C", and an empty list
		// is saved as an empty string.
		misce.putString(clsGlobalSettings.m_szUserID, szQuotes);
		misce.commit();		
	}
}
