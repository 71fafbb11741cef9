package ndt.mc.shared.definition.thirdparty.device.access;

import java.io.Serializable;

import ndt.mc.shared.definition.thirdparty.Ex_DeviceParameterInfo;
import ndt.mc.shared.definition.thirdparty.Ex_DeviceParameterValueCatg;

/**
 * Serializable result of reading one parameter: the parameter read, its value and the value's
 * category.
 */
public class Ex_DeviceParameterValueBuffer implements Serializable {

    Ex_DeviceParameterInfo targetParameter;
    Ex_DeviceParameterValueInfo value;
    Ex_DeviceParameterValueCatg catg;

    public Ex_DeviceParameterInfo getTargetParameter() {
        return targetParameter;
    }

    public void setTargetParameter(Ex_DeviceParameterInfo targetParameter) {
        this.targetParameter = targetParameter;
    }

    public Ex_DeviceParameterValueInfo getValue() {
        return value;
    }

    public void setValue(Ex_DeviceParameterValueInfo value) {
        this.value = value;
    }

    public Ex_DeviceParameterValueCatg getCatg() {
        return catg;
    }

    public void setCatg(Ex_DeviceParameterValueCatg catg) {
        this.catg = catg;
    }

    /**
     * The value's text, as the parameter list shows it and the edit dialogs start from. A missing
     * value or text gives "".
     */
    @Override
    public String toString() {
        if (value == null || value.getStrValue() == null) {
            return "";
        }
        return value.getStrValue();
    }
}
