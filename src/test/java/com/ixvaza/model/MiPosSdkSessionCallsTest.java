package com.ixvaza.model;

import android.graphics.Bitmap;
import android.os.Looper;

import com.ixvaza.config.AppConfig;
import com.ixvaza.sdkexamplecredomatic.MainActivity;
import com.ixvaza.testsupport.BackendTest;
import com.ixvaza.testsupport.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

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
        Object value;
        String error;

        public void onOperationCompletion(String s) {
            value = s;
        }

        public void onOperationCompletion(File f) {
            value = f;
        }

        public void onOperationFailed(int code, String message) {
            error = code + "-" + message;
        }

        Result await() throws InterruptedException {
            for (int i = 0; i < 200 && value == null && error == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            if (value == null && error == null) fail("no answer");
            return this;
        }
    }

    @Test
    public void pdfReceiptBuildsTheSessionFromTheStoredTokenAndLandsInTheCacheDir() throws Exception {
        MiPosSDK sdk = MiPosSDK.getInstance();
        assertFalse(sdk.isLoggedIn());

        Result r = new Result();
        sdk.getPDFReceiptForOperationId(5004, r);
        File pdf = (File) r.await().value;

        assertTrue(sdk.isLoggedIn());
        assertEquals(1001, sdk.getUser().getId());
        assertEquals("320", sdk.getSetting().getCurrencies().get(0).getCode());
        assertEquals(4, sdk.getPaymentMethodManager(RuntimeEnvironment.getApplication()).getPaymentMethods().size());
        assertEquals(RuntimeEnvironment.getApplication().getCacheDir(), pdf.getParentFile());
        String text = new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1");
        assertTrue(text.startsWith("%PDF-"));
        assertTrue(text.contains("Operacion: 5004"));
        assertTrue(backend.getPrintedOperations().contains(5004));
    }

    @Test
    public void merchantLogoUploadSetsTheUsersProfileImageUrl() throws Exception {
        Bitmap logo = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        Result r = new Result();
        MiPosSDK.getInstance().changeMerchantLogo(logo, r);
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
    public void invalidTokenGivesSessionExpiredAndNoServerGivesNetworkError() throws Exception {
        MiPosSDK.getInstance().setUserToken("not-a-valid-token");
        Result r = new Result();
        MiPosSDK.getInstance().retrieveBatchInformation(r);
        assertEquals("1003-Session expired", r.await().error);
        assertNull(MiPosSDK.getInstance().getUser());

        int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        String url = AppConfig.getBaseUrl();
        AppConfig.setBaseUrl("http://127.0.0.1:" + closedPort + "/");
        try {
            MiPosSDK.init(MainActivity.developerToken, RuntimeEnvironment.getApplication());
            MiPosSDK.getInstance().setUserToken(MainActivity.userToken);
            r = new Result();
            MiPosSDK.getInstance().retrievePaymentInfoForOperationID(5001, r);
            assertEquals("9999-No network available", r.await().error);
        } finally {
            AppConfig.setBaseUrl(url);
        }
    }
}
