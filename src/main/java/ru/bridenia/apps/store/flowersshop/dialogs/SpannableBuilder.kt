/*
 * Mutable holder for a span object and its Spanned flags; what must be assigned before it is read.
 */
package ru.bridenia.apps.store.flowersshop.dialogs

class SpannableBuilder {

    var flags: Int = 0


    lateinit var what: Any


}
