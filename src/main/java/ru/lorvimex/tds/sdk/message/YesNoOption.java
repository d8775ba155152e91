/*
 * Yes and no answers, each carried as a one-letter string value.
 */
package ru.lorvimex.tds.sdk.message;

public enum YesNoOption {
    YES("Y"),
    NO("N");

    public final String strValue;

    YesNoOption(String strValue) {
        this.strValue = strValue;
    }
}
