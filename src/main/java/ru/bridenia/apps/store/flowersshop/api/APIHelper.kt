/*
 * Builds request URLs that point at the current shop's API handler script.
 */
package ru.bridenia.apps.store.flowersshop.api

import android.content.Context

import ru.bridenia.apps.store.flowersshop.FlowersShop

class APIHelper(context: Context) {
    /**
     * Without a FlowersShop application or a current shop, the base becomes empty and the URL
     * stays relative.
     */
    val shopBaseURL: String = "${(context.applicationContext as? FlowersShop)
            ?.getCurrentShop()?.currentShop?.baseURL ?: ""}/api/handler.php"

    fun urlForRequest(request: String): String {
        return "$shopBaseURL?request=$request"
    }
}
