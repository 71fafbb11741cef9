/*
 * Holds one alarm definition for a device: its OID, warn ID and level, description, thresholds and
 * reference value as text, value category, parse algorithm, alarm category, and the cause and
 * solution texts. The constructor gives valueCatg, algorithmCatg and alarmCatg fresh objects, so
 * the category and GetDescription can be used right away, and the setters can later replace them.
 * strGetAlarmKey and GetDescription build strings from these fields, the first as a lookup key and
 * the second as multi-line display text.
 */
package ndt.mc.shared.definition.thirdparty;

import java.io.Serializable;

public class Ex_DeviceMetadataAlarm implements Serializable{


	@Override
	public String toString() {
		return "DeviceMetadataAlarm{OID=" + OID + ", warnDescription=" + warnDescription + ", warnID=" + warnID + ", warnLevel=" + warnLevel + ", valueCatg=" + valueCatg + ", referenceValue=" + referenceValue + ", strDeviceType=" + strDeviceType + ", UpperThreshold=" + UpperThreshold + ", bottomThreshold=" + bottomThreshold + ", algorithmCatg=" + algorithmCatg + ", parameterOption=" + parameterOption + ", alarmCatg=" + alarmCatg + ", strCauseOrReason=" + strCauseOrReason + ", strSolutions=" + strSolutions + '}';
	}

    String OID;
    String warnDescription;
    int warnID;
    int warnLevel;
 /**
  * Created during field initialization, before the constructor body runs, so the constructor can
  * set its code directly.
  */
 Ex_DeviceParameterValueCatg valueCatg=new Ex_DeviceParameterValueCatg();
 String referenceValue;//该报警参数的参考值
 String strDeviceType;
 /**
  * Both thresholds are kept as strings and are not parsed or compared anywhere in this class.
  */
 String UpperThreshold;
 String bottomThreshold;
 Ex_AlarmParseAlgorithmCatg algorithmCatg;
 private  String parameterOption;//参数的候选选项集合描述
 
  Ex_AlarmCatg alarmCatg;
  String strCauseOrReason;//原因
  String strSolutions;//处理方案


   //构造函数中实例化一些字段
   	public Ex_DeviceMetadataAlarm(){
		// NDT_Others is also the default CagCode of a new Ex_DeviceParameterValueCatg.
		valueCatg.setCagCode(Ex_DeviceParameterValueCatg.NDT_Others);
	    // GetDescription calls toString on this object and getID on alarmCatg with no null checks,
	    // so both need a value; passing null to setAlgorithmCatg or setAlarmCatg makes
	    // GetDescription throw a NullPointerException.
	    algorithmCatg = new Ex_AlarmParseAlgorithmCatg();
	    alarmCatg = new Ex_AlarmCatg();
	    
	}

    public String getOID() {
		return OID;
	}

	public void setOID(String OID) {
		this.OID = OID;
	}
  
 public Ex_DeviceParameterValueCatg getValueCatg() {
		return valueCatg;
	}

	public void setValueCatg(Ex_DeviceParameterValueCatg valueCatg) {
		this.valueCatg = valueCatg;
	}

    public String getUpperThreshold() {
		return UpperThreshold;
	}

	public void setUpperThreshold(String UpperThreshold) {
		this.UpperThreshold = UpperThreshold;
	}

	

	public String getBottomThreshold() {
		return bottomThreshold;
	}

	public void setBottomThreshold(String bottomThreshold) {
		this.bottomThreshold = bottomThreshold;
	}

  

	public String getReferenceValue() {
		return referenceValue;
	}

	public void setReferenceValue(String referenceValue) {
		this.referenceValue = referenceValue;
	}

   
    public String getWarnDescription() {
		return warnDescription;
	}

	public void setWarnDescription(String warnDescription) {
		this.warnDescription = warnDescription;
	}


    public int getWarnID() {
		return warnID;
	}

	public void setWarnID(int warnID) {
		this.warnID = warnID;
	}

   
    public int getWarnLevel() {
		return warnLevel;
	}

	public void setWarnLevel(int warnLevel) {
		this.warnLevel = warnLevel;
	}

    //由设备类型、报警ID和报警级别组合生成一个用于做报警处理的键
    public String strGetAlarmKey()
    {
        // Joins device type, warn ID and warn level with no separator, and drops a null device
        // type. For type "UPS", ID 12 and level 3 the key is "UPS123", and with a null type it is
        // "123". The leading "" makes the null branch a string concatenation; without it, 12 + 3
        // would be added as ints and give 15.
        return  (strDeviceType != null)?(strDeviceType +warnID + warnLevel):("" +warnID + warnLevel);
    }

    
    public String getStrDeviceType() {
		return strDeviceType;
	}

	public void setStrDeviceType(String strDeviceType) {
		this.strDeviceType = strDeviceType;
	}

   

	public String getParameterOption() {
		return parameterOption;
	}

	public void setParameterOption(String parameterOption) {
		this.parameterOption = parameterOption;
	}
    
  
    /*
        返回报警主要属性字段的描述：
    */
    public  String GetDescription()//返回参数的说明
    {
        // Builds the text with \r\n breaks, and null text fields appear as "null". The alarm
        // category is shown through Ex_AlarmCatg.getDescription, looked up by its ID, not through
        // its own toString.
        String strDescription="描述："+ warnDescription+",\r\n OID:"+OID+", \r\n warnID:"+warnID + ", \r\n warnLevel："+warnLevel ;        
        strDescription+=", \r\n UpperThreshold："+UpperThreshold;
        strDescription+=", \r\n bottomThreshold："+bottomThreshold;
        strDescription+=", \r\n algorithmCatg："+algorithmCatg.toString();
        strDescription+=", \r\n alarmCatg："+Ex_AlarmCatg.getDescription(alarmCatg.getID());
        return strDescription;
    }

    public Ex_AlarmParseAlgorithmCatg getAlgorithmCatg() {
		return algorithmCatg;
	}

	public void setAlgorithmCatg(Ex_AlarmParseAlgorithmCatg algorithmCatg) {
		this.algorithmCatg = algorithmCatg;
	}


	 public Ex_AlarmCatg getAlarmCatg() {
			return alarmCatg;
		}

		public void setAlarmCatg(Ex_AlarmCatg alarmCatg) {
			this.alarmCatg = alarmCatg;
		}

		public String getStrCauseOrReason() {
			return strCauseOrReason;
		}

		public void setStrCauseOrReason(String strCauseOrReason) {
			this.strCauseOrReason = strCauseOrReason;
		}

		public String getStrSolutions() {
			return strSolutions;
		}

		public void setStrSolutions(String strSolutions) {
			this.strSolutions = strSolutions;
		}
}
