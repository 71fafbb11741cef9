package com.jaldario.mc.app.common.data;

/**
 * One monitored parameter, as saved in ParameterMonitor_Config.xml: the device, page and parameter
 * names shown in the Survey grid, the OID its readings carry and its category code.
 */
public class ParameterMonitorInfo {

	private long deviceId;// 设备ID

	private String deviceName;// 设备名称

	private String pageName;// 页面名称

	private String parameterName;// 参数名称

	private String OID;// 参数OID

	private int catg;// 参数类型代码，见Ex_DeviceParameterValueCatg

	public long getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(long deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getPageName() {
		return pageName;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	public String getParameterName() {
		return parameterName;
	}

	public void setParameterName(String parameterName) {
		this.parameterName = parameterName;
	}

	public String getOID() {
		return OID;
	}

	public void setOID(String OID) {
		this.OID = OID;
	}

	public int getCatg() {
		return catg;
	}

	public void setCatg(int catg) {
		this.catg = catg;
	}

}
