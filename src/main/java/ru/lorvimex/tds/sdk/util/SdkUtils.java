/*
 * Static helpers for the SDK: a downsampling bitmap decoder, checks on a challenge response, a
 * system service lookup and a comma joiner. validateChallengeResponse first runs the two
 * reflective validators, which read @Required and @Length on the message's declared fields. It
 * then checks the header fields one at a time. The first failure stops it with an SdkException
 * whose error code separates missing, malformed and unrecognized values.
 */
package ru.lorvimex.tds.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;

import ru.lorvimex.tds.sdk.error.ErrorCode;
import ru.lorvimex.tds.sdk.error.SdkException;
import ru.lorvimex.tds.sdk.log.LogLevel;
import ru.lorvimex.tds.sdk.log.SdkLogger;
import ru.lorvimex.tds.sdk.message.MessageType;
import ru.lorvimex.tds.sdk.message.ProtocolMessage;
import ru.lorvimex.tds.sdk.validation.FieldValidationException;
import ru.lorvimex.tds.sdk.validation.Length;
import ru.lorvimex.tds.sdk.validation.Required;

public class SdkUtils {

    public static Bitmap decodeSampledBitmap(String fileName, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this decode only fills outWidth and outHeight and allocates
        // no pixels.
        BitmapFactory.decodeFile(fileName, options);

        // Calculate inSampleSize
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image already within both requested sizes keeps inSampleSize 1 and decodes at full
        // size.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                // Example: for 4000x3000 with 1000x750 requested, half sizes are 2000x1500. The
                // factor becomes 2 (1000x750 still fits), then 4 (500x375 fails), so the image
                // decodes at 1000x750.
                inSampleSize *= 2;
            }
        }
        options.inSampleSize = inSampleSize;

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // The second decode uses the same options object, now with the sample size set, and
        // returns the downsampled bitmap.
        return BitmapFactory.decodeFile(fileName, options);
    }

    /**
     * nextSerial is the counter value the caller expects in this response. The order of checks
     * decides which error is reported when several fields are wrong.
     */
    public static void validateChallengeResponse(ProtocolMessage response, String messageVersion, String sdkTransID,
                                                 String acsTransId, String threeDSServerTransID, byte nextSerial) throws SdkException {
        try {
            // Reflective checks run before the explicit ones, so a missing @Required string is
            // reported under its own field name first.
            validateRequiredFields(response);
        } catch (FieldValidationException e) {
            throw new SdkException(
                    ErrorCode.REQUIRED_DATA_MISSING,
                    "Required message element is missing",
                    e.fieldName
            );
        }

        try {
            validateFieldLengths(response);
        } catch (FieldValidationException e) {
            throw new SdkException(
                    ErrorCode.DATA_FORMAT_INVALID,
                    "Data element not in the required format",
                    e.fieldName
            );
        }

        // Whitespace-only values count as missing here, unlike in validateRequiredFields, which
        // only rejects empty strings.
        if (response.messageType == null || response.messageType.trim().isEmpty()) {
            throw new SdkException(
                    ErrorCode.REQUIRED_DATA_MISSING,
                    "Required message element is missing",
                    "messageType"
            );
        }

        // Any message type other than CRES is rejected, with the received type as the detail.
        if (!MessageType.CRES.strValue.equals(response.messageType)) {
            throw new SdkException(
                    ErrorCode.RECEIVED_MESSAGE_INVALID,
                    "Wrong message type",
                    response.messageType
            );
        }

        if (response.messageVersion == null || response.messageVersion.trim().isEmpty()) {
            throw new SdkException(
                    ErrorCode.REQUIRED_DATA_MISSING,
                    "Required message element is missing",
                    "messageVersion"
            );
        }

        // The expected values are dereferenced directly, so messageVersion, sdkTransID, acsTransId
        // and threeDSServerTransID must be non-null.
        if (!messageVersion.equals(response.messageVersion)) {
            throw new SdkException(
                    ErrorCode.DATA_FORMAT_INVALID,
                    "Message version does not match the value set by 3DS server",
                    response.messageVersion
            );
        }

        if (response.sdkTransID == null || response.sdkTransID.trim().isEmpty()) {
            throw new SdkException(
                    ErrorCode.REQUIRED_DATA_MISSING,
                    "Required message element is missing",
                    "sdkTransId"
            );
        }

        // The three transaction ID checks each name which ID failed only in the message text; all
        // share TRANSACTION_ID_NOT_RECOGNIZED.
        if (!sdkTransID.equals(response.sdkTransID)) {
            throw new SdkException(
                    ErrorCode.TRANSACTION_ID_NOT_RECOGNIZED,
                    "Transaction id not valid",
                    "Transaction id is not recognized"
            );
        }

        if (response.acsTransID == null || response.acsTransID.trim().isEmpty()) {
            throw new SdkException(
                    ErrorCode.REQUIRED_DATA_MISSING,
                    "Required message element is missing",
                    "acsTransId"
            );
        }

        if (!acsTransId.equals(response.acsTransID)) {
            throw new SdkException(
                    ErrorCode.TRANSACTION_ID_NOT_RECOGNIZED,
                    "Transaction id not valid",
                    "ACS transaction id is not recognized"
            );
        }

        if (response.threeDSServerTransID == null || response.threeDSServerTransID.trim().isEmpty()) {
            throw new SdkException(
                    ErrorCode.REQUIRED_DATA_MISSING,
                    "Required message element is missing",
                    "threeDSServerTransID"
            );
        }

        if (!threeDSServerTransID.equals(response.threeDSServerTransID)) {
            throw new SdkException(
                    ErrorCode.TRANSACTION_ID_NOT_RECOGNIZED,
                    "Transaction id not valid",
                    "DS transaction id is not recognized"
            );
        }

        if (response.acsCounterAtoS == null || response.acsCounterAtoS.trim().isEmpty()) {
            throw new SdkException(
                    ErrorCode.REQUIRED_DATA_MISSING,
                    "Required message element is missing",
                    "acsCounterAtoS"
            );
        }

        try {
            // Byte.parseByte accepts only -128 to 127. For example, "128" or "01a" ends in the
            // NumberFormatException branch as DATA_FORMAT_INVALID, while "5" against an expected 6
            // gives DATA_DECRYPTION_FAILURE.
            byte received = Byte.parseByte(response.acsCounterAtoS);
            if (received != nextSerial) {
                throw new SdkException(
                        ErrorCode.DATA_DECRYPTION_FAILURE,
                        "Wrong element value. Expected " + nextSerial + " found " + received,
                        "cResCounterAtoS"
                );
            }
        } catch (NumberFormatException nfe) {
            throw new SdkException(
                    ErrorCode.DATA_FORMAT_INVALID,
                    "Data element not in required format",
                    "cResCounterAtoS"
            );
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T getSystemService(Context context, final String serviceName) {
        try {
            return (T) context.getSystemService(serviceName);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Joins the values with commas and no spaces: ["a","b","c"] gives "a,b,c" and a single value
     * is returned as is. Both a null list and an empty list give null, not "".
     */
    public static String joinValues(List<String> values) {
        if (values != null && !values.isEmpty()) {
            StringBuilder sb = new StringBuilder(values.get(0));

            for (int q = 1; q < values.size(); q++) {
                sb.append(",").append(values.get(q));
            }

            return sb.toString();
        } else {
            return null;
        }
    }

    /**
     * Throws exception in case of missing required fields' values
     *
     * @param ob Object to be validated
     * @throws FieldValidationException in case of any validation error occurred
     */
    public static void validateRequiredFields(Object ob) throws FieldValidationException {
        // getDeclaredFields covers only fields declared on the object's own class, not inherited
        // ones.
        for (Field f : ob.getClass().getDeclaredFields()) {
            // A field is skipped if it is an array, a primitive, or a type that Collection can be
            // assigned to, such as Collection, Iterable or Object.
            if (!f.getType().isArray() && !f.getType().isAssignableFrom(Collection.class) && !f.getType().isPrimitive()) {
                for (Annotation annotation : f.getDeclaredAnnotations()) {
                    if (annotation instanceof Required) {
                        // Only fields typed String or one of its supertypes are checked. Fields
                        // reflection cannot read are skipped through the ignored exceptions,
                        // because setAccessible is not called here.
                        if (f.getType().isAssignableFrom(String.class)) {
                            try {
                                String value = (String) f.get(ob);
                                // Both null and "" fail the check, while "  " passes. The first
                                // failing field ends the scan.
                                if (value == null || value.isEmpty()) {
                                    throw new FieldValidationException(
                                            "Required field is missing",
                                            f.getName()
                                    );
                                }
                            } catch (IllegalArgumentException | IllegalAccessException ignore) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike validateRequiredFields, this checks every declared field with no type filter, and it
     * turns on access so private fields can be read.
     */
    public static void validateFieldLengths(Object ob) throws FieldValidationException {
        for (Field f : ob.getClass().getDeclaredFields()) {
            for (Annotation annotation : f.getDeclaredAnnotations()) {
                if (annotation instanceof Length) {
                    int min = ((Length) annotation).min();
                    int max = ((Length) annotation).max();
                    if (f.getType().isAssignableFrom(String.class)) {
                        f.setAccessible(true);
                        String value = null;
                        try {
                            value = (String) f.get(ob);
                        } catch (IllegalArgumentException | IllegalAccessException e) {
                            SdkLogger.log(LogLevel.ERROR, e);
                        }
                        // A null value passes whatever the bounds are, so whether a field is
                        // present is left to the @Required check.
                        if (value != null) {
                            int len = value.length();
                            // Both bounds are inclusive. With min 1 and max 3, "abc" passes, while
                            // "" and "abcd" throw.
                            if (min > len || max < len) {
                                throw new FieldValidationException(
                                        String.format("Field's value length is out of bounds [min: %d, max: %d]", min, max),
                                        f.getName()
                                );
                            }
                        }
                    }
                }
            }
        }
    }
}
