/*
 * Downloads the resources info from the server through the remote api held by the application, and
 * stores it on the application together with a ResourcesHelper built from it. The outcome is then
 * broadcast on the action named by the request's "action" extra. Its "isDownloadSuccess" extra is
 * true only when the url, api and proxy factory were all set and the download returned non-null.
 */
package com.jaldario.mc.app.service;

import android.app.IntentService;
import android.content.Intent;

import com.caucho.hessian.client.HessianProxyFactory;
import com.caucho.hessian.client.HessianRuntimeException;
import com.jaldario.mc.app.common.NdtSystemApplication;

import ndt.mc.android.client.shared.definition.I_NdtMcAndroidRemoteApi;
import ndt.mc.resources.helper.ResourcesHelper;
import ndt.mc.shared.definition.thirdparty.Ex_McResourcesInfo;

public class GetResourcesService extends IntentService {
	private static final String TAG = "GetResourcesService"; 
	
	public GetResourcesService() {
		super("GetResourcesService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The caller chooses which action to listen for by passing it in the "action" extra.
		Intent resultIntent = new Intent(intent.getStringExtra("action"));
		
		if(getResourcesFromServer()) {
			resultIntent.putExtra("isDownloadSuccess", true);
		}
		else {
			resultIntent.putExtra("isDownloadSuccess", false);
		}
		
		sendBroadcast(resultIntent);
	}

	/**
	 * 从服务端获取资源，并设置到Application中
	 * @return 是否成功
	 */
	private boolean getResourcesFromServer() {
		boolean result = false;
		
		NdtSystemApplication app = (NdtSystemApplication)getApplication();
		
		String webServiceUrl = app.getWebServiceUrl();
		I_NdtMcAndroidRemoteApi api = app.getApi();
		HessianProxyFactory proxyFactory = app.getProxyFactory();
		
		// If any of the three is null, no remote call is made and false is returned.
		if(webServiceUrl != null && api != null && proxyFactory != null) {
			// 从服务端下载资源
			try {
				Ex_McResourcesInfo ret  = api.downloadResources();
				if(ret != null) {
					// 成功获取resources信息，设置到Application中
					app.setMc_resources(ret);
					// Application中设置helper类
					ResourcesHelper helper = new ResourcesHelper(ret);
					app.setHelper(helper);
					result = true;
				}
			} catch (HessianRuntimeException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
}
