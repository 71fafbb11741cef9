package ndt.mc.shared.definition.thirdparty.device.access;

import java.io.Serializable;

/**
 * Serializable reply to a parameter write: whether it succeeded, and the server's error text when
 * it did not.
 */
public class Ex_ParameterWriteResponse implements Serializable {

    boolean success;
    String errorInfo;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }
}
