/*
 * Gives every subclass activity a receiver that finishes it when a broadcast with the EXIT action
 * arrives. The receiver is registered in onCreate and unregistered in onDestroy, so one such
 * broadcast closes each open activity built on this class.
 */
package com.jaldario.mc.app.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

/**
 * Base activity
 * <p>
 * Finishes itself when the EXIT broadcast is received
 * 
 */
public class BaseActivity extends Activity {
	public static final String EXIT = "com.jaldario.mc.app.EXIT";
	
	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		receiver = new ExitBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(EXIT);
		this.registerReceiver(receiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(receiver != null)
			this.unregisterReceiver(receiver);
	}
	
	private class ExitBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is checked again, so only EXIT leads to finish.
			if(EXIT.equals(intent.getAction()))
				finish();
		}
	}
}
