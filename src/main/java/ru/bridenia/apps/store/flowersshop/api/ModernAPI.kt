/*
 * Installs or updates the Play Services security provider and tells the user when that fails.
 */
package ru.bridenia.apps.store.flowersshop.api

import android.content.Context
import android.widget.Toast

import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.security.ProviderInstaller

// Updates the security provider through Play Services so that TLS 1.2 is available.
fun Context.installTls12() {
    try {
        // This blocks the calling thread, and both catches absorb the failure, so callers carry on
        // either way.
        ProviderInstaller.installIfNeeded(this)
    } catch (e: GooglePlayServicesRepairableException) {
        // For a repairable failure, Play Services posts a system notification built from the
        // status code.
        val apiAvailabiity = GoogleApiAvailability.getInstance()
        apiAvailabiity.showErrorNotification(this, e.connectionStatusCode)
    } catch (e: GooglePlayServicesNotAvailableException) {
        // When Play Services is missing, only a toast is shown and the provider is left unchanged.
        Toast.makeText(this, "", Toast.LENGTH_LONG).show()
    }
}
