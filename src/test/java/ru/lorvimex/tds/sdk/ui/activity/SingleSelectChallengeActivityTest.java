/*
 * Drives the single-select 3-D Secure challenge screen against the stub ACS and checks the result
 * each ending leaves. issue asks the stub for a fresh transaction, and intent turns it into the
 * screen's extras. submit checks an option by its tag and taps submit, and outcome joins the
 * result code with one result extra as text. A local HttpServer plays a faulty ACS for the error
 * paths the stub cannot produce.
 */
package ru.lorvimex.tds.sdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.lorvimex.tds.sdk.base.BaseChallengeActivity.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;

import ru.bridenia.apps.store.flowersshop.ShopTestBase;
import ru.lorvimex.tds.sdk.R;
import ru.lorvimex.tds.sdk.message.ChallengeSelectOption;
import stub.StubServer;

public class SingleSelectChallengeActivityTest extends ShopTestBase {

    @Test
    public void submittedOptionEndsTheScreenWithTheAcsVerdict() throws Exception {
        JSONObject t = issue();
        // The stub ACS answers transStatus Y only when the chosen key equals the one it issued.
        assertEquals(Activity.RESULT_OK + " Y", outcome(submit(t, t.getString("acsURL"), t.getString("expectedKey"), 60_000), EXTRA_TRANS_STATUS));
        t = issue();
        // The stub offers 12, 47 and 83, so this always picks a key other than the expected one.
        String other = t.getString("expectedKey").equals("12") ? "47" : "12";
        assertEquals(Activity.RESULT_OK + " N", outcome(submit(t, t.getString("acsURL"), other, 60_000), EXTRA_TRANS_STATUS));
    }

    @Test
    public void submitBeforeTheOptionsAreShownCancels() throws Exception {
        // Only created: the fragment with the radio group is not attached yet.
        Activity activity = Robolectric.buildActivity(SingleSelectChallengeActivity.class,
                intent(issue(), StubServer.start().root + "/acs/creq", 60_000)).create().get();
        activity.findViewById(R.id.submitButton).performClick();
        assertTrue(activity.isFinishing());
        // The cancelled code comes back without a transStatus, which outcome shows as null.
        assertEquals(Activity.RESULT_CANCELED + " null", outcome(activity, EXTRA_TRANS_STATUS));
    }

    @Test
    public void tamperedOrMissingAcsAnswerEndsTheScreenWithItsError() throws Exception {
        JSONObject t = issue();
        // The issued transaction answered as a CRes, but with another ACS transaction id.
        byte[] body = new JSONObject(t.toString()).put("messageType", "CRes").put("acsTransID", UUID.randomUUID().toString())
                .put("acsCounterAtoS", "000").put("transStatus", "Y").toString().getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system choose a free port, which is read back below through getAddress.
        HttpServer acs = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        acs.createContext("/tampered", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // This handler never answers or closes the exchange, so the screen can only end through
        // its 1000 timeout. That is expected to give RESULT_TIMEOUT without an error code.
        acs.createContext("/silent", exchange -> { });
        acs.start();
        try {
            String base = "http://127.0.0.1:" + acs.getAddress().getPort();
            String key = t.getString("expectedKey");
            assertEquals(RESULT_ERROR + " 301", outcome(submit(t, base + "/tampered", key, 60_000), EXTRA_ERROR_CODE));
            assertEquals(RESULT_TIMEOUT + " null", outcome(submit(t, base + "/silent", key, 1000), EXTRA_ERROR_CODE));
        } finally {
            // stop(0) returns without waiting for open exchanges, including the one /silent leaves
            // hanging.
            acs.stop(0);
        }
    }

    /** Starts the screen, checks the option with the key, taps submit and waits for the screen to end. */
    private static Activity submit(JSONObject t, String acsUrl, String key, int timeout) throws Exception {
        Activity activity = Robolectric.buildActivity(SingleSelectChallengeActivity.class, intent(t, acsUrl, timeout)).setup().get();
        assertEquals(t.getString("challengeInfoLabel"), ((TextView) activity.findViewById(R.id.challengeInfoLabel)).getText().toString());
        RadioGroup group = activity.findViewById(R.id.challengeSelectInfoRadioGroup);
        // There is one radio button for each of the three options the stub ACS issues.
        assertEquals(3, group.getChildCount());
        group.findViewWithTag(key).performClick();
        activity.findViewById(R.id.submitButton).performClick();
        // The button must already be disabled right after the tap, before the wait for the screen
        // to end.
        assertFalse(activity.findViewById(R.id.submitButton).isEnabled());
        waitUntil(activity::isFinishing);
        return activity;
    }

    private static String outcome(Activity activity, String extra) {
        Intent data = shadowOf(activity).getResultIntent();
        // A missing result intent is shown as null, so no result and a missing extra read the
        // same.
        return shadowOf(activity).getResultCode() + " " + (data == null ? null : data.getExtras().get(extra));
    }

    /** The starting intent as the SDK's caller builds it from the transaction. */
    private static Intent intent(JSONObject t, String acsUrl, int timeout) throws Exception {
        ArrayList<ChallengeSelectOption> options = new ArrayList<>();
        JSONArray info = t.getJSONArray("challengeSelectInfo");
        for (int i = 0; i < info.length(); i++) {
            // Each challengeSelectInfo entry is an object with a single key, the option's key,
            // mapped to its label, so the first key is the only one.
            String key = info.getJSONObject(i).keys().next();
            options.add(new ChallengeSelectOption(key, info.getJSONObject(i).getString(key)));
        }
        return new Intent(app(), SingleSelectChallengeActivity.class).putExtra(EXTRA_ACS_URL, acsUrl)
                .putExtra(EXTRA_MESSAGE_VERSION, t.getString("messageVersion"))
                .putExtra(EXTRA_SDK_TRANS_ID, t.getString("sdkTransID"))
                .putExtra(EXTRA_ACS_TRANS_ID, t.getString("acsTransID"))
                .putExtra(EXTRA_THREE_DS_SERVER_TRANS_ID, t.getString("threeDSServerTransID"))
                .putExtra(EXTRA_TIMEOUT, timeout)
                .putExtra(EXTRA_CHALLENGE_INFO_LABEL, t.getString("challengeInfoLabel"))
                .putParcelableArrayListExtra(EXTRA_CHALLENGE_SELECT_INFO, options);
    }

    /** Asks the stub ACS for a new challenge transaction. */
    private static JSONObject issue() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(StubServer.start().root + "/acs/issue").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // Closing the empty output stream sends the POST with no body. The stub reads only the
        // Host header, which it uses to point acsURL back at its own /acs/creq.
        c.getOutputStream().close();
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
