/*
 * Holds a list of Ex_McAlarmInfo records next to the device fields inherited from BaseDeviceInfo,
 * with a plain getter and setter.
 */
package com.jaldario.mc.app.common.data;

import java.util.List;

import ndt.mc.shared.definition.thirdparty.Ex_McAlarmInfo;

public class CurrentAlarmInfo extends BaseDeviceInfo {
	
	List<Ex_McAlarmInfo> allAlarms;

	public List<Ex_McAlarmInfo> getAllAlarms() {
		return allAlarms;
	}

	public void setAllAlarms(List<Ex_McAlarmInfo> allAlarms) {
		this.allAlarms = allAlarms;
	}

}
