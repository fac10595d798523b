/*
 * Shows a fixed choice of two servers, Live and Demo, and reports the chosen name through the
 * registered listener before dismissing.
 */
package com.soldaro.jacket;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class dlgSelectServer extends Dialog
{
	public interface interfacedlgSelectServer
	{
		public abstract void OnClick(String szRetVal);
	}
	
	interfacedlgSelectServer idss = null;
	LinearLayout llServerData;
	
	public dlgSelectServer(Context context)
	{
		super(context);
		setContentView(R.layout.dlg_select_server);

		llServerData = (LinearLayout)findViewById(R.id.llServerData);
		InitData(context);
	}
	
	public void InitData(Context context)
	{
		LayoutInflater li = LayoutInflater.from(context);
		
		// Reuses the product-row layout and its tvProductCode view as a plain label for each
		// server row.
		View newRow = li.inflate(R.layout.select_product_row, null);
		TextView tv = (TextView) newRow.findViewById(R.id.tvProductCode);
		tv.setText("Live");
		llServerData.addView(newRow);
		newRow.setOnClickListener(new LinearLayout.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The literal string is passed, not the view text, so the reported value stays
				// "Live" or "Demo" even if the label text changes.
				OnClickFired("Live");
				closeDialog();
			}
		});
		
		newRow = li.inflate(R.layout.select_product_row, null);
		tv = (TextView) newRow.findViewById(R.id.tvProductCode);
		tv.setText("Demo");
		llServerData.addView(newRow);
		newRow.setOnClickListener(new LinearLayout.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				OnClickFired("Demo");
				closeDialog();
			}
		});
	}
	
	public void SetSelectServerListener(interfacedlgSelectServer idss)
	{
		this.idss = idss;
	}
	
	protected void OnClickFired(String szRetVal)
	{
		// With no listener the selection is dropped, but the dialog still closes.
		if (idss != null)
			idss.OnClick(szRetVal);
	}
	
	public void closeDialog()
	{
		dismiss();
	}
}
