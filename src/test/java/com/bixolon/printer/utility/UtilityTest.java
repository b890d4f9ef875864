/*
 * Exercises two utilities in one test: Encryptor must round-trip data and hex-encode bytes, and
 * FileLog must append tagged lines to a file on external storage only when storage is mounted and
 * the message is non-empty.
 */
package com.bixolon.printer.utility;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    @Test
    public void encryptedDataDecryptsBackAndLogLinesAreAppended() throws Exception {
        byte[] plain = "MSR track 1 data".getBytes(StandardCharsets.US_ASCII);
        byte[] secret = Encryptor.encrypt(plain);
        assertEquals(24, secret.length); // 16 bytes padded to whole 8-byte blocks
        // The ciphertext's hex must not contain the plaintext's hex, so the data is not simply
        // passed through.
        assertFalse(Encryptor.bytesToHex(secret).contains(Encryptor.bytesToHex(plain)));
        assertArrayEquals(plain, Encryptor.decrypt(secret));
        // Each byte becomes two uppercase hex digits; -1 comes out as FF.
        assertEquals("00FF7F", Encryptor.bytesToHex(new byte[]{0, -1, 127}));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File log = new File(Environment.getExternalStorageDirectory(), "BixolonPrinterLog.txt");
        // An empty message returns -1 and must not even create the file.
        assertEquals(-1, FileLog.println("Printer", ""));
        assertFalse(log.exists());
        // The return value equals the message length: 9 for connected, 7 for swipe 1.
        assertEquals(9, FileLog.println("Printer", "connected"));
        assertEquals(7, FileLog.println("MSR", "swipe 1"));
        List<String> lines = Files.readAllLines(log.toPath());
        assertEquals(2, lines.size());
        assertTrue(lines.get(0), lines.get(0).matches(".*: Printer\\(\\d+\\): connected"));
        assertTrue(lines.get(1), lines.get(1).matches(".*: MSR\\(\\d+\\): swipe 1"));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With storage removed the call returns -1 and the file keeps its two lines.
        assertEquals(-1, FileLog.println("Printer", "not written"));
        assertEquals(2, Files.readAllLines(log.toPath()).size());
    }
}
