/*
 * Shows the preference screen defined in the server_settings XML; the framework loads and saves
 * each entry's value itself.
 */
package com.jaldario.mc.app.framgnet;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.jaldario.mc.app.R;

/**
 * 登录界面左侧抽屉中的服务器地址设置：serverIp、serverPort保存在默认的SharedPreferences中，
 * 登录时由LoginPageActivity读取。
 */
public class ServerSettingsFragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.server_settings);
	}
}
