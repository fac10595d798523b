// Stand-in trading server for this project's tests and tries: one client connection (framing, crypto, login, subscriptions).
package com.soldaro.jacket.stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.soldaro.jacket.stub.clsStubState.clsUser;

/**
 * Reads the client's frames on its own thread and answers them. Each frame goes out with one
 * write of the whole frame; pushes from other threads share the same lock.
 */
public class clsStubConnection implements Runnable
{
	static final byte[] KEY = "KEY_PLACEHOLDER!".getBytes(StandardCharsets.US_ASCII);
	static final byte[] IV = "IV_PLCHD".getBytes(StandardCharsets.US_ASCII);

	clsStubServer m_Server;
	Socket m_Socket;
	OutputStream m_Out;
	/** User logged in on this connection (msg 2), or null. */
	public volatile String m_szUser;
	/** True once the client's main screen exists, so msg 14/15 are safe to send. */
	public volatile boolean m_bMain;

	public clsStubConnection(clsStubServer server, Socket socket) throws IOException
	{
		m_Server = server;
		m_Socket = socket;
		m_Socket.setTcpNoDelay(true);
		m_Out = socket.getOutputStream();
	}

	public static byte[] Crypt(int iMode, byte[] btData) throws Exception
	{
		Cipher c = Cipher.getInstance("Blowfish/CBC/PKCS5Padding");
		c.init(iMode, new SecretKeySpec(KEY, "Blowfish"), new IvParameterSpec(IV));
		return c.doFinal(btData);
	}

	public synchronized void Send(int iMsgId, byte[] btBody)
	{
		try
		{
			m_Out.write(clsStubBuf.Frame(iMsgId, btBody));
			m_Out.flush();
		}
		catch (IOException e)
		{
			Close();
		}
	}

	public void Close()
	{
		try
		{
			m_Socket.close();
		}
		catch (IOException e)
		{
		}
	}

	@Override
	public void run()
	{
		try
		{
			DataInputStream in = new DataInputStream(m_Socket.getInputStream());
			while (true)
			{
				int iLength = in.readInt();
				byte btId = in.readByte();
				byte btFlag = in.readByte();
				byte[] btBody = new byte[iLength - 2];
				in.readFully(btBody);
				boolean bEncrypted = (btFlag & 0x10) != 0;
				if (bEncrypted)
					btBody = Crypt(Cipher.DECRYPT_MODE, btBody);
				Handle(btId, bEncrypted, btBody);
			}
		}
		catch (Exception e)
		{
			// end of stream, socket closed by Stop, or a body that did not decrypt
		}
		finally
		{
			Close();
			m_Server.Remove(this);
		}
	}

	void Handle(byte btId, boolean bEncrypted, byte[] btBody)
	{
		switch (btId)
		{
		case 1:
			LoginToLB(btBody);
			break;
		case 2:
			LoginToServer(btBody, bEncrypted);
			break;
		case 3:
			synchronized (m_Server.m_State)
			{
				if (m_szUser != null)
					m_Server.Answered(m_szUser).clear();
				m_szUser = null;
				m_bMain = false;
			}
			break;
		case 4:
			Send(4, new byte[4]);
			break;
		case 6:
			View(btBody);
			break;
		case 7:
			SetUnset(btBody);
			break;
		default:
			break;
		}
	}

	/** The user, when the password matches; user ids arrive as "<broker>_<user>". */
	clsUser Check(byte[] btBody)
	{
		String szUser = clsStubServer.StripBroker(clsStubBuf.GetString(btBody, 8, 24));
		String szPassword = clsStubBuf.GetString(btBody, 32, 64);
		synchronized (m_Server.m_State)
		{
			clsUser u = m_Server.m_State.FindUser(szUser);
			return u != null && u.m_szPassword.equals(szPassword) ? u : null;
		}
	}

	void LoginToLB(byte[] btBody)
	{
		clsStubBuf b = new clsStubBuf();
		if (Check(btBody) == null)
			b.U8('0').U8('B').I32(0).I32(0).I16(0);
		else
			b.U8('1').U8(0).I32(0).I32(0).I16(1).U8('1').Str("127.0.0.1", 40).I32(m_Server.GetPort());
		Send(1, b.toByteArray());
	}

	/**
	 * The first login comes encrypted from the login screen; a relogin after a reconnect comes
	 * plain from the main screen, which already exists then.
	 */
	void LoginToServer(byte[] btBody, boolean bEncrypted)
	{
		clsUser u = Check(btBody);
		char cFlag = '1';
		if (u == null)
			cFlag = '0';
		else
		{
			synchronized (m_Server.m_State)
			{
				for (clsStubConnection conn : m_Server.m_listConn)
				{
					if (conn != this && u.m_szUser.equals(conn.m_szUser))
					{
						if (conn.m_bMain)
							conn.Send(14, new clsStubBuf().Str("User " + u.m_szUser + " logged in from another place", 128).toByteArray());
						conn.m_szUser = null;
						conn.m_bMain = false;
					}
				}
				if (bEncrypted)
					m_Server.Answered(u.m_szUser).clear();
				m_szUser = u.m_szUser;
				m_bMain = !bEncrypted;
				if (u.m_bMustChange)
					cFlag = 'A';
			}
		}
		clsStubBuf b = new clsStubBuf();
		b.U8(cFlag).Raw(new byte[105]).U8(cFlag == '0' ? 'B' : 0).I32(0).I32(0);
		Send(2, b.toByteArray());
	}

	void View(byte[] btBody)
	{
		ByteBuffer bb = ByteBuffer.wrap(btBody);
		short iView = bb.getShort(0);
		short iReqId = bb.getShort(3);
		int iDataLength = bb.getInt(9);
		byte[] btData = clsStubBuf.GetRaw(btBody, 13, iDataLength);
		synchronized (m_Server.m_State)
		{
			if (m_szUser == null)
				return;
			if (iView == 5004 || iView == 5003 || iView == 1000 || iView == 16)
				m_bMain = true;
			byte[] btReply = m_Server.m_Views.Reply(this, iView, iReqId, btData);
			if (btReply == null)
				return;
			Send(6, btReply);
			int iAutoId = iView == 3 ? 1 : iView == 4 ? 3 : iView == 5 ? 4 : iView == 9901 ? 991 : iView == 9903 ? 992 : 0;
			if (iAutoId != 0 && btReply.length > 13)
				m_Server.Answered(m_szUser).add(iAutoId + "|" + clsStubServer.KeyText(iAutoId, btData));
			if (m_Server.m_Views.m_Changes != null)
				m_Server.Publish(m_Server.m_Views.m_Changes);
		}
	}

	/** msg 7: flag 'S'/'U', auto id, key length, key count, key bytes. */
	void SetUnset(byte[] btBody)
	{
		ByteBuffer bb = ByteBuffer.wrap(btBody);
		char cFlag = (char) btBody[0];
		short iAutoId = bb.getShort(1);
		short iKeyLength = bb.getShort(3);
		byte[] btKey = clsStubBuf.GetRaw(btBody, 9, iKeyLength);
		if (iAutoId != 1 && iAutoId != 3 && iAutoId != 4 && iAutoId != 991 && iAutoId != 992)
			return;
		synchronized (m_Server.m_State)
		{
			if (m_szUser == null)
				return;
			String szSub = iAutoId + "|" + clsStubServer.KeyText(iAutoId, btKey);
			if (cFlag == 'S')
				m_Server.Subs(m_szUser).put(szSub, btKey);
			else if (cFlag == 'U')
				m_Server.Subs(m_szUser).remove(szSub);
		}
	}
}
