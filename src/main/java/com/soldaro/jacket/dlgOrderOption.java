/*
 * Offers Amend, Withdraw or Cancel for an order, reports the choice as an int through the
 * registered listener, then dismisses itself.
 */
package com.soldaro.jacket;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class dlgOrderOption extends Dialog
{
	public interface interfacedlgOrderOption
	{
		public abstract void OnOptionClick(int iRetVal);
	}
	
	interfacedlgOrderOption idoo = null;
	TextView tvCancel, tvWithdraw, tvAmend;
	/**
	 * Not read in this class; it is kept on the instance for the code that shows the dialog.
	 */
	public clsDataTable.DataRow drData;
	
	public dlgOrderOption(Context context)
	{
		super(context);
		setContentView(R.layout.dlg_order_option);
		
		tvCancel = (TextView)findViewById(R.id.tvCancel);
		tvCancel.setOnClickListener(new TextView.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				closeDialog();
			}
		});
		
		tvWithdraw = (TextView)findViewById(R.id.tvWithdraw);
		tvWithdraw.setOnClickListener(new TextView.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Withdraw reports 2 and Amend reports 1; Cancel closes without calling the
				// listener.
				OnClickFired(2);
				closeDialog();
			}
		});
		
		tvAmend = (TextView)findViewById(R.id.tvAmend);
		tvAmend.setOnClickListener(new TextView.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				OnClickFired(1);
				closeDialog();
			}
		});
	}
	
	public void SetOrderOptionListener(interfacedlgOrderOption idoo)
	{
		this.idoo = idoo;
	}
	
	protected void OnClickFired(int iRetVal)
	{
		// Without a registered listener the choice is dropped, though the dialog still closes.
		if (idoo != null)
			idoo.OnOptionClick(iRetVal);
	}
	
	public void closeDialog()
	{
		dismiss();
	}
}
