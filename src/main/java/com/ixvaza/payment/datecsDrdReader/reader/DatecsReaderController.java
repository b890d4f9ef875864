/*
 * Runs a card reader on a background thread and turns what happens into ReaderListener callbacks.
 * start() launches a ReaderThread. The thread opens a ReaderSession, probes the reader's sync
 * mode, resets it, checks the battery, may load EMV configuration and then reads one card. Session
 * callbacks reach the listener through createCallback. Failures go to handleError, which matches
 * known exception messages to specific listener methods. stop() cancels the session and sets the
 * thread's interrupted flag, which run() checks between steps so a cancelled read ends quietly.
 */
package com.ixvaza.payment.datecsDrdReader.reader;

import android.content.Context;
import android.util.Log;

import com.ixvaza.data.DeviceInfo;
import com.ixvaza.device.DatecsDevice;
import com.ixvaza.device.DeviceException;
import com.ixvaza.device.DeviceLog;
import com.ixvaza.device.DeviceProvider;
import com.ixvaza.emv.EmvCardData;
import com.ixvaza.device.Transport;
import com.ixvaza.exceptions.ReaderException;
import com.ixvaza.model.Contact;
import com.ixvaza.payment.datecsDrdReader.reader.ReaderSession.SessionListener;
import com.ixvaza.utils.PrefsStore;

import java.io.IOException;
import java.util.List;

public class DatecsReaderController {
    private ReaderListener listener;
    private Context context;
    private ReaderThread readerThread;
    /**
     * Decides whether ReaderThread loads EMV configuration and whether ReaderSession accepts chip
     * cards; only the full constructor sets it to true.
     */
    private boolean emvConfigured;
    private List<Contact> configItems;
    private String emvConfig;
    private String countryCode;
    private String currencyCode;

    public DatecsReaderController(ReaderListener listener, Context context, String emvConfig, List<Contact> configItems, String countryCode, String currencyCode){
        this.listener = listener;
        this.context = context;
        this.emvConfig = emvConfig;
        this.configItems = configItems;
        this.countryCode = countryCode;
        this.currencyCode = currencyCode;
        emvConfigured = true;
        DatecsDevice.setDebug(false);
        Transport.setDebug(false);
        DeviceLog.setEnabled(false);
        DeviceLog.setHandler(null);
    }

    /**
     * emvConfig gets the "without emv" marker that ReaderSession.loadConfig rejects. configItems,
     * countryCode and currencyCode stay null, because configuration is only loaded while
     * emvConfigured is true.
     */
    public DatecsReaderController(ReaderListener listener, Context context){
        this.listener = listener;
        this.context = context;
        this.emvConfig = "without emv";
        emvConfigured = false;
        DatecsDevice.setDebug(false);
        Transport.setDebug(false);
        DeviceLog.setEnabled(false);
        DeviceLog.setHandler(null);
    }

    /**
     * These accessors read readerThread, which is null until start() has run. They return the
     * session's cached values, or 100 and "" once the session has been released.
     */
    public int getBatteryLevel(){
        return readerThread.getBatteryLevel();
    }

    public String getFirmwareVersion(){
        return readerThread.getFirmwareVersion();
    }

    public String getSerialNumber(){
        return readerThread.getSerialNumber();
    }

    /**
     * Each call creates a fresh thread and session; handleError also calls this to retry after
     * "Card not present".
     */
    public void start() {
        readerThread = new ReaderThread();
        readerThread.start();
    }

    /**
     * Matches the trimmed exception message exactly; a null message becomes "null" through
     * String.valueOf and falls through to onError. The messages thrown by ReaderSession.readCard,
     * such as "Card not available", "Can't use this card" and "invalid card data", each land on
     * their own callback.
     */
    public void handleError(Exception exception) {
        String error = String.valueOf(exception.getMessage()).trim();
        Log.e("DatecsReaderThread", error);
        // The current session is closed and nulled before restarting, so the old thread's finally
        // block finds no session to close a second time.
        if (error.equals("Card not present")) {
            readerThread.release();
            start();
        }else if (error.equals("com.ixvaza.error_reading_card_data")) {
            listener.onReadError();
        }else if (error.equals("invalid card data")) {
            listener.onInvalidCardData();
        }else if (error.equals("Card not available")) {
            listener.onCardUnavailable();
        } else if (error.equals("Must fall back to magnetic stripe")) {
            listener.onFallbackRequired();
        } else if (error.equals("Invalid smart card")) {
            listener.onInvalidSmartCard();
        } else if (error.equals("Response timeout")) {
            listener.onResponseTimeout();
        } else if (error.equals("Can't use this card")) {
            listener.onCardRejected();
        } else if (error.equals("emv card not supported")){
            listener.onEmvUnsupported();
        } else if (error.equals("Invalid command number")){
            listener.onInvalidCommand();
        } else{
            listener.onError(error);
        }
    }

    /**
     * Order matters: cancel asks the session to abort the device operation, then interrupt sets
     * the flag that keeps run() from reporting the resulting error.
     */
    public void stop() {
        if (readerThread != null && readerThread.isAlive()) {
            readerThread.cancel();
            readerThread.interrupt();
        }
    }

    /**
     * Callbacks for the host. The first seven methods are also fed by ReaderSession through
     * createCallback; the rest are raised by this controller itself.
     */
    public interface ReaderListener {
        void onStart();
        void onWaitingForCard();
        void onProcessing();
        double getAmount();
        void onCardData(DeviceInfo deviceInfo);
        byte[] transmit(byte[] apdu, EmvCardData device, String message);
        void onRawData(byte[] data);
        void onCardInserted();
        void onBatteryLevel(int level);
        void onReadError();
        void onInvalidCardData();
        void onError(String msg);
        void onCardUnavailable();
        void onFallbackRequired();
        void onInvalidSmartCard();
        void onResponseTimeout();
        void onCardRejected();
        void onEmvUnsupported();
        void onInvalidCommand();
    }


    private class ReaderThread extends Thread {
        private ReaderSession session;
        /**
         * Set by interrupt(). run() checks it between steps and in its catch blocks, so cancelled
         * work neither continues nor reports errors.
         */
        private boolean interrupted;

        @Override
        public void run() {
            try {
                // Initialize reader session
                DatecsDevice device = DeviceProvider.getDevice(context);
                SessionListener callback = createCallback();
                session = new ReaderSession(device, callback, emvConfigured);

                if (interrupted) {
                    return;
                }
                // Runs the sync-mode probe before any other device command in this thread.
                syncReaderMode();

                if (interrupted) {
                    return;
                }
                session.reset();

                // Returns the session's cached value, which readCard refreshes. Below 30 the
                // thread reports 0 and stops; from 30 to 49 it reports the real level, e.g. 42
                // gives onBatteryLevel(42); at 50 or more it reports nothing.
                int powerLevel = session.getBatteryLevel();
                if (powerLevel < 30){ // < 30%
                    listener.onBatteryLevel(0);
                    return;
                }
                if(powerLevel < 50){ // < 50%
                    listener.onBatteryLevel(powerLevel);
                }

                if (interrupted) {
                    return;
                }
                // Configuration failures are swallowed here so the card read still goes ahead.
                if(emvConfigured){
                    try {
                        listener.onCardInserted();
                        session.loadConfig(emvConfig, configItems, countryCode, currencyCode, context);
                    }catch (Exception ex){ex.printStackTrace();}
                }
                if (interrupted) {
                    return;
                }
                session.readCard();
            } catch(ReaderException ex){
                if (!interrupted) {
                    listener.onBatteryLevel(0);
                }
            }catch (DeviceException ex) {
                // Device failures stop the running device operation before the error is mapped.
                if (session != null) session.stop();
                if (!interrupted) {
                    handleError(ex);
                }
            } catch (Exception ex) {
                if (!interrupted) {
                    handleError(ex);
                }
            } finally {
                if (session != null) {
                    session.close();
                    session = null;
                }
            }
        }

        /**
         * Applies the stored preference, which defaults to true when absent, then uses finish() as
         * a probe. A "Response timeout" IOException flips the mode and persists the opposite one.
         * Any other IOException leaves the preference unwritten. Success persists the mode that
         * answered. Non-IO exceptions propagate to run().
         */
        private void syncReaderMode() throws Exception {
            boolean syncMode = true;
            if (PrefsStore.hasPref("com.ixvaza.drdSyncMode", context, "IxvaZaCommons")) {
                syncMode = PrefsStore.readBooleanPref("com.ixvaza.drdSyncMode", "IxvaZaCommons", false, context);
                Log.e("SyncMode ---> ", String.valueOf(syncMode));
            }
            DatecsDevice.setSyncMode(syncMode);

            try {
                session.finish(context);
            } catch (IOException ex) {
                if (ex.getMessage().equals("Response timeout")) {
                    Log.e("SyncMode ---> ", "reader did not response. set "+String.valueOf(!syncMode));
                    applySyncMode(!syncMode);
                }
                return;
            }
            // with response
            Log.e("SyncMode ---> ", "reader responds. don't change it- stays:  " + String.valueOf(syncMode));
            applySyncMode(syncMode);
        }

        /**
         * Persists and applies in one step, so the next start() reads the same mode back from the
         * preference.
         */
        private void applySyncMode(boolean syncMode) {
            PrefsStore.writeBooleanPref("com.ixvaza.drdSyncMode", syncMode, "IxvaZaCommons", context);
            DatecsDevice.setSyncMode(syncMode);
        }

        public int getBatteryLevel(){
            if (session != null){
                return session.getBatteryLevel();
            }else{
                return 100;
            }
        }
        public String getFirmwareVersion(){
            if (session != null){
                return session.getFirmwareVersion();
            }else{
                return "";
            }
        }
        public String getSerialNumber(){
            if (session != null){
                return session.getSerialNumber();
            }else{
                return "";
            }
        }

        /**
         * Any exception is ignored, including one from a session that does not exist yet, so
         * stop() never throws from here.
         */
        public void cancel() {
            try {
                session.cancel();
            } catch (Exception e) {
            }
        }

        public void release() {
            if (session != null) {
                session.close();
                session = null;
            }
        }

        /**
         * Always records the request. The thread itself is interrupted only once a session exists;
         * before that, run() sees the request only through its flag checks.
         */
        @Override
        public void interrupt() {
            interrupted = true;
            if (session != null) {
                super.interrupt();
            }
        }
    }

    /**
     * Passes each ReaderSession callback one-to-one to the matching method of the host listener.
     */
    private SessionListener createCallback() {
        return new SessionListener() {

            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onWaitingForCard() {
                listener.onWaitingForCard();
            }

            @Override
            public void onProcessing() {
                listener.onProcessing();
            }

            @Override
            public double getAmount() {
                return listener.getAmount();
            }

            @Override
            public byte[] transmit(byte[] apdu, EmvCardData device, String message) {
                return listener.transmit(apdu, device, message);
            }

            @Override
            public void onRawData(byte[] data) {
                listener.onRawData(data);
            }

            @Override
            public void onCardData(DeviceInfo deviceInfo) {
                listener.onCardData(deviceInfo);
            }
        };
    }

}
