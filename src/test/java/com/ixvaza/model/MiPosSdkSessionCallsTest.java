/*
 * Tests MiPosSDK calls made straight from Java, along with the session state the singleton keeps
 * between calls. Result implements both completion callbacks and records the first answer or
 * error, and its await idles the main looper until one arrives. The tests cover a session built on
 * first use from the stored user token, the merchant logo upload, logout followed by a new token,
 * settings that survive JSON and Java serialization, bounded helper values, HistoryStore keeping
 * valid records through save and load, and the error codes for a bad token and for an unreachable
 * server. The SDK is a single instance, so the user and settings one call sets are what later
 * calls in the same test read.
 */
package com.ixvaza.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.ixvaza.config.AppConfig;
import com.ixvaza.sdkexamplecredomatic.MainActivity;
import com.ixvaza.testsupport.BackendTest;
import com.ixvaza.testsupport.Page;
import com.ixvaza.utils.ElapsedTimer;
import com.ixvaza.utils.MoneyFormatter;
import com.ixvaza.utils.PrefsStore;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** MiPosSDK's calls that no page message reaches, and the session they run in. */
@RunWith(RobolectricTestRunner.class)
public class MiPosSdkSessionCallsTest extends BackendTest {

    /** Records what a call answers. */
    static class Result implements SDK.OperationCompletion, SDK.FileDownloadCompletion {
        /**
         * Holds a String or a File, depending on which completion overload the SDK calls.
         */
        Object value;
        String error;

        public void onOperationCompletion(String s) {
            value = s;
        }

        public void onOperationCompletion(File f) {
            value = f;
        }

        public void onOperationFailed(int code, String message) {
            // Joined as "code-message", so tests compare a single string such as "1003-Session
            // expired".
            error = code + "-" + message;
        }

        Result await() throws InterruptedException {
            // Stops as soon as either field is set, and gives up after 200 rounds of 50 ms. Each
            // round idles the main looper so that callbacks posted there are delivered.
            for (int i = 0; i < 200 && value == null && error == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // Returning this lets a caller chain .value or .error onto await().
            if (value == null && error == null) fail("no answer");
            return this;
        }
    }

    @Test
    public void pdfReceiptBuildsTheSessionFromTheStoredTokenAndLandsInTheCacheDir() throws Exception {
        MiPosSDK sdk = MiPosSDK.getInstance();
        // No session exists yet, so the PDF call below has to build one from the stored token
        // before it can answer.
        assertFalse(sdk.isLoggedIn());

        Result r = new Result();
        sdk.getPDFReceiptForOperationId(5004, r);
        File pdf = (File) r.await().value;

        // The session now holds the user, settings whose first currency is "320", and four payment
        // methods, all loaded by that one call.
        assertTrue(sdk.isLoggedIn());
        assertEquals(1001, sdk.getUser().getId());
        assertEquals("320", sdk.getSetting().getCurrencies().get(0).getCode());
        assertEquals(4, sdk.getPaymentMethodManager(RuntimeEnvironment.getApplication()).getPaymentMethods().size());
        assertEquals(RuntimeEnvironment.getApplication().getCacheDir(), pdf.getParentFile());
        // ISO-8859-1 maps every byte to exactly one char, so the binary PDF can be searched as
        // text without decoding errors.
        String text = new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1");
        assertTrue(text.startsWith("%PDF-"));
        assertTrue(text.contains("Operacion: 5004"));
        // The backend records that the receipt for 5004 was produced.
        assertTrue(backend.getPrintedOperations().contains(5004));
    }

    @Test
    public void merchantLogoUploadSetsTheUsersProfileImageUrl() throws Exception {
        // A 32 by 32 bitmap is enough for the upload, since only the resulting URL is checked.
        Bitmap logo = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        Result r = new Result();
        MiPosSDK.getInstance().changeMerchantLogo(logo, r);
        // After a "success" answer, the in-memory user carries the URL the backend stored for
        // merchant 1001.
        assertEquals("success", r.await().value);
        String url = MiPosSDK.getInstance().getUser().getProfileImageUrl();
        assertNotNull(url);
        assertEquals(backend.getProfileImageUrl(1001), url);
        assertTrue(MiPosSDK.getInstance().getUser().hasImageProfile());
    }

    @Test
    public void logoutEndsTheSessionUntilANewTokenIsGiven() throws Exception {
        MiPosSDK sdk = MiPosSDK.getInstance();
        Result r = new Result();
        sdk.retrieveBatchInformation(r);
        assertNotNull(r.await().value);

        // After logout the next call is refused with 1003 instead of rebuilding the session, until
        // setUserToken provides a token again.
        sdk.logout(RuntimeEnvironment.getApplication());
        r = new Result();
        sdk.retrieveBatchInformation(r);
        assertEquals("1003-Session expired", r.await().error);
        assertFalse(sdk.isLoggedIn());

        sdk.setUserToken(MainActivity.userToken);
        r = new Result();
        sdk.retrieveBatchInformation(r);
        assertNotNull(r.await().value);
    }

    @Test
    public void settingsKeepTheirValuesWhenSavedAndPassedAsAnExtra() throws Exception {
        // The JSON mixes ints, doubles, a string with query characters, a string array and nested
        // object arrays, including a currency with an extra "en" name, so every converter path
        // gets exercised.
        AppSettings s = AppSettingsJsonConverter.fromJson(new JSONObject()
                .put("predefinedTipIndex", 1).put("obligatoryTipPercentage", 0).put("predefinedDiscountIndex", 0)
                .put("feedbackUnreadMessages", 2).put("language", "es")
                .put("termsURLes", "https://terms.example/es?v=2&lang=es")
                .put("tipsToShow", new JSONArray().put("0.10").put("0.15").put("0.20"))
                .put("taxes", new JSONArray().put(new JSONObject().put("amount", 0).put("percentage", 0.12).put("name", "IVA")))
                .put("currencies", new JSONArray()
                        .put(new JSONObject().put("code", "320").put("symbol", "Q").put("exchangeRate", 1).put("es", "Quetzal"))
                        .put(new JSONObject().put("code", "840").put("symbol", "US$").put("exchangeRate", 7.75)
                                .put("es", "Dólar").put("en", "US dollar")))
                .toString());
        // writeObject throws NotSerializableException if anything reachable from AppSettings
        // cannot be serialized, which is the requirement for passing it as an intent extra.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(s);

        MiPosSDK sdk = MiPosSDK.getInstance();
        // Goes through toJson and then the SDK's save, so getSetting returns the result of that
        // round trip.
        sdk.saveAndSetSetting(AppSettingsJsonConverter.toJson(s), RuntimeEnvironment.getApplication());
        AppSettings back = sdk.getSetting();
        assertNotNull(back);
        assertEquals(2, back.getFeedbackUnreadMessages());
        // A key missing from the JSON comes back as null, not as an empty string.
        assertNull(back.getSubsidiaryName());
        assertEquals("https://terms.example/es?v=2&lang=es", back.getTermsUrlEs());
        // getTipToShow2 gives the second entry of tipsToShow, "0.15", as a double.
        assertEquals(0.15, back.getTipToShow2(), 0);
        assertEquals(2, back.getCurrencies().size());
        assertEquals("Quetzal", back.getCurrencies().get(0).getNameEs());
    }

    @Test
    public void helpersGiveBoundedValuesOnPlainInput() throws Exception {
        // With no currencies to choose from, the saved code falls back to "032".
        assertEquals("032", Currency.getSavedCurrencyCode(new ArrayList<Currency>(), RuntimeEnvironment.getApplication()));
        // "2999999999" is larger than Integer.MAX_VALUE (2147483647), and parseDigitsInt caps it
        // at 999999999 instead of overflowing or throwing.
        assertEquals(999999999, MoneyFormatter.parseDigitsInt("2999999999"));

        ElapsedTimer timer = new ElapsedTimer();
        timer.start();
        Thread.sleep(5);
        timer.stop();
        long stopped = timer.getElapsedMillis();
        Thread.sleep(20);
        // Once stopped, the timer keeps its reading, so the extra 20 ms sleep leaves
        // getElapsedMillis unchanged.
        assertEquals(stopped, timer.getElapsedMillis());
    }

    /** An operation as the server sends it, with the fields that OperationJson requires. */
    static JSONObject operation(int id) throws Exception {
        // The hash is "h" plus the id, so every record is distinct. Tests drop or change single
        // fields to see which records HistoryStore keeps.
        return new JSONObject().put("id", id).put("hash", "h" + id).put("email", "cliente@demo.example")
                .put("customerName", "Cliente").put("hasRefund", false).put("issuerImageUrl", "").put("installments", 1)
                .put("paymentMethod", "CARD").put("total", 25.0).put("totalCash", 0).put("userName", "Ana Lopez")
                .put("userId", 1001).put("canceled", false).put("dateTime", "2026-12-18 10:00:00").put("createdAt", 1766052000)
                .put("hasTip", false).put("pan", "411111******1111").put("issuerName", "VISA").put("currencyCode", "320")
                .put("latitude", "14.6").put("longitude", "-90.5").put("localTimezone", "America/Guatemala")
                .put("canRefund", false).put("canAnnulate", true).put("isInverse", false).put("tipAmount", 0)
                .put("discountAmount", 0).put("saleProducts", new JSONArray()).put("refunds", new JSONArray());
    }

    @Test
    public void historyKeepsEachOperationThroughSaveAndLoad() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // This record has no hash, and it does not appear in the loaded keys.
        JSONObject noHash = operation(5101);
        noHash.remove("hash");
        // An empty paymentMethodId does not cause the record to be dropped, because 5102 is kept.
        JSONObject noMethodId = operation(5102).put("paymentMethodId", "");
        // A refund of 5102 with two discounts, one a fixed amount of 5 and one a fraction of 0.1.
        JSONObject refund = operation(5103).put("isInverse", true).put("referenceSaleId", 5102).put("paymentMethodId", 2)
                .put("discounts", new JSONArray()
                        .put(new JSONObject().put("discountName", "Cupon").put("discountAmount", 5).put("discountPercentage", 0))
                        .put(new JSONObject().put("discountName", "Promo").put("discountAmount", 0).put("discountPercentage", 0.1)));
        // An ADJUSTMENT record with only its own fields and a negative total. Its referenceId of
        // 5103 is read as the reference sale.
        JSONObject adjustment = new JSONObject().put("type", "ADJUSTMENT").put("id", 5104).put("currencyCode", "320")
                .put("total", -3.5).put("createdAt", 1766052000).put("issuerImageUrl", "").put("dateTime", "2026-12-18 11:00:00")
                .put("referenceNumber", "R5103").put("referenceId", 5103);
        // Writes the raw array under the preference key HistoryStore loads from, so the
        // constructor parses these records.
        PrefsStore.writeDefaultPref("com.ixvaza.history",
                new JSONArray().put(noHash).put(noMethodId).put(refund).put(adjustment).toString(), ctx);

        HistoryStore store = new HistoryStore(ctx);
        // 5101 is missing and the other ids keep their order, since the history is a
        // LinkedHashMap.
        assertEquals(Arrays.asList("5102", "5103", "5104"), new ArrayList<>(store.getHistory().keySet()));
        // Saving and then reading with a fresh store checks that the written form parses back the
        // same.
        store.save();
        LinkedHashMap<String, Operation> read = new HistoryStore(ctx).getHistory();
        assertEquals(Arrays.asList("5102", "5103", "5104"), new ArrayList<>(read.keySet()));
        Operation r = read.get("5103");
        assertTrue(r.getIsInverse());
        assertEquals(5102, r.getReferenceSaleId());
        assertEquals(2, r.getPaymentMethodId());
        assertEquals(2, r.getDiscounts().size());
        // After loading, "Promo" comes first and "Cupon" second, the reverse of the JSON order.
        // Its fraction 0.1 is read back as the percentage 10.
        assertEquals("Promo", r.getDiscounts().get(0).getName());
        assertEquals(10, r.getDiscounts().get(0).getPercentage(), 1e-9);
        assertEquals(5, r.getDiscounts().get(1).getCustomAmount(), 0);
        Operation a = read.get("5104");
        assertTrue(a.getAdjustment());
        assertEquals(5103, a.getReferenceSaleId());
        assertEquals(-3.5, a.getTotal(), 0);
    }

    @Test
    public void invalidTokenGivesSessionExpiredAndNoServerGivesNetworkError() throws Exception {
        // A token the server does not know gives 1003 and leaves no user in the session.
        MiPosSDK.getInstance().setUserToken("not-a-valid-token");
        Result r = new Result();
        MiPosSDK.getInstance().retrieveBatchInformation(r);
        assertEquals("1003-Session expired", r.await().error);
        assertNull(MiPosSDK.getInstance().getUser());

        int closedPort;
        // Binding port 0 gets a free port, and closing the socket leaves a port that nothing
        // listens on, so connections to it are refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        String url = AppConfig.getBaseUrl();
        AppConfig.setBaseUrl("http://127.0.0.1:" + closedPort + "/");
        try {
            // init is called again after the base URL changes, and the token is set again before
            // the call.
            MiPosSDK.init(MainActivity.developerToken, RuntimeEnvironment.getApplication());
            MiPosSDK.getInstance().setUserToken(MainActivity.userToken);
            r = new Result();
            MiPosSDK.getInstance().retrievePaymentInfoForOperationID(5001, r);
            // A refused connection is reported as 9999, not as a server error.
            assertEquals("9999-No network available", r.await().error);
        } finally {
            // Restores the base URL even when an assertion fails, so later tests talk to the
            // normal server.
            AppConfig.setBaseUrl(url);
        }
    }
}
