package com.ixvibex.autoearpickup;

import android.service.notification.NotificationListenerService;

/**
 * The notification listener that Main_Activity's access switch asks the user to enable. While it
 * is enabled, Service_Class.Accept_receiver may read the telecom media session to answer a call.
 */
public class NotificationListener_Service_class extends NotificationListenerService {
}
