package ndt.mc.shared.definition.thirdparty.notification;

/**
 * Envelope of every UDP notification, sent as JSON. type says what content holds: 0 a heartbeat
 * (Ex_HeartBeatNotificationRecord), 1 an alarm (Ex_McAlarmNotificationRecord), 2 a parameter
 * reading (Ex_McParameterReadingNotificationRecord). content is that record's own JSON text.
 * pocketId rises by one with each notification sent.
 */
public class Ex_McNotificationRecord {

    int pocketId;
    int type;
    String content;

    public int getPocketId() {
        return pocketId;
    }

    public void setPocketId(int pocketId) {
        this.pocketId = pocketId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
