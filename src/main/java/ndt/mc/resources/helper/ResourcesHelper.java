/*
 * Holds one Ex_McResourcesInfo, given directly or restored from gzip-compressed Java serialization
 * bytes, and answers lookups over it. Most lookups follow the chain device ID to device, device to
 * its type name, type name to device type, type to metadata pages, and pages to parameters matched
 * by index or OID; alarms are matched by warn ID in a type's unified alarm list. Device lookups
 * are cached only while the resources report a started query, and the type list is fetched lazily.
 * getResourcesInRawBytes produces the byte form the byte-array constructor reads.
 */
package ndt.mc.resources.helper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import ndt.mc.shared.definition.thirdparty.Ex_DeviceInfo;
import ndt.mc.shared.definition.thirdparty.Ex_DeviceMetadataAlarm;
import ndt.mc.shared.definition.thirdparty.Ex_DeviceMetadataInfo;
import ndt.mc.shared.definition.thirdparty.Ex_DevicePageInfo;
import ndt.mc.shared.definition.thirdparty.Ex_DeviceParameterInfo;
import ndt.mc.shared.definition.thirdparty.Ex_DeviceTypeInfo;
import ndt.mc.shared.definition.thirdparty.Ex_McResourcesInfo;

public class ResourcesHelper {

	/**
	 * Fetched from resources on first use by getEx_DeviceTypeInfo(String), and fetched again while
	 * null or empty.
	 */
	List<Ex_DeviceTypeInfo> allDeviceTypeList;
	Ex_McResourcesInfo resources;
	/**
	 * Filled and consulted by getDevice only while resources.isIsQueryStarted() is true; no code
	 * here removes entries.
	 */
	private Map<Long, Ex_DeviceInfo> id2Ex_DeviceInfoCacheMap = new HashMap<Long, Ex_DeviceInfo>();
	List<Ex_DeviceTypeInfo> deviceTypeListInCache = null;
	public Ex_McResourcesInfo getResources() {
		return resources;
	}

	public ResourcesHelper( Ex_McResourcesInfo aResources ){
		resources = aResources;
	}
	
	/**
	 * If decompression, deserialization or the cast fails, the stack trace is printed and
	 * resources stays null, so lookups find nothing.
	 */
	public ResourcesHelper( byte[] aResourcesInRawBytse ){
		try{
		 ByteArrayInputStream bin = new ByteArrayInputStream(aResourcesInRawBytse);
		 GZIPInputStream gs = new GZIPInputStream(bin);
		 ObjectInputStream ois = new ObjectInputStream(gs) {
			 @Override
			 protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				 // Each class named in the stream is checked before it is loaded; one outside
				 // isResourceClass's allowed packages aborts readObject with
				 // InvalidClassException.
				 if( !isResourceClass(desc.getName()) ){
					 throw new InvalidClassException(desc.getName(), "unexpected class in resources data");
				 }
				 return super.resolveClass(desc);
			 }
		 };
		 resources = (Ex_McResourcesInfo)ois.readObject();
		 ois.close();
		 bin.close();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Allows classes whose package equals that of Ex_McResourcesInfo, or is exactly java.lang,
	 * java.util or java.math, plus arrays of them and primitive arrays; subpackages such as
	 * java.util.concurrent fail because packages are compared for equality.
	 */
	private static boolean isResourceClass( String className ){
		String name = className;
		// Array names carry one leading bracket per dimension: "[[I" strips to "I", whose single
		// letter marks a primitive element type and is accepted.
		boolean isArray = name.startsWith("[");
		while( name.startsWith("[") ){
			name = name.substring(1);
		}
		if( isArray && name.length() == 1 ){
			return true;
		}
		// Object arrays wrap the element class as L...; so "[Ljava.lang.String;" becomes
		// "java.lang.String", giving package java.lang.
		if( isArray && name.startsWith("L") && name.endsWith(";") ){
			name = name.substring(1, name.length() - 1);
		}
		int dot = name.lastIndexOf('.');
		String pkg = dot < 0 ? "" : name.substring(0, dot);
		String resourcesClass = Ex_McResourcesInfo.class.getName();
		String resourcesPkg = resourcesClass.substring(0, resourcesClass.lastIndexOf('.'));
		return pkg.equals(resourcesPkg) || pkg.equals("java.lang") || pkg.equals("java.util") || pkg.equals("java.math");
	}
	
	/**
	 * Returns the first device with a matching ID; the linear scan runs on a cache miss or
	 * whenever no query has started, and a found device is cached only in the started state.
	 */
	public Ex_DeviceInfo getDevice( long deviceID  ){
		if( resources == null){ return null; }
		
		if(resources.isIsQueryStarted())
		{
			Ex_DeviceInfo device = id2Ex_DeviceInfoCacheMap.get(deviceID);
			if(device != null)
				return device;
		}
		
    	for( Ex_DeviceInfo device : resources.getDevices()){
    		if( device.getID() == deviceID){
    			if(resources.isIsQueryStarted())
    				id2Ex_DeviceInfoCacheMap.put(deviceID, device);
    			return device;
    		}
    	}
    	return null;
	}
	
	/**
	 * Gives an empty string, not null, for an unknown device.
	 */
	public String getDeviceName( long deviceID ){
		Ex_DeviceInfo device = getDevice(deviceID);
		if( device != null ){
			return device.getName();
		}
		else{
			return "";
		}
	}
	
	
    /**
     * Resolves the device by ID, then its type by the device's type name; null if either step
     * fails.
     */
    public Ex_DeviceTypeInfo getEx_DeviceTypeInfo( long deviceID )
    {
        if( resources != null){
            Ex_DeviceInfo device = getDevice(deviceID);
            if( device != null ){
                String strDeviceType = device.getDeviceTypeName();
                Ex_DeviceTypeInfo ex_DeviceTypeInfo = getEx_DeviceTypeInfo(strDeviceType);
                if( ex_DeviceTypeInfo != null ){
                    return ex_DeviceTypeInfo;
                }
            }
        }
        return null;
    }

	/**
	 * Returns the first non-null alarm in the type's unified alarm list with this warn ID.
	 */
	public Ex_DeviceMetadataAlarm getAlarm(String deviceType, int warnID) {
		Ex_DeviceTypeInfo deviceTypeInfo = getEx_DeviceTypeInfo(deviceType);
		if( deviceTypeInfo != null ){
			List<Ex_DeviceMetadataAlarm> alarmList = deviceTypeInfo.getUnifiedAlarmsList();
			if( alarmList != null ){
				for( Ex_DeviceMetadataAlarm alarmInfo:alarmList){
					if( alarmInfo != null && alarmInfo.getWarnID() == warnID ){
						return alarmInfo;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Same search as getAlarm, leaving the loop with break.
	 */
	public Ex_DeviceMetadataAlarm getUnifiedAlarm(String szDeviceType, int nWarnId)
    {
		Ex_DeviceMetadataAlarm retVal = null;
        Ex_DeviceTypeInfo deviceTypeInfo = getEx_DeviceTypeInfo( szDeviceType );
        if(deviceTypeInfo != null)
        {
        	List<Ex_DeviceMetadataAlarm> alarmList = deviceTypeInfo.getUnifiedAlarmsList();
        	if(alarmList != null)
        	{
                for(Ex_DeviceMetadataAlarm alarm : alarmList )
                {
                    if(alarm != null && (alarm.getWarnID() == nWarnId) )
                    {
                        retVal = alarm;
                        break;
                    }
                }
        	}
        }
            
        return retVal;
    }
	
	/**
	 * Finds the page by index through getPage, then the first non-null parameter on it with the
	 * given index.
	 */
	public Ex_DeviceParameterInfo getParameter(long deviceID, long nPageIndex, long nParamerIndex ){
        Ex_DevicePageInfo ex_DevicePageInfo = getPage(deviceID, nPageIndex);
        
        if( ex_DevicePageInfo != null ){
        	for( Ex_DeviceParameterInfo ex_DeviceParamerInfo:ex_DevicePageInfo.getParameters()){
        		if( ex_DeviceParamerInfo != null && ex_DeviceParamerInfo.getIndex() == nParamerIndex ){
        			return ex_DeviceParamerInfo;
        		}
        	}
        }
        
        return null;
	}
	
	public String GetParameterName(long deviceID, long nPageNumber, long nParameterNumber)
	{
		Ex_DeviceParameterInfo ex_DeviceParamerInfo = getParameter(deviceID, nPageNumber, nParameterNumber);
		if( ex_DeviceParamerInfo != null ){
				return ex_DeviceParamerInfo.getName();
		}
		else{
			return "";
		}
	}
	
	/**
	 * Pages come from the type metadata's getParameters list; the first non-null page with a
	 * matching index wins.
	 */
	public Ex_DevicePageInfo getPage(long deviceID, long nPageIndex ){
        Ex_DeviceTypeInfo deviceTypeInfo = getEx_DeviceTypeInfo(deviceID);
        if( deviceTypeInfo == null )
        	return null;
        
        Ex_DeviceMetadataInfo deviceMetadataInfo = deviceTypeInfo.getMetadata();
        if( deviceMetadataInfo != null ){
        	for( Ex_DevicePageInfo pageInfo:deviceMetadataInfo.getParameters() ){
        		if( pageInfo != null && pageInfo.getIndex() == nPageIndex ){
        			return pageInfo;
        		}
        	}
        }
        return null;
	}
	
	public String getPageName(long deviceID, long nPageIndex ){
		Ex_DevicePageInfo pageInfo = getPage(deviceID, nPageIndex);
		if(pageInfo != null ){
			return pageInfo.getName();
		}else{
			return "";
		}
	}
	
    /**
     * Searches every page of the device's type in order and returns the first parameter whose OID
     * equals the given one; a null OID never matches, since equals(null) is false.
     */
    public Ex_DeviceParameterInfo FindParameter(long deviceID, String strParameterOID)
    {
		Ex_DeviceTypeInfo deviceTypeInfo = getEx_DeviceTypeInfo( deviceID );
		if( deviceTypeInfo == null ){
			return null;
		}
		
		Ex_DeviceMetadataInfo pageMetaDataInfo = deviceTypeInfo.getMetadata();
		if( pageMetaDataInfo != null ){
			for( Ex_DevicePageInfo pageInfo:pageMetaDataInfo.getParameters() ){
				for( Ex_DeviceParameterInfo paramerMetaDataInfo:pageInfo.getParameters() ){
					if( paramerMetaDataInfo != null && paramerMetaDataInfo.getOID() != null ){
						if( paramerMetaDataInfo.getOID().equals(strParameterOID) )
							return paramerMetaDataInfo;
					}
				}
			}
		}
		return null;
    }

	
	public Ex_DeviceTypeInfo getEx_DeviceTypeInfo( String strdeviceType )
	{
		if( resources == null){ return null; }
		
		// load the device type list once and reuse it afterwards
		if( allDeviceTypeList == null || allDeviceTypeList.size() <= 0 ){
			// Refetched on every call while the list stays empty, not just once.
			allDeviceTypeList = resources.getAllDeviceTypeList();
		}
		
		// A null type name never matches, because only non-null names are compared.
		for( Ex_DeviceTypeInfo deviceTypeInfo:allDeviceTypeList ){
			if( deviceTypeInfo != null && deviceTypeInfo.getName() != null ){
				if( deviceTypeInfo.getName().equals(strdeviceType)){
					return deviceTypeInfo;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Finds the page holding a parameter with the same OID as parameterInfo, searching the target
	 * device's type; null pages and null parameter lists are skipped.
	 */
	public Ex_DevicePageInfo getParentPage( Ex_DeviceInfo targetDeviceInfo, Ex_DeviceParameterInfo parameterInfo ){
		Ex_DeviceTypeInfo deviceTypeInfo = getEx_DeviceTypeInfo( targetDeviceInfo.getDeviceTypeName() );
		if( deviceTypeInfo != null ){
			Ex_DeviceMetadataInfo deviceMetaDataInfo = deviceTypeInfo.getMetadata();
			if( deviceMetaDataInfo != null ){
				for( Ex_DevicePageInfo pageInfo:deviceMetaDataInfo.getParameters() ){
					if( pageInfo == null || pageInfo.getParameters() == null ){
						continue;
					}
					
					for( Ex_DeviceParameterInfo temParameter:pageInfo.getParameters() ){
						if( temParameter != null && temParameter.getOID() != null ){
							if( temParameter.getOID().equals( parameterInfo.getOID() )) {
								return pageInfo;
							}
						}
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Writes name, Index, valueCatg, OID, parameterUnit, parameterOption and parameterReadonly as
	 * key:value pairs, each but the last ended by a semicolon and CRLF; a null parameter gives an
	 * empty string.
	 */
	public String getEx_DeviceParameterInfoDescription(Ex_DeviceParameterInfo parameterInfo){
		StringBuilder strBuilder = new StringBuilder();
		
		if( parameterInfo != null ){
			strBuilder.append("name:");
			strBuilder.append(parameterInfo.getName());
			strBuilder.append(";\r\n");
			
			strBuilder.append("Index:");
			strBuilder.append(parameterInfo.getIndex());
			strBuilder.append(";\r\n");
			
			strBuilder.append("valueCatg:");
			strBuilder.append(parameterInfo.getValueCatg());
			strBuilder.append(";\r\n");
			
			strBuilder.append("OID:");
			strBuilder.append(parameterInfo.getOID());
			strBuilder.append(";\r\n");
			
			strBuilder.append("parameterUnit:");
			strBuilder.append(parameterInfo.getParameterUnit());
			strBuilder.append(";\r\n");
			
			strBuilder.append("parameterOption:");
			strBuilder.append(parameterInfo.getParameterOption());
			strBuilder.append(";\r\n");
			
			strBuilder.append("parameterReadonly:");
			strBuilder.append(parameterInfo.isParameterReadonly());
			
		}
		
		return strBuilder.toString();
	}
	
	 /**
	  * Inverse of the byte-array constructor: serializes resources through gzip into a byte array,
	  * or prints the stack trace and returns null on failure.
	  */
	 public byte[] getResourcesInRawBytes(){
		 byte[] buf = null;
		 ByteArrayOutputStream bos = new ByteArrayOutputStream(); 
		 try{
		  GZIPOutputStream gz = new GZIPOutputStream( bos );  
		  ObjectOutputStream oos = new ObjectOutputStream(gz);
		  oos.writeObject(resources);  
		  oos.flush();  
		  // Closing here writes the gzip trailer; taking the bytes before this close would give
		  // truncated data that GZIPInputStream cannot read back.
		  oos.close();  
		  buf = bos.toByteArray(); 
		  oos.close();  
		  bos.close();   
		 }catch(Exception ex){
			 ex.printStackTrace();
		 }
		  return buf;
	}
}
