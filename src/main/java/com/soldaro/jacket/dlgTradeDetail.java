/*
 * Fetches one trade's detail through a data manager and shows its fields in the dialog. The
 * constructor starts the request with the trade and ticket ids. Each update the manager reports is
 * wrapped in a Message and posted to a Handler, which fills the text views on the Handler's
 * thread. Destroy, which is not called within this class, clears the manager.
 */
package com.soldaro.jacket;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

public class dlgTradeDetail extends Dialog
{
	clsDataManager dm;
	int white = Color.parseColor("#FFFFFF");
	int orange = Color.rgb(255, 102, 0);
	int red = Color.rgb(255, 0, 0);
	int green = Color.rgb(0, 255, 0);
	int yellow = Color.rgb(255, 255, 0);
	int greenBBJ = Color.rgb(255, 255, 255);

	/**
	 * Created with the no-argument constructor, the Handler is bound to the Looper of the thread
	 * that builds the dialog, so DisplayData runs there whatever thread reports the update.
	 */
	Handler hHandle = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			Bundle b = msg.getData();
			Object obj = msg.obj;

			switch (b.getInt("UPDATETYPE"))
			{
			// Only update type 1 carries a data row to show; other types are ignored.
			case 1:
				clsDataTable.DataRow dr = (clsDataTable.DataRow) obj;
				DisplayData(dr);
				break;
			}
		}
	};

	public dlgTradeDetail(Context context, String szTradeId, String szTicketId)
	{
		super(context);
		setContentView(R.layout.dlg_trade_detail);

		InitTradeDetail(szTradeId, szTicketId);
	}

	private void InitTradeDetail(String szTradeId, String szTicketId)
	{
		dm = new clsDataManager(clsMessageComposer.ViewTradeDetail, (short) 0, 0);
		dm.Init(new Object[]
		{ szTradeId, szTicketId }, false);
		dm.SetOnUpdateDataListener(new clsDataManager.UpdateDataListener()
		{
			@Override
			public void OnUpdateData(int iUpdateType, Object objParam)
			{
				PutMessageHandle(iUpdateType, objParam);
			}
		});
	}

	public void PutMessageHandle(int iUpdateType, Object objParam)
	{
		Message msg = hHandle.obtainMessage();
		msg.obj = objParam;
		Bundle b = new Bundle();
		b.putInt("UPDATETYPE", iUpdateType);
		msg.setData(b);

		hHandle.sendMessage(msg);
	}

	/**
	 * Every listed column must be non-null in the row, since each one is converted with toString.
	 */
	public void DisplayData(clsDataTable.DataRow drData)
	{
		((TextView) findViewById(R.id.tvTradeId)).setText(drData.GetData("TradeId").toString());
		((TextView) findViewById(R.id.tvProductCode)).setText(drData.GetData("ProductCode").toString());
		((TextView) findViewById(R.id.tvAccountCode)).setText(drData.GetData("AccountCode").toString());
		((TextView) findViewById(R.id.tvLot)).setText(drData.GetData("TradeLot").toString());
		((TextView) findViewById(R.id.tvPrice)).setText(drData.GetData("Price").toString());
		((TextView) findViewById(R.id.tvCounterAccountCode)).setText(drData.GetData("CounterAccountCode").toString());
	}

	public void Destroy()
	{
		dm.Clear();
	}
}
