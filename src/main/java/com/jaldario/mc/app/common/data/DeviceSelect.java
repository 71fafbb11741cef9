package com.jaldario.mc.app.common.data;

/**
 * A device row of the selection lists, with its check mark.
 */
public class DeviceSelect extends BaseDeviceInfo {

	private int type;// 1 - 选中；0 - 未选中

	public DeviceSelect(String name, long id, int type) {
		super();
		setDeviceName(name);
		setDeviceId(id);
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
