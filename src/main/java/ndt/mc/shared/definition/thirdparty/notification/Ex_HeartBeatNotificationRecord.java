package ndt.mc.shared.definition.thirdparty.notification;

/**
 * Heartbeat notification (type 0). Its arrival is the message; it carries no fields, so its JSON
 * is "{}".
 */
public class Ex_HeartBeatNotificationRecord {
}
