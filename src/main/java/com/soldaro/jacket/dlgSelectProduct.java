/*
 * Lists every product code from the global product master as a tappable row, reports the tapped
 * code through the registered listener, then dismisses. The rows are built once in the
 * constructor.
 */
package com.soldaro.jacket;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class dlgSelectProduct extends Dialog
{
	public interface interfacedlgSelectProduct
	{
		public abstract void OnClick(String szRetVal);
	}
	
	interfacedlgSelectProduct idsp = null;
	LinearLayout llProductData;
	
	public dlgSelectProduct(Context context)
	{
		super(context);
		setContentView(R.layout.dlg_select_product);

		llProductData = (LinearLayout)findViewById(R.id.llProductData);
		
		InitData(context);
	}
	
	public void InitData(Context context)
	{
		for (int i = 0; i < clsGlobalSettings.m_dtProductMaster.Count(); i++)
		{
			// Rows are read by index from 0 to Count()-1; an empty table leaves the list empty, so
			// no callback can fire.
			final clsDataTable.DataRow drData = clsGlobalSettings.m_dtProductMaster.GetDataRows(i);
			View newRow = LayoutInflater.from(context).inflate(R.layout.select_product_row, null);
			TextView tv;

			tv = (TextView) newRow.findViewById(R.id.tvProductCode);
			// The ProductCode column is cast to String, so for each row it must hold a String or
			// null.
			tv.setText((String) drData.GetData("ProductCode"));

			llProductData.addView(newRow);
			newRow.setOnClickListener(new LinearLayout.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					TextView tvProductCode = (TextView) v.findViewById(R.id.tvProductCode);
					// The reported value is the row's displayed text, which is the product code
					// set above.
					OnClickFired(tvProductCode.getText().toString());
					closeDialog();
				}
			});
		}
	}
	
	public void SetSelectProductListener(interfacedlgSelectProduct idsp)
	{
		this.idsp = idsp;
	}
	
	protected void OnClickFired(String szRetVal)
	{
		if (idsp != null)
			idsp.OnClick(szRetVal);
	}
	
	public void closeDialog()
	{
		dismiss();
	}
}
