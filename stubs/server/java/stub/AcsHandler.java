/*
 * Checks each CReq only by its three transaction ids. A match gets a CRes with transStatus Y for
 * the issued key and N otherwise, and a mismatch gets an Erro with code 301. Unlike an EMV 3-D
 * Secure ACS, it reads the CReq as plain JSON rather than as an encrypted message and completes
 * the challenge on the first answer.
 */
package stub;

// Stand-in for the card issuer's 3-D Secure ACS (and, for /acs/issue, the 3DS server that starts
// a challenge with it): keeps the challenge it issued per transaction and answers CReq with CRes.

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class AcsHandler implements HttpHandler {

    private static final String VERSION = "2.1.0";
    private static final String[][] OPTIONS = {
            {"12", "+7 *** ***-**-12"}, {"47", "+7 *** ***-**-47"}, {"83", "+7 *** ***-**-83"}};

    private static class Transaction {
        String sdkTransID, threeDSServerTransID, expectedKey;
        int counterAtoS;
    }

    private final Map<String, Transaction> transactions = new HashMap<>();
    private final Random random = new Random();
    private final Gson gson = new Gson();

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject answer;
        if (path.equals("/acs/issue")) {
            answer = issue("http://" + exchange.getRequestHeaders().getFirst("Host") + "/acs/creq");
        } else if (path.equals("/acs/creq")) {
            answer = challenge(gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject issue(String acsUrl) {
        Transaction t = new Transaction();
        t.sdkTransID = UUID.randomUUID().toString();
        t.threeDSServerTransID = UUID.randomUUID().toString();
        t.expectedKey = OPTIONS[random.nextInt(OPTIONS.length)][0];
        String acsTransID = UUID.randomUUID().toString();
        transactions.put(acsTransID, t);

        JsonArray selectInfo = new JsonArray();
        for (String[] option : OPTIONS) {
            JsonObject entry = new JsonObject();
            entry.addProperty(option[0], option[1]);
            selectInfo.add(entry);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("acsURL", acsUrl);
        answer.addProperty("messageVersion", VERSION);
        answer.addProperty("sdkTransID", t.sdkTransID);
        answer.addProperty("acsTransID", acsTransID);
        answer.addProperty("threeDSServerTransID", t.threeDSServerTransID);
        answer.addProperty("challengeInfoLabel", "Выберите номер телефона, привязанный к карте");
        answer.add("challengeSelectInfo", selectInfo);
        // What the cardholder knows: the option the ACS will accept.
        answer.addProperty("expectedKey", t.expectedKey);
        return answer;
    }

    private JsonObject challenge(JsonObject creq) {
        String acsTransID = text(creq, "acsTransID");
        Transaction t = acsTransID == null ? null : transactions.get(acsTransID);
        JsonObject answer = new JsonObject();
        answer.addProperty("messageVersion", VERSION);
        if (t == null || !t.sdkTransID.equals(text(creq, "sdkTransID"))
                || !t.threeDSServerTransID.equals(text(creq, "threeDSServerTransID"))) {
            answer.addProperty("messageType", "Erro");
            answer.addProperty("sdkTransID", text(creq, "sdkTransID"));
            answer.addProperty("acsTransID", acsTransID);
            answer.addProperty("threeDSServerTransID", text(creq, "threeDSServerTransID"));
            answer.addProperty("errorCode", "301");
            answer.addProperty("errorComponent", "A");
            answer.addProperty("errorDescription", "Transaction ID not recognized");
            return answer;
        }
        answer.addProperty("messageType", "CRes");
        answer.addProperty("sdkTransID", t.sdkTransID);
        answer.addProperty("acsTransID", acsTransID);
        answer.addProperty("threeDSServerTransID", t.threeDSServerTransID);
        answer.addProperty("acsCounterAtoS", String.format("%03d", t.counterAtoS++));
        answer.addProperty("challengeCompletionInd", "Y");
        answer.addProperty("transStatus", t.expectedKey.equals(text(creq, "challengeDataEntry")) ? "Y" : "N");
        return answer;
    }

    private static String text(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
