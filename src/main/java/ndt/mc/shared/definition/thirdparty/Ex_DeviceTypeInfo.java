/*
 * Describes one device type: its name, vender, version and driver name, two community strings, a
 * metadata object and several alarm lists. Instances serialize as a whole, and every list setter
 * stores the caller's list itself, so later changes by either side show up in both.
 * CopyFromDriverReportedType holds the real logic: it overwrites this type from a driver-reported
 * type with the same name and reconciles alarmsList against the driver's alarms by warning ID. The
 * metadata object is created with the instance and linked back to it in the constructor.
 */
package ndt.mc.shared.definition.thirdparty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Ex_DeviceTypeInfo implements Serializable {
    String accessReadOnlyCommunity;
    String accessReadWriteCommunity;

    public String getAccessReadOnlyCommunity() {
        return accessReadOnlyCommunity;
    }

    public void setAccessReadOnlyCommunity(String accessReadOnlyCommunity) {
        this.accessReadOnlyCommunity = accessReadOnlyCommunity;
    }

    public String getAccessReadWriteCommunity() {
        return accessReadWriteCommunity;
    }

    public void setAccessReadWriteCommunity(String accessReadWriteCommunity) {
        this.accessReadWriteCommunity = accessReadWriteCommunity;
    }
    String name;

    @Override
    public String toString() {
        // Returns only the name, which stays null until setName or a merge sets it.
        return name;
    }

	public String GetDescription()
	{
		// Joins five labelled values with CRLF breaks; a field never set appears as the text null
		// through string concatenation.
		return "名称:"+name+",\r\n"+"生厂商:"+vender+",\r\n"+"版本:"+version+",\r\nReadOnly Community:"+accessReadOnlyCommunity+",\r\nRead/Write Community:"+accessReadWriteCommunity;

	}

    public Ex_DeviceMetadataInfo getMetadata() {
        return metadata;
    }

    public void setMetadata(Ex_DeviceMetadataInfo metadata) {
        this.metadata = metadata;
    }
    /**
     * Field initializers run before the constructor body, so this object already exists when the
     * constructor links it back to this type.
     */
    Ex_DeviceMetadataInfo metadata=new Ex_DeviceMetadataInfo();
    
    List<Ex_DeviceMetadataAlarm> alarmsList = new ArrayList<Ex_DeviceMetadataAlarm>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    String vender;

    public String getVender() {
        return vender;
    }

    public void setVender(String vender) {
        this.vender = vender;
    }
    String version;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Defaults the community strings to public and private; a merge from a driver-reported type
     * replaces both.
     */
    public Ex_DeviceTypeInfo() {
        metadata.setDeviceType(this);
        accessReadOnlyCommunity = "public";
        accessReadWriteCommunity = "private";
    }

    public List<Ex_DeviceMetadataAlarm> getAlarmsList() {
        return alarmsList;
    }

    public void setAlarmsList(List<Ex_DeviceMetadataAlarm> alarmsList) {
        this.alarmsList = alarmsList;
    }
    String specifiedDeviceDriverName;

    public String getSpecifiedDeviceDriverName() {
        return specifiedDeviceDriverName;
    }

    public void setSpecifiedDeviceDriverName(String specifiedDeviceDriverName) {
        this.specifiedDeviceDriverName = specifiedDeviceDriverName;
    }
    List<Ex_DeviceMetadataAlarm> recycledLostAlarmsList = new ArrayList<Ex_DeviceMetadataAlarm>();

    public List<Ex_DeviceMetadataAlarm> getRecycledLostAlarmsList() {
        return recycledLostAlarmsList;
    }

    public void setRecycledLostAlarmsList(List<Ex_DeviceMetadataAlarm> recycledLostAlarmsList) {
        this.recycledLostAlarmsList = recycledLostAlarmsList;
    }

    /**
     * Merges only when both names are non-null and equal; otherwise nothing changes. Scalars and
     * the metadata reference are copied, so afterwards both types share one metadata object, which
     * may be null if the source's was.
     */
    public void CopyFromDriverReportedType(Ex_DeviceTypeInfo typeFromDrivers) {
        if (typeFromDrivers != null && getName() != null && typeFromDrivers.getName() != null && getName().equals(typeFromDrivers.getName())) {
            accessReadOnlyCommunity = typeFromDrivers.accessReadOnlyCommunity;
            accessReadWriteCommunity = typeFromDrivers.accessReadWriteCommunity;
            name = typeFromDrivers.name;
            vender = typeFromDrivers.vender;
            version = typeFromDrivers.version;
            specifiedDeviceDriverName = typeFromDrivers.specifiedDeviceDriverName;

            //直接使用返回的metadata
            metadata = typeFromDrivers.metadata;

            // When the source alarm list is null, alarmsList is left as it is; the recycled-lost,
            // unified and offline-related lists are never touched by this method.
            if (typeFromDrivers.getAlarmsList() != null) {
                for (Ex_DeviceMetadataAlarm AlarmSource : typeFromDrivers.getAlarmsList()) {
                    //检查源中的每一个报警是否存在于目标中
                    boolean found = false;
                    for (Ex_DeviceMetadataAlarm AlarmTarget : alarmsList) {
                        //两个报警标记相同了
                        if (AlarmTarget.getWarnID() == AlarmSource.getWarnID()) {
                            AlarmTarget.setWarnLevel(AlarmSource.getWarnLevel());
                            AlarmTarget.setWarnDescription(AlarmSource.getWarnDescription());
                            AlarmTarget.setOID(AlarmSource.getOID());
                            AlarmTarget.setStrDeviceType(AlarmSource.getStrDeviceType());
                            AlarmTarget.setAlgorithmCatg(AlarmSource.getAlgorithmCatg());
                            AlarmTarget.setAlarmCatg(AlarmSource.getAlarmCatg());
                            AlarmTarget.setBottomThreshold(AlarmSource.getBottomThreshold());
                            AlarmTarget.setReferenceValue(AlarmSource.getReferenceValue());
                            AlarmTarget.setUpperThreshold(AlarmSource.getUpperThreshold());
                            AlarmTarget.setParameterOption(AlarmSource.getParameterOption());
                            AlarmTarget.setValueCatg(AlarmSource.getValueCatg());
                            found = true;
                            break;
                        }

                    }

                    if (found == false) {
                        // An unmatched source alarm is added as the same object, not a copy, so it
                        // is shared with the source list.
                        alarmsList.add(AlarmSource);
                    }
                }


                //如果目标中的报警更多，那么删除此部分报警
                //如果本地中的报警在设备中不存在的话，那么将该报警删除
                List<Ex_DeviceMetadataAlarm> Alarms2DeleteList = new ArrayList<Ex_DeviceMetadataAlarm>();
                // Second pass collects every local alarm whose ID is absent from the source.
                // Example: local IDs 1,2,3 and source IDs 2,4 become 1,2,3,4 after the first pass
                // and 2,4 after this one.
                for (Ex_DeviceMetadataAlarm AlarmTarget : alarmsList) {
                    boolean found = false;

                    for (Ex_DeviceMetadataAlarm AlarmSource : typeFromDrivers.getAlarmsList()) {
                        if (AlarmTarget.getWarnID() == AlarmSource.getWarnID()) {
                            found = true;
                            break;
                        }
                    }

                    if (found == false) {
                        Alarms2DeleteList.add(AlarmTarget);
                    }



                }

                // Removal waits until here because removing from alarmsList inside its for-each
                // loop would throw ConcurrentModificationException.
                alarmsList.removeAll(Alarms2DeleteList);
            }

        }
    }
    List<Integer> offlineRelatedAlarmIDsList=new ArrayList<Integer>();

    public List<Integer> getOfflineRelatedAlarmIDsList() {
        return offlineRelatedAlarmIDsList;
    }

    public void setOfflineRelatedAlarmIDsList(List<Integer> offlineRelatedAlarmIDsList) {
        this.offlineRelatedAlarmIDsList = offlineRelatedAlarmIDsList;
    }

    public void infoConsitencePadding() {
        // Guarded because setMetadata or a merge can leave metadata null.
        if (metadata != null) {
            metadata.infoConsitencePadding();
        }
    }

    public void setUnifiedAlarmsList(List<Ex_DeviceMetadataAlarm> unifiedAlarmsList) {
        this.unifiedAlarmsList = unifiedAlarmsList;
    }
    List<Ex_DeviceMetadataAlarm> unifiedAlarmsList = new ArrayList<Ex_DeviceMetadataAlarm>();

    public List<Ex_DeviceMetadataAlarm> getUnifiedAlarmsList() {
        return unifiedAlarmsList;
    }
}
