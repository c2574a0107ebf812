package io.rong.push.notification;

/**
 * Stand-in for RongCloud's PushNotificationMessage: a push notification; the app reads nothing from it.
 */
public class PushNotificationMessage {
}
