/*
 * Holds one device's status snapshot on top of BaseDeviceInfo: refresh time, description text,
 * alarm count, a level and a status code.
 */
package com.jaldario.mc.app.common.data;

import java.util.Date;

public class DeviceStatus extends BaseDeviceInfo {

	// 设备状态：报警中
	public final static int isAlarming = 1;

	// 设备状态：非报警中
	public final static int isNotAlarming = 0;

	private Date refreshTime;// 状态更新时间

	private String deviceDescriptions;// 设备附加说明

	/**
	 * Meant to hold isAlarming (1) or isNotAlarming (0), but setStatus stores any int as given, so
	 * readers cannot assume only these two values appear.
	 */
	private int status;// 0 - isNotAlarming；1 - isAlarming

	private int level;

	private int alarmCount;// 报警数量

	public DeviceStatus() {
		super();
	}

	public Date getRefreshTime() {
		return refreshTime;
	}

	public void setRefreshTime(Date refreshTime) {
		this.refreshTime = refreshTime;
	}

	public String getDeviceDescriptions() {
		return deviceDescriptions;
	}

	public void setDeviceDescriptions(String deviceDescriptions) {
		this.deviceDescriptions = deviceDescriptions;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getAlarmCount() {
		return alarmCount;
	}

	public void setAlarmCount(int alarmCount) {
		this.alarmCount = alarmCount;
	}

}
