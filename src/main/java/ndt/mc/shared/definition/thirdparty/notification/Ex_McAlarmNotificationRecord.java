/*
 * Plain holder for an alarm notification's operation code, device id and alarm, with one getter
 * and setter per field and no checks. The getter and setter names keep the fields' lowercase n
 * prefix, as in getnOperationCode.
 */
package ndt.mc.shared.definition.thirdparty.notification;

import ndt.mc.shared.definition.thirdparty.Ex_McAlarmInfo;

/**
 * Alarm notification (type 1) for one device. nOperationCode 1 reports a new alarm, 3 confirms
 * one.
 */
public class Ex_McAlarmNotificationRecord {

    int nOperationCode;
    long deviceId;
    Ex_McAlarmInfo alarm;

    public int getnOperationCode() {
        return nOperationCode;
    }

    public void setnOperationCode(int nOperationCode) {
        this.nOperationCode = nOperationCode;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public Ex_McAlarmInfo getAlarm() {
        return alarm;
    }

    public void setAlarm(Ex_McAlarmInfo alarm) {
        this.alarm = alarm;
    }
}
