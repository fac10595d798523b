// Stand-in trading server for this project's tests and tries: msg 6 view replies and msg 8 push bodies.
package com.soldaro.jacket.stub;

import java.time.LocalDate;
import java.time.DayOfWeek;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.soldaro.jacket.stub.clsStubState.clsAccount;
import com.soldaro.jacket.stub.clsStubState.clsBond;
import com.soldaro.jacket.stub.clsStubState.clsChanges;
import com.soldaro.jacket.stub.clsStubState.clsClosed;
import com.soldaro.jacket.stub.clsStubState.clsOrder;
import com.soldaro.jacket.stub.clsStubState.clsPosition;
import com.soldaro.jacket.stub.clsStubState.clsProduct;
import com.soldaro.jacket.stub.clsStubState.clsStatement;
import com.soldaro.jacket.stub.clsStubState.clsTick;
import com.soldaro.jacket.stub.clsStubState.clsTrade;
import com.soldaro.jacket.stub.clsStubState.clsUser;

/**
 * Builds the data of every view the client asks for, laid out the way clsUpdateManager reads it.
 * Key fields are copied from the request bytes, so the client's key text matches its own.
 */
public class clsStubViews
{
	static final String EXCHANGE = "JFX";

	clsStubState m_State;
	/** What the last Reply changed (orders, trades, moves), for the caller to push; else null. */
	public clsChanges m_Changes;

	public clsStubViews(clsStubState state)
	{
		m_State = state;
	}

	static String Str(byte[] bt, int iOff, int iLen)
	{
		return clsStubBuf.GetString(bt, iOff, iLen);
	}

	static byte[] Raw(byte[] bt, int iOff, int iLen)
	{
		return clsStubBuf.GetRaw(bt, iOff, iLen);
	}

	static long Long(byte[] bt, int iOff)
	{
		return java.nio.ByteBuffer.wrap(bt, iOff, 8).getLong();
	}

	static double Double(byte[] bt, int iOff)
	{
		return java.nio.ByteBuffer.wrap(bt, iOff, 8).getDouble();
	}

	static int Int(byte[] bt, int iOff)
	{
		return java.nio.ByteBuffer.wrap(bt, iOff, 4).getInt();
	}

	/** The account when it belongs to the connection's user, else null. */
	clsAccount UserAccount(clsStubConnection conn, String szAccount)
	{
		clsUser u = m_State.FindUser(conn.m_szUser);
		if (u == null || !u.m_listAccounts.contains(szAccount))
			return null;
		return m_State.m_mapAccounts.get(szAccount);
	}

	/**
	 * Answers one view request. Returns the msg 6 body (13-byte header + data), or null when the
	 * view is unknown. btData is the request data after its 4-byte data length.
	 */
	public byte[] Reply(clsStubConnection conn, short iView, short iReqId, byte[] btData)
	{
		clsStubBuf b = new clsStubBuf();
		clsChanges ch = null;
		int iCode = 0;
		switch (iView)
		{
		case 16:
			b.I32(m_State.m_iTradingDate);
			break;
		case 5003:
			b.I32(m_State.m_mapBrokers.size());
			for (Map.Entry<String, String> e : m_State.m_mapBrokers.entrySet())
				b.Str(e.getKey(), 8).Str(e.getValue(), 100);
			break;
		case 5004:
			b.I32(m_State.m_mapProducts.size());
			for (clsProduct p : m_State.m_mapProducts.values())
			{
				b.Str(p.m_szCode, 32).Str(p.m_szName, 64).Str(p.m_szCurrency, 3).I32(p.m_iContractSize);
				b.I32(p.m_iMaturity).I32(p.m_iLastTrading).I16(p.m_iDecimal).Str(p.m_szUOM, 24).Str(p.m_szUnderlying, 32);
				b.F64(p.m_dStepPrice).I32(p.m_iMaxPosition).U8(p.m_cStatus).U8(p.m_cAllowShortSell).U8(p.m_cSpot);
			}
			break;
		case 1000:
		{
			clsUser u = m_State.FindUser(conn.m_szUser);
			List<String> list = u == null ? new ArrayList<String>() : u.m_listAccounts;
			b.I32(list.size());
			for (String szAcc : list)
			{
				clsAccount a = m_State.m_mapAccounts.get(szAcc);
				b.Str(a.m_szCode, 16).Str(a.m_szName, 100).Str(a.m_szCurrency, 3).U8(a.m_cStatus).U8(a.m_cTradeStatus);
			}
			break;
		}
		case 3:
		case 4:
		case 5:
		{
			clsProduct p = m_State.m_mapProducts.get(Str(btData, 0, 32));
			if (p == null)
			{
				iCode = 3;
				break;
			}
			b.Raw(Raw(btData, 0, 32));
			if (iView == 3)
				Quote(b, p);
			else if (iView == 4)
				Book(b.I32(Int(btData, 32)), p);
			else
				TradeBook(b, p);
			break;
		}
		case 10:
		{
			clsProduct p = m_State.m_mapProducts.get(Str(btData, 0, 32));
			if (p == null)
			{
				iCode = 3;
				break;
			}
			b.Raw(Raw(btData, 0, 33)).Raw(Raw(btData, 33, 12));
			Chart(b, p, (char) btData[32], Int(btData, 41));
			break;
		}
		case 1007:
		{
			clsUser u = m_State.FindUser(clsStubServer.StripBroker(Str(btData, 0, 24)));
			boolean bOk = u != null && u.m_szPassword.equals(Str(btData, 24, 64)) && Str(btData, 88, 64).length() > 0;
			if (bOk)
			{
				u.m_szPassword = Str(btData, 88, 64);
				u.m_bMustChange = false;
			}
			b.Raw(Raw(btData, 0, 24)).U8(bOk ? 'Y' : 'N');
			break;
		}
		case 5010:
		{
			char cFlag = 'N';
			if (UserAccount(conn, Str(btData, 8, 16)) != null)
				cFlag = m_State.Move(Str(btData, 8, 16), Str(btData, 40, 32), Str(btData, 72, 32), Long(btData, 104));
			if (cFlag == 'Y')
			{
				ch = new clsChanges();
				ch.m_setAccounts.add(Str(btData, 8, 16));
			}
			b.U8(cFlag);
			break;
		}
		case 5011:
		case 5014:
		case 5027:
		case 9901:
		case 9903:
		case 9905:
		{
			clsAccount a = UserAccount(conn, Str(btData, 8, 16));
			b.Raw(Raw(btData, 0, 24));
			if (iView == 5011)
				OpenPositions(b, a);
			else if (iView == 5014)
				Statement(b, a);
			else if (iView == 5027)
				Bonds(b, a);
			else if (iView == 9901)
				Orders(b, a, m_State.m_iTradingDate, false);
			else if (iView == 9903)
				Trades(b, a, m_State.m_iTradingDate, false);
			else
				Closed(b, a, m_State.m_iTradingDate, false);
			break;
		}
		case 9902:
		case 9904:
		case 9906:
		case 9908:
		case 9913:
		{
			clsAccount a = UserAccount(conn, Str(btData, 8, 16));
			int iDate = Int(btData, 24);
			b.Raw(Raw(btData, 0, 28));
			if (iView == 9902)
				Orders(b, a, iDate, true);
			else if (iView == 9904)
				Trades(b, a, iDate, true);
			else if (iView == 9906)
				Closed(b, a, iDate, true);
			else if (iView == 9908)
				HistPositions(b, a, iDate);
			else
				HistStatement(b, a, iDate);
			break;
		}
		case 5019:
		{
			clsAccount a = UserAccount(conn, Str(btData, 8, 16));
			clsProduct p = m_State.m_mapProducts.get(Str(btData, 40, 32));
			long lMax = a == null || p == null ? 0 : m_State.MaxLot(a, p, (char) btData[72]);
			b.Raw(Raw(btData, 0, 73)).I64(lMax);
			break;
		}
		case 5028:
		{
			clsAccount a = UserAccount(conn, Str(btData, 8, 16));
			String szSN = Str(btData, 24, 64);
			List<clsOrder> list = new ArrayList<clsOrder>();
			for (clsOrder o : m_State.m_listOrders)
				if (a != null && o.m_szAccount.equals(a.m_szCode) && o.m_szBond.equals(szSN) && szSN.length() > 0)
					list.add(o);
			b.Raw(Raw(btData, 0, 88)).I32(list.size());
			for (clsOrder o : list)
			{
				b.Str(o.m_szTicket, 16).F64(o.m_dAmount).Str(EXCHANGE, 16).Str(o.m_szProduct, 32).U8(o.m_cSide).F64(o.m_dPrice);
				b.U8(o.m_cStatus).I64(o.m_lOrderLot).I64(o.m_lRemainLot).I64(o.m_lTradeLot).Str(o.m_szExchOrderId, 128);
				b.I32(o.m_iSysDate).I32(o.m_iSysTime).I32(o.m_iExchDate).I32(o.m_iExchTime);
			}
			break;
		}
		case 5030:
		{
			String szTradeId = Str(btData, 0, 128), szTicket = Str(btData, 128, 16);
			clsTrade t = null;
			for (clsTrade x : m_State.m_listTrades)
				if (x.m_szTradeId.equals(szTradeId) && x.m_szTicket.equals(szTicket) && UserAccount(conn, x.m_szAccount) != null)
					t = x;
			b.Raw(Raw(btData, 0, 144));
			if (t == null)
				t = new clsTrade();
			b.Str(t.m_szAccount == null ? "N" : "Y", 1).Str(EXCHANGE, 16).Str(t.m_szProduct, 32).U8(t.m_cSide).Str(t.m_szBroker, 8);
			b.Str(t.m_szAccount, 16).I32(t.m_iDate).I32(t.m_iTime).Str(t.m_szExchOrderId, 128).I64(t.m_lLot).F64(t.m_dPrice);
			b.F64(t.m_dCommission).Str(t.m_szCounter, 16);
			break;
		}
		case 9991:
		{
			String szAccount = Str(btData, 8, 16);
			ch = new clsChanges();
			clsOrder o;
			if (UserAccount(conn, szAccount) == null)
			{
				o = new clsOrder();
				o.m_cStatus = '8';
				o.m_szTicket = "";
				o.m_szReject = "Unknown account " + szAccount;
			}
			else
				o = m_State.NewOrder(Str(btData, 0, 8), szAccount, Str(btData, 40, 32), (char) btData[72], Long(btData, 73),
						(char) btData[81], (char) btData[82], Double(btData, 83), Double(btData, 91), ch);
			b.Raw(Raw(btData, 0, 72)).U8(btData[72]).I64(Long(btData, 73)).Str(o.m_szTicket, 16);
			b.U8(o.m_cStatus == '8' ? 'R' : o.m_cStatus).Str(o.m_szReject, 256);
			break;
		}
		case 9992:
		case 9993:
		{
			String szTicket = Str(btData, 128, 16), szAccount = Str(btData, 201, 16);
			ch = new clsChanges();
			long lLot = iView == 9992 ? Long(btData, 217) : Long(btData, 227);
			String szReason;
			if (UserAccount(conn, szAccount) == null)
				szReason = "Unknown account " + szAccount;
			else if (iView == 9992)
				szReason = m_State.Withdraw(szTicket, szAccount, ch);
			else
				szReason = m_State.Amend(szTicket, szAccount, Double(btData, 219), lLot, ch);
			clsOrder o = m_State.FindOrder(szTicket, szAccount);
			b.Raw(Raw(btData, 193, 24)).Raw(Raw(btData, 144, 48)).U8(btData[192]).I64(lLot).Raw(Raw(btData, 128, 16));
			b.U8(szReason != null ? 'R' : o.m_cStatus).Str(szReason == null ? "" : szReason, 256);
			break;
		}
		default:
			return null;
		}
		clsStubBuf head = new clsStubBuf();
		head.I16(iView).U8(iCode).I16(iReqId).I32(m_State.m_iTradingDate).I32(clsStubState.Now());
		if (iCode == 0)
			head.Raw(b.toByteArray());
		m_Changes = ch;
		return head.toByteArray();
	}

	// ---------- market views ----------

	void Quote(clsStubBuf b, clsProduct p)
	{
		double[] dBest = new double[4];
		long[] lLot = new long[2];
		List<double[]> listBid = Levels(p, '1'), listOffer = Levels(p, '2');
		if (listBid.size() > 0)
		{
			dBest[0] = listBid.get(0)[0];
			lLot[0] = (long) listBid.get(0)[1];
		}
		if (listOffer.size() > 0)
		{
			dBest[1] = listOffer.get(0)[0];
			lLot[1] = (long) listOffer.get(0)[1];
		}
		b.F64(p.m_dPrevPrice).F64(p.m_dLast).F64(p.m_dOpen).F64(p.m_dHigh).F64(p.m_dLow);
		b.F64(p.m_lTotalLot > 0 ? p.m_dTurnover / p.m_lTotalLot : 0).F64(p.m_dSettlePrice);
		b.I32(p.m_iFreq).I64(p.m_lTotalLot).I64(p.m_lLastLot).F64(dBest[0]).F64(dBest[1]).I64(lLot[0]).I64(lLot[1]);
		b.I32(p.m_iLastDate == 0 ? m_State.m_iTradingDate : p.m_iLastDate).I32(p.m_iLastTime);
	}

	/** Open orders of one side aggregated by price, best first: {price, lot}. */
	List<double[]> Levels(clsProduct p, char cSide)
	{
		TreeMap<Double, Long> map = new TreeMap<Double, Long>();
		for (clsOrder o : m_State.m_listOrders)
			if (o.IsOpen() && o.m_cSide == cSide && o.m_szProduct.equals(p.m_szCode))
				map.merge(o.m_dPrice, o.m_lRemainLot, Long::sum);
		List<double[]> list = new ArrayList<double[]>();
		for (Map.Entry<Double, Long> e : (cSide == '1' ? map.descendingMap() : map).entrySet())
			list.add(new double[] { e.getKey(), e.getValue() });
		return list;
	}

	void Book(clsStubBuf b, clsProduct p)
	{
		b.F64(p.m_dPrevPrice);
		for (char cSide : new char[] { '1', '2' })
		{
			List<double[]> list = Levels(p, cSide);
			int iCount = Math.min(5, list.size());
			b.I32(iCount);
			for (int i = 0; i < iCount; i++)
				b.F64(list.get(i)[0]).I64((long) list.get(i)[1]);
		}
	}

	void TradeBook(clsStubBuf b, clsProduct p)
	{
		// per price: lot, freq, buy lot, sell lot, buy freq, sell freq
		TreeMap<Double, long[]> map = new TreeMap<Double, long[]>();
		for (clsTick t : m_State.m_listTicks)
		{
			if (t.m_iDate != m_State.m_iTradingDate || !t.m_szProduct.equals(p.m_szCode))
				continue;
			long[] l = map.computeIfAbsent(t.m_dPrice, k -> new long[6]);
			l[0] += t.m_lLot;
			l[1]++;
			l[t.m_cAggressor == '1' ? 2 : 3] += t.m_lLot;
			l[t.m_cAggressor == '1' ? 4 : 5]++;
		}
		b.F64(p.m_dPrevPrice).I32(map.size());
		for (Map.Entry<Double, long[]> e : map.descendingMap().entrySet())
		{
			long[] l = e.getValue();
			b.F64(e.getKey()).I32((int) l[1]).I64(l[0]).I64(l[2]).I64(l[3]).I32((int) l[4]).I32((int) l[5]);
		}
	}

	/** Candles of the product's executions at the interval asked, the last iMax of them. */
	void Chart(clsStubBuf b, clsProduct p, char cInterval, int iMax)
	{
		List<clsTick> list = new ArrayList<clsTick>();
		for (clsTick t : m_State.m_listTicks)
			if (t.m_szProduct.equals(p.m_szCode))
				list.add(t);
		list.sort((x, y) -> x.m_iDate != y.m_iDate ? Integer.compare(x.m_iDate, y.m_iDate) : Integer.compare(x.m_iTime, y.m_iTime));
		TreeMap<Long, Object[]> map = new TreeMap<Long, Object[]>();
		for (clsTick t : list)
		{
			int iDate = t.m_iDate, iTime = t.m_iTime;
			int iMin = iTime / 100 % 100;
			switch (cInterval)
			{
			case 'A': iTime = iTime / 100 * 100; break;
			case 'C': iTime = iTime / 10000 * 10000 + iMin / 15 * 1500; break;
			case 'D': iTime = iTime / 10000 * 10000 + iMin / 30 * 3000; break;
			case 'E': iTime = iTime / 10000 * 10000; break;
			case 'G':
			{
				LocalDate d = LocalDate.of(iDate / 10000, iDate / 100 % 100, iDate % 100).with(DayOfWeek.MONDAY);
				iDate = d.getYear() * 10000 + d.getMonthValue() * 100 + d.getDayOfMonth();
				iTime = 0;
				break;
			}
			default: iTime = 0; break;
			}
			// {date, time, open, high, low, close, volume}
			Object[] c = map.get(iDate * 1000000L + iTime);
			if (c == null)
				map.put(iDate * 1000000L + iTime, new Object[] { iDate, iTime, t.m_dPrice, t.m_dPrice, t.m_dPrice, t.m_dPrice, t.m_lLot });
			else
			{
				c[3] = Math.max((Double) c[3], t.m_dPrice);
				c[4] = Math.min((Double) c[4], t.m_dPrice);
				c[5] = t.m_dPrice;
				c[6] = (Long) c[6] + t.m_lLot;
			}
		}
		List<Object[]> listCandle = new ArrayList<Object[]>(map.values());
		if (iMax > 0 && listCandle.size() > iMax)
			listCandle = listCandle.subList(listCandle.size() - iMax, listCandle.size());
		b.I32(listCandle.size());
		for (Object[] c : listCandle)
			b.I32((Integer) c[0]).I32((Integer) c[1]).F64((Double) c[2]).F64((Double) c[3]).F64((Double) c[4]).F64((Double) c[5]).I64((Long) c[6]);
	}

	// ---------- account views ----------

	void OpenPositions(clsStubBuf b, clsAccount a)
	{
		List<clsPosition> list = new ArrayList<clsPosition>();
		for (clsPosition pos : m_State.m_listPositions)
			if (a != null && pos.m_szAccount.equals(a.m_szCode))
				list.add(pos);
		b.I32(list.size());
		// lots held by open closing orders come off the oldest positions first
		Map<String, Long> mapReserved = new TreeMap<String, Long>();
		for (clsPosition pos : list)
		{
			String szKey = pos.m_szProduct + "]" + pos.m_cSide;
			if (!mapReserved.containsKey(szKey))
				mapReserved.put(szKey, m_State.Reserved(a.m_szCode, pos.m_szProduct, pos.m_cSide));
			long lHeld = Math.min(pos.m_lLot, mapReserved.get(szKey));
			mapReserved.put(szKey, mapReserved.get(szKey) - lHeld);
			b.I32(pos.m_iOpenDate).Str(EXCHANGE, 16).Str(pos.m_szProduct, 32).U8(pos.m_cSide).F64(pos.m_dOpenPrice);
			b.F64(pos.m_dSettlePrice).I64(pos.m_lLot).I64(pos.m_lLot - lHeld);
		}
	}

	void Statement(clsStubBuf b, clsAccount a)
	{
		if (a == null)
		{
			b.Str("", 100).Str("", 3);
			for (int i = 0; i < 8; i++)
				b.F64(0);
			b.U8('0');
			return;
		}
		double dFree = m_State.FreeMargin(a);
		b.Str(a.m_szName, 100).Str(a.m_szCurrency, 3).F64(a.m_dCash).F64(a.m_dMarginIn).F64(a.m_dMarginOut).F64(a.m_dAdjustment);
		b.F64(-m_State.Commission(a.m_szCode)).F64(m_State.Realized(a.m_szCode)).F64(-m_State.MarginUsed(a.m_szCode)).F64(a.m_dCreditLimit);
		// '1' while free margin covers what is held, '0' once it does not
		b.U8(dFree >= 0 ? '1' : '0');
	}

	void Bonds(clsStubBuf b, clsAccount a)
	{
		List<clsBond> list = new ArrayList<clsBond>();
		for (clsBond bond : m_State.m_listBonds)
			if (a != null && bond.m_szAccount.equals(a.m_szCode))
				list.add(bond);
		b.I32(list.size());
		for (clsBond bond : list)
			b.Str(bond.m_szSN, 64).I32(bond.m_iExpired).Str(bond.m_szCurrency, 3).F64(bond.m_dBegin).F64(m_State.BondUsed(bond));
	}

	void ProductTail(clsStubBuf b, String szProduct, boolean bCommissionFirst, double dCommission)
	{
		clsProduct p = m_State.m_mapProducts.get(szProduct);
		b.Str(p.m_szName, 64).I32(p.m_iContractSize);
		if (bCommissionFirst)
			b.F64(dCommission);
		b.I32(p.m_iDecimal).Str(p.m_szCurrency, 3);
	}

	/** ORDER_ROW without its leading ticket (the 991 push moves the ticket before a skipped int). */
	static void OrderRowTail(clsStubBuf b, clsOrder o)
	{
		b.Str(EXCHANGE, 16).Str(o.m_szProduct, 32).U8(o.m_cSide).U8(o.m_cType).U8(o.m_cTIF).F64(o.m_dPrice).F64(o.m_dStopPrice);
		b.U8(o.m_cStatus).I64(o.m_lOrderLot).I64(o.m_lRemainLot).I64(o.m_lTradeLot).Str(o.m_szExchOrderId, 128);
		b.I32(o.m_iSysDate).I32(o.m_iSysTime).I32(o.m_iExchDate).I32(o.m_iExchTime).I32(o.m_iTradingDate).Str(o.m_szReject, 256);
	}

	void Orders(clsStubBuf b, clsAccount a, int iDate, boolean bHistory)
	{
		List<clsOrder> list = new ArrayList<clsOrder>();
		for (clsOrder o : m_State.m_listOrders)
			if (a != null && o.m_szAccount.equals(a.m_szCode) && o.m_iTradingDate == iDate)
				list.add(o);
		b.I32(list.size());
		for (clsOrder o : list)
		{
			OrderRowTail(b.Str(o.m_szTicket, 16), o);
			if (bHistory)
				ProductTail(b, o.m_szProduct, false, 0);
		}
	}

	/** TRADE_ROW without its leading trade id. */
	static void TradeRowTail(clsStubBuf b, clsTrade t)
	{
		b.Str(EXCHANGE, 16).Str(t.m_szProduct, 32).U8(t.m_cSide).Str(t.m_szTicket, 16).I32(t.m_iDate).I32(t.m_iTime);
		b.Str(t.m_szExchOrderId, 128).I64(t.m_lLot).F64(t.m_dPrice).I32(t.m_iTradingDate).U8(t.m_cFlag);
	}

	void Trades(clsStubBuf b, clsAccount a, int iDate, boolean bHistory)
	{
		List<clsTrade> list = new ArrayList<clsTrade>();
		for (clsTrade t : m_State.m_listTrades)
			if (a != null && t.m_szAccount.equals(a.m_szCode) && t.m_iTradingDate == iDate)
				list.add(t);
		b.I32(list.size());
		for (clsTrade t : list)
		{
			TradeRowTail(b.Str(t.m_szTradeId, 128), t);
			if (bHistory)
				ProductTail(b, t.m_szProduct, true, t.m_dCommission);
			else
				b.F64(t.m_dCommission);
		}
	}

	void Closed(clsStubBuf b, clsAccount a, int iDate, boolean bHistory)
	{
		List<clsClosed> list = new ArrayList<clsClosed>();
		for (clsClosed c : m_State.m_listClosed)
			if (a != null && c.m_szAccount.equals(a.m_szCode) && c.m_iCloseDate == iDate)
				list.add(c);
		b.I32(list.size());
		for (clsClosed c : list)
		{
			b.Str(c.m_szTicketClose, 16).U8(c.m_cSideClose).F64(c.m_dPriceClose).Str(c.m_szTradeIdClose, 128).I32(c.m_iDate).I32(c.m_iTime);
			b.I64(c.m_lLot).Str(c.m_szTicketOpen, 16).F64(c.m_dPriceOpen).Str(c.m_szTradeIdOpen, 128).U8(c.m_cSideOpen);
			b.Str(EXCHANGE, 16).Str(c.m_szProduct, 32).I32(c.m_iOpenDate).I32(c.m_iCloseDate).F64(c.m_dSettle);
			if (bHistory)
				ProductTail(b, c.m_szProduct, false, 0);
		}
	}

	/** Portfolio at the end of an earlier day; the trading date shows today's positions. */
	void HistPositions(clsStubBuf b, clsAccount a, int iDate)
	{
		List<clsPosition> list = new ArrayList<clsPosition>();
		for (clsPosition pos : iDate == m_State.m_iTradingDate ? m_State.m_listPositions : m_State.m_listHistPositions)
			if (a != null && pos.m_szAccount.equals(a.m_szCode) && (pos.m_iSnapDate == iDate || iDate == m_State.m_iTradingDate))
				list.add(pos);
		b.I32(list.size());
		for (clsPosition pos : list)
		{
			clsProduct p = m_State.m_mapProducts.get(pos.m_szProduct);
			double dMark = iDate == m_State.m_iTradingDate ? (p.m_dLast > 0 ? p.m_dLast : p.m_dPrevPrice) : pos.m_dSettlePrice;
			double dBase = iDate == m_State.m_iTradingDate ? pos.m_dSettlePrice : pos.m_dOpenPrice;
			double dVM = (dMark - dBase) * p.m_iContractSize * pos.m_lLot * (pos.m_cSide == '1' ? 1 : -1);
			b.I32(pos.m_iOpenDate).Str(EXCHANGE, 16).Str(pos.m_szProduct, 32).U8(pos.m_cSide).F64(pos.m_dOpenPrice);
			b.F64(pos.m_dSettlePrice).I64(pos.m_lLot).Str(p.m_szName, 64).I32(p.m_iContractSize).F64(dVM);
			b.I32(p.m_iDecimal).Str(p.m_szCurrency, 3);
		}
	}

	/** End-of-day statement of an earlier day; the trading date shows today's figures. */
	void HistStatement(clsStubBuf b, clsAccount a, int iDate)
	{
		clsStatement s = null;
		for (clsStatement x : m_State.m_listStatements)
			if (a != null && x.m_szAccount.equals(a.m_szCode) && x.m_iDate == iDate)
				s = x;
		if (s == null)
		{
			s = new clsStatement();
			if (a != null && iDate == m_State.m_iTradingDate)
			{
				s.m_dPrev = a.m_dCash;
				s.m_dMarginIn = a.m_dMarginIn;
				s.m_dMarginOut = a.m_dMarginOut;
				s.m_dAdjustment = a.m_dAdjustment;
				s.m_dCommission = -m_State.Commission(a.m_szCode);
				s.m_dRealized = m_State.Realized(a.m_szCode);
				s.m_dMarginRequired = -m_State.MarginUsed(a.m_szCode);
			}
		}
		b.Str(a == null ? "" : a.m_szName, 100).Str(a == null ? "" : a.m_szCurrency, 3);
		b.F64(s.m_dPrev).F64(s.m_dMarginIn).F64(s.m_dMarginOut).F64(s.m_dAdjustment).F64(s.m_dCommission).F64(s.m_dInterest);
		b.F64(s.m_dRealized).F64(s.m_dVariation).F64(s.m_dMarginRequired).I32(iDate).I32(iDate == m_State.m_iTradingDate ? clsStubState.Now() : 235959);
	}

	// ---------- msg 8 push bodies (after the i16 auto-update id) ----------

	/** Auto ids 1, 3, 4: key length, product code, a count of 1, then the view data. */
	public byte[] ProductPush(int iAutoId, byte[] btKey)
	{
		clsProduct p = m_State.m_mapProducts.get(clsStubBuf.GetString(btKey, 0, 32));
		clsStubBuf b = new clsStubBuf();
		b.I16(iAutoId).I16(32).Raw(btKey).I32(1);
		if (iAutoId == 1)
			Quote(b, p);
		else if (iAutoId == 3)
			Book(b, p);
		else
			TradeBook(b, p);
		return b.toByteArray();
	}

	/** Auto id 991: key length, broker + account, ticket, a count of 1, the rest of ORDER_ROW. */
	public static byte[] OrderPush(byte[] btKey, clsOrder o)
	{
		clsStubBuf b = new clsStubBuf();
		b.I16(991).I16(24).Raw(btKey).Str(o.m_szTicket, 16).I32(1);
		OrderRowTail(b, o);
		return b.toByteArray();
	}

	/** Auto id 992: key length, broker + account, trade id, a count of 1, the rest of TRADE_ROW. */
	public static byte[] TradePush(byte[] btKey, clsTrade t)
	{
		clsStubBuf b = new clsStubBuf();
		b.I16(992).I16(24).Raw(btKey).Str(t.m_szTradeId, 128).I32(1);
		TradeRowTail(b, t);
		b.F64(t.m_dCommission);
		return b.toByteArray();
	}
}
