/*
 * The callback a host activity implements to receive Refresh taps from MaintenanceFragment.
 */
package ru.bridenia.apps.store.flowersshop.fragments

interface MaintenanceFragmentEventListener {
    fun maintenanceOnRefresh()
}
