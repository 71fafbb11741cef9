package ndt.mc.shared.definition.thirdparty.device.access;

import java.io.Serializable;

/**
 * Serializable entry of the alarm statistics queries. The client never calls them, so it carries
 * no fields here.
 */
public class Ex_WarnStatInfoOfDevice implements Serializable {
}
