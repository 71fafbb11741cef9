/*
 * Listens on a UDP socket for JSON notification records and routes them to the app. Each datagram
 * is decoded as an outer record whose type picks how its content string is parsed a second time:
 * heartbeats are stored in the database and passed to NdtMcStatusCheckService.handler, while
 * alarms and parameter readings go to SurveyFragment.handler. register(ip, port, appId) sends a
 * registration record to the server and turns on renewal, which the listen loop repeats when a
 * packet arrives after 80% of the validity time has passed. run starts the loop on the caller's
 * thread, and the loop ends when IsThreadDisable is set or the socket is closed, closing the
 * socket on its way out. The static send method broadcasts a plain string.
 */
package com.jaldario.mc.app.common;

import android.content.ContentValues;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jaldario.mc.app.framgnet.SurveyFragment;
import com.jaldario.mc.app.service.NdtMcStatusCheckService;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.PortUnreachableException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.channels.IllegalBlockingModeException;
import java.util.Date;

import ndt.mc.shared.definition.thirdparty.notification.Ex_HeartBeatNotificationRecord;
import ndt.mc.shared.definition.thirdparty.notification.Ex_McAlarmNotificationRecord;
import ndt.mc.shared.definition.thirdparty.notification.Ex_McNotificationRecord;
import ndt.mc.shared.definition.thirdparty.notification.Ex_McParameterReadingNotificationRecord;
import ndt.mc.shared.definition.thirdparty.notification.Ex_RegistrationNotificationFromClientRecord;

public class UdpHelper implements Runnable{
	
	InetAddress mInetAddress;
	
	Gson gson = new Gson();
	/**
	 * Id of the last packet seen; null until the first one, so no gap is reported for it.
	 */
	Integer pocketId = null;
	
	/**
	 * Checked only after receive returns, so setting it does not wake a blocked receive; closing
	 * the socket does, through the IOException branch.
	 */
	public Boolean IsThreadDisable = false;//指示监听线程是否终止
	
	/**
	 * 注册时间
	 */
	private Date registerTime;
	
	/**
	 * 注册有效时长（毫秒）
	 */	
	private final int validTimeSpanInMiliSeconds = 300000;
	
	private DatagramSocket datagramSocket;
	
	private long nAppID;
	
	private int serverPort;
	
	InetAddress ipAddress;
	
	/**
	 * Stays false until register runs, so no renewal is tried before the first registration.
	 */
	boolean isEnableUdpClientHeartbeatReceivingServer = false;
	
	int localUdpBindingPort = 8903;
	
	public UdpHelper(int localUdpBindingPort) throws SocketException
	{
		this.localUdpBindingPort = localUdpBindingPort;
		// Fails with SocketException if the port is already in use.
		this.datagramSocket = new DatagramSocket(localUdpBindingPort);
	}
	
	public UdpHelper(DatagramSocket datagramSocket){
		// StartListen closes this socket when it exits, so the caller cannot reuse it afterwards.
		this.datagramSocket = datagramSocket;
	}
	
	public void StartListen() {
		try {
			// Message信息缓冲区
			while (!IsThreadDisable) {
				// A fresh 1424-byte buffer per packet; a longer datagram is cut to that length.
				byte[] message = new byte[1424];
				for(byte b:message)
					b = 0;
				// 1.创建数据包，用于接收客户端发送的数据
				DatagramPacket datagramPacket = new DatagramPacket(message,
						message.length);
				// 2.接收客户端发送的数据，此方法在接收到数据报之前会一直阻塞
				try {
					datagramSocket.receive(datagramPacket);
				} catch (IllegalBlockingModeException exc) {
					continue;
				} catch (PortUnreachableException exc) {
					continue;
				} catch (SocketTimeoutException exc) {
					continue;
				} catch (IOException exc) {
					// a closed socket fails every receive: stop listening
					if (datagramSocket.isClosed())
						break;
					continue;
				} catch (Exception exc) {
					continue;
				}
				// 3.读取发定方发送的数据
				String strMsg = new String(datagramPacket.getData()).trim();
	
				// The whole buffer is decoded, so trim is what strips the unused zero bytes: a
				// 200-byte datagram leaves 1224 zeros, all removed.
				Log.d("UdpHelper", datagramPacket.getAddress().getHostAddress()
						.toString() + ":" + strMsg);
				
				if(strMsg==null||strMsg.isEmpty())
					continue;
				
				// With a validity of 300000 ms, renewal starts once more than 240000 ms have
				// passed, but only when some packet arrives.
				try{
					// 注册即将过期时重新注册
					if(isEnableUdpClientHeartbeatReceivingServer && (new Date()).getTime() - registerTime.getTime() > validTimeSpanInMiliSeconds * 0.8){
						register();
					}
					
					//首先解析为McNotificationRecord
					Ex_McNotificationRecord ex_record = gson.fromJson(strMsg, Ex_McNotificationRecord.class);
					// A gap is only logged and the packet is still handled: after id 5, an id of 7
					// logs the error and 7 becomes the new last id.
					if (pocketId != null && pocketId + 1 != ex_record.getPocketId()) {
						Log.d("UdpHelper", "错误:包序号不连续!");
					}
					pocketId = ex_record.getPocketId();

					// Type 0 is a heartbeat, 1 an alarm, 2 a parameter reading; other types are
					// read and ignored.
					switch (ex_record.getType()) {
					case 0:
						// 心跳
						Ex_HeartBeatNotificationRecord heartbeat = gson.fromJson(ex_record.getContent(), Ex_HeartBeatNotificationRecord.class);
						if(heartbeat!=null)
						{
							ContentValues values = new ContentValues();
							values.put("name","心跳");
							DBHelper.getInstance(null).insert(values);
							Log.d("UdpHelper,heartbeat:", heartbeat.toString());
							
							// When the static handler is null the heartbeat is only logged and
							// stored.
							if (NdtMcStatusCheckService.handler != null) {
								Message msg = new Message();
								msg.what = NdtMcStatusCheckService.FLAG;
								msg.obj = heartbeat;
								NdtMcStatusCheckService.handler.sendMessage(msg);
							}
						}
						break;
					case 1:
						// 告警
						Ex_McAlarmNotificationRecord record = gson.fromJson(ex_record.getContent(), Ex_McAlarmNotificationRecord.class);
						if(record!=null)
						{
							Log.d("UdpHelper,record:", record.toString());
							
							// Alarms and readings use the same FLAG, so the receiving handler
							// tells them apart by the type of obj.
							if (SurveyFragment.handler != null) {
								Message msg = new Message();
								msg.what = SurveyFragment.FLAG;
								msg.obj = record;
								SurveyFragment.handler.sendMessage(msg);
							}
						}
						break;
					case 2:
						// 普通上报
						Ex_McParameterReadingNotificationRecord reading = gson.fromJson(ex_record.getContent(), Ex_McParameterReadingNotificationRecord.class);
						if(reading!=null)
						{
							Log.d("UdpHelper,para:", reading.toString());
							
							if (SurveyFragment.handler != null) {
								Message msg = new Message();
								msg.what = SurveyFragment.FLAG;
								msg.obj = reading;
								SurveyFragment.handler.sendMessage(msg);
							}
						}
						break;
					default:
						break;
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs on every exit path of the loop, so the socket is released even after an unexpected
		// error.
		if (datagramSocket != null) {
			datagramSocket.close();
		}
		Log.d("UdpHelper", "线程退出!");
	}
	public static void send(String message)
	{
		if (message == null) {
			message = "Hello IdeasAndroid!";
		}
		int server_port = 8904; //服务器端口号
		Log.d("UDP Demo", "UDP发送数据:" + message);
		DatagramSocket s = null;
		try {
			s = new DatagramSocket();
		} catch (SocketException e) {
			e.printStackTrace();
		}
		InetAddress local = null;
		try {
			local = InetAddress.getByName("255.255.255.255");
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		// Encoded with the platform's default charset.
		byte[] messageByte = message.getBytes();
		int msg_length = messageByte.length;
		DatagramPacket p = new DatagramPacket(messageByte, msg_length, local,
				server_port);
		try {
			s.send(p);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			s.close();
		}
	}
	
	@Override
	public void run() {
		StartListen();
		
	}

	/**
	 * Stores port and app id first, so an unknown host still changes them but returns without
	 * sending.
	 */
	public void register(String ip, int serverPort, long nAppID)
	{
		this.serverPort = serverPort;
		this.nAppID = nAppID;
		try
		{
			ipAddress = InetAddress.getByName(ip);
		
		} catch (UnknownHostException e) {
			e.printStackTrace();		
			return;
		}
		register();		
	}
	
	public void register()
	{		
		// Set before sending so later packets can trigger renewal; needs ipAddress and serverPort
		// from register(ip, port, id) first.
		isEnableUdpClientHeartbeatReceivingServer = true;
		Ex_RegistrationNotificationFromClientRecord record = new Ex_RegistrationNotificationFromClientRecord();
		// The long id is cast to int, so values above Integer.MAX_VALUE wrap.
		record.setAppId((int)nAppID);
		record.setnValidTimeSpanInMiliSeconds(validTimeSpanInMiliSeconds);
		
		String strData2Send = gson.toJson(record);
		
		if(strData2Send!=null && !strData2Send.isEmpty())
		{
			byte[] sendData = strData2Send.getBytes();
			DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, ipAddress, serverPort);
			try {
				datagramSocket.send(sendPacket);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Set even when the send failed, so the next renewal waits another 240000 ms.
		registerTime = new Date();					
	}
}
