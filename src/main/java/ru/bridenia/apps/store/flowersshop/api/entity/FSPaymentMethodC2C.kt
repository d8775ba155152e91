/*
 * Marker subtype of FSPaymentMethod that passes every constructor argument through unchanged.
 */
package ru.bridenia.apps.store.flowersshop.api.entity

class FSPaymentMethodC2C(_methodId: Int?, _name: String?, _image: String?, _description: String?)
    : FSPaymentMethod(_methodId, _name, _image, _description)
