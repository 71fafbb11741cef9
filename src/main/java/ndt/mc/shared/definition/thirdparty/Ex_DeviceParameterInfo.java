/*
 * Describes one device parameter: its name, index, value category, OID, unit, option list,
 * read-only flag, value range, SNMP value type, control type, adjustment step and an optional
 * value-converter configuration. CopyFrom copies every field from another instance. setValueCatg
 * keeps the adjustment step in line with the category by clearing it for non-numeric types.
 * GetDescription and GetShortDescription build display text, and the short form prefers the
 * converter's output unit when one is set. nParentPageIndex is filled from outside by the owning
 * metadata object.
 */
package ndt.mc.shared.definition.thirdparty;

import java.io.Serializable;

public class Ex_DeviceParameterInfo  implements Serializable{

	
    String name;
    int Index;
    
    Ex_DeviceParameterValueCatg valueCatg = new Ex_DeviceParameterValueCatg();

    String OID;
    private String parameterUnit;
    private String parameterOption;
    private boolean parameterReadonly;
    String numberValueRangeFloor;
    String numberValueRangeTop;
    String snmpValueType;
    private int parameterControlType;
    Double  lfParameterAdjustmentDelta = null;  //默认为null;调整步长
    boolean is2ConvertAsciiArray2String = false;
    /**
     * Starts at -1 until a page index is assigned. Being transient, Java serialization does not
     * carry it, so infoConsitencePadding in Ex_DeviceMetadataInfo has to fill it again.
     */
    transient int nParentPageIndex = -1;
   
    Ex_NdtParameterValueConvertorConfigInfo valueConvertorConfig;

    /**
     * Shallow copy: valueCatg and valueConvertorConfig become the same objects as in source, so
     * setCagCode on the copy's category also changes the source's. The source must not be null.
     * valueCatg is assigned directly, not through setValueCatg, so the copied adjustment step is
     * kept even for a non-numeric category.
     */
    public void CopyFrom(Ex_DeviceParameterInfo source)
    {
        this.name = source.name;
        this.Index= source.Index;
        this.valueCatg= source.valueCatg;
        this.OID= source.OID;
        this.parameterUnit= source.parameterUnit;
        this.parameterOption= source.parameterOption;
        this.parameterControlType= source.parameterControlType;
        this.parameterReadonly= source.parameterReadonly;
        this.numberValueRangeFloor= source.numberValueRangeFloor;
        this.numberValueRangeTop= source.numberValueRangeTop;
        this.snmpValueType= source.snmpValueType;
        this.lfParameterAdjustmentDelta= source.lfParameterAdjustmentDelta;
        this.is2ConvertAsciiArray2String= source.is2ConvertAsciiArray2String;
        this.nParentPageIndex= source.nParentPageIndex;
        this.valueConvertorConfig= source.valueConvertorConfig;

    }

	@Override
	public String toString() {
		return "Ex_DeviceParameterInfo{" + "name=" + name + ", Index=" + Index + ", valueCatg=" + valueCatg + ", OID=" + OID + ", parameterUnit=" + parameterUnit + ", parameterOption=" + parameterOption + ", parameterControlType=" + parameterControlType + ", parameterReadonly=" + parameterReadonly + ", numberValueRangeFloor=" + numberValueRangeFloor + ", numberValueRangeTop=" + numberValueRangeTop + ", snmpValueType=" + snmpValueType + ", lfParameterAdjustmentDelta=" + lfParameterAdjustmentDelta + ", is2ConvertAsciiArray2String=" + is2ConvertAsciiArray2String + ", nParentPageIndex=" + nParentPageIndex + '}';
	}

    public String GetDescription()//返回参数的说明
    {	
    	//单位和候选项为空时不输出
        String strDescription="名称："+ name+",\r\n 索引:"+Index+", \r\n 值类型:"+valueCatg+", \r\n OID："+OID ; 
        if(parameterUnit != null && parameterUnit.length() > 0)
        	strDescription+=", \r\n 单位："+parameterUnit;
        if(parameterOption != null && parameterOption.length() > 0)
        	strDescription+=", \r\n 选择候选项："+parameterOption;
        strDescription+=", \r\n 是否只读："+parameterReadonly;
        return strDescription;
    }
    

    public String GetShortDescription()
    {
        String strDescription="名称："+ name+",索引:"+Index;
        // No unit is shown when parameterUnit is null or empty, even if a converter defines a
        // converted unit.
        if(parameterUnit != null && parameterUnit.length() > 0)
        {
            String strParameterUnit = this.getParameterUnit();//重构单位的过程需要关注换算关系：
            // The converted unit replaces parameterUnit only when the config exists, reports
            // isValide, and has a non-empty unit after conversion. For example, unit "mV" with a
            // valid converter giving "V" yields ",单位：V".
            if(this.getValueConvertorConfig() != null && this.getValueConvertorConfig().isValide() && this.getValueConvertorConfig().getParameterUnitAfterConvertion()!= null && !this.getValueConvertorConfig().getParameterUnitAfterConvertion().isEmpty())
            {
                strParameterUnit = this.getValueConvertorConfig().getParameterUnitAfterConvertion();
            }
            strDescription+=",单位："+strParameterUnit;
        }
            
        return strDescription;
    }

    public  int getIndex() {
        return Index;
    }

    
    public void setIndex(int Index) {
        this.Index = Index;
    }

    public  String getOID() {
        return OID;
    }

    public void setOID(String OID) {
        this.OID = OID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Ex_DeviceParameterValueCatg getValueCatg() {
        return valueCatg;
    }

    public void setValueCatg(Ex_DeviceParameterValueCatg valueCatg) {
        this.valueCatg = valueCatg;
        // Keeps the step only for the integer (2) and float (4) codes, so switching to
        // NDT_StringValueType (5) sets it to null. A null category leaves the step as it was. Set
        // the category before the step, because a later call with a non-numeric type clears it.
        if(valueCatg!=null && valueCatg.getCagCode() !=Ex_DeviceParameterValueCatg.NDT_IntegerValueType && valueCatg.getCagCode() !=Ex_DeviceParameterValueCatg.NDT_FloatValueType)
            lfParameterAdjustmentDelta = null;
    }

    public int getParameterControlType() {
        return parameterControlType;
    }

    public void setParameterControlType(int parameterControlType) {
        this.parameterControlType = parameterControlType;
    }

    public String getParameterOption() {
        return parameterOption;
    }

    public void setParameterOption(String parameterOption) {
        this.parameterOption = parameterOption;
    }

    public boolean isParameterReadonly() {
        return parameterReadonly;
    }

    public void setParameterReadonly(boolean parameterReadonly) {
        this.parameterReadonly = parameterReadonly;
    }

    public String getParameterUnit() {
        return parameterUnit;
    }

    public void setParameterUnit(String parameterUnit) {
        this.parameterUnit = parameterUnit;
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

    public String getSnmpValueType() {
        return snmpValueType;
    }

    public void setSnmpValueType(String snmpValueType) {
        this.snmpValueType = snmpValueType;
    }

    public Double getLfParameterAdjustmentDelta() {
        return lfParameterAdjustmentDelta;
    }

    /**
     * No category check is made here, so a step can still be set on a non-numeric parameter after
     * setValueCatg.
     */
    public void setLfParameterAdjustmentDelta(Double lfParameterAdjustmentDelta) {
        this.lfParameterAdjustmentDelta = lfParameterAdjustmentDelta;
    }

    public boolean isIs2ConvertAsciiArray2String() {
        return is2ConvertAsciiArray2String;
    }

    public void setIs2ConvertAsciiArray2String(boolean is2ConvertAsciiArray2String) {
        this.is2ConvertAsciiArray2String = is2ConvertAsciiArray2String;
    }

   

    public int getnParentPageIndex() {
        return nParentPageIndex;
    }

    public void setnParentPageIndex(int nParentPageIndex) {
        this.nParentPageIndex = nParentPageIndex;
    }

    public Ex_NdtParameterValueConvertorConfigInfo getValueConvertorConfig() {
        return valueConvertorConfig;
    }

    public void setValueConvertorConfig(Ex_NdtParameterValueConvertorConfigInfo valueConvertorConfig) {
        this.valueConvertorConfig = valueConvertorConfig;
    }
}
