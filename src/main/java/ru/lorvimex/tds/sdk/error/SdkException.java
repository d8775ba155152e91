/*
 * Carries an ErrorCode together with a description and a detail. Its message joins all three, for
 * example "101 Message is not a JSON object (detail)".
 */
package ru.lorvimex.tds.sdk.error;

public class SdkException extends Exception {

    public final ErrorCode errorCode;
    public final String errorDescription;
    public final String errorDetail;

    public SdkException(ErrorCode errorCode, String description, String detail) {
        super(errorCode.code + " " + description + " (" + detail + ")");
        this.errorCode = errorCode;
        this.errorDescription = description;
        this.errorDetail = detail;
    }
}
