// Stand-in trading server for this project's tests and tries: listener, sessions, subscriptions and pushes.
package com.soldaro.jacket.stub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import com.soldaro.jacket.stub.clsStubState.clsChanges;
import com.soldaro.jacket.stub.clsStubState.clsOrder;
import com.soldaro.jacket.stub.clsStubState.clsProduct;
import com.soldaro.jacket.stub.clsStubState.clsTrade;
import com.soldaro.jacket.stub.clsStubState.clsUser;

/**
 * Plays both the load balancer (msg 1) and the trading server (msg 2 onward) on one port of
 * 127.0.0.1. Subscriptions are kept per user, so they outlive a reconnect.
 */
public class clsStubServer
{
	ServerSocket m_Listener;
	clsStubState m_State;
	clsStubViews m_Views;
	List<clsStubConnection> m_listConn = new CopyOnWriteArrayList<clsStubConnection>();
	/** user -> "autoId|key text" -> key bytes as the client sent them */
	Map<String, Map<String, byte[]>> m_mapSubs = new HashMap<String, Map<String, byte[]>>();
	/** user -> "autoId|key text" whose msg 6 reply went out, so pushes may follow */
	Map<String, Set<String>> m_mapAnswered = new HashMap<String, Set<String>>();

	public static clsStubServer Start(int iPort, String szDataFile) throws IOException
	{
		final clsStubServer server = new clsStubServer();
		server.m_State = new clsStubState(szDataFile);
		server.m_Views = new clsStubViews(server.m_State);
		server.m_Listener = new ServerSocket(iPort, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				server.Accept();
			}
		}, "stub-server-accept");
		t.setDaemon(true);
		t.start();
		return server;
	}

	void Accept()
	{
		while (!m_Listener.isClosed())
		{
			try
			{
				Socket s = m_Listener.accept();
				clsStubConnection conn = new clsStubConnection(this, s);
				m_listConn.add(conn);
				Thread t = new Thread(conn, "stub-server-conn");
				t.setDaemon(true);
				t.start();
			}
			catch (IOException e)
			{
				// listener closed by Stop
			}
		}
	}

	public int GetPort()
	{
		return m_Listener.getLocalPort();
	}

	public void Stop()
	{
		try
		{
			m_Listener.close();
		}
		catch (IOException e)
		{
		}
		for (clsStubConnection conn : m_listConn)
			conn.Close();
	}

	void Remove(clsStubConnection conn)
	{
		m_listConn.remove(conn);
	}

	public static String StripBroker(String szUserId)
	{
		int iFind = szUserId.indexOf('_');
		return iFind >= 0 ? szUserId.substring(iFind + 1) : szUserId;
	}

	/** Key text the client builds from a key: product code, or broker]account. */
	static String KeyText(int iAutoId, byte[] btKey)
	{
		if (iAutoId == 991 || iAutoId == 992)
			return clsStubBuf.GetString(btKey, 0, 8) + "]" + clsStubBuf.GetString(btKey, 8, 16);
		return clsStubBuf.GetString(btKey, 0, 32);
	}

	Map<String, byte[]> Subs(String szUser)
	{
		return m_mapSubs.computeIfAbsent(szUser, k -> new LinkedHashMap<String, byte[]>());
	}

	Set<String> Answered(String szUser)
	{
		return m_mapAnswered.computeIfAbsent(szUser, k -> new HashSet<String>());
	}

	/**
	 * Sends msg 8 to every connection of each user subscribed to the key (for 991/992 any key
	 * naming the account), once its msg 6 reply has gone out. Caller holds the state lock.
	 */
	void Push(int iAutoId, String szProductOrAccount, Function<byte[], byte[]> body)
	{
		for (Map.Entry<String, Map<String, byte[]>> eUser : m_mapSubs.entrySet())
		{
			for (Map.Entry<String, byte[]> eSub : eUser.getValue().entrySet())
			{
				String[] szPart = eSub.getKey().split("\\|", 2);
				if (Integer.parseInt(szPart[0]) != iAutoId || !Answered(eUser.getKey()).contains(eSub.getKey()))
					continue;
				String szText = szPart[1];
				if (iAutoId == 991 || iAutoId == 992)
					szText = szText.substring(szText.indexOf(']') + 1);
				if (!szText.equals(szProductOrAccount))
					continue;
				byte[] btBody = body.apply(eSub.getValue());
				for (clsStubConnection conn : m_listConn)
					if (eUser.getKey().equals(conn.m_szUser))
						conn.Send(8, btBody);
			}
		}
	}

	/** Pushes what an order, trade or move changed. Caller holds the state lock. */
	void Publish(clsChanges ch)
	{
		for (clsOrder o : ch.m_setOrders)
			Push(991, o.m_szAccount, k -> clsStubViews.OrderPush(k, o));
		for (clsTrade t : ch.m_listTrades)
			Push(992, t.m_szAccount, k -> clsStubViews.TradePush(k, t));
		for (String szCode : ch.m_setProducts)
			for (int iAutoId : new int[] { 1, 3, 4 })
				Push(iAutoId, szCode, k -> m_Views.ProductPush(iAutoId, k));
		for (String szAccount : ch.m_setAccounts)
		{
			clsUser u = m_State.OwnerOf(szAccount);
			if (u == null)
				continue;
			byte[] btBody = new clsStubBuf().I32(1).I32(0).Str("*", 8).Str(szAccount, 16).toByteArray();
			for (clsStubConnection conn : m_listConn)
				if (conn.m_bMain && u.m_szUser.equals(conn.m_szUser))
					conn.Send(15, btBody);
		}
	}

	/**
	 * Changes a product's status and tells every logged-in client to reload the products. Returns
	 * false for an unknown product.
	 */
	public boolean SetProductStatus(String szCode, char cStatus)
	{
		synchronized (m_State)
		{
			clsProduct p = m_State.m_mapProducts.get(szCode);
			if (p == null)
				return false;
			p.m_cStatus = cStatus;
			byte[] btBody = new clsStubBuf().I32(2).I32(0).Str("", 8).Str("", 16).toByteArray();
			for (clsStubConnection conn : m_listConn)
				if (conn.m_bMain && conn.m_szUser != null)
					conn.Send(15, btBody);
			return true;
		}
	}

	/** args: [port (default 8401)] [data file (default stubs/server/stub-data.txt)] */
	public static void main(String[] args) throws IOException
	{
		int iPort = args.length > 0 ? Integer.parseInt(args[0]) : 8401;
		String szFile = args.length > 1 ? args[1] : "stubs/server/stub-data.txt";
		clsStubServer server = Start(iPort, szFile);
		System.out.println("Stand-in server on 127.0.0.1:" + server.GetPort() + " (console: status <PRODUCT> <STATUS>)");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String szLine;
		while ((szLine = in.readLine()) != null)
		{
			String[] szPart = szLine.trim().split("\\s+");
			if (szPart.length == 3 && szPart[0].equals("status") && szPart[2].length() == 1)
			{
				if (server.SetProductStatus(szPart[1], szPart[2].charAt(0)))
					System.out.println("Product " + szPart[1] + " status " + szPart[2]);
				else
					System.out.println("Unknown product " + szPart[1]);
			}
			else if (szLine.trim().length() > 0)
				System.out.println("Usage: status <PRODUCT> <STATUS>");
		}
		// stdin closed: keep serving until the process is stopped
		try
		{
			Thread.currentThread().join();
		}
		catch (InterruptedException e)
		{
		}
	}
}
