package ndt.mc.shared.definition.thirdparty;

import java.io.Serializable;

/**
 * Serializable address of a device, kept as text. It starts empty, never null, unless a setter
 * passes null.
 */
public class Ex_DeviceAddressInfo implements Serializable {

    String strAddress = "";

    public String getStrAddress() {
        return strAddress;
    }

    public void setStrAddress(String strAddress) {
        this.strAddress = strAddress;
    }

    /**
     * A null source is ignored, like Ex_DeviceInfo.copy.
     */
    public void copy(Ex_DeviceAddressInfo source) {
        if (source != null) {
            this.strAddress = source.strAddress;
        }
    }

    @Override
    public String toString() {
        return strAddress;
    }
}
