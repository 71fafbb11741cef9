/*
 * Describes one monitored device: its identity, address, polling interval and timeout, slot, agent
 * link, alarm reference entries and its place in a parent and child tree. The constructor fills
 * defaults, including a random ID. copy takes most settings from another instance: it builds a
 * fresh address object, but the new instance ends up sharing the source's alarm reference list.
 * Two transient volatile counters, a query tick count and a frequency divisor, hold runtime
 * polling state that Java serialization does not save.
 */
package ndt.mc.shared.definition.thirdparty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Ex_DeviceInfo implements Serializable {

    String deviceTypeName;
    protected String Name;
    protected long ID;
    protected String Caption;    
    /**
     * The constructor creates a fresh instance, and copy replaces it with a new one filled through
     * address.copy, so copied devices do not share an address object.
     */
    protected Ex_DeviceAddressInfo address;
    int queryIntervalInMs;
    int slotNumber;
    private String embededDevicePortalUri;
    
    String strDeviceCatgPath;
    
    int deviceAgentID;

    boolean isOnMonitor;

    String protocalID;
    protected long remoteSystemResourcesID;
    

    /**
     * The parent and chindrenInSlots links are set separately: setParent does not add this device
     * to the parent's list, and copy sets neither link.
     */
    protected Ex_DeviceInfo parent;    
    protected List<Ex_DeviceInfo> chindrenInSlots = new ArrayList<Ex_DeviceInfo>();
    List<Ex_DeviceAlarmReferenceInfo> alarmReferencesList = new ArrayList<Ex_DeviceAlarmReferenceInfo>();
    int timeoutInMiliSecond;

    /**
     * Transient, so these are not serialized. Because the constructor does not run when a
     * Serializable class is deserialized, both read as 0 afterwards, not the constructor's divisor
     * of 1.
     */
    transient volatile int nQueryFrequencyDivisor;
    transient volatile long nQueryTickCount;

    /**
     * Set to true by this initializer. isDeviceLockedToReadonly starts false.
     */
    boolean isWillSupprtSimulationMode = true;
    boolean isDeviceLockedToReadonly;

    public Ex_DeviceInfo() {
        this.nQueryTickCount = 0;
        this.nQueryFrequencyDivisor = 1;

        // Name has a fixed default, and Caption starts as the same string, so toString initially
        // gives "设备A:设备A".
        this.Name = "设备A";
        // Math.random() is in [0,1), so after rounding the ID is between 0 and 1,000,000,000
        // inclusive, which fits in an int. Nothing here makes IDs unique across instances.
        this.ID = (int)Math.round(1000000000 * Math.random());
        this.Caption = this.Name;
        this.address = new Ex_DeviceAddressInfo();
        this.queryIntervalInMs = 3000;
        this.slotNumber = 1;        
        this.embededDevicePortalUri = "";
        // Both IDs default to -1 until set, and copy carries over whatever the source holds.
        this.deviceAgentID = -1;
        this.remoteSystemResourcesID = -1;
        this.timeoutInMiliSecond = 3000;

        this.isOnMonitor = true;
        this.protocalID = "";
    }

    public int getSlotNumber() {
        return slotNumber;
    }

    public void setSlotNumber(int slotNumber) {
        this.slotNumber = slotNumber;
    }

    public int getQueryIntervalInMs() {
        return queryIntervalInMs;
    }

    public void setQueryIntervalInMs(int queryIntervalInMs) {
        this.queryIntervalInMs = queryIntervalInMs;
    }

    public String getCaption() {
        return Caption;
    }

    public void setCaption(String Caption) {
        this.Caption = Caption;
    }

    public long getID() {
        return ID;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getDeviceTypeName() {
        return deviceTypeName;
    }

    public void setDeviceTypeName(String deviceTypeName) {
        this.deviceTypeName = deviceTypeName;
    }

    public Ex_DeviceAddressInfo getAddress() {
        return address;
    }

    public void setAddress(Ex_DeviceAddressInfo address) {
        this.address = address;
    }

    /**
     * A null source is ignored. Name, ID, timeouts and flags are copied by value, and the address
     * is rebuilt. The alarm list is shared by reference, so later edits through either device show
     * in both. parent, chindrenInSlots and embededDevicePortalUri keep this instance's values.
     */
    public void copy(Ex_DeviceInfo source) {
        if (source != null) {
            this.Name = source.Name;
            this.ID = source.ID;
            this.Caption = source.Caption;
            this.address = new Ex_DeviceAddressInfo();
            this.address.copy(source.address);
            this.slotNumber = source.slotNumber;
            this.queryIntervalInMs = source.queryIntervalInMs;
            this.deviceTypeName = source.deviceTypeName;
            this.deviceAgentID = source.deviceAgentID;
            this.remoteSystemResourcesID = source.remoteSystemResourcesID;
            this.timeoutInMiliSecond = source.timeoutInMiliSecond;
            // Assigns the source's list object itself rather than a copy.
            this.setAlarmReferencesList(source.getAlarmReferencesList());
            this.isOnMonitor = source.isOnMonitor;
            this.protocalID = source.protocalID;
            this.strDeviceCatgPath = source.strDeviceCatgPath;
            
            // The transient polling counters are copied too, so the copy starts at the source's
            // current tick count and divisor.
            this.nQueryTickCount = source.nQueryTickCount;
            this.nQueryFrequencyDivisor = source.nQueryFrequencyDivisor;
            
            this.isWillSupprtSimulationMode = source.isWillSupprtSimulationMode;
            this.isDeviceLockedToReadonly = source.isDeviceLockedToReadonly;
        }
    }
    
    @Override
    public String toString() {
        return this.Name + ":" + this.Caption;
    }

    public String GetDeviceDescription() {

        // Fields are separated by ",\r\n". This calls address.toString(), so after
        // setAddress(null) it throws NullPointerException.
        String strTemp = "名称:" + this.Name + ",\r\n"
                + "ID:" + Long.toString(this.ID) + ",\r\n"
                + "地址:" + this.address.toString() + ",\r\n"
                + "查询间隔(毫秒):" + Integer.toString(this.queryIntervalInMs) + ",\r\n"
                + "槽号:" + Integer.toString(this.slotNumber) + ",\r\n"
                + "设备内嵌网页地址:" + this.embededDevicePortalUri;

        return strTemp;
    }

    public Ex_DeviceInfo getParent() {
        return parent;
    }

    public void setParent(Ex_DeviceInfo parent) {
        this.parent = parent;
    }

    /**
     * Returns the live list, so callers that add or remove entries change this device's children
     * directly.
     */
    public List<Ex_DeviceInfo> getChindrenInSlots() {
        return chindrenInSlots;
    }

    public String getEmbededDevicePortalUri() {
        return embededDevicePortalUri;
    }

    public void setEmbededDevicePortalUri(String embededDevicePortalUri) {
        this.embededDevicePortalUri = embededDevicePortalUri;
    }

    public void setChindrenInSlots(List<Ex_DeviceInfo> chindrenInSlots) {
        this.chindrenInSlots = chindrenInSlots;
    }

    public int getDeviceAgentID() {
        return deviceAgentID;
    }

    public void setDeviceAgentID(int deviceAgentID) {
        this.deviceAgentID = deviceAgentID;
    }

    public long getRemoteSystemResourcesID() {
        return remoteSystemResourcesID;
    }

    public void setRemoteSystemResourcesID(long remoteSystemResourcesID) {
        this.remoteSystemResourcesID = remoteSystemResourcesID;
    }

    public List<Ex_DeviceAlarmReferenceInfo> getAlarmReferencesList() {
        return alarmReferencesList;
    }

    public void setAlarmReferencesList(List<Ex_DeviceAlarmReferenceInfo> alarmReferencesList) {
        this.alarmReferencesList = alarmReferencesList;
    }

    public int getTimeoutInMiliSecond() {
        return timeoutInMiliSecond;
    }

    public void setTimeoutInMiliSecond(int timeoutInMiliSecond) {
        this.timeoutInMiliSecond = timeoutInMiliSecond;
    }

    public boolean isIsOnMonitor() {
        return isOnMonitor;
    }

    public void setIsOnMonitor(boolean isOnMonitor) {
        this.isOnMonitor = isOnMonitor;
    }

    public String getProtocalID() {
        return protocalID;
    }

    public void setProtocalID(String protocalID) {
        this.protocalID = protocalID;
    }

    public String getStrDeviceCatgPath() {
        return strDeviceCatgPath;
    }

    public void setStrDeviceCatgPath(String strDeviceCatgPath) {
        this.strDeviceCatgPath = strDeviceCatgPath;
    }
    
    public int getnQueryFrequencyDivisor() {
        return nQueryFrequencyDivisor;
    }

    public void setnQueryFrequencyDivisor(int nQueryFrequencyDivisor) {
        this.nQueryFrequencyDivisor = nQueryFrequencyDivisor;
    }
    
    public long getnQueryTickCount() {
        return nQueryTickCount;
    }
    
    /**
     * Increments by one with no bound or reset, and nothing else shown changes the count apart
     * from copy.
     */
    public void nQueryTickCountIncrease() {
        this.nQueryTickCount++;
    }

    public boolean isIsWillSupprtSimulationMode() {
        return isWillSupprtSimulationMode;
    }

    public void setIsWillSupprtSimulationMode(boolean isWillSupprtSimulationMode) {
        this.isWillSupprtSimulationMode = isWillSupprtSimulationMode;
    }

    public boolean isIsDeviceLockedToReadonly() {
        return isDeviceLockedToReadonly;
    }
    public void setIsDeviceLockedToReadonly(boolean isDeviceLockedToReadonly) {
        this.isDeviceLockedToReadonly = isDeviceLockedToReadonly;
    }
}
