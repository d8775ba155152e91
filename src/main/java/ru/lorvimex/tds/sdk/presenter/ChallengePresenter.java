/*
 * Runs one challenge transaction for the activity. The constructor reads the ACS URL and the
 * transaction ids from the starting intent and starts a timer. sendChallenge and cancelChallenge
 * build a CReq with the next counter, and send posts it on a worker thread. The reply, any errors
 * and the timer callback are all posted to the main looper, where complete finishes the activity.
 * The completed flag makes every outcome after the first a no-op.
 */
package ru.lorvimex.tds.sdk.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import ru.lorvimex.tds.sdk.base.BaseChallengeActivity;
import ru.lorvimex.tds.sdk.error.ErrorCode;
import ru.lorvimex.tds.sdk.error.SdkException;
import ru.lorvimex.tds.sdk.log.LogLevel;
import ru.lorvimex.tds.sdk.log.SdkLogger;
import ru.lorvimex.tds.sdk.message.MessageType;
import ru.lorvimex.tds.sdk.message.ProtocolMessage;
import ru.lorvimex.tds.sdk.message.YesNoOption;
import ru.lorvimex.tds.sdk.timer.TransactionTimer;
import ru.lorvimex.tds.sdk.util.SdkUtils;

/**
 * One challenge transaction, read from the activity's starting intent: posts CReq messages to the
 * ACS off the main thread, checks the CRes on the main thread and ends the screen once, with the
 * verdict, an error, a timeout or a cancel.
 */
public class ChallengePresenter {

    /**
     * Five minutes (300000 ms), used when the intent has no timeout extra.
     */
    private static final int DEFAULT_TIMEOUT_MILLIS = 5 * 60 * 1000;
    /**
     * The challengeCancel value that is sent when the cardholder cancels.
     */
    private static final String CANCEL_BY_CARDHOLDER = "01";

    private final Activity activity;
    private final String acsUrl;
    private final String messageVersion;
    private final String sdkTransID;
    private final String acsTransID;
    private final String threeDSServerTransID;
    private final TransactionTimer timer;
    /**
     * Posts worker-thread and timer outcomes to the main thread, so onResponse, onError and
     * complete run there for those outcomes.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The counter for the next request, which newRequest formats to three digits.
     */
    private byte sdkCounterStoA;
    /**
     * The counter value the next response must carry, which validateChallengeResponse checks.
     */
    private byte acsCounterAtoS;
    /**
     * Set by the first call to complete; after that, onResponse and complete return early.
     */
    private boolean completed;

    public ChallengePresenter(Activity activity) {
        this.activity = activity;
        Intent intent = activity.getIntent();
        acsUrl = intent.getStringExtra(BaseChallengeActivity.EXTRA_ACS_URL);
        messageVersion = intent.getStringExtra(BaseChallengeActivity.EXTRA_MESSAGE_VERSION);
        sdkTransID = intent.getStringExtra(BaseChallengeActivity.EXTRA_SDK_TRANS_ID);
        acsTransID = intent.getStringExtra(BaseChallengeActivity.EXTRA_ACS_TRANS_ID);
        threeDSServerTransID = intent.getStringExtra(BaseChallengeActivity.EXTRA_THREE_DS_SERVER_TRANS_ID);

        // The timeout callback goes through mainHandler, so complete runs on the main thread and
        // does nothing if another outcome came first.
        timer = new TransactionTimer(
                sdkTransID,
                intent.getIntExtra(BaseChallengeActivity.EXTRA_TIMEOUT, DEFAULT_TIMEOUT_MILLIS),
                () -> mainHandler.post(() -> complete(this.activity, BaseChallengeActivity.RESULT_TIMEOUT, null))
        );
        timer.start();
    }

    /**
     * Sends the cardholder's answer; the CRes ends the given activity.
     */
    public void sendChallenge(Activity activity, String data, YesNoOption whitelisting, boolean oobContinue) {
        ProtocolMessage creq = newRequest();
        creq.challengeDataEntry = data;
        creq.whitelistingDataEntry = whitelisting.strValue;
        // false becomes null, so toJson leaves oobContinue out instead of sending false.
        creq.oobContinue = oobContinue ? true : null;
        send(activity, creq);
    }

    /**
     * Tells the ACS the cardholder cancelled and ends the screen without waiting for its answer.
     */
    public void cancelChallenge() {
        ProtocolMessage creq = newRequest();
        creq.challengeCancel = CANCEL_BY_CARDHOLDER;
        send(activity, creq);
        // Completing right away sets completed, so the ACS reply to the cancel, or a failure to
        // send it, is dropped when it arrives.
        complete(activity, Activity.RESULT_CANCELED, null);
    }

    private ProtocolMessage newRequest() {
        ProtocolMessage creq = new ProtocolMessage();
        creq.messageType = MessageType.CREQ.strValue;
        creq.messageVersion = messageVersion;
        creq.sdkTransID = sdkTransID;
        creq.acsTransID = acsTransID;
        creq.threeDSServerTransID = threeDSServerTransID;
        // The counter is post-incremented, so the first request carries "000" and the second
        // carries "001".
        creq.sdkCounterStoA = String.format(Locale.US, "%03d", sdkCounterStoA++);
        return creq;
    }

    private void send(Activity target, ProtocolMessage creq) {
        // Network calls must not run on Android's main thread, so each request gets its own
        // thread, named after the SDK transaction id.
        new Thread(() -> {
            try {
                String answer = post(creq.toJson().toString());
                ProtocolMessage cres = ProtocolMessage.fromJson(new JSONObject(answer));
                mainHandler.post(() -> onResponse(target, cres));
            } catch (JSONException e) {
                // An answer that is not a JSON object, such as an HTML error page, ends the screen
                // with RESULT_ERROR and code 101.
                mainHandler.post(() -> onError(target, new SdkException(
                        ErrorCode.RECEIVED_MESSAGE_INVALID,
                        "Message is not a JSON object",
                        e.getMessage()
                )));
            } catch (IOException e) {
                SdkLogger.log(LogLevel.ERROR, e);
                // A network failure carries no error code, only the exception text as its detail.
                mainHandler.post(() -> complete(target, BaseChallengeActivity.RESULT_ERROR,
                        new Intent().putExtra(BaseChallengeActivity.EXTRA_ERROR_DETAIL, e.toString())));
            }
        }, "creq-" + sdkTransID).start();
    }

    private void onResponse(Activity target, ProtocolMessage cres) {
        if (completed) {
            return;
        }
        try {
            // Checks the response against this transaction's ids and version and against the
            // expected ACS counter.
            SdkUtils.validateChallengeResponse(cres, messageVersion, sdkTransID, acsTransID, threeDSServerTransID, acsCounterAtoS);
        } catch (SdkException e) {
            onError(target, e);
            return;
        }
        // The counter advances only after a response passes validation.
        acsCounterAtoS++;
        complete(target, Activity.RESULT_OK, new Intent().putExtra(BaseChallengeActivity.EXTRA_TRANS_STATUS, cres.transStatus));
    }

    private void onError(Activity target, SdkException e) {
        SdkLogger.log(LogLevel.ERROR, e);
        complete(target, BaseChallengeActivity.RESULT_ERROR, new Intent()
                .putExtra(BaseChallengeActivity.EXTRA_ERROR_CODE, e.errorCode.code)
                .putExtra(BaseChallengeActivity.EXTRA_ERROR_DETAIL, e.errorDetail));
    }

    /**
     * Ends the screen; only the first outcome counts, later answers and the timer are dropped.
     */
    private void complete(Activity target, int resultCode, Intent data) {
        if (completed) {
            return;
        }
        completed = true;
        timer.cancel();
        // setResult comes before finish, so the caller receives the result code and data.
        target.setResult(resultCode, data);
        target.finish();
    }

    private String post(String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(acsUrl).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // HttpURLConnection throws IOException here for an error status of 400 or more, so a
            // rejected request ends through send's IOException branch.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    answer.write(buffer, 0, n);
                }
                return answer.toString("UTF-8");
            }
        } finally {
            // Runs on both success and failure, releasing the connection either way.
            connection.disconnect();
        }
    }
}
