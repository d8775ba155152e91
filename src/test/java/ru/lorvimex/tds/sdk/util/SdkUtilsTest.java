/*
 * Checks SdkUtils: the order and error codes of the challenge-response checks, the required-field
 * and length checks, and the bitmap, join and system-service helpers. cres builds a message that
 * passes every check. check and field turn a thrown exception into a short string, so each case
 * compares as text.
 */
package ru.lorvimex.tds.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;

import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import javax.imageio.ImageIO;

import ru.lorvimex.tds.sdk.error.SdkException;
import ru.lorvimex.tds.sdk.message.ProtocolMessage;
import ru.lorvimex.tds.sdk.validation.FieldValidationException;

@RunWith(RobolectricTestRunner.class)
public class SdkUtilsTest {

    /**
     * BLANK36 has the 36-character length of a UUID string, so it passes length checks and is
     * caught as blank. OTHER is a well-formed id that matches none of the expected ones.
     */
    private static final String SDK = UUID.randomUUID().toString(), ACS = UUID.randomUUID().toString(),
            SERVER = UUID.randomUUID().toString(), OTHER = UUID.randomUUID().toString(), BLANK36 = " ".repeat(36);

    private static ProtocolMessage cres() {
        ProtocolMessage m = new ProtocolMessage();
        m.messageType = "CRes";
        m.messageVersion = "2.1.0";
        m.sdkTransID = SDK;
        m.acsTransID = ACS;
        m.threeDSServerTransID = SERVER;
        // "005" matches the counter 5 that check hands to the validator.
        m.acsCounterAtoS = "005";
        m.transStatus = "Y";
        return m;
    }

    /** "code detail" of the failed check, or "ok". */
    private static String check(ProtocolMessage m) {
        try {
            SdkUtils.validateChallengeResponse(m, "2.1.0", SDK, ACS, SERVER, (byte) 5);
            return "ok";
        } catch (SdkException e) {
            return e.errorCode.code + " " + e.errorDetail;
        }
    }

    @Test
    public void challengeResponseFailsOnTheFirstBadElementWithItsErrorCode() throws Exception {
        // Faults are added from the last check to the first; each earlier one must win over those already there.
        String[][] steps = {{"acsCounterAtoS", "006", "302 cResCounterAtoS"}, {"acsCounterAtoS", "1x3", "203 cResCounterAtoS"},
                {"acsCounterAtoS", "   ", "201 acsCounterAtoS"},
                {"threeDSServerTransID", OTHER, "301 DS transaction id is not recognized"},
                {"threeDSServerTransID", BLANK36, "201 threeDSServerTransID"},
                {"acsTransID", OTHER, "301 ACS transaction id is not recognized"}, {"acsTransID", BLANK36, "201 acsTransId"},
                {"sdkTransID", OTHER, "301 Transaction id is not recognized"}, {"sdkTransID", BLANK36, "201 sdkTransId"},
                {"messageVersion", "2.2.0", "203 2.2.0"}, {"messageVersion", "     ", "201 messageVersion"},
                {"messageType", "CReq", "101 CReq"}, {"messageType", "    ", "201 messageType"},
                {"acsTransID", "too-short", "203 acsTransID"}, {"sdkTransID", null, "201 sdkTransID"}};
        ProtocolMessage m = cres();
        assertEquals("ok", check(m));
        // Faults stay in place from step to step. After the first step the counter 006 gives 302.
        // The second step's 1x3 turns that into 203, because the number format is checked before
        // the value. The final null sdkTransID wins over every other fault still set.
        for (String[] step : steps) {
            // Reflection needs these fields to be public. The assertion message names the field
            // and value, so a failing step is easy to find.
            ProtocolMessage.class.getField(step[0]).set(m, step[1]);
            assertEquals(step[0] + "=" + step[1], step[2], check(m));
        }
    }

    /**
     * Being a single-method interface lets the validator method references below fit it, each able
     * to throw the checked FieldValidationException.
     */
    interface FieldCheck {
        void run(Object ob) throws FieldValidationException;
    }

    /** The field the check rejects, or "ok". */
    private static String field(FieldCheck check, ProtocolMessage m) {
        try {
            check.run(m);
            return "ok";
        } catch (FieldValidationException e) {
            return e.fieldName;
        }
    }

    @Test
    public void requiredFieldsAndLengthBounds() {
        ProtocolMessage m = cres();
        // Only null or empty is missing; fields without @Required (sdkCounterStoA) may stay null.
        for (String[] c : new String[][] {{" ", "ok"}, {"", "acsCounterAtoS"}, {null, "acsCounterAtoS"}}) {
            m.acsCounterAtoS = c[0];
            assertEquals(c[0], c[1], field(SdkUtils::validateRequiredFields, m));
        }
        // messageVersion is 5..8 long, bounds included; null is left to the required check.
        for (String[] c : new String[][] {{"2.1.0", "ok"}, {"2.1.0.12", "ok"}, {null, "ok"},
                {"2.1.", "messageVersion"}, {"2.1.0.123", "messageVersion"}}) {
            // acsCounterAtoS is still null from the loop above, so these cases also show that the
            // length check passes over that null field.
            m.messageVersion = c[0];
            assertEquals(c[0], c[1], field(SdkUtils::validateFieldLengths, m));
        }
    }

    // Legacy graphics: native BitmapFactory.decodeFile needs java.io opened to Robolectric on Java 17.
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    @Test
    public void decodeSampledBitmapJoinValuesAndGetSystemService() throws Exception {
        File png = File.createTempFile("tds", ".png");
        ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "png", png);
        // A 400x200 PNG asked for at 100x50 is shrunk by 4. At 150x60 it is shrunk only by 2, to
        // width 200, since a further halving would fall below the requested width. At full size it
        // stays 400 wide.
        Bitmap sampled = SdkUtils.decodeSampledBitmap(png.getPath(), 100, 50);
        assertEquals("100x50", sampled.getWidth() + "x" + sampled.getHeight());
        assertEquals(200, SdkUtils.decodeSampledBitmap(png.getPath(), 150, 60).getWidth());
        assertEquals(400, SdkUtils.decodeSampledBitmap(png.getPath(), 400, 200).getWidth());
        png.delete();

        // Both null and an empty list give null rather than an empty string, and values are joined
        // with bare commas.
        assertNull(SdkUtils.joinValues(null));
        assertNull(SdkUtils.joinValues(Collections.emptyList()));
        assertEquals("a", SdkUtils.joinValues(Collections.singletonList("a")));
        assertEquals("a,b,c", SdkUtils.joinValues(Arrays.asList("a", "b", "c")));

        // "connectivity" is the value of Context.CONNECTIVITY_SERVICE, and the result is assigned
        // without a cast.
        ConnectivityManager connectivity = SdkUtils.getSystemService(RuntimeEnvironment.getApplication(), "connectivity");
        assertNotNull(connectivity);
        // A context that fails the look-up gives null instead of the exception.
        assertNull(SdkUtils.getSystemService(new ContextWrapper(null), "connectivity"));
    }
}
