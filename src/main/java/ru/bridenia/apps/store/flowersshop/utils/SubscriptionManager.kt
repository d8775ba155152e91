/*
 * Keeps Firebase Cloud Messaging topic subscriptions in line with the current shop, storing in
 * Prefs the set of topics it treats as subscribed. manageTopics compares that saved set with the
 * topics built from the network id and current city, subscribing to new ones and unsubscribing
 * from stale ones. The saved set changes only in success or failure callbacks, so it follows the
 * server's answers rather than the requests.
 */
package ru.bridenia.apps.store.flowersshop.utils

import android.content.res.Resources

import com.google.firebase.messaging.FirebaseMessaging

import ru.bridenia.apps.store.flowersshop.R
import ru.bridenia.apps.store.flowersshop.api.ShopManager

class SubscriptionManager(_shopManager: ShopManager) {
    private val resources: Resources = _shopManager.context.resources
    private val shopManager = _shopManager
    private val prefs = Prefs(shopManager.context)

    private val actualTopics: HashSet<String>
        get() {
            val networkId = resources.getString(R.string.network_id)
            // With no current shop the city id falls back to 0, so the city topic ends in
            // "-city-0".
            val cityId = shopManager.currentShop?.cityId ?: 0

            return PushTopic.values().map {
                when (it) {
                    PushTopic.APP -> "flowers-app"
                    PushTopic.PLATFORM -> "flowers-android"
                    PushTopic.CITY -> "flowers-$networkId-city-$cityId"
                    PushTopic.VERSION -> "flowers-$networkId-1.7.4"
                }
            }.toHashSet()
        }

    // Topics that failed to unsubscribe are saved so that manageTopics removes them later
    fun unsubscribeFromLegacy(cityId: Int) {
        val prefix = resources.getString(R.string.legacy_firebase_topic_prefix)
        val fim = FirebaseMessaging.getInstance()

        "${prefix}all".also { topicName ->
            fim.unsubscribeFromTopic(topicName)
                .addOnFailureListener { saveTopic(topicName) }
        }
        "$prefix$cityId".also { topicName ->
            fim.unsubscribeFromTopic(topicName)
                .addOnFailureListener { saveTopic(topicName) }
        }


    }

    fun manageTopics() {
        val fim = FirebaseMessaging.getInstance()
        val actualTopics = actualTopics

        // Set difference, e.g. saved {A, B} and actual {B, C} gives toRemove {A} and toSubscribe
        // {C}.
        val toRemove = prefs.firebaseTopics - actualTopics
        val toSubscribe = actualTopics - prefs.firebaseTopics

        // A topic is saved only after the subscription succeeds; a failed one stays missing and is
        // retried on the next call.
        toSubscribe.forEach { topic ->
            fim.subscribeToTopic(topic)
                .addOnSuccessListener { saveTopic(topic) }
        }

        toRemove.forEach { topic ->
            fim.unsubscribeFromTopic(topic)
                .addOnSuccessListener { removeTopic(topic) }
        }
    }

    private fun saveTopic(topic: String) {
        print("FIM +topic $topic")
        prefs.apply {
            // The stored set is read, changed in place, then assigned back so that the Prefs
            // setter persists it.
            firebaseTopics = firebaseTopics
                .apply { add(topic) }
        }
    }

    private fun removeTopic(topic: String) {
        print("FIM -topic $topic")
        prefs.apply {
            firebaseTopics = firebaseTopics
                .apply { remove(topic) }
        }
    }
}
