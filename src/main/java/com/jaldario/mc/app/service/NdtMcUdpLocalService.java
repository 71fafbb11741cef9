package com.jaldario.mc.app.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.caucho.hessian.client.HessianProxyFactory;
import com.caucho.hessian.client.HessianRuntimeException;
import com.jaldario.mc.app.common.NdtSystemApplication;
import com.jaldario.mc.app.common.UdpHelper;
import com.jaldario.mc.app.common.UdpMsgSender;

import java.net.DatagramSocket;
import java.net.SocketException;

import ndt.mc.android.client.shared.definition.I_NdtMcAndroidRemoteApi;

/**
 * Runs a UDP receive thread and, if the server accepts client heartbeats, a sender thread; both
 * share one socket. A broadcast with "cmd" = 0 shuts everything down.
 */
public class NdtMcUdpLocalService extends Service {
	
	public static final int CMD_STOP_SERVICE = 0;
	private static final String TAG = "NdtMcUdpLocalService";
	
	private long nAppID;
	private int localUdpBindingPort;
	
	private I_NdtMcAndroidRemoteApi api;

	DatagramSocket datagramSocket = null;

	UdpHelper udphelper = null;
	UdpMsgSender udpMsgSender = null;
	Thread tReceived = null;
	Thread tSender = null;
	
	CommandReceiver cmdReceiver;
	private HessianProxyFactory proxyFactory;

	@Override
	public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind");
		return null;
	}

	@Override
	public void onCreate() {
		// 创建广播接收器
		cmdReceiver = new CommandReceiver();
        Log.i(TAG, "onCreate");
        super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		Bundle bundle = intent.getExtras();
		// A missing key reads as 0. START_REDELIVER_INTENT below makes a restart deliver this same
		// intent again, so the extras are read again.
		localUdpBindingPort = bundle.getInt("localUdpBindingPort");
		nAppID = bundle.getLong("appId");
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("AAAAA");
		// On Android 13 and later the receiver is registered as not exported, so only broadcasts
		// from this app can deliver the stop command.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(cmdReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(cmdReceiver, intentFilter);
		}
		
		NdtSystemApplication app = (NdtSystemApplication) getApplication(); 
		
		if ( null!=app ) {
			proxyFactory = app.getProxyFactory();
			try {
				api = app.getApi();
			} catch (HessianRuntimeException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		try {
			// Bound to the port registered with the server; the same socket object is handed to
			// both the receiver and the sender.
			datagramSocket = new DatagramSocket(localUdpBindingPort);
		} catch (SocketException e1) {
			e1.printStackTrace();
		}
		
		udphelper = new UdpHelper(datagramSocket);
		Log.d(TAG, "tReceived Thread 创建,将启动服务!");
		tReceived = new Thread(udphelper);
		
		// The sender thread first asks the server, off the main thread, whether it receives client
		// heartbeats, and sends only if it does; the receive thread below always starts.
		if ( null!=api ) {
			final UdpMsgSender sender = new UdpMsgSender(datagramSocket, app.getIp(), app.getServerPort(), nAppID);
			udpMsgSender = sender;
			tSender = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						if ( api.isEnableUdpClientHeartbeatReceivingServer() )
							sender.run();
					} catch (HessianRuntimeException e) {
						e.printStackTrace();
					}
				}
			});
			tSender.start();
		}

		tReceived.start();
		
		return START_REDELIVER_INTENT;
	}
	
	@Override
	public void onDestroy() {
		unregisterReceiver(cmdReceiver);
		// Also when destroyed without the stop command: the sender is interrupted, and closing the
		// socket ends the receive thread
		if ( null!=tSender )
			tSender.interrupt();
		if ( null!=datagramSocket )
			datagramSocket.close();
		Log.i(TAG, "onDestroy");
		super.onDestroy();
	}
	
	//接受指令的广播接收器
	private class CommandReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int cmd = intent.getIntExtra("cmd",-1);
			// A missing "cmd" extra defaults to -1, which never matches the stop command.
			if ( cmd==CMD_STOP_SERVICE ) {

				if ( null!=udphelper ) {
					if( null!=api ) {
						// The client is unregistered from the server on a thread of its own, as the
						// main thread may not use the network; the local threads are told to stop
						// meanwhile.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									if ( !api.unRegisterClient(nAppID) )
										System.out.println("错误,LoginActivity attemptLogin :api.registerClient失败!!");
								} catch (HessianRuntimeException e1) {
									e1.printStackTrace();
									System.out.println("错误,连接失败!!");
								} catch (Exception e1) {
									e1.printStackTrace();
									System.out.println("错误,连接失败!!");
								}
							}
						}).start();
					}
					
					// Each thread gets both the disable flag and an interrupt. The fields are then
					// cleared, so a repeated stop command skips this block.
					udphelper.IsThreadDisable = true;
					if ( null!=udpMsgSender )
						udpMsgSender.IsThreadDisable = true;
					
					if ( null!=tReceived )
						tReceived.interrupt();
					if ( null!=tSender )
						tSender.interrupt();
					// receive() does not see interrupts: closing the socket ends it
					if ( null!=datagramSocket )
						datagramSocket.close();

					udphelper = null;
					tReceived = null;
					udpMsgSender = null;
					tSender = null;
					Log.d(TAG, "CommandReceiver onReceive,将退出服务!");
		        }
				// 结束自己
				NdtMcUdpLocalService.this.stopSelf();
				
			}
		}
	}
}
