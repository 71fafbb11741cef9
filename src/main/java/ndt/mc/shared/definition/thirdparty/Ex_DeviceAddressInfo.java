package ndt.mc.shared.definition.thirdparty;

import java.io.Serializable;

/**
 * Serializable address of a device, kept as text. It starts empty, never null.
 */
public class Ex_DeviceAddressInfo implements Serializable {

    String strAddress = "";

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
