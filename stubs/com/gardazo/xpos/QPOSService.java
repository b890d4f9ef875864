// Stand-in for the QPOS Bluetooth card reader SDK (QPOSService): connects, runs a trade, reports the card handed
// to it by the run or the test, takes the online result (tag 8A "00", hex 3030, approves) and reports errors when told to.
package com.gardazo.xpos;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.gardazo.xpos.a_2.m;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class QPOSService {

    public enum Error { DEVICE_BUSY, DEVICE_RESET, CMD_NOT_AVAILABLE, TIMEOUT, UNKNOWN, COMM_ERROR, CMD_TIMEOUT }

    public enum CardMode { SWIPE, CHIP, TAP, BAD_SWIPE }

    public enum Result { APPROVED, DECLINED, CANCELLED, TERMINATED }

    /** Reader events, delivered on the main thread in the order a trade produces them. */
    public interface Listener {
        void onConnected(String serialNumber, String firmware, int batteryPercent);
        void onConnectFailed();
        void onDisconnected();
        void onAmountRequested();
        void onWaitingForCard();
        void onContactlessRequested();
        void onCardRead(CardMode mode, Map<String, String> data);
        void onPinRequested();
        void onPinResult(boolean accepted);
        void onOnlineRequest(String tlv);
        void onTransactionResult(Result result);
        void onError(Error error);
    }

    /** A card presented to the reader by the run or the test. */
    public static class Card {
        final CardMode mode;
        final String pan, holder, expiry, pin;

        /** expiry as YYMM; pin null when the card asks for none. */
        public Card(CardMode mode, String pan, String holder, String expiry, String pin) {
            this.mode = mode;
            this.pan = pan;
            this.holder = holder;
            this.expiry = expiry;
            this.pin = pin;
        }
    }

    private static QPOSService current;
    private static Card pendingCard;
    private static boolean failNextConnect;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Listener listener;
    private BluetoothDevice device;
    private boolean connected;
    private boolean waitingForCard;
    private boolean awaitingOnline;
    private String amount;
    private String currencyCode;
    private m tradeType;
    private int transactionCounter;

    public QPOSService(Listener listener) {
        this.listener = listener;
        current = this;
    }

    // ---- what the run or the test does with the reader ----

    /** Presents a card; it is read as soon as a trade waits for one. */
    public static synchronized void presentCard(Card card) {
        pendingCard = card;
        if (current != null) current.deliverCard();
    }

    /** The next connect attempt fails (reader off or out of range). */
    public static synchronized void failNextConnect() {
        failNextConnect = true;
    }

    /** The reader reports this error to the app; the trade in progress ends with it. */
    public static synchronized void raiseError(final Error error) {
        if (current != null) current.cancelTrade();
        if (current != null) current.post(new Runnable() {
            public void run() { current.listener.onError(error); }
        });
    }

    /** The reader drops the Bluetooth link. */
    public static synchronized void dropConnection() {
        if (current != null && current.connected) {
            current.connected = false;
            current.waitingForCard = false;
            current.post(new Runnable() {
                public void run() { current.listener.onDisconnected(); }
            });
        }
    }

    /** The cardholder presses cancel on the reader. */
    public static synchronized void cancelOnReader() {
        if (current != null) current.finishTrade(Result.CANCELLED);
    }

    public static synchronized void reset() {
        current = null;
        pendingCard = null;
        failNextConnect = false;
    }

    // ---- what the app calls ----

    public void connectBluetooth(BluetoothDevice device) {
        this.device = device;
        final boolean fail;
        synchronized (QPOSService.class) {
            fail = failNextConnect;
            failNextConnect = false;
            current = this;
        }
        post(new Runnable() {
            public void run() {
                if (fail) {
                    listener.onConnectFailed();
                    return;
                }
                connected = true;
                listener.onConnected(getSerialNumber(), "QPOS-1.0", 100);
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        connected = false;
        waitingForCard = false;
        awaitingOnline = false;
    }

    /** Starts a trade; an empty amount makes the reader ask for it. */
    public void startTrade(String amount, String currencyCode, m type) {
        if (!connected) {
            raiseError(Error.COMM_ERROR);
            return;
        }
        this.amount = amount;
        this.currencyCode = currencyCode;
        this.tradeType = type;
        awaitingOnline = false;
        if (amount == null || amount.isEmpty()) {
            post(new Runnable() {
                public void run() { listener.onAmountRequested(); }
            });
            return;
        }
        waitForCard();
    }

    public void setAmount(String amount, String currencyCode, m type) {
        this.amount = amount;
        this.currencyCode = currencyCode;
        this.tradeType = type;
        waitForCard();
    }

    public void cancelTrade() {
        waitingForCard = false;
        awaitingOnline = false;
    }

    /** The issuer's answer (TLV) for the online request; tag 8A "00" (hex 3030) approves. */
    public void sendOnlineProcessResult(String tlv) {
        if (!awaitingOnline) return;
        awaitingOnline = false;
        String code = findTag(tlv, "8A");
        finishTrade("3030".equals(code) ? Result.APPROVED : Result.DECLINED);
    }

    public String getKsn() {
        return String.format(Locale.US, "%s%05X", getSerialNumber().substring(0, 15), transactionCounter);
    }

    // ---- reader internals ----

    private void waitForCard() {
        waitingForCard = true;
        post(new Runnable() {
            public void run() {
                listener.onWaitingForCard();
                deliverCard();
            }
        });
    }

    private void deliverCard() {
        if (!waitingForCard || pendingCard == null) return;
        final Card card;
        synchronized (QPOSService.class) {
            card = pendingCard;
            pendingCard = null;
        }
        waitingForCard = false;
        post(new Runnable() {
            public void run() { readCard(card); }
        });
    }

    private void readCard(Card card) {
        transactionCounter++;
        Map<String, String> data = new HashMap<>();
        String masked = card.pan.substring(0, 6) + stars(card.pan.length() - 10) + card.pan.substring(card.pan.length() - 4);
        data.put("maskedPan", masked);
        data.put("cardHolder", card.holder);
        data.put("expiry", card.expiry);
        data.put("ksn", getKsn());
        String serviceCode = card.mode == CardMode.SWIPE || card.mode == CardMode.BAD_SWIPE ? "101" : "201";
        data.put("serviceCode", serviceCode);
        String track2 = card.pan + "=" + card.expiry + serviceCode + "0000000000";
        if (card.mode == CardMode.BAD_SWIPE) {
            listener.onCardRead(card.mode, data);
            waitForCard();
            return;
        }
        if (card.mode == CardMode.TAP && !tapRequested) {
            // the reader first asks for the tap, then reads the card held over it
            tapRequested = true;
            transactionCounter--;
            listener.onContactlessRequested();
            final Card tapped = card;
            handler.postDelayed(new Runnable() {
                public void run() { readCard(tapped); }
            }, TAP_READ_DELAY);
            return;
        }
        tapRequested = false;
        if (card.mode != CardMode.TAP) data.put("track2", track2);
        if (card.mode == CardMode.SWIPE) {
            listener.onCardRead(card.mode, data);
            if (card.pin != null) {
                listener.onPinRequested();
                data.put("pinBlock", pinBlock(card.pin, card.pan));
                data.put("pinKsn", getKsn());
                listener.onPinResult(true);
            }
            awaitingOnline = true;
            listener.onOnlineRequest("");
            return;
        }
        // chip or contactless: the EMV kernel builds the authorisation request
        String tlv = tlv("5A", card.pan) + tlv("57", track2.replace('=', 'D') + (track2.length() % 2 == 0 ? "" : "F"))
                + tlv("5F24", card.expiry + "31") + tlv("5F20", hex(card.holder))
                + tlv("9F02", String.format(Locale.US, "%012d", cents(amount)))
                + tlv("5F2A", hex(currencyCode == null ? "" : currencyCode))
                + tlv("9C", tradeType == m.REFUND ? "20" : "00");
        data.put("emvTags", tlv);
        listener.onCardRead(card.mode, data);
        if (card.pin != null && card.mode == CardMode.CHIP) {
            listener.onPinRequested();
            data.put("pinBlock", pinBlock(card.pin, card.pan));
            data.put("pinKsn", getKsn());
            listener.onPinResult(true);
        }
        awaitingOnline = true;
        listener.onOnlineRequest(tlv);
    }

    private boolean tapRequested;
    private static final long TAP_READ_DELAY = 1500;

    private void finishTrade(final Result result) {
        waitingForCard = false;
        post(new Runnable() {
            public void run() { listener.onTransactionResult(result); }
        });
    }

    private String getSerialNumber() {
        String address = device == null ? "000000000000" : device.getAddress().replace(":", "");
        return ("FFFF" + address + "00000000").toUpperCase(Locale.US);
    }

    private void post(Runnable r) {
        handler.post(r);
    }

    private static long cents(String amount) {
        String digits = amount == null ? "" : amount.replaceAll("[^0-9.,]", "").replace(",", "");
        if (digits.isEmpty()) return 0;
        return Math.round(Double.parseDouble(digits) * 100);
    }

    private static String stars(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append('*');
        return sb.toString();
    }

    private static String hex(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) sb.append(String.format(Locale.US, "%02X", (int) c));
        return sb.toString();
    }

    private static String tlv(String tag, String value) {
        return tag + String.format(Locale.US, "%02X", value.length() / 2) + value;
    }

    /** ISO 9564 format 0 PIN block: PIN field XOR PAN field. */
    private static String pinBlock(String pin, String pan) {
        String pinField = String.format(Locale.US, "%02d", pin.length()) + pin;
        while (pinField.length() < 16) pinField += "F";
        String panField = "0000" + pan.substring(pan.length() - 13, pan.length() - 1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append(Integer.toHexString(Character.digit(pinField.charAt(i), 16) ^ Character.digit(panField.charAt(i), 16)).toUpperCase(Locale.US));
        }
        return sb.toString();
    }

    /** Value of a one-level TLV tag in a hex string, or null. */
    static String findTag(String tlv, String tag) {
        int i = 0;
        while (tlv != null && i + 4 <= tlv.length()) {
            String t = tlv.substring(i, i + 2);
            if ((Integer.parseInt(t, 16) & 0x1F) == 0x1F) t = tlv.substring(i, i + 4);
            int len = Integer.parseInt(tlv.substring(i + t.length(), i + t.length() + 2), 16) * 2;
            int start = i + t.length() + 2;
            if (start + len > tlv.length()) return null;
            if (t.equals(tag)) return tlv.substring(start, start + len);
            i = start + len;
        }
        return null;
    }
}
