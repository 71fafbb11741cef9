/*
 * Keeps a client registered with the server from its own thread, sending a registration record
 * over the shared socket and sending it again once 80% of the 300000 ms validity (240000 ms) has
 * passed. Between checks it sleeps 5000 ms, so setting IsThreadDisable stops it within about one
 * interval. Any exception other than a SocketException during send ends the thread.
 */
package com.jaldario.mc.app.common;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Date;

import ndt.mc.shared.definition.thirdparty.notification.Ex_RegistrationNotificationFromClientRecord;

public class UdpMsgSender implements Runnable {

	InetAddress mInetAddress;

	Gson gson = new Gson();
	Integer pocketId = null;

	public Boolean IsThreadDisable = false;// 指示发送线程是否终止

	/**
	 * 注册时间
	 */
	private Date registerTime;

	/**
	 * 注册有效时长（毫秒）
	 */
	private final int validTimeSpanInMiliSeconds = 300000;

	private DatagramSocket datagramSocket;
	
	String ip;

	private long nAppID;

	private int serverPort;

	public UdpMsgSender(DatagramSocket datagramSocket, String ip, int serverPort, long nAppID) {
		this.datagramSocket = datagramSocket;
		this.ip = ip;
		this.serverPort = serverPort;
		this.nAppID = nAppID;
	}

	@Override
	public void run() {
		try {
			// Resolved once; an unknown host ends the thread at once.
			InetAddress IPAddress = InetAddress.getByName(ip);
			int interval = 5000;
			while (!IsThreadDisable) {
				Date currentTime = new Date();
				// registerTime is null on the first pass, so the first record goes out at once;
				// after that the loop sleeps in 5000 ms steps until 240000 ms have passed.
				if(registerTime != null && currentTime.getTime() - registerTime.getTime() < validTimeSpanInMiliSeconds * 0.8)
				{
					Thread.sleep(interval);
					continue;
				}
				Ex_RegistrationNotificationFromClientRecord record = new Ex_RegistrationNotificationFromClientRecord();
				// The long id is cast to int, so values above Integer.MAX_VALUE wrap.
				record.setAppId((int) nAppID);
				record.setnValidTimeSpanInMiliSeconds(validTimeSpanInMiliSeconds);

				String strData2Send = gson.toJson(record);

				if (strData2Send == null || strData2Send.isEmpty())
					continue;

				byte[] sendData = strData2Send.getBytes();
				DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, IPAddress, serverPort);
				try {
					datagramSocket.send(sendPacket);
				} catch (SocketException e) {
					// a failed send is tried again after the interval
					e.printStackTrace();
					Thread.sleep(interval);
					continue;
				}

				// Only a send that did not throw updates the time, so a failed send is repeated.
				registerTime = new Date();
			}
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			// An interrupt during a sleep also ends the thread.
			e.printStackTrace();
		}

	}

}
