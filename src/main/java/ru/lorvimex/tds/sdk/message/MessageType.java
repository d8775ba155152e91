package ru.lorvimex.tds.sdk.message;

/**
 * Holds the CReq and CRes strings, each four characters long, as the messageType field requires.
 */
public enum MessageType {
    CREQ("CReq"),
    CRES("CRes");

    public final String strValue;

    MessageType(String strValue) {
        this.strValue = strValue;
    }
}
