/*
 * Runs the app's main trading screen by swapping fragment pairs in three containers:
 * fr_top_container for a header, fr_container1 for a navigator bar and fr_container for content.
 * It implements clsNavListener, so every fragment it creates calls back into it, and
 * OnButtonClicked sends each view id to the matching screen, sometimes by calling itself again.
 * Screens share state through static fields of clsGlobalSettings, such as the last category, the
 * account code, the quote list and the master tables and maps. Other threads report events through
 * PutHandleMessage, and the Handler then rebuilds product data, notifies data managers or forces a
 * logout on the UI thread. Init must run after the layout is set, because it looks up the
 * navigator fragment declared in it.
 */
package com.soldaro.jacket;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class MainActivity extends Activity implements
		clsNavListener {

	/**
	 * Fixed navigator fragment from the layout. The other fr_ fields hold the last created
	 * fragment of each kind, so later handlers can remove it or pass it on; null means none is
	 * tracked.
	 */
	clsNavigator fr_nav;
	frQuoteNavigator fr_QuoteNav;
	clsQuoteData fr_QuoteData;
	frChartNav fr_ChartNav;
	frQuotesEditNavigator fr_QuoteEditNav;
	frQuoteAddData fr_QuoteAddData;
	frQuoteAddNavigator fr_QuoteAddNav;
	frQuoteDetailNavigator fr_QuoteDetailNav;
	frAccountNavigator fr_AccountNav;
	frAccountNavTop fr_AccNavTop;
	frOrdersData fr_OrdersData;
	frAccountEditData fr_AccEditData;
	frAccountEditNav fr_AccEditNav;
	frFormOrderNavigator fr_FormOrderNav;
	boolean bFinish = true;

	/**
	 * Dialog id passed to showDialog for the account date and matched in onCreateDialog.
	 */
	static final int DATE_PICKER_DLG = 11111;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// Runs after setContentView, because the navigator fragment only exists once the layout is
		// inflated.
		Init();
	}

	public void Init()
	{
		// The cast assumes the fragment declared as fr_navigator is a clsNavigator; a null result
		// would fail on the next line.
		fr_nav = (clsNavigator) getFragmentManager().findFragmentById(R.id.fr_navigator);
		fr_nav.SetNavListener(this);

		// Defines the columns and primary keys before the master data requests below are queued.
		CreateDataMasterSchema();

		// Publishes this activity through m_Main. The category starts as "Quote", which
		// OnChooseAccClicked and the account edit back button read to decide where to return.
		clsGlobalSettings.m_Main = this;
		clsGlobalSettings.m_szLastCategory ="Quote";
		// Queues four view requests: product master, broker master, account master and current
		// trading date. They only go out here; the Handler's cases 2 and 4 read the product and
		// account tables later.
		clsGlobalSettings.PutMessageOut(clsMessageComposer.MsgView(clsMessageComposer.ViewProductMaster,(short)0,0,null,false));
		clsGlobalSettings.PutMessageOut(clsMessageComposer.MsgView(clsMessageComposer.ViewBrokerMaster,(short)0,0,null,false));
		clsGlobalSettings.PutMessageOut(clsMessageComposer.MsgView(clsMessageComposer.ViewAccountMaster,(short)0,0,null,false));
		clsGlobalSettings.PutMessageOut(clsMessageComposer.MsgView(clsMessageComposer.ViewCurrTradingDate,(short)0,0,null,false));

	}

	/**
	 * Asks the user to confirm closing a position. A side of '1' is shown as Long and any other
	 * value as Short. Yes passes the same three arguments on to LiquidOrderPosition. The
	 * parameters are final so the anonymous listener can capture them.
	 */
	@Override
	public void OnOpenPositionClicked(final String code,final int iQty,final char chSide)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Liquid Order");
		String szSide;
		if(chSide == '1')
		{
			szSide = "Long";
		}
		else
		{
			szSide = "Short";
		}
		alert.setMessage("Do you want to liquid "+code+", Quantity = "+iQty+", Side = "+szSide+" ?");
		alert.setNeutralButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				LiquidOrderPosition(code,iQty,chSide);
				arg0.dismiss();
			}
		});

		alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alert.show();
	}

	/**
	 * Opens the option dialog for an order row, titled "ticket id - product code". The row is kept
	 * on the dialog, and the chosen option is routed to the DataRow overload of
	 * OnDialogOptionClick.
	 */
	@Override
	public void OnOrderClicked(final clsDataTable.DataRow drData)
	{
		final dlgOrderOption dlg = new dlgOrderOption(MainActivity.this);
		dlg.setTitle(((String)drData.GetData("TiketId"))+" - "+((String)drData.GetData("ProductCode")));
		dlg.drData = drData;
		dlg.show();
		// The listener is attached after show(); options chosen before this call would not reach
		// it.
		dlg.SetOrderOptionListener(new dlgOrderOption.interfacedlgOrderOption()
		{

			@Override
			public void OnOptionClick(int iRetVal) {
				MainActivity.this.OnDialogOptionClick(iRetVal,dlg.drData);
			}

		});
	}

	/**
	 * Handles the order option dialog: 1 opens the amend dialog for the row and 2 asks to withdraw
	 * it. Any other value does nothing. The String overload below handles the quote dialog.
	 */
	public void OnDialogOptionClick(int iRetVal,final clsDataTable.DataRow drData)
	{
		switch(iRetVal)
		{
		case 1:
			final dlgAmendOrder dlg = new dlgAmendOrder(MainActivity.this);
			dlg.setTitle("Amend Order");
			dlg.Init(drData);
			// drData is captured here, so the amend result is applied to the row that opened the
			// dialog.
			dlg.SetAmendOrderListener(new dlgAmendOrder.interfacedlgAmendOrder(){

				@Override
				public void OnOptionClick(int iRetVal,double dPrice,double dActPrice,long lLot) {
					OnAmendClick(iRetVal,drData,dPrice,dActPrice,lLot);
				}

			});
			dlg.show();
			break;
		case 2:
			showAlert(drData);
			break;
		}
	}

	/**
	 * Only result 1 amends. fr_OrdersData is set only when the account or orders view is opened,
	 * so the null check skips the amend if no orders fragment was ever created.
	 */
	public void OnAmendClick(int iRetVal,clsDataTable.DataRow drData,double dPrice,double dActPrice,long lLot)
	{
		switch(iRetVal)
		{
		case 1:
			if(fr_OrdersData!=null)
				fr_OrdersData.AmendOrder(drData,dPrice,dActPrice,lLot);
			break;
		}
	}

	/**
	 * Builds the withdraw confirmation from the row. The unboxing casts need Side as Byte, Price
	 * as Double, OrderLot as Long and the id columns as String; any other type throws
	 * ClassCastException.
	 */
	private void showAlert(final clsDataTable.DataRow drData)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Witdraw Order");
		byte bSide = (Byte)drData.GetData("Side");
		String szSide;
		// Side is stored as a byte; its char value '1' means Long and anything else means Short.
		if(((char)bSide) == '1')
			szSide = "Long";
		else
			szSide = "Short";
		double dPrice = (Double)drData.GetData("Price");
		alert.setMessage("ExchangeId = "+((String)drData.GetData("ExchangeOrderId"))
											+", Tiket Id = "+((String)drData.GetData("TiketId"))
											+", Product = "+((String)drData.GetData("ProductCode"))
											+", Side = "+szSide
											+", Price = "+String.valueOf(dPrice)
											+", Qty = "+((Long)drData.GetData("OrderLot")));
		// OK withdraws through the tracked orders fragment, or does nothing if there is none.
		alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				if(fr_OrdersData!=null)
					fr_OrdersData.WithdrawOrder(drData);
				arg0.dismiss();
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alert.show();
	}


	/**
	 * Opens the order form in liquid mode for a position. The order-form header goes into the top
	 * container and the form, preset with the code and quantity, into the content container. Side
	 * '1' sets form type 1 and side '2' sets form type 2; any other side leaves both form fields
	 * at their defaults.
	 */
	public void LiquidOrderPosition(String code,int iQty,char chSide)
	{
		// The category "FormOrder" makes OnChooseAccClicked and tvAccEditBack rebuild the order
		// form later.
		clsGlobalSettings.m_szLastCategory = "FormOrder";
		fr_FormOrderNav = new frFormOrderNavigator();
		fr_FormOrderNav.m_code = code;
		fr_FormOrderNav.SetNavListener(MainActivity.this);
		FragmentTransaction transaction1 = getFragmentManager().beginTransaction();
    	transaction1.setCustomAnimations(R.anim.slide_in,R.anim.slide_out);
    	transaction1.replace(R.id.fr_top_container,fr_FormOrderNav);
    	transaction1.commit();
		frFormOrderData fr = new frFormOrderData();
		fr.m_code = code;
		// The form gets the header instance just committed. OnChooseAccClicked and tvAccEditBack
		// later reuse that instance through fr_FormOrderNav.
		fr.frHeader = fr_FormOrderNav;
		fr.bLiquid = true;
		fr.iQuantity = iQty;
		fr.SetNavListener(this);
		if(chSide == '1')
		{
			fr.iFormType = 1;
			fr.chSide = chSide;
		}
		if(chSide == '2')
		{
			fr.iFormType = 2;
			fr.chSide = chSide;
		}
		FragmentTransaction transaction5 = getFragmentManager().beginTransaction();
    	transaction5.setCustomAnimations(R.anim.slide_in,R.anim.slide_out);
    	transaction5.replace(R.id.fr_container,fr);
		transaction5.commit();
		// The account navigator in fr_container1 is removed and no longer tracked, leaving that
		// container without it.
		if(fr_AccountNav !=null)
		{
			FragmentTransaction transaction2 = getFragmentManager().beginTransaction();
			transaction2.remove(fr_AccountNav);
			transaction2.commit();
			fr_AccountNav = null;
		}
	}
	/**
	 * Works like OnOrderFormClicked, but removes the quote navigator instead of the detail
	 * navigator. It is reached through option 1 of the quote option dialog.
	 */
	public void OnOrderOptionDialogClick(String code)
	{
		clsGlobalSettings.m_szLastCategory = "FormOrder";
		fr_FormOrderNav = new frFormOrderNavigator();
		fr_FormOrderNav.m_code = code;
		fr_FormOrderNav.SetNavListener(MainActivity.this);
		FragmentTransaction transaction1 = getFragmentManager().beginTransaction();
    	transaction1.setCustomAnimations(R.anim.slide_in,R.anim.slide_out);
    	transaction1.replace(R.id.fr_top_container,fr_FormOrderNav);
    	transaction1.commit();
		frFormOrderData fr = new frFormOrderData();
		fr.m_code = code;
		fr.frHeader = fr_FormOrderNav;
		fr.SetNavListener(this);
		FragmentTransaction transaction5 = getFragmentManager().beginTransaction();
    	transaction5.setCustomAnimations(R.anim.slide_in,R.anim.slide_out);
    	transaction5.replace(R.id.fr_container,fr);
		transaction5.commit();
		if(fr_QuoteNav !=null)
		{
			FragmentTransaction transaction2 = getFragmentManager().beginTransaction();
			transaction2.remove(fr_QuoteNav);
			transaction2.commit();
			fr_QuoteNav = null;
		}
	}
	/**
	 * Opens a fresh order form for the code under a new order-form header. It then drops the quote
	 * detail navigator, if one is tracked, from fr_container1.
	 */
	@Override
	public void OnOrderFormClicked(String code)
	{
		clsGlobalSettings.m_szLastCategory = "FormOrder";
		fr_FormOrderNav = new frFormOrderNavigator();
		fr_FormOrderNav.m_code = code;
		fr_FormOrderNav.SetNavListener(MainActivity.this);
		FragmentTransaction transaction1 = getFragmentManager().beginTransaction();
    	transaction1.setCustomAnimations(R.anim.slide_in,R.anim.slide_out);
    	transaction1.replace(R.id.fr_top_container,fr_FormOrderNav);
    	transaction1.commit();
		frFormOrderData fr = new frFormOrderData();
		fr.m_code = code;
		fr.frHeader = fr_FormOrderNav;
		fr.SetNavListener(this);
		FragmentTransaction transaction5 = getFragmentManager().beginTransaction();
    	transaction5.setCustomAnimations(R.anim.slide_in,R.anim.slide_out);
    	transaction5.replace(R.id.fr_container,fr);
		transaction5.commit();
		if(fr_QuoteDetailNav !=null)
		{
			FragmentTransaction transaction2 = getFragmentManager().beginTransaction();
			transaction2.remove(fr_QuoteDetailNav);
			transaction2.commit();
			fr_QuoteDetailNav = null;
		}

	}

	/**
	 * Stores the chosen account and rebuilds the screen for the last category. For Quote it
	 * reopens the quote list. For Account it reopens the account screen, then replaces the header
	 * that btnAccount just created with another new frAccountNavTop. For FormOrder it refreshes
	 * the existing header, recreates the form for the same code and removes the account edit
	 * navigator. The three checks are separate ifs, but a category can match only one of them.
	 */
	@Override
	public void OnChooseAccClicked(String code)
	{
		clsGlobalSettings.m_szAccountCode = code;

		if(clsGlobalSettings.m_szLastCategory.equals("Quote"))
		{
			OnButtonClicked(R.id.btnQuotes);
		}
		if(clsGlobalSettings.m_szLastCategory.equals("Account"))
		{
			OnButtonClicked(R.id.btnAccount);
			fr_AccNavTop = new frAccountNavTop();
			fr_AccNavTop.SetNavListener(this);
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.fr_top_container, fr_AccNavTop);
			transaction.commit();
		}
		// This branch reads fr_FormOrderNav, which the three form-order entry methods set together
		// with this category.
		if(clsGlobalSettings.m_szLastCategory.equals("FormOrder"))
		{
			fr_FormOrderNav.SetAccountCode();
			frFormOrderData fr = new frFormOrderData();
			fr.m_code = fr_FormOrderNav.m_code;
			fr.frHeader = fr_FormOrderNav;
			fr.SetNavListener(this);
			FragmentTransaction transaction1 = getFragmentManager().beginTransaction();
	    	transaction1.setCustomAnimations(R.anim.slide_in,R.anim.slide_out);
	    	transaction1.replace(R.id.fr_container,fr);
			transaction1.commit();
			if(fr_AccEditNav !=null)
			{
				FragmentTransaction transaction2 = getFragmentManager().beginTransaction();
				transaction2.remove(fr_AccEditNav);
				transaction2.commit();
				fr_AccEditNav = null;
			}
		}
	}

	/**
	 * Adds a product to the watch list, ignoring codes already present, and saves the whole list
	 * for the user. For example, with the list [A, B], adding C stores "A]B]C". The screen then
	 * returns to the edit view, with a fresh edit navigator.
	 */
	@Override
	public void OnAddQuoteClicked(String code)
	{
		if (clsGlobalSettings.m_szQuotes.contains(code) == false)
		{
			clsGlobalSettings.m_szQuotes.add(code);
			SharedPreferences sp = getApplicationContext().getSharedPreferences("eFX", Context.MODE_PRIVATE);
			boolean bFirst = true;
			String szQuotes ="";
			SharedPreferences.Editor editor = sp.edit();
			// bFirst keeps the separator off the first code, so the string has no leading ']'.
			for(int i=0;i<clsGlobalSettings.m_szQuotes.size();i++)
			{
				if(bFirst == true)
				{
					szQuotes = clsGlobalSettings.m_szQuotes.elementAt(i);
					bFirst = false;
				}
				else
				{
					szQuotes +="]"+clsGlobalSettings.m_szQuotes.elementAt(i);
				}
			}
			editor.putString(clsGlobalSettings.m_szUserID, szQuotes);
			// commit() writes to disk synchronously; its boolean result is not checked.
			editor.commit();
			FragmentTransaction transaction = getFragmentManager().beginTransaction();

			FragmentTransaction transaction1 = getFragmentManager().beginTransaction();
	    	transaction.setCustomAnimations(R.anim.slide_in,R.anim.slide_out);
	    	// Both transactions were begun above; the content one is committed first, then the
	    	// navigator one.
	    	transaction.replace(R.id.fr_container,new frQuotesEditData());
			transaction.commit();
			fr_QuoteEditNav = new frQuotesEditNavigator();
			fr_QuoteEditNav.SetNavListener(this);
	    	transaction1.setCustomAnimations(R.anim.slide_in,R.anim.slide_out);
	    	transaction1.replace(R.id.fr_container1,fr_QuoteEditNav);
			transaction1.commit();
		}
	}


	/**
	 * Opens the quote option dialog for a code. The chosen option goes to the String overload of
	 * OnDialogOptionClick.
	 */
	@Override
	public void OnQuoteClicked(String code)
	{
		final dlgQuoteOption dlg = new dlgQuoteOption(MainActivity.this);
		dlg.setTitle(code);
		dlg.code = code;
		dlg.show();
		dlg.SetQuoteOptionListener(new dlgQuoteOption.interfacedlgQuoteOption()
		{

			@Override
			public void OnOptionClick(int iRetVal) {
				MainActivity.this.OnDialogOptionClick(iRetVal,dlg.code);
			}

		});
	}

	/**
	 * Handles the quote option dialog: 1 opens the order form, 2 opens quote detail (navigator and
	 * data) and 3 opens the chart for the code. Other values are ignored.
	 */
	public void OnDialogOptionClick(int iRetVal,String code)
	{
		switch(iRetVal)
		{
		case 1:
			OnOrderOptionDialogClick(code);
			break;
		case 2:
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
	    	FragmentTransaction transaction1 = getFragmentManager().beginTransaction();
			fr_QuoteDetailNav = new frQuoteDetailNavigator();
			fr_QuoteDetailNav.SetNavListener(this);
			fr_QuoteDetailNav.szCode = code;
	    	transaction.setCustomAnimations(R.anim.slide_in,R.anim.slide_out);
	    	transaction.replace(R.id.fr_container1,fr_QuoteDetailNav);
	    	transaction.commit();
	    	frQuoteDetailData fr = new frQuoteDetailData();
	    	// The detail fragment gets its code through InitFragment before it is committed.
	    	fr.InitFragment(code);
	    	transaction1.setCustomAnimations(R.anim.slide_in,R.anim.slide_out);
	    	transaction1.replace(R.id.fr_container,fr);
	    	transaction1.commit();
			break;
		case 3:
			// The transaction variables declared in case 2 are in scope here but unassigned, since
			// that case did not run, so fresh transactions are begun.
			frChartData frcd = new frChartData();
	    	frcd.m_code = code;
	    	transaction = getFragmentManager().beginTransaction();
	    	transaction.setCustomAnimations(R.anim.slide_in,R.anim.slide_out);
	    	transaction.replace(R.id.fr_container,frcd);
			transaction.commit();
			fr_ChartNav = new frChartNav();
			fr_ChartNav.SetNavListener(this);
			transaction1 = getFragmentManager().beginTransaction();
	    	transaction1.setCustomAnimations(R.anim.slide_in,R.anim.slide_out);
	    	transaction1.replace(R.id.fr_container1,fr_ChartNav);
			transaction1.commit();
			break;
		}
	}

	/**
	 * Central dispatcher for clicks, keyed by view id. Several ids call this method again:
	 * tvChartBack and tvFormOrderBack run btnQuotes, and tvFormOrderAccCode runs tvAccCode.
	 * Unknown ids do nothing.
	 */
	@Override
	public void OnButtonClicked(int id) {
		FragmentTransaction transaction = null;
		FragmentTransaction transaction1 = null;
		FragmentTransaction transaction2 = null;
		switch(id)
		{
		// Quotes tab: it sets the category, shows the quote list and quote navigator, and removes
		// the account header and order-form header from the top container.
		case R.id.btnQuotes:
			clsGlobalSettings.m_szLastCategory = "Quote";
			transaction = getFragmentManager().beginTransaction();
			transaction1 = getFragmentManager().beginTransaction();

			fr_QuoteData = new clsQuoteData();
			fr_QuoteData.SetNavListener(this);

	    	transaction.setCustomAnimations(R.anim.slide_in,R.anim.slide_out);
	    	transaction.replace(R.id.fr_container,fr_QuoteData);
	    	transaction.commit();

	    	fr_QuoteNav = new frQuoteNavigator();
	    	fr_QuoteNav.SetNavListener(this);

	    	transaction1.setCustomAnimations(R.anim.slide_in,R.anim.slide_out);
	    	transaction1.replace(R.id.fr_container1,fr_QuoteNav);
	    	transaction1.commit();

	    	if(fr_AccNavTop!=null)
	    	{
	    		// Exceptions from the removal are swallowed. The field is cleared only if the
	    		// commit did not throw, so a failed removal keeps the fragment tracked.
	    		try
	    		{
					transaction2 = getFragmentManager().beginTransaction();
					transaction2.remove(fr_AccNavTop);
					transaction2.commit();
					fr_AccNavTop = null;
	    		}
	    		catch(Exception e)
	    		{

	    		}
	    	}
	    	if(fr_FormOrderNav!= null)
	    	{
	    		try
	    		{
					transaction2 = getFragmentManager().beginTransaction();
					transaction2.remove(fr_FormOrderNav);
					transaction2.commit();
					fr_FormOrderNav = null;
	    		}
	    		catch(Exception e)
	    		{

	    		}
	    	}
			break;
		// Back from the quote edit view rebuilds the quote list and navigator, but leaves the
		// category and top container alone.
		case R.id.tvQuotesBack:
			transaction = getFragmentManager().beginTransaction();
			transaction1 = getFragmentManager().beginTransaction();

			fr_QuoteData = new clsQuoteData();
			fr_QuoteData.SetNavListener(this);
	    	transaction.setCustomAnimations(R.anim.slide_in,R.anim.slide_out);
	    	transaction.replace(R.id.fr_container,fr_QuoteData);
	    	transaction.commit();

	    	fr_QuoteNav = new frQuoteNavigator();
	    	fr_QuoteNav.SetNavListener(this);
	    	transaction1.setCustomAnimations(R.anim.slide_in,R.anim.slide_out);
	    	transaction1.replace(R.id.fr_container1,fr_QuoteNav);
	    	transaction1.commit();

	    	break;
		// Handled the same way as tvQuotesBack.
		case R.id.tvQuotesDetailBack:
			transaction = getFragmentManager().beginTransaction();
			transaction1 = getFragmentManager().beginTransaction();

			fr_QuoteData = new clsQuoteData();
			fr_QuoteData.SetNavListener(this);
	    	transaction.setCustomAnimations(R.anim.slide_in,R.anim.slide_out);
	    	transaction.replace(R.id.fr_container,fr_QuoteData);
	    	transaction.commit();

	    	fr_QuoteNav = new frQuoteNavigator();
	    	fr_QuoteNav.SetNavListener(this);
	    	transaction1.setCustomAnimations(R.anim.slide_in,R.anim.slide_out);
	    	transaction1.replace(R.id.fr_container1,fr_QuoteNav);
	    	transaction1.commit();

	    	break;
		// Edit view: the edit data goes into content and a tracked edit navigator into the
		// navigator bar.
		case R.id.tvQuotesEdit:
			transaction = getFragmentManager().beginTransaction();
			transaction1 = getFragmentManager().beginTransaction();

	    	transaction.setCustomAnimations(R.anim.slide_in,R.anim.slide_out);
	    	transaction.replace(R.id.fr_container,new frQuotesEditData());
	    	transaction.commit();

	    	fr_QuoteEditNav = new frQuotesEditNavigator();
	    	fr_QuoteEditNav.SetNavListener(this);

	    	transaction1.setCustomAnimations(R.anim.slide_in,R.anim.slide_out);
	    	transaction1.replace(R.id.fr_container1,fr_QuoteEditNav);
	    	transaction1.commit();

			break;
		// Add view: both the add data fragment and the add navigator are tracked, so the add
		// fragments can be reached later.
		case R.id.tvQuotesAdd:
			transaction = getFragmentManager().beginTransaction();
			transaction1 = getFragmentManager().beginTransaction();
			fr_QuoteAddData = new frQuoteAddData();
			fr_QuoteAddData.SetNavListener(this);
	    	transaction.setCustomAnimations(R.anim.slide_in,R.anim.slide_out);
	    	transaction.replace(R.id.fr_container,fr_QuoteAddData);
	    	transaction.commit();

	    	fr_QuoteAddNav = new frQuoteAddNavigator();
	    	fr_QuoteAddNav.SetNavListener(this);
	    	transaction1.setCustomAnimations(R.anim.slide_in,R.anim.slide_out);
	    	transaction1.replace(R.id.fr_container1,fr_QuoteAddNav);
	    	transaction1.commit();

			break;
		// Back from the add view returns to the edit view with a new edit navigator.
		case R.id.tvQuotesAddBack:
			transaction = getFragmentManager().beginTransaction();
			transaction1 = getFragmentManager().beginTransaction();

			transaction.setCustomAnimations(R.anim.slide_in,R.anim.slide_out);
			transaction.replace(R.id.fr_container,new frQuotesEditData());
			transaction.commit();

			fr_QuoteEditNav = new frQuotesEditNavigator();
			fr_QuoteEditNav.SetNavListener(this);

			transaction1.setCustomAnimations(R.anim.slide_in,R.anim.slide_out);
			transaction1.replace(R.id.fr_container1,fr_QuoteEditNav);
			transaction1.commit();
			break;
		// Chart tab with an empty product code. Like btnQuotes it clears both headers, but it does
		// not change the category.
		case R.id.btnChart:
			frChartData frcd = new frChartData();
	    	frcd.m_code = "";
	    	transaction = getFragmentManager().beginTransaction();
	    	transaction.setCustomAnimations(R.anim.slide_in,R.anim.slide_out);
	    	transaction.replace(R.id.fr_container,frcd);
			transaction.commit();
			fr_ChartNav = new frChartNav();
			fr_ChartNav.SetNavListener(this);
			transaction1 = getFragmentManager().beginTransaction();
	    	transaction1.setCustomAnimations(R.anim.slide_in,R.anim.slide_out);
	    	transaction1.replace(R.id.fr_container1,fr_ChartNav);
			transaction1.commit();

			if(fr_AccNavTop!=null)
			{
				try
				{
					transaction2 = getFragmentManager().beginTransaction();
					transaction2.remove(fr_AccNavTop);
					transaction2.commit();
					fr_AccNavTop = null;
				}
				catch(Exception e)
				{

				}
			}
			if(fr_FormOrderNav!= null)
			{
				try
				{
					transaction2 = getFragmentManager().beginTransaction();
					transaction2.remove(fr_FormOrderNav);
					transaction2.commit();
					fr_FormOrderNav = null;
				}
				catch(Exception e)
				{

				}
			}
			break;
		case R.id.tvChartBack:
			OnButtonClicked(R.id.btnQuotes);
			break;
		case R.id.tvFormOrderBack:
			OnButtonClicked(R.id.btnQuotes);
			break;
		// Account tab: it sets the category and shows the orders list, the account navigator and
		// the account header.
		case R.id.btnAccount:
			clsGlobalSettings.m_szLastCategory = "Account";
			transaction = getFragmentManager().beginTransaction();
			transaction1 = getFragmentManager().beginTransaction();

			fr_OrdersData = new frOrdersData();
			fr_OrdersData.SetNavListener(this);

	    	transaction.setCustomAnimations(R.anim.slide_in,R.anim.slide_out);
	    	transaction.replace(R.id.fr_container,fr_OrdersData);
	    	transaction.commit();
			fr_AccountNav = new frAccountNavigator();
	    	fr_AccountNav.SetNavListener(this);

	    	transaction1.setCustomAnimations(R.anim.slide_in,R.anim.slide_out);
	    	transaction1.replace(R.id.fr_container1,fr_AccountNav);
	    	transaction1.commit();

	    	fr_AccNavTop = new frAccountNavTop();
	    	// Uses the activity's helper overload, which calls SetNavListener(this) on the header.
	    	SetNavListener(fr_AccNavTop);
	    	FragmentTransaction transaction21 = getFragmentManager().beginTransaction();
			transaction21.replace(R.id.fr_top_container, fr_AccNavTop);
			transaction21.commit();

	    	// The header replace above already removed any order-form header from
	    	// fr_top_container, so only the field is cleared.
	    	fr_FormOrderNav = null;
			break;
		// The next cases only swap the content fragment; the navigator and header stay.
		case R.id.tvOrders:
			fr_OrdersData = new frOrdersData();
			fr_OrdersData.SetNavListener(this);
			transaction = getFragmentManager().beginTransaction();
	    	transaction.setCustomAnimations(R.anim.slide_in,R.anim.slide_out);
	    	transaction.replace(R.id.fr_container,fr_OrdersData);
	    	transaction.commit();
			break;
		case R.id.tvOpen:
			frOpenPositionData frOPD = new frOpenPositionData();
			frOPD.SetNavListener(this);
			transaction = getFragmentManager().beginTransaction();
	    	transaction.setCustomAnimations(R.anim.slide_in,R.anim.slide_out);
	    	transaction.replace(R.id.fr_container,frOPD);
	    	transaction.commit();
			break;
		case R.id.tvClosed:
			transaction = getFragmentManager().beginTransaction();
	    	transaction.setCustomAnimations(R.anim.slide_in,R.anim.slide_out);
	    	transaction.replace(R.id.fr_container,new frClosedData());
	    	transaction.commit();
			break;
		case R.id.tvStatement:
			transaction = getFragmentManager().beginTransaction();
	    	transaction.setCustomAnimations(R.anim.slide_in,R.anim.slide_out);
	    	transaction.replace(R.id.fr_container,new frStatementData());
	    	transaction.commit();
			break;
		case R.id.tvBond:
			transaction = getFragmentManager().beginTransaction();
	    	transaction.setCustomAnimations(R.anim.slide_in,R.anim.slide_out);
	    	transaction.replace(R.id.fr_container,new frBondData());
	    	transaction.commit();
			break;
		case R.id.tvTrades:
			transaction = getFragmentManager().beginTransaction();
	    	transaction.setCustomAnimations(R.anim.slide_in,R.anim.slide_out);
	    	transaction.replace(R.id.fr_container,new frTradesData());
	    	transaction.commit();
			break;
		case R.id.tvAccDate:
			// showDialog caches the dialog that onCreateDialog builds for this id. The picker's
			// first date therefore comes from m_idateTrading as it was on the first call.
			showDialog(DATE_PICKER_DLG);
			break;
		// Account selection: the edit navigator goes into the navigator bar and the edit data into
		// content, both with this activity as listener.
		case R.id.tvAccCode:
			fr_AccEditNav = new frAccountEditNav();
			fr_AccEditNav.SetNavListener(this);
			transaction = getFragmentManager().beginTransaction();
	    	transaction.setCustomAnimations(R.anim.slide_in,R.anim.slide_out);
	    	transaction.replace(R.id.fr_container1,fr_AccEditNav);
	    	transaction.commit();

	    	fr_AccEditData = new frAccountEditData();
	    	fr_AccEditData.SetNavListener(this);
			transaction1 = getFragmentManager().beginTransaction();
	    	transaction1.setCustomAnimations(R.anim.slide_in,R.anim.slide_out);
	    	transaction1.replace(R.id.fr_container,fr_AccEditData);
	    	transaction1.commit();
			break;
		case R.id.tvFormOrderAccCode:
			OnButtonClicked(R.id.tvAccCode);
			break;
		// Leaves account selection without changing the account code. This mirrors
		// OnChooseAccClicked, except that it does not replace the account header or refresh the
		// order-form header.
		case R.id.tvAccEditBack:
			if(clsGlobalSettings.m_szLastCategory.equals("Quote"))
			{
				OnButtonClicked(R.id.btnQuotes);
			}
			if(clsGlobalSettings.m_szLastCategory.equals("Account"))
			{
				OnButtonClicked(R.id.btnAccount);
			}
			if(clsGlobalSettings.m_szLastCategory.equals("FormOrder"))
			{
				frFormOrderData fr = new frFormOrderData();
				fr.m_code = fr_FormOrderNav.m_code;
				fr.frHeader = fr_FormOrderNav;
				fr.SetNavListener(this);
				transaction = getFragmentManager().beginTransaction();
		    	transaction.setCustomAnimations(R.anim.slide_in,R.anim.slide_out);
		    	transaction.replace(R.id.fr_container,fr);
				transaction.commit();
				if(fr_AccEditNav !=null)
				{
					transaction1 = getFragmentManager().beginTransaction();
					transaction1.remove(fr_AccEditNav);
					transaction1.commit();
					fr_AccEditNav = null;
				}
			}
			break;
		// Settings screen: it clears both headers like btnQuotes, but leaves the category as it
		// was.
		case R.id.btnOption:
			transaction = getFragmentManager().beginTransaction();
	    	transaction.setCustomAnimations(R.anim.slide_in,R.anim.slide_out);
	    	transaction.replace(R.id.fr_container,new frOptionSettingData());
			transaction.commit();
			transaction1 = getFragmentManager().beginTransaction();
	    	transaction1.setCustomAnimations(R.anim.slide_in,R.anim.slide_out);
	    	transaction1.replace(R.id.fr_container1,new frOptionSettingNav());
			transaction1.commit();

			if(fr_FormOrderNav!= null)
	    	{
	    		try
	    		{
					transaction2 = getFragmentManager().beginTransaction();
					transaction2.remove(fr_FormOrderNav);
					transaction2.commit();
					fr_FormOrderNav = null;
	    		}
	    		catch(Exception e)
	    		{

	    		}
	    	}

			if(fr_AccNavTop!= null)
	    	{
	    		try
	    		{
					transaction2 = getFragmentManager().beginTransaction();
					transaction2.remove(fr_AccNavTop);
					transaction2.commit();
					fr_AccNavTop = null;
	    		}
	    		catch(Exception e)
	    		{

	    		}
	    	}
			break;
		// Logs out. The logout message is queued before the close-socket command. Reconnect is
		// turned off, the server list and port are reset, and all product maps, master tables and
		// the quote list are cleared. The login activity then starts and this one finishes.
		case R.id.btnLogout:
			clsGlobalSettings.PutMessageOut(clsMessageComposer.MsgLogout(null,false));
			clsGlobalSettings.m_bLoggedIn = false;
			clsGlobalSettings.m_bReconnect = false;
			clsGlobalSettings.PutMsgCommand(clsMessageComposer.MsgId(clsMessageComposer.MsgCloseSocket));
			// Fixed server addresses and port for the next login.
			clsGlobalSettings.m_szIPAddress[0] = "203.0.113.88";
			clsGlobalSettings.m_szIPAddress[1] = "203.0.113.99";
			clsGlobalSettings.m_szIPAddress[2] = "203.0.113.83";
			clsGlobalSettings.m_iPort = 8401;
			clsGlobalSettings.m_mapProductName.clear();
			clsGlobalSettings.m_mapProductDecimal.clear();
			clsGlobalSettings.m_mapProductSpot.clear();
			clsGlobalSettings.m_mapLastTradeDate.clear();
			clsGlobalSettings.m_mapContractSize.clear();
			clsGlobalSettings.m_dtProductMaster.Clear();
			clsGlobalSettings.m_dtBrokerMaster.Clear();
			clsGlobalSettings.m_dtAccountMaster.Clear();
			clsGlobalSettings.m_szQuotes.removeAllElements();
			Intent i = new Intent(this, LoginActivity.class);
			startActivity(i);
			finish();
			break;
		}

	}

	/**
	 * Defines the columns that GetData reads in the Handler and dialogs. Product codes, broker
	 * codes and account codes are the primary keys, so rows can be looked up by code, as case 2 of
	 * the Handler does with GetDataRows(String).
	 */
	public void CreateDataMasterSchema()
	{
		Log.d("TRAS","Creating data master schema");
		clsGlobalSettings.m_dtProductMaster.AddColumns("ProductCode");
		clsGlobalSettings.m_dtProductMaster.AddColumns("ProductName");
		clsGlobalSettings.m_dtProductMaster.AddColumns("ProductCurrency");
		clsGlobalSettings.m_dtProductMaster.AddColumns("ContractSize");
		clsGlobalSettings.m_dtProductMaster.AddColumns("MaturityDate");
		clsGlobalSettings.m_dtProductMaster.AddColumns("LastTradingDate");
		clsGlobalSettings.m_dtProductMaster.AddColumns("DecimalDigit");
		clsGlobalSettings.m_dtProductMaster.AddColumns("UOM");
		clsGlobalSettings.m_dtProductMaster.AddColumns("UnderlyingProduct");
		clsGlobalSettings.m_dtProductMaster.AddColumns("StepPrice");
		clsGlobalSettings.m_dtProductMaster.AddColumns("MaxPosition");
		clsGlobalSettings.m_dtProductMaster.AddColumns("ProductStatus");
		clsGlobalSettings.m_dtProductMaster.AddColumns("AllowShortSell");
		clsGlobalSettings.m_dtProductMaster.AddColumns("Remote/SpotProduct");
		clsGlobalSettings.m_dtProductMaster.SetPrimaryKey("ProductCode");

		clsGlobalSettings.m_dtBrokerMaster.AddColumns("BrokerCode");
		clsGlobalSettings.m_dtBrokerMaster.AddColumns("BrokerName");
		clsGlobalSettings.m_dtBrokerMaster.SetPrimaryKey("BrokerCode");

		clsGlobalSettings.m_dtAccountMaster.AddColumns("AccountCode");
		clsGlobalSettings.m_dtAccountMaster.AddColumns("AccountName");
		clsGlobalSettings.m_dtAccountMaster.AddColumns("AccountCurrency");
		clsGlobalSettings.m_dtAccountMaster.AddColumns("AccountStatus");
		clsGlobalSettings.m_dtAccountMaster.AddColumns("AccountTradeStatus");
		clsGlobalSettings.m_dtAccountMaster.SetPrimaryKey("AccountCode");
	}

	/**
	 * Created with the default constructor while the activity is built on the main thread, so it
	 * is bound to the main looper. Messages sent from any thread are therefore handled on the UI
	 * thread.
	 */
	Handler hHandle = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Bundle b = msg.getData();
			// These keys match the ones PutHandleMessage writes; missing keys read as 0 or null.
			int iType = b.getInt("TYPE");
			String szText = b.getString("TEXT");
			int iDuration = b.getInt("DURATION");
			switch(iType)
			{
			// Type 1 shows the text and then logs in to the main server as "broker_user". For
			// example, broker B1 and user u give "B1_u".
			case 1:
				ShowToast(szText,iDuration);
				LoginToMainServer(clsGlobalSettings.m_szBrokerCode+"_"+clsGlobalSettings.m_szUserID,clsGlobalSettings.m_szPassword);
				break;
			// Type 2 rebuilds all product maps from the master table. Only products with status A,
			// S or C and spot flag S go into the default quote list. The unboxing casts need the
			// column types Short, Date, Byte and Integer.
			case 2:
				int i = 0;
				for(i = 0;i<clsGlobalSettings.m_dtProductMaster.Count();i++)
				{
					clsDataTable.DataRow dr = clsGlobalSettings.m_dtProductMaster.GetDataRows(i);
					String szProductCode = (String) dr.GetData("ProductCode");
					String szProductName = (String) dr.GetData("ProductName");
					Short iDecimalDigit = (Short) dr.GetData("DecimalDigit");
					Date dateLast = (Date) dr.GetData("LastTradingDate");
					byte bStatus = (Byte) dr.GetData("ProductStatus");
					char chStatus = (char)bStatus;
					byte bSpot = (Byte) dr.GetData("Remote/SpotProduct");
					char chSpot = (char) bSpot;
					int iContractSize = (Integer) dr.GetData("ContractSize");
					if((chStatus == 'A' || chStatus == 'S'
									|| chStatus == 'C') && chSpot == 'S' )
					{
						clsGlobalSettings.m_szQuotes.add(szProductCode);
					}
					clsGlobalSettings.m_mapProductName.put(szProductCode, szProductName);
					clsGlobalSettings.m_mapProductDecimal.put(szProductCode, iDecimalDigit);
					clsGlobalSettings.m_mapProductSpot.put(szProductCode, chSpot);
					clsGlobalSettings.m_mapLastTradeDate.put(szProductCode, dateLast);
					clsGlobalSettings.m_mapContractSize.put(szProductCode, iContractSize);

				}
				// The user's quote list is stored per user ID as product codes joined by ']'
				SharedPreferences sp = getApplicationContext().getSharedPreferences("eFX", Context.MODE_PRIVATE);
				String szQuotes = sp.getString(clsGlobalSettings.m_szUserID, "");
				// On a user's first run, the default list is saved. Otherwise the saved list
				// replaces the defaults, keeping only codes still found in the product master.
				if (sp.contains(clsGlobalSettings.m_szUserID) == false)
				{
					boolean bFirst = true;
					szQuotes ="";
					SharedPreferences.Editor editor = sp.edit();
					for(i=0;i<clsGlobalSettings.m_szQuotes.size();i++)
					{
						if(bFirst == true)
						{
							szQuotes = clsGlobalSettings.m_szQuotes.elementAt(i);
							bFirst = false;
						}
						else
						{
							szQuotes +="]"+clsGlobalSettings.m_szQuotes.elementAt(i);
						}
					}
					editor.putString(clsGlobalSettings.m_szUserID, szQuotes);
					editor.commit();
				}
				else
				{
					clsGlobalSettings.m_szQuotes.clear();
					szQuotes = sp.getString(clsGlobalSettings.m_szUserID, "");
					// The length check matters because "".split gives one empty string. A lone "]"
					// in the regex matches a literal bracket, so "A]B" splits into A and B.
					if(szQuotes.length() > 0)
					{
						String [] szSplit = szQuotes.split("]");
						for(String szCode :szSplit)
						{
							// Codes no longer in the master are dropped from memory, but the
							// stored string is not rewritten.
							clsDataTable.DataRow drFind = clsGlobalSettings.m_dtProductMaster.GetDataRows(szCode);
							if(drFind != null)
							{
								clsGlobalSettings.m_szQuotes.add(szCode);
							}
						}
					}
				}


				// The quote screen is shown only after the list is ready. Only the content swap is
				// animated.
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				fr_QuoteNav = new frQuoteNavigator();
				SetNavListener(fr_QuoteNav);
		    	transaction.replace(R.id.fr_container1,fr_QuoteNav);
		    	transaction.commit();

		    	FragmentTransaction transaction1 = getFragmentManager().beginTransaction();
				fr_QuoteData = new clsQuoteData();
				SetNavListener(fr_QuoteData);
		    	transaction1.setCustomAnimations(R.anim.slide_in,R.anim.slide_out);
		    	transaction1.replace(R.id.fr_container,fr_QuoteData);
		    	transaction1.commit();

				break;
			// Type 3 shows the text and sends update type 3 to data managers for product data,
			// order book, trade book, chart and current order list views.
			case 3:
				ShowToast(szText,iDuration);
				Log.e("TRAS", "Total DM = "+clsGlobalSettings.m_DataManagerDistribute.size());
				for(clsDataManager dm : clsGlobalSettings.m_DataManagerDistribute)
				{
					if(dm.iViewId == clsMessageComposer.ViewProductData ||
							dm.iViewId == clsMessageComposer.ViewOrderBook ||
							dm.iViewId == clsMessageComposer.ViewTradeBook ||
							dm.iViewId == clsMessageComposer.ViewProductChart ||
							dm.iViewId == clsMessageComposer.ViewCurrOrderList)
						dm.OnUpdateDataFired(3,null);
				}
				break;
			// Type 4 makes the first account row the current account; an empty table leaves the
			// account code unchanged.
			case 4:
				if(clsGlobalSettings.m_dtAccountMaster.Count() > 0)
				{
					clsDataTable.DataRow drData = clsGlobalSettings.m_dtAccountMaster.GetDataRows(0);
					clsGlobalSettings.m_szAccountCode = (String) drData.GetData("AccountCode");
				}
				break;
			// Type 11 sends update type 2 to statement data managers.
			case 11:
				for(clsDataManager dm : clsGlobalSettings.m_DataManagerDistribute)
				{
					if(dm.iViewId == clsMessageComposer.ViewStatementAllInformation)
						dm.OnUpdateDataFired(2,null);
				}
				break;
			// Type 12 resets product data before asking for the master again with 12 instead of 0.
			// The quote list must be emptied because case 112 adds codes without checking for
			// duplicates.
			case 12:
				for(clsDataManager dm : clsGlobalSettings.m_DataManagerDistribute)
				{
					if(dm.iViewId == clsMessageComposer.ViewProductData)
						dm.UnsetAll();
				}
				clsGlobalSettings.m_szQuotes.clear();
				clsGlobalSettings.m_dtProductMaster.Clear();
				clsGlobalSettings.m_mapProductName.clear();
				clsGlobalSettings.m_mapProductDecimal.clear();
				clsGlobalSettings.m_mapProductSpot.clear();
				clsGlobalSettings.m_mapLastTradeDate.clear();
				clsGlobalSettings.m_mapContractSize.clear();

				clsGlobalSettings.PutMessageOut(clsMessageComposer.MsgView(clsMessageComposer.ViewProductMaster,(short)12,0,null,false));
				break;
			case 112:
				Log.d("TRAS","Requery product Master 112");
				// m_szQuotes is refilled from the status and spot filter, after case 12 emptied it.
				// The user's stored list then keeps, in its order, the codes that pass the filter,
				// so the requery does not replace the user's list with the defaults.
				for(i = 0;i<clsGlobalSettings.m_dtProductMaster.Count();i++)
				{
					clsDataTable.DataRow dr = clsGlobalSettings.m_dtProductMaster.GetDataRows(i);
					String szProductCode = (String) dr.GetData("ProductCode");
					String szProductName = (String) dr.GetData("ProductName");
					Short iDecimalDigit = (Short) dr.GetData("DecimalDigit");
					Date dateLast = (Date) dr.GetData("LastTradingDate");
					byte bStatus = (Byte) dr.GetData("ProductStatus");
					char chStatus = (char)bStatus;
					byte bSpot = (Byte) dr.GetData("Remote/SpotProduct");
					char chSpot = (char) bSpot;
					int iContractSize = (Integer) dr.GetData("ContractSize");
					if((chStatus == 'A' || chStatus == 'S'
									|| chStatus == 'C') && chSpot == 'S' )
					{
						clsGlobalSettings.m_szQuotes.add(szProductCode);
					}
					clsGlobalSettings.m_mapProductName.put(szProductCode, szProductName);
					clsGlobalSettings.m_mapProductDecimal.put(szProductCode, iDecimalDigit);
					clsGlobalSettings.m_mapProductSpot.put(szProductCode, chSpot);
					clsGlobalSettings.m_mapLastTradeDate.put(szProductCode, dateLast);
					clsGlobalSettings.m_mapContractSize.put(szProductCode, iContractSize);
				}
				// Reading with a null default tells a missing key apart from an empty list, and
				// unlike case 2 nothing is written back when the key is missing. For example, the
				// filtered list [A, B, C] with stored "C]A]X" gives [C, A]. A stored empty string
				// splits to one empty code, which never passes the filter, so the list ends up
				// empty.
				String szStored = getApplicationContext().getSharedPreferences("eFX", Context.MODE_PRIVATE).getString(clsGlobalSettings.m_szUserID, null);
				if(szStored != null)
				{
					Vector<String> vFiltered = new Vector<String>(clsGlobalSettings.m_szQuotes);
					clsGlobalSettings.m_szQuotes.clear();
					for(String szCode : szStored.split("]"))
						if(vFiltered.contains(szCode))
							clsGlobalSettings.m_szQuotes.add(szCode);
				}
				Log.d("TRAS","Success Init Product Master 112");
				// Product data managers get update type 4 once the maps and list are rebuilt.
				for(clsDataManager dm : clsGlobalSettings.m_DataManagerDistribute)
				{
					if(dm.iViewId == clsMessageComposer.ViewProductData)
					{
						Log.d("TRAS","Fire on dm update type 4");
						dm.OnUpdateDataFired(4,null);
					}
				}
				break;
			// Type 227 shows the server's text and logs out when it is acknowledged.
			case 227:
				showForceLogoutAlert(szText);
				break;
			}

		}
	};

	/**
	 * The alert has only an OK button, and that button runs the full logout path.
	 */
	public void showForceLogoutAlert(String szText)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Warning!");
		alert.setMessage(szText);
		alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				OnButtonClicked(R.id.btnLogout);
				arg0.dismiss();
			}
		});
		alert.show();
	}

	/**
	 * Inside the Handler, this means the Handler, so these overloads let that code register the
	 * activity as a fragment's listener.
	 */
	public void SetNavListener(frAccountNavTop frANT)
	{
		frANT.SetNavListener(this);
	}

	public void SetNavListener(frQuoteNavigator frQN)
	{
		frQN.SetNavListener(this);
	}

	public void SetNavListener(clsQuoteData frQD)
	{
		frQD.SetNavListener(this);
	}

	/**
	 * Packs the seven login fields as char arrays of fixed widths: broker 8, user 24, password 64,
	 * address 40, app id 1, broker app id 8 and client version 12. The order of positions in
	 * objParam is the field order passed to MsgLoginToSvr.
	 */
	public void LoginToMainServer(String szUserID,String szPassword)
	{
		Object [] objParam = new Object [7];
		char [] chBrokerId = null;
		char [] chUserId = null;
		char [] chPsw = null;
		char [] chIpAddr = null;
		char [] chAppId = null;
		char [] chBrokerAppId =null;
		char [] chClientVersion = null;
		// Each field gets its own new one-element length array.
		short [] shLength = new short[1];
		shLength[0] = 8;
		chBrokerId = clsGlobalSettings.StringToCharArray(clsGlobalSettings.m_szBrokerCode, shLength);
		shLength = new short[1];
		shLength[0] = 24;
		chUserId = clsGlobalSettings.StringToCharArray(szUserID, shLength);
		shLength = new short[1];
		shLength[0] = 64;
		chPsw = clsGlobalSettings.StringToCharArray(szPassword, shLength);
		shLength = new short[1];
		shLength[0] = 40;
		chIpAddr = clsGlobalSettings.StringToCharArray("192.168.2.100", shLength);
		shLength = new short[1];
		shLength[0] = 1;
		chAppId = clsGlobalSettings.StringToCharArray("A", shLength);
		shLength = new short[1];
		shLength[0] = 8;
		chBrokerAppId = clsGlobalSettings.StringToCharArray("TEST", shLength);
		shLength = new short[1];
		shLength[0] = 12;
		chClientVersion = clsGlobalSettings.StringToCharArray(clsGlobalSettings.m_szClientVersion, shLength);

		objParam[0] = chBrokerId;
		objParam[1] = chUserId;
		objParam[2] = chPsw;
		objParam[3] = chIpAddr;
		objParam[4] = chAppId;
		objParam[5] = chBrokerAppId;
		objParam[6] = chClientVersion;
		clsGlobalSettings.PutMessageOut(clsMessageComposer.MsgLoginToSvr(objParam, false));
	}

	/**
	 * Only the listed types are posted to the Handler; any other type is dropped silently. Because
	 * it posts a message, it can be called from any thread.
	 */
	public void PutHandleMessage(int iType,String szText,int iDuration)
	{
		switch(iType)
		{
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
		case 12:
		case 112:
		case 227:
			Message msg = hHandle.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("TYPE", iType);
			b.putString("TEXT", szText);
			b.putInt("DURATION", iDuration);
			msg.setData(b);
			hHandle.sendMessage(msg);
			break;
		}
	}

	public void ShowToast(String szText,int iDuration)
	{
		// iDuration goes straight to Toast.makeText, which expects Toast.LENGTH_SHORT or
		// Toast.LENGTH_LONG.
		Toast dlg = Toast.makeText(this, szText, iDuration);
		dlg.show();
	}




	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key always asks before exiting. Yes ends the whole process with System.exit,
		// and super.onKeyDown is not called for this key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("JAFeTS Colt");
			alert.setMessage("Do you want to exit this application ?");
			alert.setNeutralButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					System.exit(0);
					arg0.dismiss();
				}
			});

			alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alert.show();

			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private DatePickerDialog.OnDateSetListener pickerlistener =
			new DatePickerDialog.OnDateSetListener() {
		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			// Encodes the picked date as yyyymmdd. The picker's month is zero-based, hence the +1;
			// month index 11 and day 5 add 1205.
			clsGlobalSettings.m_idateTradingSet = (selectedYear*10000)+((selectedMonth+1)*100)+selectedDay;
			// Picking the current trading date turns history mode off, and any other date turns it
			// on. In both branches the label and account view are updated only while an account
			// header is tracked.
			if (clsGlobalSettings.m_idateTradingSet == clsGlobalSettings.m_idateTrading)
			{
				clsGlobalSettings.m_bAccHistory = false;
				if(fr_AccNavTop != null)
				{
					TextView tv = (TextView) fr_AccNavTop.m_parent.findViewById(R.id.tvAccDate);
					Date date = clsGlobalSettings.ConvertIntToDate(clsGlobalSettings.m_idateTradingSet);
					// The dd-MMM-yy pattern uses the default locale for the month name.
					SimpleDateFormat finalDF = new SimpleDateFormat("dd-MMM-yy");
					String szDate = finalDF.format(date);
					tv.setText(szDate);
					AfterSetDatePicker();
				}
			}
			else
			{
				clsGlobalSettings.m_bAccHistory = true;
				if(fr_AccNavTop != null)
				{
					TextView tv = (TextView) fr_AccNavTop.m_parent.findViewById(R.id.tvAccDate);
					Date date = clsGlobalSettings.ConvertIntToDate(clsGlobalSettings.m_idateTradingSet);
					SimpleDateFormat finalDF = new SimpleDateFormat("dd-MMM-yy");
					String szDate = finalDF.format(date);
					tv.setText(szDate);
					AfterSetDatePicker();
				}
			}
		}
	};

	// when Activity want to show DatePickerDialog, below method is used.
	protected Dialog onCreateDialog(int id) {
		// Decodes m_idateTrading from yyyymmdd. For a value ending in 0307, iMonth is 3 and iDay
		// is 7, and the picker gets month index 2.
		DatePickerDialog dialog = null;
		switch (id) {
		case DATE_PICKER_DLG:
			// create a new DatePickerDialog with values you want to show
			int iDate = clsGlobalSettings.m_idateTrading;
			int iYear = iDate/10000;
			iDate -=(iYear*10000);
			int iMonth = iDate/100;
			iDate -=(iMonth*100);
			int iDay = iDate;
			dialog = new DatePickerDialog(this,pickerlistener,iYear,iMonth-1,iDay);
		}
		// Any other id returns null, so no dialog is created for it.
		return dialog;
	}

	/**
	 * Reloads the account screen after a date change. The new account navigator is kept only in a
	 * local variable, so fr_AccountNav keeps its earlier value. The header is not replaced, so the
	 * date label just set stays.
	 */
	public void AfterSetDatePicker()
	{
		clsGlobalSettings.m_szLastCategory = "Account";
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		FragmentTransaction transaction1 = getFragmentManager().beginTransaction();

		frAccountNavigator frAN = new frAccountNavigator();
		frAN.SetNavListener(this);

    	transaction1.setCustomAnimations(R.anim.slide_in,R.anim.slide_out);
    	transaction1.replace(R.id.fr_container1,frAN);
    	transaction1.commit();
    	fr_OrdersData = new frOrdersData();
    	fr_OrdersData.SetNavListener(this);

    	transaction.setCustomAnimations(R.anim.slide_in,R.anim.slide_out);
    	transaction.replace(R.id.fr_container,fr_OrdersData);
    	transaction.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}

}
