/*
 * Header bar for the order form, showing the underlined account code and the product name and
 * code, with '*' appended when the spot flag is 'S'. Clicks on the back and account views are
 * forwarded to the clsNavListener set through SetNavListener. onStart fills the header from
 * m_code.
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

public class frFormOrderNavigator extends Fragment 
{
	TextView tvBack;
	TextView tvAccCode;
	TextView tvName;
	TextView tvCode;
	/**
	 * Must be set before onStart: SetHeaderNavigator unboxes the m_mapProductSpot entry for this
	 * code, so a code missing from that map throws NullPointerException.
	 */
	public String m_code;
	
	clsNavListener nv;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View Parent = inflater.inflate(R.layout.form_order_navigator, container, false);
		tvBack = (TextView)Parent.findViewById(R.id.tvFormOrderBack);
		tvBack.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				ButtonClicked(R.id.tvFormOrderBack);
			}
		});
		
		tvAccCode = (TextView)Parent.findViewById(R.id.tvFormOrderAccCode);		
		tvAccCode.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{				
				ButtonClicked(R.id.tvFormOrderAccCode);
			}
		});
		tvCode = (TextView)Parent.findViewById(R.id.tvFormOrderCode);
		tvName = (TextView)Parent.findViewById(R.id.tvFormOrderName);	
		
		return Parent;		
	}
	public void SetNavListener(clsNavListener nv)
	{
		this.nv = nv;
	}
	/**
	 * Forwards the resource id of the clicked view, and does nothing when no listener has been
	 * set.
	 */
	public void ButtonClicked(int id)
	{
		if (nv != null)
			nv.OnButtonClicked(id);
	}
	
	public void SetAccountCode()
	{
		SpannableString szCode = new SpannableString(clsGlobalSettings.m_szAccountCode);
		// The underline span covers the whole account code, from 0 to its length.
		szCode.setSpan(new UnderlineSpan(), 0, clsGlobalSettings.m_szAccountCode.length(), 0);
		tvAccCode.setText(szCode);
	}
	public void SetHeaderNavigator(String szCode)
	{
		tvName.setText(clsGlobalSettings.m_mapProductName.get(szCode));
		char c = clsGlobalSettings.m_mapProductSpot.get(szCode);
		if (c == 'S')
			szCode = szCode + "*";
		tvCode.setText(szCode);
	}
	@Override
	public void onStart() 
	{
		// onStart follows onCreateView, so the TextViews are already bound here.
		SetHeaderNavigator(m_code);
		SetAccountCode();
		super.onStart();
	}
	
}
