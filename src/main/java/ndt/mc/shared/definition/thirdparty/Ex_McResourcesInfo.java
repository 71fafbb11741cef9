/*
 * Serializable container for a whole monitoring resource set: devices, sampling records, users and
 * device types, together with a title, a version string and default topology and room IDs. The
 * constructor stamps version with the creation time, and the list setters store the given lists
 * themselves. isQueryStarted is runtime-only state that is not serialized.
 */
package ndt.mc.shared.definition.thirdparty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Ex_McResourcesInfo implements Serializable {

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
    /**
     * Lists start empty rather than null, so callers can iterate them at once unless a setter has
     * passed null.
     */
    List<Ex_DeviceInfo> devices = new ArrayList<Ex_DeviceInfo>();

    public List<Ex_DeviceInfo> getDevices() {
        return devices;
    }

    public void setDevices(List<Ex_DeviceInfo> parameters) {
        this.devices = parameters;
    }
    String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    List<Ex_McDeviceParameterSamplingRecordInfo> SamplingRecordInfoList = new ArrayList<Ex_McDeviceParameterSamplingRecordInfo>();

    public List<Ex_McDeviceParameterSamplingRecordInfo> getSamplingRecordInfoList() {
        return SamplingRecordInfoList;
    }

    public void setSamplingRecordInfoList(List<Ex_McDeviceParameterSamplingRecordInfo> SamplingRecordInfoList) {
        this.SamplingRecordInfoList = SamplingRecordInfoList;
    }
    List<Ex_User> userList = new ArrayList<Ex_User>();

    public List<Ex_User> getUserList() {
        return userList;
    }

    public void setUserList(List<Ex_User> userList) {
        this.userList = userList;
    }
    /**
     * Transient, so a deserialized copy starts with false whatever the sending side held.
     */
    transient boolean isQueryStarted = false;

    public boolean isIsQueryStarted() {
        return isQueryStarted;
    }

    public void setIsQueryStarted(boolean isQueryStarted) {
        this.isQueryStarted = isQueryStarted;
    }

    public long getDefaultTopoID() {
        return defaultTopoID;
    }

    public void setDefaultTopoID(long defaultTopoID) {
        this.defaultTopoID = defaultTopoID;
    }
    /**
     * Defaults to -1 rather than 0, as does topTopoID; defaultRoomID has no default and stays null
     * until set.
     */
    long defaultTopoID = -1;
    String version;

    public String getDefaultRoomID() {
        return defaultRoomID;
    }

    public void setDefaultRoomID(String defaultRoomID) {
        this.defaultRoomID = defaultRoomID;
    }
    String defaultRoomID;

    public long getTopTopoID() {
        return topTopoID;
    }

    public void setTopTopoID(long topTopoID) {
        this.topTopoID = topTopoID;
    }
    long topTopoID = -1;

    public List<Ex_DeviceTypeInfo> getAllDeviceTypeList() {
        return allDeviceTypeList;
    }

    public void setAllDeviceTypeList(List<Ex_DeviceTypeInfo> allDeviceTypeList) {
        this.allDeviceTypeList = allDeviceTypeList;
    }
    List<Ex_DeviceTypeInfo> allDeviceTypeList = new ArrayList<Ex_DeviceTypeInfo>();

    public Ex_McResourcesInfo() {
        // Date.toString gives the creation time to the second in the local time zone, so two
        // instances built within the same second get equal version strings.
        version = new Date().toString();
        title = "监控桌面版资源_Demo1";
    }
}
