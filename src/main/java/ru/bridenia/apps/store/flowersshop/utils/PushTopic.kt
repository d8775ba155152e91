/*
 * Names four push-topic kinds: APP, CITY, VERSION and PLATFORM.
 */
package ru.bridenia.apps.store.flowersshop.utils

enum class PushTopic {
    APP, CITY, VERSION, PLATFORM
}
