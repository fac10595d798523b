/*
 * Builds a tappable list of broker names from the global settings. On a tap it reports the value
 * that the global broker map holds for that name, then dismisses. The list is built once in the
 * constructor via InitData, so brokers added to the settings later do not appear in an open
 * dialog.
 */
package com.soldaro.jacket;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class dlgSelectBroker extends Dialog
{
	public interface interfacedlgSelectBroker
	{
		public abstract void OnClick(String szRetVal);
	}
	
	interfacedlgSelectBroker idsb = null;
	LinearLayout llBrokerData;
	
	public dlgSelectBroker(Context context)
	{
		super(context);
		setContentView(R.layout.dlg_select_broker);

		llBrokerData = (LinearLayout)findViewById(R.id.llBrokerData);
		
		InitData(context);
	}
	
	public void InitData(Context context)
	{
		for (String szName : clsGlobalSettings.m_vBrokerCode)
		{
			View newRow = LayoutInflater.from(context).inflate(R.layout.select_broker_row,  null);
			TextView tv;
			tv = (TextView)newRow.findViewById(R.id.tvBrokerCode);
			
			// The code view gets an underlined blue copy of the name but is hidden with GONE, so
			// only the plain name in tvBrokerName shows.
			SpannableString szSpan = new SpannableString(szName);
			szSpan.setSpan(new UnderlineSpan(), 0, szName.length(), 0);
			tv.setText(szSpan);
			tv.setTextColor(Color.BLUE);
			tv.setVisibility(View.GONE);

			tv = (TextView)newRow.findViewById(R.id.tvBrokerName);
			tv.setText(szName);

			llBrokerData.addView(newRow);
			// Each row's listener reads the name back from the tapped view rather than capturing
			// the loop variable.
			newRow.setOnClickListener(new LinearLayout.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Its text must be a key of m_mapBrokerCode.
					TextView tvBrokerName = (TextView) v.findViewById(R.id.tvBrokerName);
					OnClickFired(clsGlobalSettings.m_mapBrokerCode.get(tvBrokerName.getText().toString()));
					closeDialog();
				}
			});
		}
	}
	
	public void SetSelectBrokerListener(interfacedlgSelectBroker idsb)
	{
		this.idsb = idsb;
	}
	
	protected void OnClickFired(String szRetVal)
	{
		if (idsb != null)
			idsb.OnClick(szRetVal);
	}
	
	public void closeDialog()
	{
		dismiss();
	}
}
