// Stand-in for the Tinkoff acquiring SDK's card check types.
package ru.tinkoff.acquiring.sdk.models.enums

enum class CheckType { NO }
