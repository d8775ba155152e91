package ru.bridenia.apps.store.flowersshop.dialogs

internal class SpannableBuilder {

    private var flags: Int = 0

    fun getFlags(): Int {
        return this.flags
    }

    fun setFlags(flags: Int) {
        this.flags = flags
    }


    /**
     * Must be assigned before reading, or access throws UninitializedPropertyAccessException.
     */
    lateinit var what: Any


}
