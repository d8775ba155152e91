/*
 * Checked exception whose message ends with ": " and the field name, also kept in fieldName.
 */
package ru.lorvimex.tds.sdk.validation;

public class FieldValidationException extends Exception {

    public final String fieldName;

    public FieldValidationException(String message, String fieldName) {
        super(message + ": " + fieldName);
        this.fieldName = fieldName;
    }
}
