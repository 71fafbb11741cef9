package ndt.mc.shared.definition.thirdparty.device.access;

import java.io.Serializable;

import ndt.mc.shared.definition.thirdparty.Ex_DeviceParameterValueCatg;

/**
 * Serializable value of one device parameter, kept as text together with its category. The
 * client sets the text to write with setStrValue and sends the object with SetParameter.
 */
public class Ex_DeviceParameterValueInfo implements Serializable {

    String strValue;
    Ex_DeviceParameterValueCatg valueCatg;

    public String getStrValue() {
        return strValue;
    }

    /**
     * Changes only the text; the category stays.
     */
    public void setStrValue(String strValue) {
        this.strValue = strValue;
    }

    /**
     * Sets the text and the category together.
     */
    public void SetValue(String strValue, Ex_DeviceParameterValueCatg valueCatg) {
        this.strValue = strValue;
        this.valueCatg = valueCatg;
    }
}
