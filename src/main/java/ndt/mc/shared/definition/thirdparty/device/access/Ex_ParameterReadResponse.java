package ndt.mc.shared.definition.thirdparty.device.access;

import java.io.Serializable;

/**
 * Serializable reply to a parameter read: whether it succeeded, and what was read.
 */
public class Ex_ParameterReadResponse implements Serializable {

    boolean success;
    Ex_DeviceParameterValueBuffer valueBuffer;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Ex_DeviceParameterValueBuffer getValueBuffer() {
        return valueBuffer;
    }

    public void setValueBuffer(Ex_DeviceParameterValueBuffer valueBuffer) {
        this.valueBuffer = valueBuffer;
    }
}
