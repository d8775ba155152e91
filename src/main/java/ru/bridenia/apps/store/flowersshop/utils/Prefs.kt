/*
 * Wraps one private SharedPreferences file as typed properties for the customer's name and phone,
 * a startup-show date and a set of push topics. Each setter writes asynchronously with apply.
 */
package ru.bridenia.apps.store.flowersshop.utils

import android.content.Context
import android.content.SharedPreferences
import java.util.Date
import java.util.HashSet

class Prefs(context: Context) {
    private val PREFS_FILENAME = "ru.bridenia.flowersshop.prefs"
    private val KEY_CUSTOMER_NAME = "KEY_CUSTOMER_NAME"
    private val KEY_CUSTOMER_PHONE = "KEY_CUSTOMER_PHONE"
    private val KEY_STARTUP_SHOW_DATE = "KEY_STARTUP_SHOW_DATE"
    private val KEY_FIREBASE_TOPICS = "KEY_FIREBASE_TOPICS"

    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)

    var customerName: String
        get() = prefs.getString(KEY_CUSTOMER_NAME, "") ?: ""
        set(fio) = prefs.edit().putString(KEY_CUSTOMER_NAME, fio).apply()

    var customerPhone: String
        get() = prefs.getString(KEY_CUSTOMER_PHONE, "") ?: ""
        set(value) = prefs.edit().putString(KEY_CUSTOMER_PHONE, value).apply()

    /**
     * An unset value reads as zero milliseconds, giving Date(0), the epoch.
     */
    var startupLastShowDate: Date
        get() = Date(prefs.getLong(KEY_STARTUP_SHOW_DATE, 0))
        set(value) = prefs.edit().putLong(KEY_STARTUP_SHOW_DATE, value.time).apply()

    /**
     * The getter returns a fresh copy, so changing it stores nothing; assign the whole set back to
     * save it.
     */
    var firebaseTopics: HashSet<String>
        get() = HashSet(prefs.getStringSet(KEY_FIREBASE_TOPICS, HashSet<String>()))
        set(topics) = prefs.edit().putStringSet(KEY_FIREBASE_TOPICS, topics).apply()
}
