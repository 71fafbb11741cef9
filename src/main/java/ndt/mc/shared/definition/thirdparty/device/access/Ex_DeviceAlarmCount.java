package ndt.mc.shared.definition.thirdparty.device.access;

import java.io.Serializable;

/**
 * Serializable count of the alarms one device raised in a queried span.
 */
public class Ex_DeviceAlarmCount implements Serializable {

    long deviceId;
    int alarmCount;

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public int getAlarmCount() {
        return alarmCount;
    }

    public void setAlarmCount(int alarmCount) {
        this.alarmCount = alarmCount;
    }
}
