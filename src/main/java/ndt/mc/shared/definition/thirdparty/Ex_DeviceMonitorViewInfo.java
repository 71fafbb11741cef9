/*
 * Describes one monitoring panel: its ID, the device it belongs to, the parameter OID it watches,
 * its category, its sampling interval, and a value range kept as floor and top strings. It only
 * stores and returns these values.
 */
package ndt.mc.shared.definition.thirdparty;

import java.io.Serializable;

public class Ex_DeviceMonitorViewInfo implements Serializable{
	
	@Override
	public String toString() {
		return "Ex_DeviceMonitorViewInfo{ID=" + ID + ", deviceID=" + deviceID + ", strParameterOID=" + strParameterOID + ", nPannelCatg=" + nPannelCatg + ", nSamplingIntervel=" + nSamplingIntervel + ", numberValueRangeFloor=" + numberValueRangeFloor + ", numberValueRangeTop=" + numberValueRangeTop + '}';
	}

	long  ID;//面板ID
    
    long  deviceID;//所属设备ID
    String  strParameterOID;//参数的OID
    int nPannelCatg;//面板的大类别
    int nSamplingIntervel;//采样间隔
    /**
     * Range bounds are strings here, as in Ex_DeviceParameterInfo, and nothing in this class
     * parses them.
     */
    String numberValueRangeFloor;
    String  numberValueRangeTop;

    /**
     * Sets ID to -1 instead of Java's default 0, so an ID never set through setID reads as -1.
     */
    public Ex_DeviceMonitorViewInfo(){
    	ID = -1;
    }
    
    public long getID() {
		return ID;
	}

	public void setID(long iD) {
		ID = iD;
	}

	
    
    /**
     * The int argument is widened to the long field, and every other field keeps its default of 0
     * or null.
     */
    public Ex_DeviceMonitorViewInfo(int ID) {
		super();
		this.ID = ID;
	}

	public long getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(long deviceID) {
		this.deviceID = deviceID;
	}

	public int getnPannelCatg() {
		return nPannelCatg;
	}

	public void setnPannelCatg(int nPannelCatg) {
		this.nPannelCatg = nPannelCatg;
	}

	public String getParameterOID() {
		return strParameterOID;
	}

	public void setParameterOID(String strParameterOID) {
		this.strParameterOID = strParameterOID;
	}

	public int getnSamplingIntervel() {
		return nSamplingIntervel;
	}

	public void setnSamplingIntervel(int nSamplingIntervel) {
		this.nSamplingIntervel = nSamplingIntervel;
	}

	

	public String getNumberValueRangeFloor() {
		return numberValueRangeFloor;
	}

	public void setNumberValueRangeFloor(String numberValueRangeFloor) {
		this.numberValueRangeFloor = numberValueRangeFloor;
	}

	public String getNumberValueRangeTop() {
		return numberValueRangeTop;
	}

	public void setNumberValueRangeTop(String numberValueRangeTop) {
		this.numberValueRangeTop = numberValueRangeTop;
	}


}
