/*
 * Keeps one TCP link to a server for the whole application, run by threads that share queues in
 * clsGlobalSettings, each queue with its own lock. After a connect, one thread reads
 * length-prefixed packets and passes them to PutMessageIn, one drains m_OutList to the socket, one
 * sends heartbeats and watches for silence, and one joins split packets from m_BuffList, decrypts
 * them and queues them on m_UpdateManagerList. All four loop while isConnected is true. A thread
 * started in onCreate turns control ids from m_MessageList into actions, which hForward hands to
 * hHandle to run one at a time.
 */
package com.soldaro.jacket;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class clsSocketApp extends Application 
{
	/**
	 * Replaced by a new Socket on each OpenSocket and set to null by CloseSocket; the worker
	 * threads read it when they start running.
	 */
	Socket Sock;
	/**
	 * Set true only after a connect succeeds and set false first thing in CloseSocket; volatile so
	 * the loops of the receive, send, heartbeat and packet threads see the change and exit.
	 */
	volatile boolean isConnected = false;
	/**
	 * Seconds since a packet was last passed on: the heartbeat thread adds one each second and the
	 * packet thread sets it back to 0, so it reaches 40 only after about 40 seconds with nothing
	 * received.
	 */
	volatile int iRecvHeartBeat=0;
	
	@Override
	public void onCreate()
	{
		// The message thread starts before anything else so that control ids queued later, such as
		// MsgOpenSocket, are acted on; it is never stopped.
		StartGetMessageRoutine();
		clsUpdateManager.WorkerUpdateUI();
		super.onCreate();
	}
	
	public void OpenSocketConnection()
	{
		// A connect can block for up to 15 seconds, so it runs on its own thread and this method
		// returns at once.
		Thread t = new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				// Server type 1 starts at address index 0 and type 2 at index 2; any other type
				// keeps the current iSelectIP, which earlier failures may have switched.
				if(clsGlobalSettings.m_iServerType==1)
					iSelectIP = 0;
				else if(clsGlobalSettings.m_iServerType==2)
					iSelectIP = 2;
				OpenSocket(clsGlobalSettings.m_szIPAddress[iSelectIP], clsGlobalSettings.m_iPort);
			}
		});
		t.start();
	}
	
	/**
	 * iTry counts failed connects and iFailedSend failed writes, and each wraps back to 0 when it
	 * triggers an address switch; iSelectIP indexes clsGlobalSettings.m_szIPAddress and is shared
	 * by the connect, retry and send threads.
	 */
	int iTry =0,iFailedSend = 0;
	int iSelectIP = 0;
	/**
	 * On success, starts the four worker threads for the new socket; on failure, keeps retrying
	 * with no limit.
	 */
	public void OpenSocket(String szIPAddress, int iPort)
	{
		// Setting: -Djacket.server.host (and -Djacket.server.port) points every connection at this machine.
		if(System.getProperty("jacket.server.host")!=null)
		{
			// The override is applied again on every retry, because retries call back into this
			// method with the configured address.
			szIPAddress = System.getProperty("jacket.server.host");
			iPort = Integer.getInteger("jacket.server.port", iPort);
		}
		Sock = new Socket();
		try
		{
			// 32*1024*2 asks for a 64 KiB receive buffer, and no-delay turns off Nagle batching so
			// short messages such as heartbeats leave at once; a failure here is only logged and
			// the connect still goes ahead.
			Sock.setReceiveBufferSize(32*1024*2);
			Sock.setTcpNoDelay(true);
		}
		catch (SocketException e1)
		{
			e1.printStackTrace();
		}
		
		SocketAddress sockaddr = new InetSocketAddress(szIPAddress, iPort);
		try
		{
			// Waits at most 15 seconds for the server; a timeout arrives as an IOException and
			// takes the retry path below.
			Sock.connect(sockaddr, 15*1000);
			// The flag must be true before the threads start, because each of their loops checks
			// it first and would otherwise end at once.
			isConnected=true;
			RecvSocketThread();
			SendSocketThread();
			StartHeartBeat();
			StartGetPacketDataRoutine();
		}
		catch (IOException e)
		{
			Log.e("TRUS", e.getMessage()); 
			Log.e("TRAS", ""+iTry+" Connect To - "+clsGlobalSettings.m_szIPAddress[iSelectIP]);
			e.printStackTrace();
			iTry++;
			// Example: failures 1 and 2 retry the same address; failure 3 resets the count and
			// swaps index 0 for 1 or 1 for 0. Index 2 is never swapped, so server type 2 keeps
			// retrying that one address.
			if(iTry==3)
			{
				iTry = 0;
				if(iSelectIP==0)
					iSelectIP = 1;
				else if(iSelectIP==1)
					iSelectIP = 0;
			}
			// Retried on a new thread after a second, so a server that stays away neither grows this
			// thread's stack nor keeps it spinning
			try { Thread.sleep(1000); } catch (InterruptedException e1) {e1.printStackTrace();}
			Thread t = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					OpenSocket(clsGlobalSettings.m_szIPAddress[iSelectIP], clsGlobalSettings.m_iPort);
				}
			});
			t.start();
		}
	}
	
	/**
	 * Clearing isConnected first lets the worker loops exit; the three queues are then emptied
	 * under their locks, so nothing left from the old link is processed or sent on the next one.
	 */
	public void CloseSocket()
	{
		isConnected = false;
		try
		{
			clsGlobalSettings.MsgLock.acquire();
			clsGlobalSettings.m_MessageList.clear();
			clsGlobalSettings.MsgLock.release();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
			Log.e("TRUS", e.getMessage());
		}
		
		Log.e("TRAS","Clear message in buff list ..");
		try
		{
			clsGlobalSettings.RecvLock.acquire();
			clsGlobalSettings.m_BuffList.clear();
			clsGlobalSettings.RecvLock.release();
		} catch (InterruptedException e)
		{
			Log.e("TRUS", e.getMessage());
			e.printStackTrace();
		}
		
		Log.e("TRAS","Clear send out list ..");
		if(clsGlobalSettings.m_OutList.size()>0)
		{
			try
			{
				clsGlobalSettings.SendLock.acquire();
				clsGlobalSettings.m_OutList.clear();
				clsGlobalSettings.SendLock.release();
			} catch (InterruptedException e)
			{
				e.printStackTrace();
				Log.e("TRUS", e.getMessage());
			}
		}
		
		try
		{
			// The pause gives the send, heartbeat and packet threads, which sleep up to a second
			// between checks, time to see the cleared flag before the socket closes.
			Thread.sleep(5000);
		} catch (InterruptedException e1)
		{
			e1.printStackTrace();
		}
		
		try
		{
			// Closing makes a read blocked in the receive thread throw; since isConnected is
			// already false, that thread exits without queuing another disconnect.
			Sock.close();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		Sock = null;
	}
	
	/**
	 * hHandle calls this for type 1: close, pause a second, then open again.
	 */
	public void Reconnect()
	{
		Log.e("TRAS","Socket on closing..");
		CloseSocket();
		try { Thread.sleep(1000); } catch (InterruptedException e1) {e1.printStackTrace();}
		Log.e("TRAS","Open New Connection ..");
		// OpenSocketConnection returns as soon as its connecting thread starts, so the lines below
		// run while the connect is still in progress.
		OpenSocketConnection();//connect to server		
		Log.e("TRAS","New Connection, success!");
		
		// A relogin is queued only when a login had already succeeded before the link dropped.
		if(clsGlobalSettings.m_bLoggedIn)
		{
			Log.e("TRUS", "Relogin to main server");
			clsGlobalSettings.PutMessageIn(clsMessageComposer.MsgId(clsMessageComposer.MsgReloginToSvr));
		}
	}
	
	/**
	 * The same close, pause and open sequence as Reconnect, but it always queues
	 * MsgConnectToServer afterwards instead of a relogin; hHandle calls it for type 4.
	 */
	public void ConnectToMainServer()
	{
		Log.e("TRAS","Socket on closing..");
		CloseSocket();
		try { Thread.sleep(1000); } catch (InterruptedException e1) {e1.printStackTrace();}
		Log.e("TRAS","Open New Connection ..");
		OpenSocketConnection();//connect to server		
		Log.e("TRAS","New Connection, success!");
		clsGlobalSettings.PutMessageIn(clsMessageComposer.MsgId(clsMessageComposer.MsgConnectToServer));
	}
	
	public void StartHeartBeat()
	{
		Thread t = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				int iCount=0;
				while(isConnected)
				{
					// iCount reaches 30 after 30 one-second ticks, so a heartbeat is queued
					// through PutMessageOut about every 30 seconds.
					if(iCount==30)
					{
						clsGlobalSettings.PutMessageOut(clsMessageComposer.MsgHeartbeat());
						iCount=0;
						Log.e("TRUS", "Sending heart beat");
					}
					
					// Only exactly 40 triggers; the count is reset here and by the packet thread,
					// so a silent server causes at most one MsgDisconnect every 40 seconds.
					if(iRecvHeartBeat==40)
					{
						clsGlobalSettings.PutMessageIn(clsMessageComposer.MsgId(clsMessageComposer.MsgDisconnect));
						iRecvHeartBeat = 0;
						Log.e("TRUS", "No data or heartbeat from server, disconnected..");
					}
					
					iCount++;
					try
					{
						iRecvHeartBeat++;
						Thread.sleep(1000);
					} catch (InterruptedException e)
					{
						e.printStackTrace();
						Log.e("TRUS", e.getMessage());
					}
					
				}
				Log.e("TRAS","Heart beat Thread Ended!");
			}
		});
		t.start();
	}
	
	/**
	 * Each packet on the wire is a 4-byte big-endian length followed by that many bytes, which
	 * hold the message id, the flag and the body; whole packets, header included, go to
	 * PutMessageIn.
	 */
	public void RecvSocketThread()
	{
		
		Thread t = new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				InputStream is = null;
				try
				{
					is = Sock.getInputStream();
				} catch (IOException e1)
				{
					Log.e("TRUS", e1.getMessage());
					e1.printStackTrace();
				}
				
				DataInputStream in = new DataInputStream(is);
			    
			    int iRead = 0,iSize = 0,iOffset=0,iCount=0;
			    byte[] buffer = null;
			    
			    while(isConnected)
		    	{
			    	byte bSize[]=new byte[4];
			    	iRead = 0;
			    	try
			    	{
			    		// read may return fewer than 4 bytes, or -1 at end of stream, and iRead
			    		// stays 0 when it throws; only a full 4 is taken as a header.
			    		iRead = in.read(bSize, 0, 4);
			    		// A header split over two reads is completed before its size is read
			    		if(iRead > 0 && iRead < 4)
			    		{
			    			in.readFully(bSize, iRead, 4 - iRead);
			    			iRead = 4;
			    		}
					} catch (IOException e)
					{
						Log.e("TRUS", ""+e.getMessage());
					}
			    	
			    	if(iRead==4)
			    	{
			    		iOffset=0;
			    		// ByteBuffer reads big-endian: header bytes 00 00 00 0A give iSize 10, so
			    		// the buffer is 14 bytes long, holding 4 header bytes, 1 id, 1 flag and an
			    		// 8-byte body.
			    		iSize= 	ByteBuffer.wrap(bSize).getInt();
			    		buffer = null;
			    		// size covers message id and flag, so it is at least 2
			    		if(iSize >= 2 && iSize <= Integer.MAX_VALUE - 4)
			    		{
			    			try
			    			{
			    				// The upper limit keeps iSize+4 from overflowing int, and an
			    				// allocation that runs out of memory is handled like a bad size.
			    				buffer = new byte[iSize+iRead];
			    			} catch (OutOfMemoryError e)
			    			{
			    				buffer = null;
			    			}
			    		}
			    		if(buffer == null)
			    		{
			    			Log.e("TRUS", "Invalid packet size = "+ iSize);
			    			// A packet with a bad size cannot be framed, so a disconnect is
			    			// queued; the loop keeps reading until CloseSocket clears the flag.
			    			clsGlobalSettings.PutMessageIn(clsMessageComposer.MsgId(clsMessageComposer.MsgDisconnect));
			    			continue;
			    		}
			    		System.arraycopy(bSize, 0, buffer, 0, 4);
			    		iOffset+=4;
			    		iRead=0;
			    		try
						{
							// readFully blocks until all iSize bytes arrive, so a body spread over
							// several TCP segments is joined here.
							in.readFully(buffer, iOffset, iSize);
							iRead+=iSize;
							iOffset+=iSize;
							Log.i("TRUS", "Received Data = "+ iOffset);
			    			clsGlobalSettings.PutMessageIn(buffer);
						} 
				    	catch (IOException e)
						{
				    		Log.e("TRUS", ""+e.getMessage());
				    		// The link broke inside a packet: report the disconnect and end this thread
				    		if(isConnected)
				    			clsGlobalSettings.PutMessageIn(clsMessageComposer.MsgId(clsMessageComposer.MsgDisconnect));
				    		break;
						}
			    	}
			    	else if (iRead==-1)
			    	{
			    		if(!Sock.isConnected())
			    		{
			    			Log.e("TRUS", "SocketDisconnected");
			    		}
			    		// The server closed the link: report the disconnect and end this thread
			    		clsGlobalSettings.PutMessageIn(clsMessageComposer.MsgId(clsMessageComposer.MsgDisconnect));
			    		break;
			    	}
		    	}
			    Log.e("TRAS","Receive Thread Ended!");		    
			}
		});
		t.start();
	}
	
	/**
	 * Sends m_OutList one packet at a time and polls every 100 ms while it is empty; each packet
	 * already carries its 4-byte length, id and flag.
	 */
	public void SendSocketThread()
	{
		Thread t = new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				OutputStream os=null;
				byte[] byteData = null;
				try
				{
					os = Sock.getOutputStream();
				} catch (IOException e1)
				{
					e1.printStackTrace();
				}

				final DataOutputStream out = new DataOutputStream(os);
				
				while(isConnected)
				{
					if(clsGlobalSettings.m_OutList.size()>0)
					{
						try
						{
							clsGlobalSettings.SendLock.acquire();
							// pollFirst keeps the send order first in, first out.
							byteData = clsGlobalSettings.m_OutList.pollFirst();
							clsGlobalSettings.SendLock.release();
						} catch (InterruptedException e)
						{
							e.printStackTrace();
							Log.e("TRUS", e.getMessage());
						}
						
			            int iDecryptOffset=0;
			           
			            //split
			            clsMessageComposer.GetInt(byteData, iDecryptOffset); iDecryptOffset+=4;
			            // The old length is skipped because it is rebuilt after encryption; only
			            // the id and flag are kept.
			            byte btMsgId = clsMessageComposer.GetByte(byteData, iDecryptOffset); iDecryptOffset+=1;
			            byte btFlagId = clsMessageComposer.GetByte(byteData, iDecryptOffset); iDecryptOffset+=1;			            
			         
						// 0x10 flag: body is encrypted
						if((btFlagId & clsMessageComposer.FlagEncrypted)==clsMessageComposer.FlagEncrypted)
			            {
			            	// Only the body after the 6-byte header is encrypted. Example: a
			            	// 16-byte encrypted result gives a length field of 18 (body plus id
			            	// and flag) and a 22-byte packet.
			            	byte[] btEncrypt = new byte[byteData.length-6];
			            	System.arraycopy(byteData, 6, btEncrypt, 0, btEncrypt.length);
			            	byte[] btResult = clsGlobalSettings.EncryptData(btEncrypt);
			            	
			            	int iDataOffset=0;
			            	byteData = new byte[btResult.length+6];
			            	byte[] btTotalLength = ByteBuffer.allocate(4).putInt(btResult.length+2).array();
			            	System.arraycopy(btTotalLength, 0, byteData, iDataOffset, 4); iDataOffset+=4;
			            	byteData[iDataOffset] = btMsgId; iDataOffset+=1;
							byteData[iDataOffset] = btFlagId; iDataOffset+=1;
			            	System.arraycopy(btResult, 0, byteData, iDataOffset, btResult.length);  				            	
			            }
						
						try
						{
							out.write(byteData);
						} catch (IOException e)
						{
							e.printStackTrace();
							Log.e("TRUS",e.getMessage());
							Log.i("TRAS", "Failed Send To socket !");
							
							// Every second failed write swaps iSelectIP between 0 and 1, which the
							// connect retry path reads; every failed write also queues
							// MsgDisconnect.
							iFailedSend++;
							if(iFailedSend==2)
							{
								iFailedSend=0;
								if(iSelectIP==0)
									iSelectIP = 1;
								else if(iSelectIP==1)
									iSelectIP = 0;
							}
							clsGlobalSettings.PutMessageIn(clsMessageComposer.MsgId(clsMessageComposer.MsgDisconnect));
						}
						
					}
					else
					{
						try
						{
							Thread.sleep(100);
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}
				Log.e("TRAS","SendThread Ended!");
			}
		});
		t.start();
	}
	
	/**
	 * Polls m_BuffList once a second while it is empty, and queues each finished packet on
	 * m_UpdateManagerList.
	 */
	public void StartGetPacketDataRoutine()
	{
		Thread t = new Thread(new Runnable()
		{
			
			@Override
			public void run()
			{
				byte[] btRawData = null;
				// Bodies of the parts received so far for the packet being joined; cleared only
				// after a finished packet is queued.
				List<byte[]> RawDataSum = new ArrayList<byte[]>();
				byte[]btPacket=null,btData = null;
				
				while(isConnected)
				{
					if(clsGlobalSettings.m_BuffList.size()>0)
					{
						try
						{
							clsGlobalSettings.RecvLock.acquire();
							btRawData = clsGlobalSettings.m_BuffList.pollFirst();
							clsGlobalSettings.RecvLock.release();
						} catch (InterruptedException e1)
						{
							Log.e("TRUS", e1.getMessage());
							e1.printStackTrace();
						}
						
						int iOffset=0,iLength;
						byte btMsgId,btMsgFlag;
						
						iLength = clsMessageComposer.GetInt(btRawData, iOffset); iOffset+=4;
						btMsgId = clsMessageComposer.GetByte(btRawData, iOffset); iOffset+=1;
						btMsgFlag = clsMessageComposer.GetByte(btRawData, iOffset); iOffset+=1;
						
						// -128: first part of a packet, 64: middle part, 0x20 flag: last part
						if(btMsgFlag==clsMessageComposer.FlagPacketStart)
						{
							// iLength counts the id and flag, so the body is iLength-2 bytes
							// starting at offset 6; start and middle parts are only stored, and
							// the loop moves on.
							btPacket=new byte[iLength-2];
							System.arraycopy(btRawData, iOffset, btPacket, 0, iLength-2);
							RawDataSum.add(btPacket);
							continue;
						}
						else if(btMsgFlag==clsMessageComposer.FlagPacketContinues)
						{
							btPacket=new byte[iLength-2];
							System.arraycopy(btRawData, iOffset, btPacket, 0, iLength-2);
							RawDataSum.add(btPacket);
							continue;
						}
						else if((btMsgFlag & clsMessageComposer.FlagPacketEnd)==clsMessageComposer.FlagPacketEnd)
						{
							btPacket=new byte[iLength-2];
							System.arraycopy(btRawData, iOffset, btPacket, 0, iLength-2);
							RawDataSum.add(btPacket);
							// All stored bodies are joined behind a new header that carries the
							// last part's id and flag. Example: bodies of 100, 100 and 50 bytes
							// give a total of 250, a length field of 252 and a 256-byte packet.
							int iTotalLenth=0,iDataOffset=0;
							for(int i=0;i<RawDataSum.size();i++)
							{
								iTotalLenth += RawDataSum.get(i).length;
							}
							Log.e("TRUS", "PacketEnd. Total Data = "+RawDataSum.size()+" Total Length = "+iTotalLenth);
							//insert into new byte data the header of packet info
							btData=new byte[iTotalLenth+6];
							byte[] btTotalLenth = ByteBuffer.allocate(4).putInt(iTotalLenth+2).array();
							System.arraycopy(btTotalLenth, 0, btData, iDataOffset, 4); iDataOffset+=4;
							btData[iDataOffset] = btMsgId; iDataOffset+=1;
							btData[iDataOffset] = btMsgFlag; iDataOffset+=1;
							for(int i=0;i<RawDataSum.size();i++)
							{
								System.arraycopy(RawDataSum.get(i), 0, btData, iDataOffset, RawDataSum.get(i).length);
								iDataOffset+=RawDataSum.get(i).length;
								
							}
						}
						
						// 0x10 flag: body is encrypted
						if((btMsgFlag & clsMessageComposer.FlagEncrypted)==clsMessageComposer.FlagEncrypted)
			            {
			            	// Decryption runs on the joined body, so a split encrypted packet is
			            	// decrypted as a whole; if DecryptData returns null, the packet is
			            	// passed on still encrypted.
			            	byte[] btDecrypt = new byte[btData.length-6];
			            	System.arraycopy(btData, 6, btDecrypt, 0, btDecrypt.length);
			            	byte[] btResult = clsGlobalSettings.DecryptData(btDecrypt);
			            	if(btResult!=null)
			            	{
			            		int iDataOffset=0;
				            	btData = new byte[btResult.length+6];
				            	byte[] btTotalLength = ByteBuffer.allocate(4).putInt(btResult.length+2).array();
				            	System.arraycopy(btTotalLength, 0, btData, iDataOffset, 4); iDataOffset+=4;
				            	btData[iDataOffset] = btMsgId; iDataOffset+=1;
								btData[iDataOffset] = btMsgFlag; iDataOffset+=1;
				            	System.arraycopy(btResult, 0, btData, iDataOffset, btResult.length);				            					            				            	
			            	}
			            }
												
						try
						{
							// Passing a packet on counts as hearing from the server, which is why
							// iRecvHeartBeat is reset here.
							clsGlobalSettings.m_UpdateListLock.acquire();
							clsGlobalSettings.m_UpdateManagerList.offerLast(btData);
							RawDataSum.clear();
							iRecvHeartBeat=0;
							clsGlobalSettings.m_UpdateListLock.release();
						} catch (InterruptedException e)
						{
							Log.e("TRUS", e.getMessage());
							e.printStackTrace();
						}
						
					}
					else
					{
						try
						{
							Thread.sleep(1000);
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}
				Log.e("TRAS","Get Packet thread Ended!");
			}
		});
		t.start();
	}
	
	/**
	 * Reads only the message id at offset 4 of each entry and turns the four control ids into
	 * handler types 1 to 4; this thread ignores every other id.
	 */
	public void StartGetMessageRoutine()
	{
		Thread t = new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				byte[] byteData;
				while(true)
				{
					if(clsGlobalSettings.m_MessageList.size()>0)
					{
						byteData = null;
						try
						{
							clsGlobalSettings.MsgLock.acquire();
							byteData = clsGlobalSettings.m_MessageList.pollFirst();
							clsGlobalSettings.MsgLock.release();
						} catch (InterruptedException e)
						{
							e.printStackTrace();
							Log.e("TRUS", e.getMessage());
						}

						int iOffset = 0;
						clsMessageComposer.GetInt(byteData, iOffset);		iOffset += 4; //message size
						byte btMsgId = clsMessageComposer.GetByte(byteData, iOffset); 	iOffset += 1; //message id / protocol no
						clsMessageComposer.GetByte(byteData, iOffset); 	iOffset += 1; //flag 
						
						switch (btMsgId)
						{
							case clsMessageComposer.MsgReconnect://disconnected from service
								Log.e("TRAS","Reconnecting.. ");
								PutHandleMessage(1);
								break;
							case clsMessageComposer.MsgOpenSocket://open socket
								Log.e("TRAS","OpenSocketConnection.. ");
								PutHandleMessage(2);
								break;	
							case clsMessageComposer.MsgCloseSocket://close socket
								Log.e("TRAS","CloseSocketConnection.. ");
								PutHandleMessage(3);
								break;	
							case clsMessageComposer.MsgConnectToServer://load balancing response
								Log.e("TRAS","Success Login to Load Balancing, reconnect to Server");
								PutHandleMessage(4);
								break;
							default:
								break;
						}
					}
					else
					{
						try
						{
							Thread.sleep(1000);
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		});

		t.start();
	}
	
	/**
	 * Starts a HandlerThread named SocketApp and returns its Looper; getLooper waits until the
	 * thread has created one. It is called once, when hHandle is built.
	 */
	Looper StartSocketLooper()
	{
		HandlerThread ht = new HandlerThread("SocketApp");
		ht.start();
		return ht.getLooper();
	}
	
	/**
	 * Types outside 1 to 4 return without posting anything; the type travels in the Bundle under
	 * the key TYPE, which hHandle reads back.
	 */
	public void PutHandleMessage(int iType)
	{
		int iMessage=0;
		switch(iType)
		{
			case 1:
				iMessage = 1;
				break;
			case 2:
				iMessage = 2;
				break;
			case 3:
				iMessage = 3;
				break;
			case 4:
				iMessage=4;
				break;
			default:
				return;
		}
		
		Message msg = hForward.obtainMessage();
		Bundle b = new Bundle();            
		b.putInt("TYPE", iMessage);
		msg.setData(b);
		hForward.sendMessage(msg);
	}
	
	// Messages arrive on the UI thread, as they always have, and are handed on in the same order to
	// hHandle, which runs on its own thread, since closing the socket waits seconds and must not
	// block the UI thread
	Handler hForward = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// A Message is recycled once handleMessage returns, so a copy is sent on rather than
			// the original.
			hHandle.sendMessage(Message.obtain(msg));
		}
	};
	
	/**
	 * Its single thread runs the socket actions strictly one after another, so a close, with its
	 * pauses of several seconds, finishes before the next queued action starts.
	 */
	Handler hHandle = new Handler(StartSocketLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			int iType = msg.getData().getInt("TYPE");
			switch(iType)
			{
			case 1://reconnect
				Reconnect();
				break;
				
			case 2://open connection
				OpenSocketConnection();
				break;
				
			case 3:
				Log.e("TRAS","Socket on closing..");
				CloseSocket();
				try { Thread.sleep(1000); } catch (InterruptedException e1) {e1.printStackTrace();}
				break;
				
			case 4://log in to load balancing
				ConnectToMainServer();
				break;

			default:
				break;
			}
		}
	};
}
