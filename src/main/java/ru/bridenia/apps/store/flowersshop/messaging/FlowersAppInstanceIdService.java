/*
 * Saves each newly issued push token through the shared FSNotificationManager, where getPushToken
 * reads it back.
 */
package ru.bridenia.apps.store.flowersshop.messaging;

import com.google.firebase.messaging.FirebaseMessagingService;

public class FlowersAppInstanceIdService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        FSNotificationManager.getInstance().savePushToken(token);
    }

}
