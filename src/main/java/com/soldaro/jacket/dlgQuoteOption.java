/*
 * Offers Order, Detail or Chart for a quote and reports the choice as an int through the
 * registered listener before dismissing itself; Cancel only dismisses.
 */
package com.soldaro.jacket;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class dlgQuoteOption extends Dialog
{
	public interface interfacedlgQuoteOption
	{
		public abstract void OnOptionClick(int iRetVal);
	}
	
	interfacedlgQuoteOption idqo = null;
	TextView tvCancel, tvOrder, tvDetail, tvChart;
	/**
	 * Not read in this class; the public field stays with the instance for the code that shows the
	 * dialog.
	 */
	public String code;

	public dlgQuoteOption(Context context)
	{
		super(context);
		setContentView(R.layout.dlg_quote_option);
		
		tvCancel = (TextView)findViewById(R.id.tvCancel);
		tvCancel.setOnClickListener(new TextView.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				closeDialog();
			}
		});
		
		tvDetail = (TextView) findViewById(R.id.tvDetail);
		tvDetail.setOnClickListener(new TextView.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The result codes are Order 1, Detail 2 and Chart 3. The listener is called
				// before dismiss, so it runs while the dialog is still showing.
				OnClickFired(2);
				closeDialog();
			}
		});

		tvOrder = (TextView)findViewById(R.id.tvOrder);
		tvOrder.setOnClickListener(new TextView.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				OnClickFired(1);
				closeDialog();
			}
		});
		
		tvChart = (TextView) findViewById(R.id.tvChart);
		tvChart.setOnClickListener(new TextView.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				OnClickFired(3);
				closeDialog();
			}
		});
	}
	
	public void SetQuoteOptionListener(interfacedlgQuoteOption idqo)
	{
		this.idqo = idqo;
	}
	
	protected void OnClickFired(int iRetVal)
	{
		// A null listener makes the click a no-op apart from closing.
		if (idqo != null)
			idqo.OnOptionClick(iRetVal);
	}
	
	public void closeDialog()
	{
		dismiss();
	}
}
