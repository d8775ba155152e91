/*
 * Forwards each received push message to the shared FSNotificationManager, which must already be
 * initialised and given a context.
 */
package ru.bridenia.apps.store.flowersshop.messaging;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FlowersAppFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        FSNotificationManager.getInstance().showNotification(remoteMessage);
    }

}
