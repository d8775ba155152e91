// Stand-in for the Tinkoff acquiring SDK's payment error.
package ru.tinkoff.acquiring.sdk.exceptions

class AcquiringSdkException(message: String) : RuntimeException(message)
