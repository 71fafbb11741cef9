package com.jaldario.mc.app.common.data;

/**
 * Id and name of one device, the fields shared by the device entries of the screens.
 * <p>
 * Two entries are equal when their device ids are equal, whatever their class, so removeAll and
 * equals match a DeviceSelect or a DeviceStatus against a saved BaseDeviceInfo of the same device.
 */
public class BaseDeviceInfo {

	private long deviceId;// 设备ID

	private String deviceName;// 设备名称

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

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof BaseDeviceInfo)) {
			return false;
		}
		return deviceId == ((BaseDeviceInfo) o).deviceId;
	}

	@Override
	public int hashCode() {
		return (int) (deviceId ^ (deviceId >>> 32));
	}

}
