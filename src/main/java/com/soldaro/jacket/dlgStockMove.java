/*
 * Lets the user move lots of one product to another product with the same underlying product. A
 * caller constructs the dialog, calls InitStockMoveDialog with the source code and lot counts to
 * fill the labels and the target spinner, and registers SetStockMoveListener. OK then passes the
 * source data, the chosen target and the typed lot count to the listener and dismisses.
 */
package com.soldaro.jacket;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class dlgStockMove extends Dialog
{
	public interface interfacedlgStockMove
	{
		public abstract void OnSendMove(String szCode, long lOpenLot, long lFreeLot, String szMoveCode, long lMoveLot);
	}

	TextView tvStockName, tvPortfolioLot, tvOrdersLot, tvFreeLot, tvMaxLot;
	EditText etMoveLot;
	Spinner spinnerStock;

	Button btnCancel, btnOk;
	/**
	 * Source product code and lot counts, stored by InitStockMoveDialog and sent back unchanged on
	 * OK.
	 */
	String _szCode;
	long _lOpenLot = 0, _lFreeLot = 0;

	/**
	 * Target candidates for the spinner; entries are appended, and the list is not cleared in this
	 * class.
	 */
	List<String> listStock = new ArrayList<String>();

	interfacedlgStockMove idsm = null;

	public dlgStockMove(Context context)
	{
		super(context);
		setContentView(R.layout.dlg_move_portfolio);

		tvStockName = (TextView) findViewById(R.id.tvStockName);
		tvPortfolioLot = (TextView) findViewById(R.id.tvLot);
		tvOrdersLot = (TextView) findViewById(R.id.tvOrdersLot);
		tvFreeLot = (TextView) findViewById(R.id.tvFreeLot);
		tvMaxLot = (TextView) findViewById(R.id.tvMaxLot);
		etMoveLot = (EditText) findViewById(R.id.etMoveLot);

		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				closeDialog();
			}
		});
		
		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Without a candidate in the spinner, or with a lot that is not a number, the dialog
				// stays open and nothing is sent.
				if(spinnerStock.getSelectedItem() == null)
					return;
				try {
					// The typed lot is parsed as is, so "25" becomes 25L; the Max label is for
					// display only.
					OnClickFired(_szCode, _lOpenLot, _lFreeLot, spinnerStock.getSelectedItem().toString(), Long.valueOf(etMoveLot.getText().toString()));
				} catch (NumberFormatException e) {
					return;
				}
				closeDialog();
			}
		});
	}

	/**
	 * spinnerStock is only assigned in InitSpinnerStock, which is reached from here, so this must
	 * run before OK is pressed.
	 */
	public void InitStockMoveDialog(String szCode, long lOpenLot, long lFreeLot)
	{
		_szCode = szCode;
		_lOpenLot = lOpenLot;
		_lFreeLot = lFreeLot;

		String szUnderlyingProduct = "";
		clsDataTable.DataRow drProduct = clsGlobalSettings.m_dtProductMaster.GetDataRows(szCode);
		if (drProduct != null)
		{
			szUnderlyingProduct = drProduct.GetData("Underlying Product").toString();
			tvStockName.setText(drProduct.GetData("ProductName").toString());
		}

		// For example, with source A of underlying U among A(U), B(U) and C(V), only B is added;
		// the source itself is skipped by its ProductCode.
		for (int i = 0; i < clsGlobalSettings.m_dtProductMaster.Count(); i++)
		{
			clsDataTable.DataRow drStock = clsGlobalSettings.m_dtProductMaster.GetDataRows(i);
			if (!drStock.GetData("ProductCode").equals(szCode))
			{
				if (drStock.GetData("Underlying Product").toString().equals(szUnderlyingProduct))
				{
					listStock.add(clsGlobalSettings.m_dtProductMaster.GetDataRows(i).GetData("ProductCode").toString());
				}
			}
		}

		tvPortfolioLot.setText("Portfolio : " + lOpenLot + " lot");
		tvFreeLot.setText("Free : " + lFreeLot + " lot");
		// Portfolio and Free show the open and free lots; Max repeats the free lot as the upper
		// figure shown to the user.
		tvMaxLot.setText("Max " + lFreeLot + " Lot");

		InitSpinnerStock();
	}

	public void InitSpinnerStock()
	{
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, listStock);

		spinnerStock = (Spinner) findViewById(R.id.spinStock);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerStock.setAdapter(dataAdapter);
	}

	public void closeDialog()
	{
		dismiss();
	}

	public void SetStockMoveListener(interfacedlgStockMove idsm)
	{
		this.idsm = idsm;
	}

	protected void OnClickFired(String szCode, long lOpenLot, long lFreeLot, String szMoveCode, long lMoveLot)
	{
		if (idsm != null)
			idsm.OnSendMove(szCode, lOpenLot, lFreeLot, szMoveCode, lMoveLot);
	}
}
