/*
 * One alarm reference entry, identified by Key, holding an upper threshold, a bottom threshold and
 * a reference value, all kept as unparsed strings. It can also carry a replacement warning level,
 * which applies when willOverrideWarnLevel is set.
 */
package ndt.mc.shared.definition.thirdparty;

import java.io.Serializable;

public class Ex_DeviceAlarmReferenceInfo implements Serializable {
    
    String Key;    
    /**
     * Kept as text and never parsed here. Both thresholds and referenceValue start as null until
     * their setters run.
     */
    String UpperThreshold;
    String bottomThreshold;
    String referenceValue;

    /**
     * The constructor sets this to false and the level to -1. The two setters are independent, so
     * turning the flag on does not set a level.
     */
    boolean willOverrideWarnLevel;
    int nOverriddenLevel;

    /**
     * Key is stored as given, including null.
     */
    public Ex_DeviceAlarmReferenceInfo(String Key) {
        this.Key = Key;
        this.willOverrideWarnLevel = false;
        this.nOverriddenLevel = -1;
    }


    /**
     * @return the Key
     */
    public String getKey() {
        return Key;
    }

    /**
     * @param Key the Key to set
     */
    public void setKey(String Key) {
        this.Key = Key;
    }

    /**
     * @return the UpperThreshold
     */
    public String getUpperThreshold() {
        return UpperThreshold;
    }

    /**
     * @param UpperThreshold the UpperThreshold to set
     */
    public void setUpperThreshold(String UpperThreshold) {
        this.UpperThreshold = UpperThreshold;
    }

    /**
     * @return the bottomThreshold
     */
    public String getBottomThreshold() {
        return bottomThreshold;
    }

    /**
     * @param bottomThreshold the bottomThreshold to set
     */
    public void setBottomThreshold(String bottomThreshold) {
        this.bottomThreshold = bottomThreshold;
    }

    /**
     * @return the referenceValue
     */
    public String getReferenceValue() {
        return referenceValue;
    }

    public boolean isWillOverrideWarnLevel() {
        return willOverrideWarnLevel;
    }

    public void setWillOverrideWarnLevel(boolean willOverrideWarnLevel) {
        this.willOverrideWarnLevel = willOverrideWarnLevel;
    }

    public int getnOverriddenLevel() {
        return nOverriddenLevel;
    }

    public void setnOverriddenLevel(int nOverriddenLevel) {
        this.nOverriddenLevel = nOverriddenLevel;
    }

    /**
     * @param referenceValue the referenceValue to set
     */
    public void setReferenceValue(String referenceValue) {
        this.referenceValue = referenceValue;
    }
}
