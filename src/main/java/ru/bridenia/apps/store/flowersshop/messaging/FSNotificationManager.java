/*
 * Keeps one shared instance that stores the push token in private SharedPreferences and turns
 * incoming push messages into system notifications. initInstance must run before getInstance
 * returns anything but null, and setAppContext must be called before any preference or
 * notification method, because each of them dereferences appContext. The two messaging services
 * below reach this class only through getInstance.
 */
package ru.bridenia.apps.store.flowersshop.messaging;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import ru.bridenia.apps.store.flowersshop.RootActivity;

public class FSNotificationManager {

    private static FSNotificationManager mInstance;
    private Context appContext;

    private static String PREF_NAME = "FlowersApp-Prefs";
    private static String PREF_TOKEN_KEY = "FCM-Token";
    private static String PREF_TOPIC_KEY = "FCM-Topic";

    public static void initInstance() {
        // Only the first call creates the instance; later calls keep the existing one and its
        // context.
        if (mInstance == null) {
            mInstance = new FSNotificationManager();
        }
    }

    public void setAppContext(Context context) {
        appContext = context;
    }

    public static FSNotificationManager getInstance()
    {
        // Null until initInstance has run.
        return mInstance;
    }

    public void savePushToken(String token) {
        saveStringToPref(PREF_TOKEN_KEY, token);
    }

    public String getPushToken() {
        return getStringFromPrefs(PREF_TOKEN_KEY);
    }

    private void saveStringToPref(String key, String value) {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // The stored key is the file name joined to the key, e.g. "FlowersApp-Prefs" + "FCM-Token"
        // gives "FlowersApp-PrefsFCM-Token".
        editor.putString(PREF_NAME + key, value);
        // commit writes to disk synchronously on the calling thread before returning.
        editor.commit();
    }

    private String getStringFromPrefs(String key) {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Returns an empty string when nothing has been saved under the key.
        return sharedPreferences.getString(PREF_NAME + key, "");
    }

    // Posts the message on RootActivity's "high-priority" channel; a tap opens RootActivity with
    // the message's data (url, is_ad) as extras.
    public void showNotification(RemoteMessage remoteMessage) {
        Intent intent = new Intent(appContext, RootActivity.class);
        // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TOP drops
        // activities above an existing RootActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        // The time in milliseconds, cast to int, serves as both request code and notification id,
        // so each notification gets its own PendingIntent extras and does not replace earlier
        // ones.
        int id = (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(appContext, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        Notification.Builder builder = new Notification.Builder(appContext, "high-priority")
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // Data-only messages have no notification payload, so title and text stay unset.
        if (notification != null) {
            builder.setContentTitle(notification.getTitle()).setContentText(notification.getBody());
        }
        appContext.getSystemService(NotificationManager.class).notify(id, builder.build());
    }

}
