/*
 * Tracks whether heartbeats keep arriving. The handler records the arrival time of each heartbeat
 * record posted with what FLAG, and a background thread compares that time with the clock once per
 * second. After more than 20 s without one, the static isLink turns false and message 2 is posted;
 * once heartbeats resume, it turns true and message 3 is posted. The handler forwards 2 and 3 to
 * MainActivity's handler when that is set. The handler is created before the thread starts,
 * because the thread posts through it.
 */
package com.jaldario.mc.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.jaldario.mc.app.activity.MainActivity;

import ndt.mc.shared.definition.thirdparty.notification.Ex_HeartBeatNotificationRecord;

public class NdtMcStatusCheckService extends Service {
	
	public static boolean isLink = false;
	/**
	 * Starts at 0, so until the first heartbeat the gap is huge and the link stays off-line with
	 * no message sent.
	 */
	private volatile long currentHeartTime;
	
	private Thread statusCheckThread;
	private volatile boolean isStatusCheckStop = false;

	public static final int FLAG = 1;
	public static Handler handler;
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Replaced on every start command, and the running thread also posts through this static
		// field, so both use the newest handler.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				//接收来自UDP类更新的心跳包时刻
				if(msg.what == FLAG) {
					if(msg.obj!=null && msg.obj instanceof Ex_HeartBeatNotificationRecord ) {
						//更新心跳包时刻
						currentHeartTime = System.currentTimeMillis();
					}
				}
				//接收状态检测线程传递的消息
				else if(msg.what == 2) {
					//如果Activity中Handler不为空，则进行指令发送
					if(MainActivity.handler != null) {
						MainActivity.handler.sendEmptyMessage(2);
					}
				}
				else if(msg.what == 3) {
					//如果Activity中Handler不为空，则进行指令发送
					if(MainActivity.handler != null) {
						MainActivity.handler.sendEmptyMessage(3);
					}
				}
			}
		};
		
		//启动状态检测线程; a repeated start command keeps the one already running
		if (statusCheckThread == null) {
			StatusCheckTask task = new StatusCheckTask();
			statusCheckThread = new Thread(task);
			statusCheckThread.start();
		}
		
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only ends the loop, which notices within about one second.
		isStatusCheckStop = true;
	}
	
	private class StatusCheckTask implements Runnable {

		@Override
		public void run() {
			while(!isStatusCheckStop) {
				long checkTime = System.currentTimeMillis();
				// Example: last heartbeat at 100000 ms and check at 125000 ms give -25000, made
				// 25000, which is over 20000, so the link goes off-line.
				long diff = currentHeartTime - checkTime;
				
				if(diff < 0)
					diff = -diff;//转为正值，表示间隔时间
				
				//超过20s没有心跳包就视为死连接
				if(diff > 20 * 1000) { //20s
					// Link建立
					if(isLink) {
						//transition to off-line
						isLink = false;
						//通知页面!
						handler.sendEmptyMessage(2);
					}
				}
				else {
					// Link断开
					if(!isLink) {
						//transition to on-line
						isLink = true;
						//通知页面!
						handler.sendEmptyMessage(3);
					}
				}
				
				try {
					Thread.sleep(1000);
				} catch(InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
}
