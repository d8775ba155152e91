package ru.lorvimex.tds.sdk.error;

/**
 * EMV 3-D Secure error codes the SDK reports, each with its protocol error number.
 */
public enum ErrorCode {
    RECEIVED_MESSAGE_INVALID(101),
    REQUIRED_DATA_MISSING(201),
    DATA_FORMAT_INVALID(203),
    TRANSACTION_ID_NOT_RECOGNIZED(301),
    DATA_DECRYPTION_FAILURE(302);

    public final int code;

    ErrorCode(int code) {
        this.code = code;
    }
}
