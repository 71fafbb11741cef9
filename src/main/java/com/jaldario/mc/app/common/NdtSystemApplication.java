/*
 * Holds the process-wide state of the client: settings, the remote-call proxy, the
 * important-device list and a list of listeners for resource changes. onCreate sets everything up
 * in order: the database helper, the saved settings with a default password, the listener list, a
 * broadcast receiver, the Hessian proxy built from the saved web service URL, and the
 * important-device list read from XML or created empty. A broadcast with the resources action
 * reaches the receiver, which calls notifyResourcesChanged so that every registered Noticed runs
 * onResourcesChanged. Other code reads and replaces the shared objects through the getters and
 * setters.
 */
package com.jaldario.mc.app.common;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.caucho.hessian.client.HessianProxyFactory;
import com.jaldario.mc.app.common.data.BaseDeviceInfo;
import com.jaldario.mc.app.common.notify.Noticed;
import com.jaldario.mc.app.common.notify.Noticer;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import ndt.mc.android.client.shared.definition.I_NdtMcAndroidRemoteApi;
import ndt.mc.resources.helper.ImportantDeviceReadhelper;
import ndt.mc.resources.helper.ImportantDeviceWriteHelper;
import ndt.mc.resources.helper.ResourcesHelper;
import ndt.mc.shared.definition.thirdparty.Ex_McResourcesInfo;

/**
 * 客户端系统上下文
 *
 */
public class NdtSystemApplication extends Application implements Noticer {
	
	// service服务器ip
	private String ip;

	// service服务器端口
	private int serverPort;
	
	/**
	 * Hessian远程访问类
	 */
	private HessianProxyFactory proxyFactory;
	
	/**
	 * 远程接口
	 */
	private I_NdtMcAndroidRemoteApi api;
	
	/**
	 * 系统资源
	 */
	private Ex_McResourcesInfo mc_resources;
	
	/**
	 * webservice url
	 */
	private String webServiceUrl;

	/**
	 * 配置文件
	 */
	private SharedPreferences settings;
	
	/**
	 * 存放配置属性的文件名
	 */
	private final String prefsFileName = "NDTMC_Config";
	
	/**
	 * 存放参数监控配置信息的文件
	 */
	private final String parameterMonitorFileName = "ParameterMonitor_Config.xml";
	private final String importantDeviceFileName = "ImportantDevice_Config.xml";
	/**
	 * Hessian服务
	 */
	private final String servlet="HessianMcApi.servlet";
	
	/**
	 * UDP服务
	 */
	private final String UDP_SERVICE="com.jaldario.mc.app.UDP_SERVICE";
	
	/**
	 * CHECK服务
	 */
	private final String CHECK_SERVICE="com.jaldario.mc.app.CHECK_SERVICE";
	
	/**
	 * 下载完资源文件的广播接收器
	 */
	private ResourcesDownLoadReceiver receiver;

	/**
	 * 资源帮助类
	 */
	private ResourcesHelper helper;
	
	/**
	 * 重要设备列表
	 */
	private List<BaseDeviceInfo> importantDeviceList;

	@Override
	public void onCreate() {
		super.onCreate();
		// Gives DBHelper the application context when the process starts; UdpHelper later calls
		// getInstance with null.
		DBHelper.getInstance(this);
		settings = getSharedPreferences(prefsFileName, MODE_PRIVATE);
		// A missing or empty password is replaced by the default "ndt", and commit writes it at
		// once, before any screen reads it.
		if (settings.getString("password", "") == null | settings.getString("password", "").equals("")) {
			settings.edit().putString("password", "ndt").commit();
		}
		
		// Must exist before the receiver is registered below, because a broadcast calls
		// notifyResourcesChanged, which loops over this list.
		noticedList = new ArrayList<Noticed>();
		
		//注册资源下载广播接收器
		receiver = new ResourcesDownLoadReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.jaldario.mc.app.RESOURCES_RECEIVER");
		// The receiver stays registered for the whole process; onTerminate unregisters it.
		registerReceiver(receiver, intentFilter);
		
		// Without a saved URL this is the empty string, and the proxy below is built from it as it
		// is.
		webServiceUrl = settings.getString("webServiceUrl", "");

		proxyFactory = new HessianProxyFactory();
		// Asks for Hessian 1 replies and turns on overload support so that overloaded remote
		// methods can be told apart.
		proxyFactory.setHessian2Reply(false);
		proxyFactory.setOverloadEnabled(true);
		try {
			api = (I_NdtMcAndroidRemoteApi) proxyFactory.create(
					I_NdtMcAndroidRemoteApi.class, webServiceUrl,
					this.getClassLoader());
		} catch (MalformedURLException e) {
			e.printStackTrace();
			// A malformed URL leaves api null, so every caller of getApi must check for null.
			api = null;
		}
		// A null result is taken to mean the file is missing or unreadable; an empty list is then
		// saved so the next start finds a valid file.
		importantDeviceList = ImportantDeviceReadhelper.parseXMLFile(this.getApplicationContext(), importantDeviceFileName);
		if(importantDeviceList == null){
			importantDeviceList = new ArrayList<BaseDeviceInfo>();
			String temp = ImportantDeviceWriteHelper.writeToString(importantDeviceList);
			ImportantDeviceWriteHelper.writeToXml(getApplicationContext(), temp, importantDeviceFileName);
		}
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		//注销广播接收器
		unregisterReceiver(receiver);
	}
	
	/**
	 * 资源下载广播接收器
	 *
	 */
	private class ResourcesDownLoadReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// Registered without a handler, so this runs on the main thread and every listener is
			// called there.
			notifyResourcesChanged();
		}
		
	}

	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public HessianProxyFactory getProxyFactory() {
		return proxyFactory;
	}

	public void setProxyFactory(HessianProxyFactory proxyFactory) {
		this.proxyFactory = proxyFactory;
	}

	/**
	 * May be null if the proxy could not be built in onCreate.
	 */
	public I_NdtMcAndroidRemoteApi getApi() {
		return api;
	}

	public void setApi(I_NdtMcAndroidRemoteApi api) {
		this.api = api;
	}

	public Ex_McResourcesInfo getMc_resources() {
		return mc_resources;
	}

	public void setMc_resources(Ex_McResourcesInfo mc_resources) {
		this.mc_resources = mc_resources;
	}

	public String getWebServiceUrl() {
		return webServiceUrl;
	}

	/**
	 * Only stores the string; api still points at the old URL until a new proxy is passed to
	 * setApi.
	 */
	public void setWebServiceUrl(String webServiceUrl) {
		this.webServiceUrl = webServiceUrl;
	}

	public SharedPreferences getSettings() {
		return settings;
	}

	public void setSettings(SharedPreferences settings) {
		this.settings = settings;
	}

	public String getPrefsFileName() {
		return prefsFileName;
	}
	
	public String getServlet(){
		return servlet;
	}
	
	public String getUDP_SERVICE(){
		return UDP_SERVICE;
	}
	
	public String getCHECK_SERVICE(){
		return CHECK_SERVICE;
	}

	public ResourcesHelper getHelper() {
		return helper;
	}

	public void setHelper(ResourcesHelper helper) {
		this.helper = helper;
	}

	public String getParameterMonitorFileName() {
		return parameterMonitorFileName;
	}

	public String getImportantDeviceFileName() {
		return importantDeviceFileName;
	}
	
	/**
	 * Returns the shared list itself, so changes by a caller are seen everywhere; saving them to
	 * the XML file is left to the caller.
	 */
	public List<BaseDeviceInfo> getImportantDeviceList() {
		return importantDeviceList;
	}

	public void setImportantDeviceList(List<BaseDeviceInfo> importantDeviceList) {
		this.importantDeviceList = importantDeviceList;
	}

	/**
	 * 被通知对象
	 */
	private List<Noticed> noticedList;
	@Override
	public void register(Noticed noticed) {
		// Duplicates are not checked: a listener added twice is notified twice, and unRegister
		// removes one entry per call.
		noticedList.add(noticed);
	}

	@Override
	public void unRegister(Noticed noticed) {
		noticedList.remove(noticed);
	}

	@Override
	public void notifyResourcesChanged() {
		// Listeners must not register or unregister inside onResourcesChanged, since the ArrayList
		// is iterated directly and would throw ConcurrentModificationException.
		for (Noticed temp : noticedList) {
			temp.onResourcesChanged();
		}
	}

}
