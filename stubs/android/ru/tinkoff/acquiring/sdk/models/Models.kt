// Stand-in for the Tinkoff acquiring SDK's payment state and Google Pay settings.
package ru.tinkoff.acquiring.sdk.models

abstract class AsdkState

class GooglePayParams(val terminalKey: String, val environment: Int)
