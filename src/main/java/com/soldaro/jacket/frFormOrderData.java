/*
 * An Android fragment that serves as an order entry form for one product: it shows that product's
 * bid and offer book, its recent trades and the account's margin figures, and it sends buy or sell
 * orders. Each clsDataManager reports updates through a listener. The listener posts a Message to
 * a matching Handler, and that Handler runs on the looper of the thread that built the fragment,
 * where the views are changed. onCreateView fills the headers and row maps, creates the managers
 * through InitFragment and InitAccountStatement, and only then requests the maximum lot. Statement
 * rows set the cash, margin and credit fields. Each quote update then recomputes unrealized P/L,
 * free margin and the ratio from those fields.
 */
package com.soldaro.jacket;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class frFormOrderData extends Fragment{
    
	/**
	 * Text colours for PrintTextToRow. White is the default. Red, green and yellow mark a value
	 * below, above or equal to the previous price, and greenBBJ marks a product code.
	 */
	int white = Color.parseColor("#FFFFFF");
	int orange = Color.rgb(255, 102, 0);
	int red = Color.rgb(255, 0, 0);
	int green = Color.rgb(0, 255, 0);
	int yellow = Color.rgb( 255, 255, 0);
	int greenBBJ = Color.rgb(116, 140, 32);
	
	/**
	 * LLB, LLO and LLT hold the bid, offer and trade rows. LLBH, LLOH and LLTH hold the headers
	 * that SetHeader adds; the bid and offer headers also hold the best row at child index 1.
	 */
	LinearLayout LLO, LLB, LLT, LLFormOrder, LLOH, LLBH, LLTH;
	ImageButton imgBtn1,imgBtn2;
	EditText etQty,etPrice,etActPrice;
	TextView tvOrderType;
	TextView tvTIF,tvActPrice;
	View m_parent;
	AutoCompleteTextView actvProductCode;
	String arrCodes[];
	
	/**
	 * m_code, bLiquid, iQuantity and chSide are public so the caller can set them before the view
	 * starts. onStart uses them to fill the product and, in liquidation mode, the side and
	 * quantity.
	 */
	public String m_code = "";
	/**
	 * 1 means the form is on the buy side and 2 means the sell side; ChangeFormType toggles
	 * between the two values.
	 */
	public int iFormType = 1;
	public boolean bLiquid = false;
	public int iQuantity = 0;
	public char chSide = '1';
	
	/**
	 * Parallel with arrChOrderType: iPosOrderType indexes both, so the label shown and the code
	 * sent in OnSendOrder always match.
	 */
	String arrOrderType[] = {"Limit", "StopLimit", "TakeProfit"};
	char arrChOrderType[] = {'2',	  '4',			't'};
	
	/**
	 * Parallel with arrChTIF and indexed together by iPosTIF. For example, index 1 shows "FOK" and
	 * sends '3'.
	 */
	String arrTIF[] = {"Day", "FOK", "FAK"};
	char arrChTIF[] = {'0',   '3',   '4',};	
	
	int iPosOrderType = 0;
	int iPosTIF = 0;
	
	clsDataManager dmOrderBook;
	clsDataManager dmTradeBook;
	clsDataManager dmNewOrder;
	clsDataManager dmMaxLot;
	clsNavListener nv;
	
	/**
	 * Each map goes from a data column name to a TextView id inside a row layout. The column name
	 * is also the key that PrintTextToRow uses to choose formatting.
	 */
	Map<String, Integer> rowMap = new HashMap<String, Integer>();
	Map<String, Integer> rowMapQuote = new HashMap<String, Integer>();
	Map<String, Integer> rowMapBid = new HashMap<String, Integer>();
	Map<String, Integer> rowMapOffer = new HashMap<String, Integer>();
	Map<String, Integer> rowMapTrade = new HashMap<String, Integer>();
	
	clsDataManager dmStatement, dmOpen, dmQuotes;
	public frFormOrderNavigator frHeader = null;
	
	/**
	 * The account figures shared between statement and quote updates. Calculate sets dCashBalance,
	 * PrintTextToRow sets dMarginRequired and dCreditLimit, and InitReffPrice derives dUPL,
	 * dEquityBalance, dFreeMargin and dRatio from them.
	 */
	double dUPL = 0.;
	double dEquityBalance = 0.;
	double dBeginBalance;
	double dMarginRequired;
	double dCreditLimit;
	double dFreeMargin = 0.;
	double dRatio = 0.;
	double dCashBalance;
	
	/**
	 * These two vectors run in parallel: vUPL at index i holds the unrealized P/L of the product
	 * in vCode at index i.
	 */
	Vector<String> vCode = new Vector<String>();
	Vector<Double> vUPL = new Vector<Double>();
	
	/**
	 * Every handler reads the update kind from the "UPDATETYPE" entry that the PutMessageHandle
	 * methods store, and finds the payload in msg.obj; kind 1 carries a single row.
	 */
	Handler hHandleMaxLot = new Handler()
	{
		@Override 
		public void handleMessage(Message msg)
		{
			Bundle b = msg.getData();
			Object obj = msg.obj;
			
			switch (b.getInt("UPDATETYPE")) {
			case 1:
				clsDataTable.DataRow dr = (clsDataTable.DataRow) obj;
				SetMaxLotQty(dr);
				break;
			default:
				break;
			}
	    }
	};
	
	Handler hHandleNewOrder = new Handler() {
		@Override 
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			Object obj = msg.obj;
			
			switch (b.getInt("UPDATETYPE")) {
			case 1: //NEW ORDER RESULT
				clsDataTable.DataRow dr = (clsDataTable.DataRow) obj;
				NewOrderInit(dr);
				break;
			}
		}
	};
	
	Handler hHandleTradeBook = new Handler()
    {
      @Override 
      public void handleMessage(Message msg)
      {
        Bundle b = msg.getData();
        Object obj = msg.obj;
        
        switch (b.getInt("UPDATETYPE")) {
        case 1:
        	clsDataTable.DataRow dr = (clsDataTable.DataRow) obj;
        	InitTradeBook(dr);
        	break;
        case 2:
        	UpdateTradeBook((clsDataTable) obj);
        	break;
        	
        case 3:
        	// Kind 3 calls Set again with every key stored in the trade book manager.
        	for (Object[] objKey: dmTradeBook.mapKeySetData.values())
    		{
    			dmTradeBook.Set(objKey);
    		}
        	break;
        
        default:
          break;
        }
        
      }
    };
    
    Handler hHandleOrderBook = new Handler()
    {
      @Override 
      public void handleMessage(Message msg)
      {
        Bundle b = msg.getData();
        Object obj = msg.obj;
        
        // Kind 1 appends one row pair, while kind 2 rebuilds the whole book from a table.
        switch (b.getInt("UPDATETYPE")) {
        case 1:
        	clsDataTable.DataRow dr = (clsDataTable.DataRow) obj;
        	InitOrderBook(dr);
        	break;
        case 2:
        	UpdateOrderBook((clsDataTable) obj);
        	break;
        case 3:
        	// As with the trade book, kind 3 calls Set again with each stored order book key.
        	for (Object[] objKey: dmOrderBook.mapKeySetData.values())
    		{
    			dmOrderBook.Set(objKey);
    		}
        	break;
        default:
          break;
        }
        
      }
    };
    
    Handler hHandleOpen = new Handler()
    {
    	@Override 
        public void handleMessage(Message msg)
        {
          Bundle b = msg.getData();
          Object obj = msg.obj;
          
          switch (b.getInt("UPDATETYPE")) {
          case 1:
          	clsDataTable.DataRow dr = (clsDataTable.DataRow) obj;
          	InitOpenPosition(dr);
          	break;
          default:
            break;
          }
        }
    };
    
    
    Handler hHandleQuote = new Handler()
    {
    	@Override 
        public void handleMessage(Message msg)
        {
          Bundle b = msg.getData();
          Object obj = msg.obj;
          
          // Both update kinds carry a single quote row and go through the same P/L recalculation.
          switch (b.getInt("UPDATETYPE")) {
          case 1:
          	clsDataTable.DataRow dr = (clsDataTable.DataRow) obj;
          	InitReffPrice(dr);
          	break;
          case 2:
			clsDataTable.DataRow dr2 = (clsDataTable.DataRow) obj;
          	InitReffPrice(dr2);
          	break;
          default:
            break;
          }
        }
    };
    
    
    Handler hHandleStatement = new Handler()
    {
      @Override 
      public void handleMessage(Message msg)
      {
        Bundle b = msg.getData();
        Object obj = msg.obj;
        
        switch (b.getInt("UPDATETYPE")) {
        case 1:
        	clsDataTable.DataRow dr = (clsDataTable.DataRow) obj;
        	InitSettlementData(dr);
        	break;
        default:
          break;
        }
        
      }
    };
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) 
    {	
    	View Parent = inflater.inflate(R.layout.form_order_data, container, false);
    	m_parent = Parent;
    	
    	// This fills LLBH, LLOH and LLTH, which OnChangeProductCode, UpdateOrderBook and
    	// InitOrderBook rely on. The row maps below must be filled before any update row is
    	// printed.
    	SetHeader();
    	
    	SetDefaultRowMap();
    	SetDefaultRowMapQuote();
    	SetDefaultRowMapBid();
    	SetDefaultRowMapOffer();
    	SetDefaultRowMapTrade();
    	
        imgBtn1 = (ImageButton) Parent.findViewById(R.id.btn1); 
        imgBtn2 = (ImageButton) Parent.findViewById(R.id.btn2); 
        imgBtn1.setImageResource(R.drawable.changetosell);
        imgBtn2.setImageResource(R.drawable.buy);
        // A new view starts on the buy side that these images show
        iFormType = 1;
        
        etQty = (EditText) Parent.findViewById(R.id.etQty); 
        etPrice = (EditText) Parent.findViewById(R.id.etPrice);
        LLFormOrder = (LinearLayout) Parent.findViewById(R.id.llFormOrder);
        LLFormOrder.setBackgroundColor(Color.rgb(182, 223, 182));
        
        imgBtn1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				ChangeFormType();
			}
		});
        
        // With this button hidden, the side changes only through the account status check below
        // and through the liquidation logic in onStart.
        imgBtn1.setVisibility(View.GONE);
        imgBtn2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				OnSendOrder();
			}
		});
        
        // InitFragment creates dmMaxLot, so it must run before GetMaxLot below.
        InitFragment(m_code);
        InitAccountStatement();
       
        // If the account's trade status is 'S' or 'R', the form turns to the sell side. GetMaxLot
        // asks for the sell-side limit only for 'S' and for the buy side otherwise.
        clsDataTable.DataRow drAccount = clsGlobalSettings.m_dtAccountMaster.GetDataRows(clsGlobalSettings.m_szAccountCode);
        if(drAccount != null){
        	byte bType = (Byte) drAccount.GetData("AccountTradeStatus");
        	char chType = (char) bType;
        	if(chType == 'S' || chType == 'R')
				ChangeFormType();
        	GetMaxLot(chType);
        }
        
        // Product codes are taken from the product master rows in index order and feed the
        // autocomplete list.
        arrCodes = new String[clsGlobalSettings.m_dtProductMaster.Count()];
        for (int i = 0; i < (arrCodes.length); i++){
			clsDataTable.DataRow dr = clsGlobalSettings.m_dtProductMaster.GetDataRows(i);
			arrCodes[i] = (String) dr.GetData("ProductCode");
		}
        	
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.custom_dropdown, arrCodes);
        actvProductCode = (AutoCompleteTextView) Parent.findViewById(R.id.etProductCode);
        // With a threshold of 1, suggestions appear after the first character typed.
        actvProductCode.setThreshold(1);
        actvProductCode.setAdapter(adapter);
        actvProductCode.setTextColor(Color.BLUE);
		// Only picking a suggestion reloads the books. OnSendOrder reads the field text directly,
		// so a code that is typed but not picked is sent while the books still show m_code.
		actvProductCode.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				Log.e("TRAS","On Item Changed");
				 
				String szCode = (String) arg0.getItemAtPosition(arg2);
				OnChangeProductCode(szCode);
			}
		});
		
		// The activation price is hidden while the order type is Limit, at index 0, and the order
		// type click handler shows it for the other types.
		tvActPrice = (TextView) Parent.findViewById(R.id.tvActPrice);
		tvActPrice.setVisibility(View.GONE);
		etActPrice = (EditText) Parent.findViewById(R.id.etActPrice);
		etActPrice.setVisibility(View.GONE);
		tvOrderType = (TextView) Parent.findViewById(R.id.tvOrderType);
		SpannableString szSpan = new SpannableString(arrOrderType[iPosOrderType]); 
		szSpan.setSpan(new UnderlineSpan(), 0, arrOrderType[iPosOrderType].length(), 0);
		tvOrderType.setText(szSpan);
		tvOrderType.setTextColor(Color.BLUE);
		tvOrderType.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The order type cycles 0, 1, 2, 0. From 2 a click wraps to 0 and hides the
				// activation fields. From 0 or 1 it moves to 1 or 2 and shows them, because the
				// check below only passes for indexes above 0.
				iPosOrderType++;
				if (iPosOrderType > 2){
					iPosOrderType = 0;
					tvActPrice.setVisibility(View.GONE);
					etActPrice.setVisibility(View.GONE);
				}
				if (iPosOrderType > 0){
					tvActPrice.setVisibility(View.VISIBLE);
					etActPrice.setVisibility(View.VISIBLE);
				}
				TextView tv = (TextView) arg0;
				SpannableString szSpan = new SpannableString(arrOrderType[iPosOrderType]);
				szSpan.setSpan(new UnderlineSpan(), 0, arrOrderType[iPosOrderType].length(), 0);
				tv.setText(szSpan);
			}
		});
		
		tvTIF = (TextView) Parent.findViewById(R.id.tvTIF);
		SpannableString szSpan1 = new SpannableString(arrTIF[iPosTIF]);
		szSpan1.setSpan(new UnderlineSpan(), 0, arrTIF[iPosTIF].length(), 0);
		tvTIF.setText(szSpan1);
		tvTIF.setTextColor(Color.BLUE);
		tvTIF.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The TIF cycles through Day, FOK, FAK and back to Day, with no side effects on
				// other fields.
				iPosTIF++;
				if (iPosTIF > 2)
					iPosTIF = 0;
				
				TextView tv = (TextView) arg0;
				SpannableString szSpan = new SpannableString(arrTIF[iPosTIF]);
				szSpan.setSpan(new UnderlineSpan(), 0, arrTIF[iPosTIF].length(), 0);
				tv.setText(szSpan);
			}
		});
		
		// With the order type and TIF selectors hidden, nothing in this fragment changes
		// iPosOrderType or iPosTIF, so orders go out as Limit and Day. The margin rows are hidden
		// but are still written by InitReffPrice and PrintTextToRow.
		TextView tv = (TextView) Parent.findViewById(R.id.Type);
		tv.setVisibility(View.GONE);
		tvOrderType.setVisibility(View.GONE);
		tv = (TextView) Parent.findViewById(R.id.TIF);
		tv.setVisibility(View.GONE);
		tvTIF.setVisibility(View.GONE);
		tv = (TextView) Parent.findViewById(R.id.FreeMargin);	        
		tv.setVisibility(View.GONE);
		tv = (TextView) Parent.findViewById(R.id.tvFreeMargin);	        
		tv.setVisibility(View.GONE);
		tv = (TextView) Parent.findViewById(R.id.MarginRequired);	        
		tv.setVisibility(View.GONE);
		tv = (TextView) Parent.findViewById(R.id.tvMarginRequired);	        
		tv.setVisibility(View.GONE);
		tv = (TextView) Parent.findViewById(R.id.CreditLimit);	        
		tv.setVisibility(View.GONE);
		tv = (TextView) Parent.findViewById(R.id.tvCreditLimit);	        
		tv.setVisibility(View.GONE);
		tv = (TextView) Parent.findViewById(R.id.Ratio);	        
		tv.setVisibility(View.GONE);
		tv = (TextView) Parent.findViewById(R.id.tvRatio);	        
		tv.setVisibility(View.GONE);
        
    	return Parent;
    }
    
    /**
     * Requests the maximum lot for m_code; a product master row for m_code is required. The key
     * fields are padded to fixed widths: 8 for broker, 16 for account, 16 for "JFX" and 32 for the
     * code. The remote/spot flag comes from the product's row. The local chSide shadows the field,
     * so the position side set by the caller is left untouched.
     */
    public void GetMaxLot(char chType) {
    	char chSide = '1';
    	if(chType == 'S')
    		chSide = '2';
    	
		byte bRS = (Byte) clsGlobalSettings.m_dtProductMaster.GetDataRows(m_code).GetData("Remote/SpotProduct");
		char chRS = (char) bRS;
		dmMaxLot.InitNoKey(new Object[]{ clsGlobalSettings.StringToCharArray(clsGlobalSettings.m_szBrokerCode,(short)8)
				,clsGlobalSettings.StringToCharArray(clsGlobalSettings.m_szAccountCode,(short)16)
				,clsGlobalSettings.StringToCharArray("JFX",(short)16)
				,clsGlobalSettings.StringToCharArray(m_code,(short)32)
				,chSide
				,chRS } );
    }
    
    public void SetDefaultRowMap()
    {
    	rowMap.put("FreeMargin", R.id.tvFreeMargin);
    	rowMap.put("CreditLimit", R.id.tvCreditLimit);
    	rowMap.put("MarginRequired", R.id.tvMarginRequired);
    	rowMap.put("Ratio", R.id.tvRatio);
    }
    
    /**
     * Switches the form to another product. It empties the bid, offer and trade rows, removes the
     * best rows kept at index 1 under the headers, and clears both managers' tables and keys so
     * old-product rows are gone before the new subscriptions start. bFirstBidOffer is reset so
     * that the new book's first row lands under the headers.
     */
    public void OnChangeProductCode(String szCode){
    	
    	LLT = (LinearLayout) m_parent.findViewById(R.id.llTradeBookData);
		LLB = (LinearLayout) m_parent.findViewById(R.id.llOrderBookBidData);
		LLO = (LinearLayout) m_parent.findViewById(R.id.llOrderBookOfferData);
		bFirstBidOffer = true;
		
		LLB.removeAllViews();
    	if(LLBH.getChildCount() > 1)
			LLBH.removeViewAt(1); // drop the best bid row kept under the header
    	
    	LLO.removeAllViews();
    	if(LLOH.getChildCount() > 1)
			LLOH.removeViewAt(1); // drop the best offer row kept under the header
    	
		LLT.removeAllViews();
    	dmOrderBook.dtData.Clear();
    	dmOrderBook.UnsetAndRemoveKeys();
    	dmTradeBook.dtData.Clear();
    	dmTradeBook.UnsetAndRemoveKeys();
    	
    	// m_code must change before the new rows arrive, because PrintTextToRow falls back to it
    	// for the decimal count.
    	m_code = szCode;
    	dmOrderBook.Init(new Object[]{szCode} , true);
    	dmTradeBook.Init(new Object[]{szCode} ,true);
    	
    	if(frHeader != null)
    		frHeader.SetHeaderNavigator(szCode);
    }
    
    /**
     * Toggles between buy (1, green background, buy image) and sell (2, pink background, sell
     * image). Any other value of iFormType is left unchanged.
     */
    public void ChangeFormType(){
    	if(iFormType == 1){
    		iFormType = 2;
    		imgBtn1.setImageResource(R.drawable.changetobuy);
            imgBtn2.setImageResource(R.drawable.sell);
            LLFormOrder.setBackgroundColor(Color.rgb(255, 182, 182));
    	}
    	else if(iFormType == 2){
    		iFormType = 1;
			imgBtn1.setImageResource(R.drawable.changetosell);
			imgBtn2.setImageResource(R.drawable.buy);
			LLFormOrder.setBackgroundColor(Color.rgb(182, 223, 182));
    	}
    }
    
    /**
     * Builds and sends one order from the form fields. An empty field counts as 0, and non-numeric
     * text makes Long.valueOf or Double.valueOf throw NumberFormatException. Clearing dmNewOrder's
     * table first drops the rows left from the previous reply.
     */
    public void OnSendOrder(){
    	dmNewOrder.dtData.Clear();
    	
    	String szCode = actvProductCode.getText().toString();
    	long lQty = 0;
    	if (etQty.getText().toString().length() > 0)
    		lQty = Long.valueOf(etQty.getText().toString());
    	double dPrice = 0;
		if (etPrice.getText().toString().length() > 0)
			dPrice = Double.valueOf(etPrice.getText().toString());
		double dStopPrice = 0;
		if (etActPrice.getText().toString().length() > 0)
			dStopPrice = Double.valueOf(etActPrice.getText().toString());
		if(iFormType == 1){
			// For a buy of a type other than Limit, an activation price above the limit price is
			// refused with a toast and nothing is sent. For example, limit 100 with activation 101
			// is refused, while 101 with 100 is sent.
			if(iPosOrderType > 0 && dStopPrice > dPrice){
				Toast t = Toast.makeText(getActivity(), "The Limit Price cannot better than the Activation Price",Toast.LENGTH_LONG);
				t.show();
			}
			else{
				// Unlike GetMaxLot, this key uses plain strings. The parameters are the side code,
				// lot, order type code, TIF code, limit price and activation price, in that order.
				Object[] objKey = new Object[]{clsGlobalSettings.m_szBrokerCode,clsGlobalSettings.m_szAccountCode,"JFX", szCode};
				Object[] objParam = new Object[]{'1',lQty,arrChOrderType[iPosOrderType],arrChTIF[iPosTIF],dPrice, dStopPrice};
				dmNewOrder.Init(objKey,objParam,false);
			}
		}
		if(iFormType == 2){
			// The sell check is the mirror image: an activation price below the limit price is
			// refused. For example, limit 100 with activation 99 is refused.
			if(iPosOrderType > 0 && dStopPrice < dPrice){
				Toast t = Toast.makeText(getActivity(), "The Limit Price cannot better than the Activation Price",Toast.LENGTH_LONG);
				t.show();
			}
			else{
				Object[] objKey = new Object[]{clsGlobalSettings.m_szBrokerCode,clsGlobalSettings.m_szAccountCode,"JFX", szCode};
				Object[] objParam = new Object[]{'2',lQty,arrChOrderType[iPosOrderType],arrChTIF[iPosTIF],dPrice, dStopPrice};
				dmNewOrder.Init(objKey,objParam,false);
			}
		}
    	
    }
    
    public void SetNavListener(clsNavListener nv) {
      this.nv = nv;
    }
     
    /**
     * Forwards to the navigation listener when one is set; NewOrderInit uses this to move to the
     * account screen after a successful order.
     */
    public void OnButtonClicked(int id) {
      if (nv != null)
        nv.OnButtonClicked(id);
    }
    
    /**
     * Creates the four product-level managers and routes each one's updates through the matching
     * handler. The order and trade books are subscribed to szCode at once. The new order and max
     * lot managers get their first Init later, from OnSendOrder and GetMaxLot.
     */
    public void InitFragment(String szCode)
	{    	
    	// The new view's best bid and offer go under its headers
    	bFirstBidOffer = true;
    	dmOrderBook = new clsDataManager(clsMessageComposer.ViewOrderBook, (short) 0, 0);
    	dmOrderBook.Init(new Object[]{szCode} , true);
    	dmOrderBook.SetOnUpdateDataListener(new clsDataManager.UpdateDataListener() {
    		
    		@Override
    		public void OnUpdateData(int iUpdateType, Object objParam) {
    			PutMessageHandleOrderBook(iUpdateType,objParam);
    		}
    	});
    	
    	dmTradeBook = new clsDataManager(clsMessageComposer.ViewTradeBook, (short) 0, 0);
    	dmTradeBook.Init(new Object[]{szCode} ,true);
    	dmTradeBook.SetOnUpdateDataListener(new clsDataManager.UpdateDataListener() {
    		
    		@Override
    		public void OnUpdateData(int iUpdateType, Object objParam) {
    			PutMessageHandleTradeBook(iUpdateType,objParam);
    		}
    	});
    	
    	dmNewOrder = new clsDataManager(clsMessageComposer.ViewNewOrder, (short) 0, 0);
    	dmNewOrder.SetOnUpdateDataListener(new clsDataManager.UpdateDataListener() {
    		
    		@Override
    		public void OnUpdateData(int iUpdateType, Object objParam) {
    			PutMessageHandleNewOrder(iUpdateType,objParam);
    		}
    	});
    	
    	dmMaxLot = new clsDataManager(clsMessageComposer.ViewMaxLotBuySell, (short) 0, 0);
    	dmMaxLot.SetOnUpdateDataListener(new clsDataManager.UpdateDataListener() {
    			
    		@Override
    		public void OnUpdateData(int iUpdateType, Object objParam) {
    			PutMessageHandleMaxLot(iUpdateType,objParam);
    		}
    	});
	}   
    /**
     * Creates the account-level managers. The statement and open positions are keyed by broker and
     * account. dmQuotes gets no Init here; InitOpenPosition subscribes it once per product with an
     * open position.
     */
    public void InitAccountStatement()
   	{
    	// The new quote manager subscribes each product again
    	vCode.clear();
    	vUPL.clear();
    	dmStatement = new clsDataManager(clsMessageComposer.ViewStatementAllInformation, (short) 0, 0);
    	dmStatement.Init(new Object[]{clsGlobalSettings.m_szBrokerCode, clsGlobalSettings.m_szAccountCode},false);
    	dmStatement.SetOnUpdateDataListener(new clsDataManager.UpdateDataListener() {
    		
    		@Override
    		public void OnUpdateData(int iUpdateType, Object objParam) {
    			PutMessageHandleStatement(iUpdateType,objParam);
    		}
    	});
    	dmOpen = new clsDataManager(clsMessageComposer.ViewCurrOpenPosition, (short) 0, 0);
		dmOpen.Init(new Object[]{clsGlobalSettings.m_szBrokerCode, clsGlobalSettings.m_szAccountCode},false);
		dmOpen.SetOnUpdateDataListener(new clsDataManager.UpdateDataListener(){
			
			@Override
            public void OnUpdateData(int iUpdateType, Object objParam) {
				  PutMessageHandleOpen(iUpdateType,objParam);
			  }
		});
		
		
		dmQuotes = new clsDataManager(clsMessageComposer.ViewProductData, (short) 0, 0);
		dmQuotes.SetOnUpdateDataListener(new clsDataManager.UpdateDataListener(){
			
			@Override
            public void OnUpdateData(int iUpdateType, Object objParam) {
				  PutMessageHandleQuote(iUpdateType,objParam);
			  }
			});
		
    }
    
    /**
     * Each inflated header becomes child 0 of its layout. InitOrderBook then places the best bid
     * and offer at child 1, which is why the clearing code only ever removes index 1.
     */
    public void SetHeader()
	{
		LLBH = (LinearLayout) m_parent.findViewById(R.id.llOrderBookBidHeader);
		LayoutInflater li = LayoutInflater.from(getActivity());
    	View newRow = li.inflate(R.layout.quote_detail_bid_header, null);
    	LLBH.addView(newRow);
    	
    	LLOH = (LinearLayout) m_parent.findViewById(R.id.llOrderBookOfferHeader);
    	newRow = li.inflate(R.layout.quote_detail_offer_header, null);
    	LLOH.addView(newRow);
    	
    	LLTH = (LinearLayout) m_parent.findViewById(R.id.llTradeBookHeader); 
		newRow = li.inflate(R.layout.quote_detail_trade_header, null);
    	LLTH.addView(newRow);
		
	}
	
	public void SetDefaultRowMapQuote()
	{
		rowMapQuote.put("LastPrice", R.id.tv1);
		rowMapQuote.put("Chg", R.id.tv2);
		rowMapQuote.put("Chg%", R.id.tv3);
		rowMapQuote.put("OpenPrice", R.id.tv4);
		rowMapQuote.put("PreviousPrice", R.id.tv5);
		rowMapQuote.put("AveragePrice", R.id.tv6);
		rowMapQuote.put("HighPrice", R.id.tv7);
		rowMapQuote.put("LowPrice", R.id.tv8);
		rowMapQuote.put("SettlementPrice", R.id.tv9);
		rowMapQuote.put("LastTradedLot", R.id.tv10);
		rowMapQuote.put("TotalFreq", R.id.tv11);
		rowMapQuote.put("TotalLot", R.id.tv12);
		
	}
	
	public void SetDefaultRowMapBid()
	{
		rowMapBid.put("BidLot", R.id.tv1);
		rowMapBid.put("BidPrice", R.id.tv2);
	}
	
	/**
	 * The offer row mirrors the bid row: its price sits in tv1 and its lot in tv2, whereas the bid
	 * row puts the lot in tv1.
	 */
	public void SetDefaultRowMapOffer()
	{
		rowMapOffer.put("OfferLot", R.id.tv2);
		rowMapOffer.put("OfferPrice", R.id.tv1);
		
	}
	
	public void SetDefaultRowMapTrade()
	{
		rowMapTrade.put("Price", R.id.tv1);
		rowMapTrade.put("Lot", R.id.tv2);
		rowMapTrade.put("Freq", R.id.tv3);
	}
	/**
	 * Wraps a manager callback in a Message with the kind in a Bundle and the payload in obj. The
	 * handler then processes it on its own looper thread, whatever thread the callback came from.
	 * The other PutMessageHandle methods below follow the same pattern.
	 */
	public void PutMessageHandleMaxLot( int iUpdateType, Object objParam)
	{
	    Message msg = hHandleMaxLot.obtainMessage();
	    msg.obj = objParam;
	    Bundle b = new Bundle();
	    b.putInt("UPDATETYPE", iUpdateType);
	    msg.setData(b);
	    hHandleMaxLot.sendMessage(msg);	
	}
	
	/**
	 * Shows the limit as text. For example, a MaxLot value of 25 becomes "Max: 25 Lot".
	 */
	public void SetMaxLotQty(clsDataTable.DataRow drData)
	{
		TextView tvMaxLot = (TextView) m_parent.findViewById(R.id.tvMaxLot);
		tvMaxLot.setText("Max: " + drData.GetData("MaxLot").toString() + " Lot");
	}
	public void PutMessageHandleNewOrder( int iUpdateType, Object objParam)
	{
	    Message msg = hHandleNewOrder.obtainMessage();
	    msg.obj = objParam;
	    Bundle b = new Bundle();
	    b.putInt("UPDATETYPE", iUpdateType);
	    msg.setData(b);
	    hHandleNewOrder.sendMessage(msg);	
	}
	public void PutMessageHandleTradeBook( int iUpdateType, Object objParam)
	{
	    Message msg = hHandleTradeBook.obtainMessage();
	    msg.obj = objParam;
	    Bundle b = new Bundle();
	    b.putInt("UPDATETYPE", iUpdateType);
	    msg.setData(b);
	    hHandleTradeBook.sendMessage(msg);	
	}
	
	public void PutMessageHandleOrderBook( int iUpdateType, Object objParam)
	{
	    Message msg = hHandleOrderBook.obtainMessage();
	    msg.obj = objParam;
	    Bundle b = new Bundle();
	    b.putInt("UPDATETYPE", iUpdateType);
	    msg.setData(b);
	    hHandleOrderBook.sendMessage(msg);	
	}
	
	public void PutMessageHandleOpen( int iUpdateType, Object objParam)
	{
	    Message msg = hHandleOpen.obtainMessage();
	    msg.obj = objParam;
	    Bundle b = new Bundle();
	    b.putInt("UPDATETYPE", iUpdateType);
	    msg.setData(b);
	    hHandleOpen.sendMessage(msg);	
	}
	
	public void PutMessageHandleQuote( int iUpdateType, Object objParam)
	{
	    Message msg = hHandleQuote.obtainMessage();
	    msg.obj = objParam;
	    Bundle b = new Bundle();
	    b.putInt("UPDATETYPE", iUpdateType);
	    msg.setData(b);
	    hHandleQuote.sendMessage(msg);	
	}
	
	public void PutMessageHandleStatement( int iUpdateType, Object objParam)
	{
	    Message msg = hHandleStatement.obtainMessage();
	    msg.obj = objParam;
	    Bundle b = new Bundle();
	    b.putInt("UPDATETYPE", iUpdateType);
	    msg.setData(b);
	    hHandleStatement.sendMessage(msg);	
	}
	
	/**
	 * Prints the four account fields through PrintTextToRow, which also stores dMarginRequired and
	 * dCreditLimit. It then sets dCashBalance. Free margin and the ratio show the raw statement
	 * values until the next quote update recomputes them in InitReffPrice.
	 */
	public void InitSettlementData(clsDataTable.DataRow drData)
	{
		for (String key : rowMap.keySet())
		{
			TextView tv  = (TextView) m_parent.findViewById(rowMap.get(key));
			if (tv != null)
				PrintTextToRow(key,tv,drData);
		}
		Calculate(drData);
	}
	
	/**
	 * The first row for a product adds a zero P/L entry and subscribes its quotes. Later rows for
	 * the same product are ignored, so each product is subscribed only once.
	 */
	public void InitOpenPosition(clsDataTable.DataRow drData)
	{
		String szCode = (String) drData.GetData("ProductCode");
		if(!vCode.contains(szCode))
		{
			vCode.addElement(szCode);
			vUPL.addElement(0.);
			dmQuotes.Init(new Object[]{szCode}, true);
		}
	}
	
	/**
	 * Recomputes the unrealized P/L of one product from its open positions and the new quote, then
	 * refreshes the totals. A product with no contract size entry uses 0, so its P/L is 0.
	 */
	public void InitReffPrice(clsDataTable.DataRow drData)
	{
		String szCode = (String) drData.GetData("ProductCode");
		int iContractSize = 0;
		if(clsGlobalSettings.m_mapContractSize.containsKey(szCode))
			iContractSize = clsGlobalSettings.m_mapContractSize.get(szCode);
		
		double dTotalUnrealizedPL= 0.;
		double dUnrealizePL;
		int iPos = vCode.indexOf(szCode);
		for (int i = 0; i < dmOpen.dtData.Count() ;i++){
			clsDataTable.DataRow drOpen = dmOpen.dtData.GetDataRows(i);
			String szCodeOpen = (String) drOpen.GetData("ProductCode");
			if(szCodeOpen.equals(szCode)){
				Long Lot = (Long) drOpen.GetData("OpenLot");
				double dLastSettlePrice = (Double) drOpen.GetData("LastSettlePrice");
				byte bSide =(Byte) drOpen.GetData("Side");
				char chSide = (char) bSide;
				// For a sell position, the reference price is the best offer, then the last price,
				// then the previous price, each used only when the one before it is 0 or below.
				// For example, with an offer of 0 and a last price of 105, 105 is used.
				if(chSide == '2'){
					double dReffPrice = (Double) drData.GetData("BestOfferPrice");
					if(dReffPrice <= 0){
						dReffPrice = (Double) drData.GetData("LastPrice");
						if(dReffPrice <= 0){
							dReffPrice = (Double) drData.GetData("PreviousPrice");
						}
					}
					// A sell gains when the price falls, so the sign is flipped. For example, 2
					// lots settled at 100 with a reference price of 103 and a contract size of 10
					// give (103-100)*10*2*-1 = -60.
					dUnrealizePL = (dReffPrice - dLastSettlePrice) * iContractSize * Lot * -1.;
					dTotalUnrealizedPL += dUnrealizePL;
				}
				else if(chSide == '1'){
					double dReffPrice = (Double) drData.GetData("BestBidPrice");
					if(dReffPrice <= 0){
						dReffPrice = (Double) drData.GetData("LastPrice");
						if(dReffPrice <= 0){
							dReffPrice = (Double) drData.GetData("PreviousPrice");
						}
					}
					// For a buy, the same figures with the best bid at 103 give +60.
					dUnrealizePL = (dReffPrice - dLastSettlePrice) * iContractSize * Lot;
					dTotalUnrealizedPL += dUnrealizePL;
				}
			}
		}
		
		// A quote for a product that is not in vCode updates no entry, but the totals below are
		// still recomputed.
		if(iPos >= 0)
			vUPL.set(iPos, dTotalUnrealizedPL);
		dUPL = 0;
		for(int i = 0 ; i < vUPL.size() ; i++)
		{
			dUPL += vUPL.get(i);
		}
		
		// The equity is cash plus the summed P/L, and dMarginRequired is added to it as stored.
		// For example, a free margin of 5000, a credit limit of 1000 and a margin required of
		// -2000 give a ratio of (5000+1000)/2000*100 = 300%. A margin of 0 gives Infinity or NaN.
		dEquityBalance = dCashBalance + dUPL;
		dFreeMargin = dEquityBalance + dMarginRequired;
		TextView tv  = (TextView) m_parent.findViewById(rowMap.get("FreeMargin"));
		tv.setText(String.format("%,.2f", dFreeMargin));
		tv.setTextColor(Color.BLACK);
		
		dRatio = ((dFreeMargin + dCreditLimit)/ Math.abs(dMarginRequired)) * 100 ;
		TextView tv1  = (TextView) m_parent.findViewById(rowMap.get("Ratio"));
		tv1.setText(String.format("%,.2f", dRatio) + "%");
		tv1.setTextColor(Color.BLACK);
	}
	
	/**
	 * Sums the statement fields into dCashBalance; only InterestOpenPosition may be null, in which
	 * case it counts as 0. For example, 10000 + 2000 + (-500) + 0 + (-20) + 0 + 300 gives 11780.
	 */
	public void Calculate(clsDataTable.DataRow drData){
		dBeginBalance = (Double) drData.GetData("PrevBalance");
		double dMarginIn = (Double) drData.GetData("MarginIn");
		double dMarginOut = (Double) drData.GetData("MarginOut");
		double dAdjustment = (Double) drData.GetData("Adjustment");
		double dCommission = (Double) drData.GetData("Commission");
		double dInterestOpenPosition = drData.GetData("InterestOpenPosition") == null ? 0. :  (Double) drData.GetData("InterestOpenPosition");
		double dRPL = (Double) drData.GetData("RealizedP/L");
		dCashBalance = dBeginBalance + dMarginIn + dMarginOut + dAdjustment + dCommission + dInterestOpenPosition + dRPL;
	}
	
	/**
	 * A status of 'R' shows the reject reason when one is present. Any other status counts as
	 * success: it shows a toast and moves to the account screen, and any exception from either
	 * step is ignored.
	 */
	public void NewOrderInit(clsDataTable.DataRow drData)
	{
		byte bStatus = (Byte) drData.GetData("Status");
		char chStatus = (char) bStatus;
		
		switch (chStatus) {
		case 'R':
			if(drData.GetData("RejectReason") != null)
			{
				Toast t = Toast.makeText(getActivity(), (String) drData.GetData("RejectReason"),Toast.LENGTH_LONG);
				t.show();
			}
			break;
		default:
			try{
				Toast t = Toast.makeText(getActivity(), "Order successfully sent",Toast.LENGTH_LONG);
				t.show();
				OnButtonClicked(R.id.btnAccount);
			}
			catch(Exception e) {}
		}
	}
	
	/**
	 * True means the next row pair is the best bid and offer and goes under the headers. It is
	 * reset by InitFragment, OnChangeProductCode and UpdateOrderBook, and cleared after the first
	 * pair is placed.
	 */
	boolean bFirstBidOffer = true;
	public void InitOrderBook(clsDataTable.DataRow drData)
	{
		LLB = (LinearLayout) m_parent.findViewById(R.id.llOrderBookBidData);
		LLO = (LinearLayout) m_parent.findViewById(R.id.llOrderBookOfferData);	
		
		
		// Each data row produces one bid row and one offer row. Only the first pair goes under the
		// headers; the rest go into the scrolling layouts.
		View newRow = LayoutInflater.from(getActivity()).inflate(R.layout.quote_detail_bid_row, null);
		for (String key : rowMapBid.keySet())
		{
			TextView tv  = (TextView) newRow.findViewById(rowMapBid.get(key));
			if (tv != null)
				PrintTextToRow(key,tv,drData);
		}
		
		if(bFirstBidOffer)
			LLBH.addView(newRow);
		else
			LLB.addView(newRow);
		
		newRow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) 
			{
				// Clicking a row copies its price into the price field with the thousands
				// separators removed. For example, "1,234.5" becomes "1234.5".
				TextView tv  = (TextView) arg0.findViewById(rowMapBid.get("BidPrice"));
				SetEditTextPrice(tv.getText().toString().replace(",",""));
			}
		});
		newRow = LayoutInflater.from(getActivity()).inflate(R.layout.quote_detail_offer_row, null);
		for (String key : rowMapOffer.keySet())
		{
			TextView tv  = (TextView) newRow.findViewById(rowMapOffer.get(key));
			if (tv != null)
				PrintTextToRow(key,tv,drData);
		}
		
		if(bFirstBidOffer)
			LLOH.addView(newRow);
		else
			LLO.addView(newRow);
		
		newRow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				TextView tv  = (TextView) arg0.findViewById(rowMapOffer.get("OfferPrice"));
				SetEditTextPrice(tv.getText().toString().replace(",",""));
				
			}
		});
		
		// In liquidation mode, the best row fills the price field: a position side of '1' takes
		// the bid price and '2' takes the offer price. Only the first row does this, so later
		// updates do not overwrite what the user typed.
		if(bLiquid && bFirstBidOffer)
		{
			if(chSide == '1')
				etPrice.setText(String.valueOf((Double) drData.GetData("BidPrice")));
			if(chSide == '2')
				etPrice.setText(String.valueOf((Double) drData.GetData("OfferPrice")));
		}
		bFirstBidOffer = false;
	}
	
	public void SetEditTextPrice(String szPrice)
	{
		etPrice.setText(szPrice);
	}
	
	/**
	 * Rebuilds the whole book: it empties both layouts and the best rows under the headers, then
	 * replays every row through InitOrderBook.
	 */
	public void UpdateOrderBook(clsDataTable dtData)
	{
		LLB = (LinearLayout) m_parent.findViewById(R.id.llOrderBookBidData);
		LLO = (LinearLayout) m_parent.findViewById(R.id.llOrderBookOfferData);
		LLB.removeAllViews();
		LLO.removeAllViews();
		
		if(LLBH.getChildCount() > 1)
			LLBH.removeViewAt(1); // drop the best bid row kept under the header
		if(LLOH.getChildCount() > 1)
			LLOH.removeViewAt(1); // drop the best offer row kept under the header
		bFirstBidOffer = true;
		   
	    for (int i = 0; i < dtData.Count() ;i++) {
	    	clsDataTable.DataRow drData = dtData.GetDataRows(i);
	    	
	    	InitOrderBook(drData);
	    }
	}
	
	public void InitTradeBook(clsDataTable.DataRow drData)
	{
		LLT = (LinearLayout) m_parent.findViewById(R.id.llTradeBookData);
		View newRow = LayoutInflater.from(getActivity()).inflate(R.layout.quote_detail_trade_row, null);
		for (String key : rowMapTrade.keySet())
		{
			TextView tv  = (TextView) newRow.findViewById(rowMapTrade.get(key));
			if (tv != null)
				PrintTextToRow(key,tv,drData);
		}
		LLT.addView(newRow);
		
	}
	
	/**
	 * Rebuilds the trade rows from the full table; InitTradeBook appends each row in table order.
	 */
	public void UpdateTradeBook(clsDataTable dtData)
	{
		LLT = (LinearLayout) m_parent.findViewById(R.id.llTradeBookData);
		LLT.removeAllViews();
	    for (int i = 0; i < dtData.Count() ;i++) {
	    	
	    	clsDataTable.DataRow drData = dtData.GetDataRows(i);
	    	InitTradeBook(drData);
	    }
	}
	
	/**
	 * Formats one column into a view. The decimal count comes from the row's product, or from
	 * m_code when the row has no ProductCode, and that product must have an entry in
	 * m_mapProductDecimal. For example, 2 decimals give "%,.2f", so 1234.5 shows as "1,234.50".
	 */
	public void PrintTextToRow(String key , TextView tv , clsDataTable.DataRow drData)
	{
		String szFormat;
		String szProductCode = ((String) drData.GetData("ProductCode"));
		int iDecPoint = 0;
		if(szProductCode != null)
		{
			iDecPoint = clsGlobalSettings.m_mapProductDecimal.get(szProductCode);
			szFormat = "%,." + String.valueOf(iDecPoint) + "f";
		}
		else
		{
			iDecPoint = clsGlobalSettings.m_mapProductDecimal.get(m_code);
			szFormat = "%,." + String.valueOf(iDecPoint) + "f";
		}
		tv.setTextColor(white);
		
		if(key.equals("ProductCode"))
		{
			String szCode = (String) drData.GetData("ProductCode");
			char chSpot = clsGlobalSettings.m_mapProductSpot.get(szCode);
			if(chSpot == 'S')
				szCode = szCode + "*";
			tv.setTextColor(greenBBJ);
			tv.setText(szCode);
		}
		else if(key.equals("ProductName"))
		{
			tv.setText(clsGlobalSettings.m_mapProductName.get((String) drData.GetData("ProductCode")));
		}
		else if(key.equals("Chg"))
		{
			double dPrev = (Double) drData.GetData("PreviousPrice");
			// A last price of 0 means there has been no trade, so the previous price stands in and
			// the change is 0 (yellow). For example, a previous price of 100 and a last price of
			// 102 at 2 decimals show "+2.00" in green.
			double dLast = (Double)drData.GetData("LastPrice") == 0 ? (Double) drData.GetData("PreviousPrice") : (Double)drData.GetData("LastPrice"); 	
			double dChg = dLast - dPrev;
			tv.setTextColor(dChg < 0 ? red : dChg > 0 ? green : yellow);
			if(dChg > 0)
				tv.setText("+" + String.format(szFormat, dChg));
			else
				tv.setText(String.format(szFormat, dChg));
		}
		
		else if(key.equals("Chg%"))
		{
			double dPrev = (Double) drData.GetData("PreviousPrice");
			double dLast = (Double)drData.GetData("LastPrice") == 0 ? (Double) drData.GetData("PreviousPrice") : (Double)drData.GetData("LastPrice"); 	
			// The percentage is always shown with 2 decimals. For example, 100 to 102 gives
			// "+2.00%".
			double dChg = ((dLast - dPrev)/dPrev) * 100;
			tv.setTextColor(dChg < 0 ? red : dChg > 0 ? green : yellow);
			if(dChg > 0)
				tv.setText("+" + String.format("%,.2f", dChg) + "%");
			else
				tv.setText(String.format("%,.2f", dChg) + "%");
				
		}
		
		else if(key.equals("LastPrice"))
		{
			double dPrev = (Double) drData.GetData("PreviousPrice");
			double dLast = (Double)drData.GetData("LastPrice") == 0 ? (Double) drData.GetData("PreviousPrice") : (Double)drData.GetData("LastPrice"); 	
			tv.setTextColor(dPrev < dLast ? green : dPrev > dLast ? red : yellow);
			tv.setText(String.format(szFormat, dLast));
		}
		else if(key.equals("BestBidPrice"))
		{
			double dPrev = (Double) drData.GetData("PreviousPrice");
			double dBBP = (Double) (drData.GetData("BestBidPrice") == null ? Double.valueOf(0) : drData.GetData("BestBidPrice"));
			tv.setTextColor(dPrev < dBBP ? green : dPrev > dBBP ? red : yellow);
			tv.setText(String.format(szFormat, dBBP));
			tv.setVisibility(View.VISIBLE);
		}
		else if(key.equals("BestOfferPrice"))
		{
			double dPrev = (Double) drData.GetData("PreviousPrice");
			double dBOP = (Double) (drData.GetData("BestOfferPrice") == null ? Double.valueOf(0) : drData.GetData("BestOfferPrice"));
			tv.setTextColor(dPrev < dBOP ? green : dPrev > dBOP ? red : yellow);
			tv.setText(String.format(szFormat, dBOP));
		}
		else if(key.equals("AveragePrice"))
		{
			double dPrev = (Double) drData.GetData("PreviousPrice");
			double dAvg = (Double) (drData.GetData("AveragePrice") == null ? Double.valueOf(0) : drData.GetData("AveragePrice"));
			tv.setTextColor(dPrev < dAvg ? green : dPrev > dAvg ? red : yellow);
			tv.setText(String.format(szFormat, dAvg));
		}
		else if(key.equals("HighPrice"))
		{
			double dPrev = (Double) drData.GetData("PreviousPrice");
			double dHigh = (Double) (drData.GetData("HighPrice") == null ? Double.valueOf(0) : drData.GetData("HighPrice"));
			
			tv.setTextColor(dPrev < dHigh ? green : dPrev > dHigh ? red : yellow);
			tv.setText(String.format(szFormat, dHigh));
		}
		else if(key.equals("LowPrice"))
		{
			double dPrev = (Double) drData.GetData("PreviousPrice");
			double dLow = (Double) (drData.GetData("LowPrice") == null ? Double.valueOf(0) : drData.GetData("LowPrice"));
			
			tv.setTextColor(dPrev < dLow ? green : dPrev > dLow ? red : yellow);
			tv.setText(String.format(szFormat, dLow));
		}
		else if(key.equals("PreviousPrice"))
		{
			double dPrev = (Double) drData.GetData("PreviousPrice");
			tv.setTextColor(yellow);
			tv.setText(String.format(szFormat, dPrev));
		}
		else if(key.equals("OpenPrice"))
		{
			double dPrev = (Double) drData.GetData("PreviousPrice");
			double dOpen = (Double) (drData.GetData("OpenPrice") == null ? Double.valueOf(0) : drData.GetData("OpenPrice"));
			tv.setTextColor(dPrev < dOpen ? green : dPrev > dOpen ? red : yellow);
			tv.setText(String.format(szFormat, dOpen));
		}
		else if(key.equals("SettlementPrice"))
		{
			double dPrev = (Double) drData.GetData("PreviousPrice");
			double dSettlement = (Double) (drData.GetData("SettlementPrice") == null ? Double.valueOf(0) : drData.GetData("SettlementPrice"));
			// A settlement price of 0 is always yellow, whatever the previous price is.
			tv.setTextColor(dSettlement == 0 ? yellow : dPrev < dSettlement ? green : dPrev > dSettlement ? red : yellow);
			tv.setText(String.format(szFormat, dSettlement));
		}
		else if(key.equals("BidPrice"))
		{
			// When PreviousPrice is absent, the view keeps its existing text and colour.
			Object objPrevious = drData.GetData("PreviousPrice");
			if(objPrevious != null)
			{
				double dPrev = (Double) objPrevious;
				double dBidPrice = (Double) (drData.GetData("BidPrice") == null ? Double.valueOf(0) : drData.GetData("BidPrice"));
				tv.setTextColor(dBidPrice == 0 ? yellow : dPrev < dBidPrice ? green : dPrev > dBidPrice ? red : yellow);
				tv.setText(String.format(szFormat, dBidPrice));
			}	
		}
		else if(key.equals("OfferPrice"))
		{
			Object objPrevious = drData.GetData("PreviousPrice");
			if(objPrevious != null)
			{
				double dPrev = (Double) objPrevious;
				double dOfferPrice = (Double) (drData.GetData("OfferPrice") == null ? Double.valueOf(0) : drData.GetData("OfferPrice"));
				tv.setTextColor(dOfferPrice == 0 ? yellow : dPrev < dOfferPrice ? green : dPrev > dOfferPrice ? red : yellow);
				tv.setText(String.format(szFormat, dOfferPrice));
			}	
		}
		else if(key.equals("Price"))
		{
			Object objPrevious = drData.GetData("PreviousPrice");
			if(objPrevious != null)
			{
				double dPrev = (Double) objPrevious;
				double dPrice = (Double) (drData.GetData("Price") == null ? Double.valueOf(0) : drData.GetData("Price"));
				tv.setTextColor(dPrice == 0 ? yellow : dPrev < dPrice ? green : dPrev > dPrice ? red : yellow);
				tv.setText(String.format(szFormat, dPrice));
			}	
		}
		else if(key.equals("LastTradingDate"))
		{
			Date dateLast = clsGlobalSettings.m_mapLastTradeDate.get((String) drData.GetData("ProductCode"));
			if(dateLast != null)
			{
				SimpleDateFormat finalDF = new SimpleDateFormat("dd-MMM-yyyy");
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_subcode_size));
				tv.setText(finalDF.format(dateLast));
			}	
		}
		else if(key.equals("MarginRequired"))
		{
			// These two branches store their values for InitReffPrice's free margin and ratio
			// formulas as well as showing them.
			dMarginRequired = (Double) drData.GetData(key);
			tv.setText(String.format("%,.2f", dMarginRequired));
			tv.setTextColor(Color.BLACK);
		}
		else if(key.equals("CreditLimit"))
		{
			dCreditLimit = (Double) drData.GetData(key);
			tv.setText(String.format("%,.2f", dCreditLimit));
			tv.setTextColor(Color.BLACK);
		}
		else{
			if(key.equals("Ratio"))
				tv.setTextColor(Color.BLACK);
			if(key.equals("FreeMargin"))
				tv.setTextColor(Color.BLACK);
			// Other keys show the raw value, or "0" when it is null.
			tv.setText(drData.GetData(key) == null ? "0" : drData.GetData(key) + "");
		}
	}
	
	@Override
	public void onDestroyView()
	{
		// Each manager is cleared only if it was created, since some are created lazily or may not
		// exist yet.
		if(dmOrderBook != null)
			dmOrderBook.Clear();
		if(dmTradeBook != null)
			dmTradeBook.Clear();
		if(dmStatement != null)
			dmStatement.Clear();
		if(dmOpen != null)
			dmOpen.Clear();
		if(dmQuotes != null)
			dmQuotes.Clear();
		if(dmNewOrder != null)
			dmNewOrder.Clear();
		if(dmMaxLot != null)
			dmMaxLot.Clear();
		super.onDestroyView();
	}
	
	@Override
	public void onStart()
	{
		// OnSendOrder reads this field, so the product the caller set becomes the one that is
		// ordered.
		actvProductCode.setText(m_code);
		// A liquidation takes the side opposite to the position (chSide), whatever side the form
		// is on now: onCreateView may already have turned it for a sell-only account.
		if(bLiquid)                                                                                  
		{
			// For example, a long position ('1') on a buy form makes both sides of the comparison
			// true and turns the form to sell. A short position ('2') on a sell form makes both
			// false and turns it to buy.
			if((iFormType == 1) == (chSide == '1'))
				ChangeFormType();
			// A quantity already in the field, typed or restored, is kept on a later start
			if(etQty.getText().length() == 0)
				etQty.setText(String.valueOf(iQuantity));
		}
		super.onStart();
	}
}
