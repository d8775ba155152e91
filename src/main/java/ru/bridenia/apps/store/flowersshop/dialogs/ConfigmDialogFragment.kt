/*
 * Colours the first occurrence of target in this string using the span and flags that the apply
 * block sets.
 */
package ru.bridenia.apps.store.flowersshop.dialogs

import android.text.SpannableString

fun SpannableString.spanWith(
        target: String,
        apply: SpannableBuilder.() -> Unit
) {

    val builder = SpannableBuilder().also(apply)

    setSpan(
            builder.what,
            indexOf(target),
            indexOf(target) + target.length,
            builder.flags)
}
