/*
 * Decides whether the startup animation should play: only when the resource flag enables it and
 * the last recorded show is older than three hours; setShown stores the current time.
 */
package ru.bridenia.apps.store.flowersshop.utils

import android.content.Context

import java.util.Calendar
import java.util.Date

import ru.bridenia.apps.store.flowersshop.R

class StartupAnimationManager(context: Context) {
    private val isActive = context.resources.getBoolean(R.bool.startup_need_animation)
    private val prefs: Prefs = Prefs(context)

    val needShowStartupAnimation: Boolean
        get() = isActive && prefs.startupLastShowDate < Calendar.getInstance().apply { add(Calendar.HOUR, -3) }.time

    fun setShown() {
        prefs.startupLastShowDate = Date()
    }
}
