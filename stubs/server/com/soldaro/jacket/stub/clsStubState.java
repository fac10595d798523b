// Stand-in trading server for this project's tests and tries: market and account state, data file, matching.
package com.soldaro.jacket.stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Everything the server knows: the data file's users, accounts, brokers, products, bonds, orders,
 * trades, positions and earlier days, plus what orders change today. Callers lock on this object.
 */
public class clsStubState
{
	public static class clsUser
	{
		public String m_szUser, m_szPassword;
		public boolean m_bMustChange;
		public List<String> m_listAccounts = new ArrayList<String>();
	}

	public static class clsAccount
	{
		public String m_szCode, m_szName, m_szCurrency;
		public char m_cStatus, m_cTradeStatus;
		public double m_dCash, m_dCreditLimit, m_dMarginIn, m_dMarginOut, m_dAdjustment;
	}

	public static class clsProduct
	{
		public String m_szCode, m_szName, m_szCurrency, m_szUOM, m_szUnderlying;
		public int m_iContractSize, m_iMaturity, m_iLastTrading, m_iMaxPosition;
		public short m_iDecimal;
		public double m_dStepPrice, m_dMarginPerLot, m_dPrevPrice, m_dSettlePrice, m_dCommission;
		public char m_cStatus, m_cAllowShortSell, m_cSpot;
		// today's quote
		public double m_dLast, m_dOpen, m_dHigh, m_dLow, m_dTurnover;
		public long m_lTotalLot, m_lLastLot;
		public int m_iFreq, m_iLastDate, m_iLastTime;
	}

	public static class clsOrder
	{
		public String m_szTicket, m_szAccount, m_szBroker = "899", m_szProduct, m_szExchOrderId, m_szReject = "", m_szBond = "";
		public char m_cSide, m_cType, m_cTIF, m_cStatus;
		public double m_dPrice, m_dStopPrice, m_dAmount;
		public long m_lOrderLot, m_lRemainLot, m_lTradeLot, m_lSeq;
		public int m_iSysDate, m_iSysTime, m_iExchDate, m_iExchTime, m_iTradingDate;

		public boolean IsOpen()
		{
			return m_cStatus == '0' || m_cStatus == '1' || m_cStatus == '5';
		}
	}

	public static class clsTrade
	{
		public String m_szTradeId, m_szTicket, m_szExchOrderId, m_szAccount, m_szBroker = "899", m_szProduct, m_szCounter = "";
		public char m_cSide, m_cFlag = 'N';
		public long m_lLot;
		public double m_dPrice, m_dCommission;
		public int m_iDate, m_iTime, m_iTradingDate;
	}

	/** One execution in the market, for the quote, trade book and chart. */
	public static class clsTick
	{
		public String m_szProduct;
		public int m_iDate, m_iTime;
		public double m_dPrice;
		public long m_lLot;
		public char m_cAggressor;
	}

	public static class clsPosition
	{
		public String m_szAccount, m_szProduct, m_szTicket = "", m_szTradeId = "";
		public char m_cSide;
		public int m_iOpenDate, m_iSnapDate;
		public double m_dOpenPrice, m_dSettlePrice;
		public long m_lLot;
	}

	public static class clsClosed
	{
		public String m_szAccount, m_szProduct, m_szTicketClose, m_szTradeIdClose, m_szTicketOpen, m_szTradeIdOpen;
		public char m_cSideClose, m_cSideOpen;
		public double m_dPriceClose, m_dPriceOpen, m_dSettle;
		public long m_lLot;
		public int m_iDate, m_iTime, m_iOpenDate, m_iCloseDate;

		public double Realized(int iContractSize)
		{
			double d = (m_dPriceClose - m_dSettle) * iContractSize * m_lLot;
			return m_cSideOpen == '1' ? d : -d;
		}
	}

	public static class clsBond
	{
		public String m_szAccount, m_szSN, m_szCurrency;
		public int m_iExpired;
		public double m_dBegin;
	}

	public static class clsStatement
	{
		public String m_szAccount;
		public int m_iDate;
		public double m_dPrev, m_dMarginIn, m_dMarginOut, m_dAdjustment, m_dCommission, m_dInterest, m_dRealized, m_dVariation, m_dMarginRequired;
	}

	/** What one request changed, so the caller can push it. */
	public static class clsChanges
	{
		public Set<clsOrder> m_setOrders = new LinkedHashSet<clsOrder>();
		public List<clsTrade> m_listTrades = new ArrayList<clsTrade>();
		public Set<String> m_setProducts = new LinkedHashSet<String>();
		public Set<String> m_setAccounts = new LinkedHashSet<String>();
	}

	public int m_iTradingDate;
	public Map<String, clsUser> m_mapUsers = new LinkedHashMap<String, clsUser>();
	public Map<String, clsAccount> m_mapAccounts = new LinkedHashMap<String, clsAccount>();
	public Map<String, String> m_mapBrokers = new LinkedHashMap<String, String>();
	public Map<String, clsProduct> m_mapProducts = new LinkedHashMap<String, clsProduct>();
	public List<clsOrder> m_listOrders = new ArrayList<clsOrder>();
	public List<clsTrade> m_listTrades = new ArrayList<clsTrade>();
	public List<clsTick> m_listTicks = new ArrayList<clsTick>();
	public List<clsPosition> m_listPositions = new ArrayList<clsPosition>();
	public List<clsPosition> m_listHistPositions = new ArrayList<clsPosition>();
	public List<clsClosed> m_listClosed = new ArrayList<clsClosed>();
	public List<clsBond> m_listBonds = new ArrayList<clsBond>();
	public List<clsStatement> m_listStatements = new ArrayList<clsStatement>();
	long m_lSeq = 0;

	public clsStubState(String szDataFile) throws IOException
	{
		for (String szLine : Files.readAllLines(Paths.get(szDataFile), StandardCharsets.US_ASCII))
		{
			szLine = szLine.trim();
			if (szLine.length() == 0 || szLine.startsWith("#"))
				continue;
			String[] f = szLine.split("\\|", -1);
			switch (f[0])
			{
			case "date":
				m_iTradingDate = Integer.parseInt(f[1]);
				break;
			case "broker":
				m_mapBrokers.put(f[1], f[2]);
				break;
			case "user":
			{
				clsUser u = new clsUser();
				u.m_szUser = f[1];
				u.m_szPassword = f[2];
				u.m_bMustChange = f[3].equals("Y");
				for (String szAcc : f[4].split(","))
					u.m_listAccounts.add(szAcc);
				m_mapUsers.put(u.m_szUser, u);
				break;
			}
			case "account":
			{
				clsAccount a = new clsAccount();
				a.m_szCode = f[1];
				a.m_szName = f[2];
				a.m_szCurrency = f[3];
				a.m_cStatus = f[4].charAt(0);
				a.m_cTradeStatus = f[5].charAt(0);
				a.m_dCash = Double.parseDouble(f[6]);
				a.m_dCreditLimit = Double.parseDouble(f[7]);
				a.m_dMarginIn = Double.parseDouble(f[8]);
				a.m_dMarginOut = Double.parseDouble(f[9]);
				a.m_dAdjustment = Double.parseDouble(f[10]);
				m_mapAccounts.put(a.m_szCode, a);
				break;
			}
			case "product":
			{
				clsProduct p = new clsProduct();
				p.m_szCode = f[1];
				p.m_szName = f[2];
				p.m_szCurrency = f[3];
				p.m_iContractSize = Integer.parseInt(f[4]);
				p.m_iMaturity = Integer.parseInt(f[5]);
				p.m_iLastTrading = Integer.parseInt(f[6]);
				p.m_iDecimal = Short.parseShort(f[7]);
				p.m_szUOM = f[8];
				p.m_szUnderlying = f[9];
				p.m_dStepPrice = Double.parseDouble(f[10]);
				p.m_iMaxPosition = Integer.parseInt(f[11]);
				p.m_cStatus = f[12].charAt(0);
				p.m_cAllowShortSell = f[13].charAt(0);
				p.m_cSpot = f[14].charAt(0);
				p.m_dMarginPerLot = Double.parseDouble(f[15]);
				p.m_dPrevPrice = Double.parseDouble(f[16]);
				p.m_dSettlePrice = Double.parseDouble(f[17]);
				p.m_dCommission = Double.parseDouble(f[18]);
				m_mapProducts.put(p.m_szCode, p);
				break;
			}
			case "order":
			{
				clsOrder o = new clsOrder();
				o.m_iTradingDate = Integer.parseInt(f[1]);
				o.m_szAccount = f[2];
				o.m_szTicket = f[3];
				o.m_szProduct = f[4];
				o.m_cSide = f[5].charAt(0);
				o.m_cType = f[6].charAt(0);
				o.m_cTIF = f[7].charAt(0);
				o.m_dPrice = Double.parseDouble(f[8]);
				o.m_cStatus = f[9].charAt(0);
				o.m_lOrderLot = Long.parseLong(f[10]);
				o.m_lTradeLot = Long.parseLong(f[11]);
				o.m_lRemainLot = o.IsOpen() ? o.m_lOrderLot - o.m_lTradeLot : 0;
				o.m_iSysDate = o.m_iExchDate = o.m_iTradingDate;
				o.m_iSysTime = o.m_iExchTime = Integer.parseInt(f[12]);
				o.m_szExchOrderId = "EX" + o.m_iTradingDate + o.m_szTicket;
				o.m_lSeq = ++m_lSeq;
				m_listOrders.add(o);
				break;
			}
			case "position":
			{
				clsPosition pos = new clsPosition();
				pos.m_szAccount = f[1];
				pos.m_szProduct = f[2];
				pos.m_cSide = f[3].charAt(0);
				pos.m_iOpenDate = Integer.parseInt(f[4]);
				pos.m_dOpenPrice = Double.parseDouble(f[5]);
				pos.m_lLot = Long.parseLong(f[6]);
				pos.m_dSettlePrice = m_mapProducts.get(pos.m_szProduct).m_dSettlePrice;
				pos.m_szTicket = "P" + pos.m_iOpenDate + m_listPositions.size();
				pos.m_szTradeId = "TR" + pos.m_iOpenDate + "-P" + m_listPositions.size();
				m_listPositions.add(pos);
				break;
			}
			case "bond":
			{
				clsBond b = new clsBond();
				b.m_szAccount = f[1];
				b.m_szSN = f[2];
				b.m_iExpired = Integer.parseInt(f[3]);
				b.m_szCurrency = f[4];
				b.m_dBegin = Double.parseDouble(f[5]);
				m_listBonds.add(b);
				break;
			}
			case "trade":
			{
				clsTick t = new clsTick();
				t.m_iDate = Integer.parseInt(f[1]);
				t.m_iTime = Integer.parseInt(f[2]);
				t.m_szProduct = f[3];
				t.m_dPrice = Double.parseDouble(f[4]);
				t.m_lLot = Long.parseLong(f[5]);
				t.m_cAggressor = f[6].charAt(0);
				AddTick(t);
				break;
			}
			case "atrade":
			{
				clsTrade t = new clsTrade();
				t.m_iTradingDate = t.m_iDate = Integer.parseInt(f[1]);
				t.m_szAccount = f[2];
				t.m_szTicket = f[3];
				t.m_szProduct = f[4];
				t.m_cSide = f[5].charAt(0);
				t.m_dPrice = Double.parseDouble(f[6]);
				t.m_lLot = Long.parseLong(f[7]);
				t.m_iTime = Integer.parseInt(f[8]);
				t.m_dCommission = Double.parseDouble(f[9]);
				t.m_szTradeId = "TR" + t.m_iDate + "-H" + m_listTrades.size();
				t.m_szExchOrderId = "EX" + t.m_iDate + t.m_szTicket;
				t.m_szCounter = "HOUSE01";
				m_listTrades.add(t);
				break;
			}
			case "closed":
			{
				clsClosed c = new clsClosed();
				c.m_iCloseDate = c.m_iDate = Integer.parseInt(f[1]);
				c.m_szAccount = f[2];
				c.m_szProduct = f[3];
				c.m_cSideOpen = f[4].charAt(0);
				c.m_cSideClose = c.m_cSideOpen == '1' ? '2' : '1';
				c.m_iOpenDate = Integer.parseInt(f[5]);
				c.m_dPriceOpen = Double.parseDouble(f[6]);
				c.m_dPriceClose = Double.parseDouble(f[7]);
				c.m_lLot = Long.parseLong(f[8]);
				c.m_dSettle = Double.parseDouble(f[9]);
				c.m_iTime = Integer.parseInt(f[10]);
				int iNo = m_listClosed.size();
				c.m_szTicketOpen = "H" + c.m_iOpenDate + "O" + iNo;
				c.m_szTicketClose = "H" + c.m_iCloseDate + "C" + iNo;
				c.m_szTradeIdOpen = "TR" + c.m_iOpenDate + "-O" + iNo;
				c.m_szTradeIdClose = "TR" + c.m_iCloseDate + "-C" + iNo;
				m_listClosed.add(c);
				break;
			}
			case "hpos":
			{
				clsPosition pos = new clsPosition();
				pos.m_iSnapDate = Integer.parseInt(f[1]);
				pos.m_szAccount = f[2];
				pos.m_szProduct = f[3];
				pos.m_cSide = f[4].charAt(0);
				pos.m_iOpenDate = Integer.parseInt(f[5]);
				pos.m_dOpenPrice = Double.parseDouble(f[6]);
				pos.m_dSettlePrice = Double.parseDouble(f[7]);
				pos.m_lLot = Long.parseLong(f[8]);
				m_listHistPositions.add(pos);
				break;
			}
			case "stmt":
			{
				clsStatement s = new clsStatement();
				s.m_iDate = Integer.parseInt(f[1]);
				s.m_szAccount = f[2];
				s.m_dPrev = Double.parseDouble(f[3]);
				s.m_dMarginIn = Double.parseDouble(f[4]);
				s.m_dMarginOut = Double.parseDouble(f[5]);
				s.m_dAdjustment = Double.parseDouble(f[6]);
				s.m_dCommission = Double.parseDouble(f[7]);
				s.m_dInterest = Double.parseDouble(f[8]);
				s.m_dRealized = Double.parseDouble(f[9]);
				s.m_dVariation = Double.parseDouble(f[10]);
				s.m_dMarginRequired = Double.parseDouble(f[11]);
				m_listStatements.add(s);
				break;
			}
			default:
				throw new IOException("Unknown record type in data file: " + szLine);
			}
		}
	}

	public static int Now()
	{
		LocalTime t = LocalTime.now();
		return t.getHour() * 10000 + t.getMinute() * 100 + t.getSecond();
	}

	/** Records a market execution; executions of the trading date move the product's quote. */
	void AddTick(clsTick t)
	{
		m_listTicks.add(t);
		if (t.m_iDate != m_iTradingDate)
			return;
		clsProduct p = m_mapProducts.get(t.m_szProduct);
		p.m_dLast = t.m_dPrice;
		p.m_lLastLot = t.m_lLot;
		if (p.m_dOpen == 0)
			p.m_dOpen = t.m_dPrice;
		p.m_dHigh = Math.max(p.m_dHigh, t.m_dPrice);
		p.m_dLow = p.m_dLow == 0 ? t.m_dPrice : Math.min(p.m_dLow, t.m_dPrice);
		p.m_lTotalLot += t.m_lLot;
		p.m_iFreq++;
		p.m_dTurnover += t.m_dPrice * t.m_lLot;
		p.m_iLastDate = t.m_iDate;
		p.m_iLastTime = t.m_iTime;
	}

	public clsUser FindUser(String szUser)
	{
		return m_mapUsers.get(szUser);
	}

	/** The owner of an account, or null for accounts of other traders. */
	public clsUser OwnerOf(String szAccount)
	{
		for (clsUser u : m_mapUsers.values())
			if (u.m_listAccounts.contains(szAccount))
				return u;
		return null;
	}

	public clsOrder FindOrder(String szTicket, String szAccount)
	{
		for (clsOrder o : m_listOrders)
			if (o.m_iTradingDate == m_iTradingDate && o.m_szTicket.equals(szTicket) && o.m_szAccount.equals(szAccount))
				return o;
		return null;
	}

	/**
	 * Lots of the account's positions on one side that no open order of the other side holds.
	 */
	public long FreeLot(String szAccount, String szProduct, char cPosSide)
	{
		long lLot = 0;
		for (clsPosition pos : m_listPositions)
			if (pos.m_szAccount.equals(szAccount) && pos.m_szProduct.equals(szProduct) && pos.m_cSide == cPosSide)
				lLot += pos.m_lLot;
		return Math.max(0, lLot - Reserved(szAccount, szProduct, cPosSide));
	}

	/** Remaining lots of the account's open orders that would close positions of this side. */
	public long Reserved(String szAccount, String szProduct, char cPosSide)
	{
		long lLot = 0;
		for (clsOrder o : m_listOrders)
			if (o.IsOpen() && o.m_szAccount.equals(szAccount) && o.m_szProduct.equals(szProduct) && o.m_cSide != cPosSide)
				lLot += o.m_lRemainLot;
		return lLot;
	}

	public double Commission(String szAccount)
	{
		double d = 0;
		for (clsTrade t : m_listTrades)
			if (t.m_iTradingDate == m_iTradingDate && t.m_szAccount.equals(szAccount))
				d += t.m_dCommission;
		return d;
	}

	public double Realized(String szAccount)
	{
		double d = 0;
		for (clsClosed c : m_listClosed)
			if (c.m_iCloseDate == m_iTradingDate && c.m_szAccount.equals(szAccount))
				d += c.Realized(m_mapProducts.get(c.m_szProduct).m_iContractSize);
		return d;
	}

	/** Margin held by open positions and open orders, as a positive amount. */
	public double MarginUsed(String szAccount)
	{
		double d = 0;
		for (clsPosition pos : m_listPositions)
			if (pos.m_szAccount.equals(szAccount))
				d += pos.m_lLot * m_mapProducts.get(pos.m_szProduct).m_dMarginPerLot;
		for (clsOrder o : m_listOrders)
			if (o.IsOpen() && o.m_szAccount.equals(szAccount))
				d += o.m_lRemainLot * m_mapProducts.get(o.m_szProduct).m_dMarginPerLot;
		return d;
	}

	/** Cash after today's movements, commission and realized P/L. */
	public double Cash(clsAccount a)
	{
		return a.m_dCash + a.m_dMarginIn + a.m_dMarginOut + a.m_dAdjustment - Commission(a.m_szCode) + Realized(a.m_szCode);
	}

	public double FreeMargin(clsAccount a)
	{
		return Cash(a) - MarginUsed(a.m_szCode);
	}

	/**
	 * Sell-only accounts (trade status 'S') and products that allow no short sell may only sell
	 * the free lots they hold; anything else is bounded by free margin over the margin per lot.
	 */
	public long MaxLot(clsAccount a, clsProduct p, char cSide)
	{
		if (cSide == '2' && (a.m_cTradeStatus == 'S' || p.m_cAllowShortSell != 'Y'))
			return FreeLot(a.m_szCode, p.m_szCode, '1');
		if (cSide == '1' && a.m_cTradeStatus == 'S')
			return 0;
		long lMax = p.m_dMarginPerLot > 0 ? (long) Math.floor(FreeMargin(a) / p.m_dMarginPerLot) : 0;
		if (p.m_iMaxPosition > 0)
			lMax = Math.min(lMax, p.m_iMaxPosition);
		return Math.max(0, lMax);
	}

	public double BondUsed(clsBond b)
	{
		double d = 0;
		for (clsOrder o : m_listOrders)
			if (o.IsOpen() && o.m_szAccount.equals(b.m_szAccount) && o.m_szBond.equals(b.m_szSN))
				d += o.m_lRemainLot * m_mapProducts.get(o.m_szProduct).m_dMarginPerLot;
		return d;
	}

	String Validate(clsAccount a, clsProduct p, char cSide, long lLot, double dPrice, long lHeld)
	{
		if (p == null)
			return "Unknown product";
		if (a == null)
			return "Unknown account";
		if (p.m_cStatus != 'A')
			return "Product " + p.m_szCode + " is not open for trading";
		if (a.m_cStatus != 'A')
			return "Account " + a.m_szCode + " is not active";
		if (cSide != '1' && cSide != '2')
			return "Invalid side";
		if (cSide == '1' && a.m_cTradeStatus == 'S')
			return "Account " + a.m_szCode + " may only sell";
		if (lLot <= 0)
			return "Lot must be above 0";
		if (dPrice <= 0)
			return "Price must be above 0";
		long lMax = MaxLot(a, p, cSide) + lHeld;
		if (lLot > lMax)
			return "Lot exceeds the maximum of " + lMax + " lot";
		return null;
	}

	/**
	 * Checks and places a new order. Returns the order (status '8' with a reason when rejected);
	 * what it changed goes into ch.
	 */
	public clsOrder NewOrder(String szBroker, String szAccount, String szProduct, char cSide, long lLot, char cType, char cTIF, double dPrice, double dStopPrice, clsChanges ch)
	{
		clsOrder o = new clsOrder();
		o.m_szBroker = szBroker;
		o.m_szAccount = szAccount;
		o.m_szProduct = szProduct;
		o.m_cSide = cSide;
		o.m_cType = cType;
		o.m_cTIF = cTIF;
		o.m_dPrice = dPrice;
		o.m_dStopPrice = dStopPrice;
		o.m_lOrderLot = lLot;
		clsAccount a = m_mapAccounts.get(szAccount);
		clsProduct p = m_mapProducts.get(szProduct);
		String szReason = Validate(a, p, cSide, lLot, dPrice, 0);
		if (szReason != null)
		{
			o.m_cStatus = '8';
			o.m_szReject = szReason;
			o.m_szTicket = "";
			return o;
		}
		o.m_lSeq = ++m_lSeq;
		o.m_szTicket = String.format("T%07d", o.m_lSeq);
		o.m_szExchOrderId = "EX" + m_iTradingDate + o.m_szTicket;
		o.m_iTradingDate = o.m_iSysDate = o.m_iExchDate = m_iTradingDate;
		o.m_iSysTime = o.m_iExchTime = Now();
		o.m_lRemainLot = lLot;
		o.m_cStatus = '0';
		o.m_dAmount = lLot * p.m_dMarginPerLot;
		for (clsBond b : m_listBonds)
		{
			if (b.m_szAccount.equals(szAccount) && b.m_iExpired >= m_iTradingDate && b.m_dBegin - BondUsed(b) >= o.m_dAmount)
			{
				o.m_szBond = b.m_szSN;
				break;
			}
		}
		m_listOrders.add(o);
		ch.m_setOrders.add(o);
		ch.m_setProducts.add(szProduct);
		ch.m_setAccounts.add(szAccount);
		Match(o, ch);
		return o;
	}

	/** Withdraws the remaining lot of an open order; returns a reject reason or null. */
	public String Withdraw(String szTicket, String szAccount, clsChanges ch)
	{
		clsOrder o = FindOrder(szTicket, szAccount);
		if (o == null)
			return "Unknown order ticket " + szTicket;
		if (!o.IsOpen())
			return "Order " + szTicket + " is no longer open";
		o.m_cStatus = '4';
		o.m_lRemainLot = 0;
		o.m_iExchTime = Now();
		ch.m_setOrders.add(o);
		ch.m_setProducts.add(o.m_szProduct);
		ch.m_setAccounts.add(szAccount);
		return null;
	}

	/** New price and order lot for an open order, which then matches again; reason or null. */
	public String Amend(String szTicket, String szAccount, double dPrice, long lLot, clsChanges ch)
	{
		clsOrder o = FindOrder(szTicket, szAccount);
		if (o == null)
			return "Unknown order ticket " + szTicket;
		if (!o.IsOpen())
			return "Order " + szTicket + " is no longer open";
		if (lLot <= o.m_lTradeLot)
			return "New lot must be above the traded lot of " + o.m_lTradeLot;
		String szReason = Validate(m_mapAccounts.get(szAccount), m_mapProducts.get(o.m_szProduct), o.m_cSide, lLot - o.m_lTradeLot, dPrice, o.m_lRemainLot);
		if (szReason != null)
			return szReason;
		o.m_dPrice = dPrice;
		o.m_lOrderLot = lLot;
		o.m_lRemainLot = lLot - o.m_lTradeLot;
		o.m_lSeq = ++m_lSeq;
		o.m_iExchTime = Now();
		ch.m_setOrders.add(o);
		ch.m_setProducts.add(o.m_szProduct);
		ch.m_setAccounts.add(szAccount);
		Match(o, ch);
		return null;
	}

	boolean Crosses(clsOrder o, double dPrice)
	{
		return o.m_cSide == '1' ? dPrice <= o.m_dPrice : dPrice >= o.m_dPrice;
	}

	/** Best resting order of the other side that o can trade with: price first, then time. */
	clsOrder BestCounter(clsOrder o)
	{
		clsOrder best = null;
		for (clsOrder r : m_listOrders)
		{
			if (r == o || !r.IsOpen() || r.m_cSide == o.m_cSide || !r.m_szProduct.equals(o.m_szProduct) || !Crosses(o, r.m_dPrice))
				continue;
			if (best == null || (o.m_cSide == '1' ? r.m_dPrice < best.m_dPrice : r.m_dPrice > best.m_dPrice)
					|| (r.m_dPrice == best.m_dPrice && r.m_lSeq < best.m_lSeq))
				best = r;
		}
		return best;
	}

	void Match(clsOrder o, clsChanges ch)
	{
		if (o.m_cTIF == '3')
		{
			long lAvail = 0;
			for (clsOrder r : m_listOrders)
				if (r != o && r.IsOpen() && r.m_cSide != o.m_cSide && r.m_szProduct.equals(o.m_szProduct) && Crosses(o, r.m_dPrice))
					lAvail += r.m_lRemainLot;
			if (lAvail < o.m_lRemainLot)
			{
				o.m_cStatus = '4';
				o.m_lRemainLot = 0;
				return;
			}
		}
		clsOrder r;
		while (o.m_lRemainLot > 0 && (r = BestCounter(o)) != null)
			Fill(r, o, Math.min(o.m_lRemainLot, r.m_lRemainLot), r.m_dPrice, ch);
		if (o.m_lRemainLot > 0 && o.m_cTIF == '4')
		{
			o.m_cStatus = '4';
			o.m_lRemainLot = 0;
		}
	}

	void Fill(clsOrder rest, clsOrder in, long lLot, double dPrice, clsChanges ch)
	{
		int iTime = Now();
		clsTick t = new clsTick();
		t.m_szProduct = in.m_szProduct;
		t.m_iDate = m_iTradingDate;
		t.m_iTime = iTime;
		t.m_dPrice = dPrice;
		t.m_lLot = lLot;
		t.m_cAggressor = in.m_cSide;
		AddTick(t);
		for (clsOrder o : new clsOrder[] { rest, in })
		{
			o.m_lTradeLot += lLot;
			o.m_lRemainLot -= lLot;
			o.m_cStatus = o.m_lRemainLot == 0 ? '2' : '1';
			o.m_iExchTime = iTime;
			clsTrade tr = new clsTrade();
			tr.m_szTradeId = "TR" + m_iTradingDate + "-" + (++m_lSeq);
			tr.m_szTicket = o.m_szTicket;
			tr.m_szExchOrderId = o.m_szExchOrderId;
			tr.m_szAccount = o.m_szAccount;
			tr.m_szBroker = o.m_szBroker;
			tr.m_szProduct = o.m_szProduct;
			tr.m_szCounter = (o == rest ? in : rest).m_szAccount;
			tr.m_cSide = o.m_cSide;
			tr.m_lLot = lLot;
			tr.m_dPrice = dPrice;
			tr.m_iDate = tr.m_iTradingDate = m_iTradingDate;
			tr.m_iTime = iTime;
			tr.m_dCommission = m_mapProducts.get(o.m_szProduct).m_dCommission * lLot;
			m_listTrades.add(tr);
			ApplyPosition(tr, ch);
			ch.m_setOrders.add(o);
			ch.m_listTrades.add(tr);
			ch.m_setAccounts.add(o.m_szAccount);
		}
		ch.m_setProducts.add(in.m_szProduct);
	}

	/** Nets a trade against the account's opposite positions, oldest first; the rest opens. */
	void ApplyPosition(clsTrade tr, clsChanges ch)
	{
		long lLeft = tr.m_lLot;
		for (clsPosition pos : m_listPositions)
		{
			if (lLeft == 0)
				break;
			if (!pos.m_szAccount.equals(tr.m_szAccount) || !pos.m_szProduct.equals(tr.m_szProduct) || pos.m_cSide == tr.m_cSide)
				continue;
			long lTake = Math.min(lLeft, pos.m_lLot);
			clsClosed c = new clsClosed();
			c.m_szAccount = tr.m_szAccount;
			c.m_szProduct = tr.m_szProduct;
			c.m_szTicketClose = tr.m_szTicket;
			c.m_szTradeIdClose = tr.m_szTradeId;
			c.m_cSideClose = tr.m_cSide;
			c.m_dPriceClose = tr.m_dPrice;
			c.m_iDate = c.m_iCloseDate = tr.m_iTradingDate;
			c.m_iTime = tr.m_iTime;
			c.m_lLot = lTake;
			c.m_szTicketOpen = pos.m_szTicket;
			c.m_szTradeIdOpen = pos.m_szTradeId;
			c.m_dPriceOpen = pos.m_dOpenPrice;
			c.m_cSideOpen = pos.m_cSide;
			c.m_iOpenDate = pos.m_iOpenDate;
			c.m_dSettle = pos.m_dSettlePrice;
			m_listClosed.add(c);
			pos.m_lLot -= lTake;
			lLeft -= lTake;
		}
		m_listPositions.removeIf(pos -> pos.m_lLot == 0);
		if (lLeft > 0)
		{
			clsPosition pos = new clsPosition();
			pos.m_szAccount = tr.m_szAccount;
			pos.m_szProduct = tr.m_szProduct;
			pos.m_cSide = tr.m_cSide;
			pos.m_iOpenDate = tr.m_iTradingDate;
			pos.m_dOpenPrice = pos.m_dSettlePrice = tr.m_dPrice;
			pos.m_lLot = lLeft;
			pos.m_szTicket = tr.m_szTicket;
			pos.m_szTradeId = tr.m_szTradeId;
			m_listPositions.add(pos);
		}
	}

	/**
	 * Moves free long lots of one product into another of the same underlying, keeping their open
	 * date and prices. Returns 'Y', 'B' (not enough free lot), 'C' (other underlying) or 'N'.
	 */
	public char Move(String szAccount, String szFrom, String szTo, long lLot)
	{
		clsProduct pFrom = m_mapProducts.get(szFrom), pTo = m_mapProducts.get(szTo);
		if (pFrom == null || pTo == null || szFrom.equals(szTo) || lLot <= 0 || !m_mapAccounts.containsKey(szAccount))
			return 'N';
		if (!pFrom.m_szUnderlying.equals(pTo.m_szUnderlying))
			return 'C';
		if (FreeLot(szAccount, szFrom, '1') < lLot)
			return 'B';
		long lLeft = lLot;
		List<clsPosition> listNew = new ArrayList<clsPosition>();
		for (clsPosition pos : m_listPositions)
		{
			if (lLeft == 0)
				break;
			if (!pos.m_szAccount.equals(szAccount) || !pos.m_szProduct.equals(szFrom) || pos.m_cSide != '1')
				continue;
			long lTake = Math.min(lLeft, pos.m_lLot);
			clsPosition moved = new clsPosition();
			moved.m_szAccount = szAccount;
			moved.m_szProduct = szTo;
			moved.m_cSide = '1';
			moved.m_iOpenDate = pos.m_iOpenDate;
			moved.m_dOpenPrice = pos.m_dOpenPrice;
			moved.m_dSettlePrice = pos.m_dSettlePrice;
			moved.m_lLot = lTake;
			moved.m_szTicket = pos.m_szTicket;
			moved.m_szTradeId = pos.m_szTradeId;
			listNew.add(moved);
			pos.m_lLot -= lTake;
			lLeft -= lTake;
		}
		m_listPositions.removeIf(pos -> pos.m_lLot == 0);
		m_listPositions.addAll(listNew);
		return 'Y';
	}
}
