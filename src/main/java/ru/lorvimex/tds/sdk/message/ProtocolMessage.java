/*
 * One class serves both directions of the exchange. ChallengePresenter fills the request fields
 * and sends them through toJson. It builds a response with fromJson, which reads only the header
 * ids, messageVersion, acsCounterAtoS and transStatus before the response is validated.
 */
package ru.lorvimex.tds.sdk.message;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorvimex.tds.sdk.validation.Length;
import ru.lorvimex.tds.sdk.validation.Required;

/**
 * Challenge request (CReq) and response (CRes) fields. Required and Length describe the response
 * as SdkUtils.validateChallengeResponse checks it; the transaction ids are UUIDs of 36 characters.
 */
public class ProtocolMessage {

    /**
     * The four-character length fits MessageType's "CReq" and "CRes".
     */
    @Required
    @Length(min = 4, max = 4)
    public String messageType;

    @Required
    @Length(min = 5, max = 8)
    public String messageVersion;

    @Required
    @Length(min = 36, max = 36)
    public String sdkTransID;

    @Required
    @Length(min = 36, max = 36)
    public String acsTransID;

    @Required
    @Length(min = 36, max = 36)
    public String threeDSServerTransID;

    /**
     * ChallengePresenter formats its counter with "%03d", so the first request sends "000" and the
     * next sends "001".
     */
    @Length(min = 3, max = 3)
    public String sdkCounterStoA;

    @Required
    @Length(min = 3, max = 3)
    public String acsCounterAtoS;

    @Length(min = 1, max = 45)
    public String challengeDataEntry;

    @Length(min = 2, max = 2)
    public String challengeCancel;

    /**
     * Filled from YesNoOption, so the value is "Y" or "N".
     */
    @Length(min = 1, max = 1)
    public String whitelistingDataEntry;

    /**
     * Declared as Boolean rather than boolean, so a null leaves the key out of the request;
     * ChallengePresenter only ever sends true.
     */
    public Boolean oobContinue;

    @Length(min = 1, max = 1)
    public String transStatus;

    /**
     * The request's fields; null ones are left out.
     */
    public JSONObject toJson() throws JSONException {
        // putOpt skips null values, so unset fields are left out of the JSON instead of being
        // written as null.
        return new JSONObject()
                .putOpt("messageType", messageType)
                .putOpt("messageVersion", messageVersion)
                .putOpt("sdkTransID", sdkTransID)
                .putOpt("acsTransID", acsTransID)
                .putOpt("threeDSServerTransID", threeDSServerTransID)
                .putOpt("sdkCounterStoA", sdkCounterStoA)
                .putOpt("challengeDataEntry", challengeDataEntry)
                .putOpt("challengeCancel", challengeCancel)
                .putOpt("whitelistingDataEntry", whitelistingDataEntry)
                .putOpt("oobContinue", oobContinue);
    }

    /**
     * The response's fields; absent or JSON null ones stay null, other values are read as text.
     */
    public static ProtocolMessage fromJson(JSONObject json) {
        ProtocolMessage message = new ProtocolMessage();
        message.messageType = text(json, "messageType");
        message.messageVersion = text(json, "messageVersion");
        message.sdkTransID = text(json, "sdkTransID");
        message.acsTransID = text(json, "acsTransID");
        message.threeDSServerTransID = text(json, "threeDSServerTransID");
        message.acsCounterAtoS = text(json, "acsCounterAtoS");
        message.transStatus = text(json, "transStatus");
        return message;
    }

    private static String text(JSONObject json, String name) {
        // isNull is true both for a missing key and for JSON null. optString turns any other value
        // into text, so the number 5 becomes "5".
        return json.isNull(name) ? null : json.optString(name);
    }
}
