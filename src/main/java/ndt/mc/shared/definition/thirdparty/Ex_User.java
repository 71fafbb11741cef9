package ndt.mc.shared.definition.thirdparty;

import java.io.Serializable;

/**
 * Serializable user entry of Ex_McResourcesInfo's user list. The client reads no user fields, so
 * it carries none here.
 */
public class Ex_User implements Serializable {
}
