/*
 * Lets the user change the price and lot of an existing order, plus the activation price for stop
 * limit and take profit orders. The caller constructs the dialog and calls Init with the order's
 * row, which fills the labels and edit fields and records the side and order type. The caller also
 * registers a listener through SetAmendOrderListener. Pressing Amend parses the three fields,
 * checks the limit price against the activation price, reports the values through OnClickFired and
 * dismisses, while Cancel only dismisses. Init has to run before Amend is pressed, because the
 * price check reads the side and type it stores.
 */
package com.soldaro.jacket;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class dlgAmendOrder extends Dialog {
	/**
	 * Side and order type are stored as characters taken from the order row in Init; a side of '1'
	 * is shown as Buy and anything else as Sell.
	 */
	char chSide,chType;
	double dPrice,dActPrice;
	long lLot;
	/**
	 * The amend listener stays null until SetAmendOrderListener is called; without one, Amend
	 * still dismisses but notifies no one.
	 */
	interfacedlgAmendOrder idao = null;
	EditText etPrice,etLot,etActPrice;
	TextView tvActPrice;
	Button btnCancel,btnAmend;

	public dlgAmendOrder(Context context) {
		super(context);
		setContentView(R.layout.dlg_amend_order);
		
		etPrice = (EditText) findViewById(R.id.etPrice);
		etLot = (EditText) findViewById(R.id.etQty);
		etActPrice = (EditText) findViewById(R.id.etActPrice);
		// The activation price views start hidden, and Init reveals them only for take profit and
		// stop limit orders.
		etActPrice.setVisibility(View.GONE);
		
		tvActPrice = (TextView) findViewById(R.id.tvActPrice);
		tvActPrice.setVisibility(View.GONE);
		
		btnCancel = (Button) findViewById(R.id.btnCancel);

		btnCancel.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// Cancel reports nothing to the listener, so the caller hears about an amend but
				// never about a cancel.
				closeDialog();
			}
		});
		
		btnAmend = (Button) findViewById(R.id.btnAmend);
		btnAmend.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// The activation price is parsed even when its field is hidden. Init fills it from
				// StopPrice. A field that is not a number keeps the dialog open and sends nothing.
				try {
					dPrice = Double.valueOf(etPrice.getText().toString());
					dActPrice = Double.valueOf(etActPrice.getText().toString());
					lLot = Long.valueOf(etLot.getText().toString());
				} catch (NumberFormatException e) {
					return;
				}
				// For stop limit and take profit orders the limit price must not be better than the activation price
				if (chType == '4' || chType == 't') {
					// For a buy, the activation price may not exceed the limit price, so
					// activation 10.5 with limit 10.0 is refused while 10.0 with 10.5 passes. For
					// a sell the rule is reversed, and a side other than '1' or '2' skips the
					// check.
					if (chSide == '1') {
						if (dActPrice > dPrice) {							
						    Toast t = Toast.makeText(getContext(), "The Limit Price cannot better than the Activation Price", Toast.LENGTH_LONG);
						    t.show();
							return;
						}
					} else if (chSide == '2') {
						if (dActPrice < dPrice) {							
						    Toast t = Toast.makeText(getContext(), "The Limit Price cannot better than the Activation Price", Toast.LENGTH_LONG);
						    t.show();
							return;
						}
					}
				}
				// This button always passes the result code 1.
				OnClickFired(1,dPrice,dActPrice,lLot);
				closeDialog();
			}
		});
	}
	
	public interface interfacedlgAmendOrder {
		public void OnOptionClick(int iRetVal,double dPrice,double dActPrice,long lLot);
	}
	
	public void Init(clsDataTable.DataRow drData){
		TextView tv = (TextView) findViewById(R.id.tvExchangeId);
		tv.setText((String) drData.GetData("ExchangeOrderId"));
		
		tv = (TextView) findViewById(R.id.tvTiketId);
		tv.setText((String) drData.GetData("TiketId"));
		
		tv = (TextView) findViewById(R.id.tvExchange);
		tv.setText((String) drData.GetData("ExchangeCode"));
		
		tv = (TextView) findViewById(R.id.tvCode);
		tv.setText((String) drData.GetData("ProductCode"));
		
		// The unboxing needs Side to be a non-null Byte; its value is read as a character code.
		byte bSide = (Byte) drData.GetData("Side");
		chSide = (char) bSide;
		
		tv = (TextView) findViewById(R.id.tvSide);
		if(chSide == '1'){
			tv.setText("Buy");
		}else{
			tv.setText("Sell");
		}
		
		byte bType = (Byte) drData.GetData("OrderType");
		chType = (char) bType;
		
		tv = (TextView) findViewById(R.id.tvType);
		// Only types 't' and '4' reveal the activation price fields; every other type leaves them
		// hidden from the constructor.
		switch (chType) {
		case '1':
			tv.setText("Market");
			break;
		case '2':
			tv.setText("Limit");
			break;
        case 't':
			tv.setText("Take Profit");
			etActPrice.setVisibility(View.VISIBLE);
			tvActPrice.setVisibility(View.VISIBLE);
			break;
		case '4':
			tv.setText("Stop Limit");
			etActPrice.setVisibility(View.VISIBLE);
			tvActPrice.setVisibility(View.VISIBLE);
			break;
		case 'Y':
			tv.setText("Cash Settlement");
			break;
		case 'Z':
			tv.setText("Physical Settlement");
			break;
		}
		
		byte bTIF = (Byte) drData.GetData("TimeInForce");
		char chTIF = (char) bTIF;
		
		TextView tv1 = (TextView) findViewById(R.id.tvTIF);
		tv1.setVisibility(View.GONE);
		
		tv1 = (TextView) findViewById(R.id.tvTIF1);
		tv1.setVisibility(View.GONE);
		
		tv1 = (TextView) findViewById(R.id.tvType);
		tv1.setVisibility(View.GONE);
		
		tv = (TextView) findViewById(R.id.tvType1);
		tv.setVisibility(View.GONE);
		
		switch (chTIF) {
		case '0':
			tv.setText("Day");
			break;
		case '1':
			tv.setText("GTC");
			break;
		case '3':
			tv.setText("FAK");
			break;
		case '4':
			tv.setText("FOK");
			break;
		}

		// The Price, OrderLot and StopPrice casts need a non-null Double, Long and Double; these
		// strings are what Amend later parses back into numbers.
		etPrice.setText(String.valueOf((Double) drData.GetData("Price")));
		etLot.setText(String.valueOf((Long) drData.GetData("OrderLot")));
		etActPrice.setText(String.valueOf((Double) drData.GetData("StopPrice")));
	}
    
	public void SetAmendOrderListener(interfacedlgAmendOrder idao){
		this.idao = idao;
	}
	
	/**
	 * Values are forwarded only when a listener is set, and the amend click dismisses the dialog
	 * afterwards through closeDialog.
	 */
	protected void OnClickFired(int iRetVal,double dPrice,double dActPrice, long lLot) {
		if(idao != null){
			idao.OnOptionClick(iRetVal,dPrice,dActPrice,lLot);
		}
	}

	public void closeDialog() {
		this.dismiss();
	}
}
