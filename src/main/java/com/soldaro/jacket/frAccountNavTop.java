/*
 * Fills the account header strip with the selected account's code, name and currency and the
 * trading date, all read from clsGlobalSettings. onCreateView stores the inflated view in m_parent
 * before calling Init, and Init looks up its TextViews through m_parent, so Init can only run
 * after inflation. The underlined code and date are clickable, and each click passes its view id
 * through ButtonClicked to the clsNavListener given to SetNavListener.
 */
package com.soldaro.jacket;

import android.app.Fragment;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class frAccountNavTop extends Fragment 
{
	/**
	 * Root of the inflated layout, set in onCreateView; Init reads every TextView through it.
	 */
	View m_parent = null;
	
	public frAccountNavTop()
	{
		
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {      	
		View Parent = inflater.inflate(R.layout.account_nav_top, container, false);			
		m_parent = Parent;
		
		Init();
		return Parent;	    				
	}
	
	public void Init()
	{		
		TextView tvAccCode = (TextView)m_parent.findViewById(R.id.tvAccCode);
		TextView tvAccName = (TextView)m_parent.findViewById(R.id.tvAccName);
		TextView tvAccCurr = (TextView)m_parent.findViewById(R.id.tvAccCurrency);
		TextView tvAccDate = (TextView)m_parent.findViewById(R.id.tvAccDate);
		
		// In account-history mode the chosen trading date m_idateTradingSet is shown, otherwise
		// the current m_idateTrading; both integers go through ConvertIntToDate.
		Date dateTrading = (clsGlobalSettings.m_bAccHistory ? clsGlobalSettings.ConvertIntToDate(clsGlobalSettings.m_idateTradingSet) : clsGlobalSettings.ConvertIntToDate(clsGlobalSettings.m_idateTrading));
		// Pattern gives a two-digit day, an abbreviated month name and a two-digit year, joined by
		// hyphens.
		SimpleDateFormat finalDF = new SimpleDateFormat("dd-MMM-yy");	
		String szDate = finalDF.format(dateTrading);
		SpannableString szDate1 = new SpannableString(szDate);
		// The underline covers the whole string, from index 0 to its length, marking the date as
		// tappable.
		szDate1.setSpan(new UnderlineSpan(), 0, szDate.length(), 0);
		tvAccDate.setText(szDate1);
						
		// With no account selected only the date is filled, and no click listeners are attached,
		// so taps on code and date then do nothing.
		if (clsGlobalSettings.m_szAccountCode != null)
		{
			// The account row is fetched by code, and each field is read by column name and cast
			// to String.
			clsDataTable.DataRow drData = clsGlobalSettings.m_dtAccountMaster.GetDataRows(clsGlobalSettings.m_szAccountCode);
			
			String szCode = (String)drData.GetData("AccountCode");
			SpannableString szCode1 = new SpannableString(szCode);
			szCode1.setSpan(new UnderlineSpan(), 0, szCode.length(), 0);
			tvAccCode.setText(szCode1);
			tvAccName.setText((String)drData.GetData("AccountName"));
			String szCurr = (String)drData.GetData("AccountCurrency");

			// When the row has no currency value, the fixed text IDR is shown instead.
			if (szCurr == null)
				tvAccCurr.setText("IDR");
			else
				tvAccCurr.setText(szCurr);
			
			tvAccCode.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					ButtonClicked(R.id.tvAccCode);
				}				
			});
			
			tvAccDate.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					ButtonClicked(R.id.tvAccDate);
				}				
			});
		}			
	}
	
	//------------------------------------------
	clsNavListener nv;
	public void SetNavListener(clsNavListener nv)
	{
		this.nv = nv;
	}
	
	/**
	 * The id is forwarded only once a listener is set; clicks before SetNavListener are dropped.
	 */
	public void ButtonClicked(int id)
	{
		if (nv != null)
			nv.OnButtonClicked(id);
	}	
	//------------------------------------------
}
