package com.jaldario.mc.app.common.notify;

/**
 * @describe 通知（被动）
 */
public interface Noticed {
	/*设备和轴资源发生改变*/
	public void onResourcesChanged();
}
