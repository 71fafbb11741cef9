package com.jaldario.mc.app.common.notify;

/**
 * @describe 通知（主动）
 */
public interface Noticer {
	
	// 设备资源变更通知
	public void notifyResourcesChanged();

	/**
	 * 取消订阅：资源变更通知
	 * 
	 * @param eventListener
	 *            - 订阅者对象实例
	 */
	public void unRegister(Noticed eventListener);

	/**
	 * 订阅：资源变更通知
	 * 
	 * @param eventListener
	 *            - 订阅者对象实例
	 */
	public void register(Noticed eventListener);
}
