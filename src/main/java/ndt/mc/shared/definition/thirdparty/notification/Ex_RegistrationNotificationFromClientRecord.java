package ndt.mc.shared.definition.thirdparty.notification;

/**
 * Sent as JSON by the client to the server's UDP port to register, or renew, the client for
 * notifications: its app id and how long the registration stays valid.
 */
public class Ex_RegistrationNotificationFromClientRecord {

    int appId;
    int nValidTimeSpanInMiliSeconds;

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getnValidTimeSpanInMiliSeconds() {
        return nValidTimeSpanInMiliSeconds;
    }

    public void setnValidTimeSpanInMiliSeconds(int nValidTimeSpanInMiliSeconds) {
        this.nValidTimeSpanInMiliSeconds = nValidTimeSpanInMiliSeconds;
    }
}
