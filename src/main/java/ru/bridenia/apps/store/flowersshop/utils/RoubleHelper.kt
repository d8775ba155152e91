/*
 * Supplies one fixed currency sign string through a companion function.
 */
package ru.bridenia.apps.store.flowersshop.utils

class RoubleHelper {
    companion object {
        fun getSign(): String {
            return "\u20BD";
        }
    }
}
