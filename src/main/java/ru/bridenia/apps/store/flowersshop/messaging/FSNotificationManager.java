package ru.bridenia.apps.store.flowersshop.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.RemoteMessage;

/**
 * Singleton that keeps the push token in the app's private SharedPreferences. initInstance() and
 * setAppContext() must run before any other call.
 */
public class FSNotificationManager {

    private static FSNotificationManager mInstance;
    private Context appContext;

    private static String PREF_NAME = "FlowersApp-Prefs";
    private static String PREF_TOKEN_KEY = "FCM-Token";
    private static String PREF_TOPIC_KEY = "FCM-Topic";

    public static void initInstance() {
        if (mInstance == null) {
            mInstance = new FSNotificationManager();
        }
    }

    public void setAppContext(Context context) {
        appContext = context;
    }

    public static FSNotificationManager getInstance()
    {
        // Returns null until initInstance() has been called.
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

        // The stored key is the file name plus the key, for example "FlowersApp-PrefsFCM-Token".
        editor.putString(PREF_NAME + key, value);
        // commit() writes synchronously, so the token is on disk when this returns.
        editor.commit();
    }

    private String getStringFromPrefs(String key) {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Returns an empty string when nothing has been saved yet.
        return sharedPreferences.getString(PREF_NAME + key, "");
    }

    public void showNotification(RemoteMessage remoteMessage) {

    }

}
