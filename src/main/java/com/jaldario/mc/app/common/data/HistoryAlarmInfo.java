/*
 * Pairs one Ex_AlarmInfo record with the device fields inherited from BaseDeviceInfo, through a
 * plain getter and setter.
 */
package com.jaldario.mc.app.common.data;

import ndt.mc.shared.definition.thirdparty.Ex_AlarmInfo;

public class HistoryAlarmInfo extends BaseDeviceInfo {

	private Ex_AlarmInfo alarm;

	public Ex_AlarmInfo getAlarm() {
		return alarm;
	}

	public void setAlarm(Ex_AlarmInfo alarm) {
		this.alarm = alarm;
	}
	
}
