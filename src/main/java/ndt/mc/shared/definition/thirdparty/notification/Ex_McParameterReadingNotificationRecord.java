package ndt.mc.shared.definition.thirdparty.notification;

import ndt.mc.shared.definition.thirdparty.Ex_DeviceParameterValueCatg;

/**
 * Parameter reading notification (type 2): the value, as text, that a sampled parameter of one
 * device had, with the parameter's OID and value category.
 */
public class Ex_McParameterReadingNotificationRecord {

    long deviceID;
    String oid;
    String value;
    Ex_DeviceParameterValueCatg catg;

    public long getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(long deviceID) {
        this.deviceID = deviceID;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Ex_DeviceParameterValueCatg getCatg() {
        return catg;
    }

    public void setCatg(Ex_DeviceParameterValueCatg catg) {
        this.catg = catg;
    }
}
