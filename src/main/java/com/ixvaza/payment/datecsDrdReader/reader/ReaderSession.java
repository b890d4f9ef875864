/*
 * Runs the reader's command sequence for one card read on the calling thread and reports progress
 * through SessionListener. readCard resets the device, caches battery, serial and firmware, and
 * waits for a card. It then either runs an EMV transaction through EmvProcessor or reads and
 * parses a magnetic stripe into a DeviceInfo. Outcomes the caller must act on are thrown as
 * exceptions whose messages DatecsReaderController.handleError matches; a low battery raises
 * ReaderException. loadConfig sends the EmvHelper-built configuration only when the stored version
 * and serial differ, and finishSession serves the controller as a probe of whether the reader
 * answers.
 */
package com.ixvaza.payment.datecsDrdReader.reader;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.ixvaza.data.BatteryInfo;
import com.ixvaza.data.DeviceInfo;
import com.ixvaza.encoding.HexCodec;
import com.ixvaza.encoding.StringPadder;
import com.ixvaza.device.DatecsDevice;
import com.ixvaza.device.DeviceException;
import com.ixvaza.emv.EmvCardData;
import com.ixvaza.exceptions.ReaderException;
import com.ixvaza.model.Contact;
import com.ixvaza.payment.datecsDrdReader.reader.tlv.Installment;
import com.ixvaza.utils.MoneyFormatter;
import com.ixvaza.utils.PrefsStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Provides a synchronous API to interface with Datecs readers.
 */
public class ReaderSession {
    private DatecsDevice device;
    private boolean emvEnabled;
    /**
     * Cached values that only readCard refreshes; until then they keep these defaults, which the
     * controller's getters pass on.
     */
    private int batteryLevel = 100;
    private String firmwareVersion = "";
    private String serialNumber = "";
    private SessionListener listener;

    /**
     * Creates a new reader session wrapping the given device instance.
     *
     * @param device the reader instance to wrap around
     */
    public ReaderSession(DatecsDevice device, SessionListener listener, boolean emvEnabled) {
        this.device = device;
        this.emvEnabled = emvEnabled;
        this.listener = listener;
    }

    /**
     * Expects a 5-byte header whose bytes 2, 3 and 4 hold the three track lengths. After the
     * header come the tracks, then tracks 1 and 2 encrypted and padded to a multiple of 8, then
     * two 20-byte fields and a 10-byte ksn. Example: lengths 60, 37, 0 put the 104-byte encrypted
     * block at offset 102 and the ksn at 246. Returns {ksn hex, encrypted hex}, or two nulls when
     * tracks 1 and 2 are empty. A block that is too short throws ArrayIndexOutOfBoundsException.
     */
    private String[] parseCardData(byte[] data) {

        byte cardData = data[0];
        int track1Length = data[2] & 0xFF;
        int track2Length = data[3] & 0xFF;
        int track3Length = data[4] & 0xFF;
        String[] cardInfo = new String[2];

        int offset;
        if (track1Length > 0) {
            offset = track1Length + 5;
        } else {
            offset = 5;
        }
        if (track2Length > 0) {
            offset += track2Length;
        }
        if (track3Length > 0) {
            offset += track3Length;
        }
        int cardDataLength = track1Length + track2Length;
        if (cardDataLength > 0) {
            // Rounds up to the next multiple of 8: (97 + 7) & ~7 = 104.
            byte[] encryptedTracks = new byte[(cardDataLength + 7) & ~7];
            System.arraycopy(data, offset, encryptedTracks, 0, encryptedTracks.length);

            byte[] cardFName = new byte[20];
            byte[] cardLName = new byte[20];

            offset += encryptedTracks.length;
            offset += cardFName.length + cardLName.length;

            byte[] ksn = new byte[10];
            System.arraycopy(data, offset, ksn, 0, ksn.length);

            cardInfo[0] = HexCodec.toHexString(ksn);
            cardInfo[1] = HexCodec.toHexString(encryptedTracks);
        }
        return cardInfo;
    }

    public int getBatteryLevel(){
        return batteryLevel;
    }
    public String getFirmwareVersion(){
        return firmwareVersion;
    }
    public String getSerialNumber(){
        return serialNumber;
    }

    //functions to manage the reader
    public void stop()  {try {
        device.stopOperation();
    } catch (IOException ex) {}
    }

    public void reset() throws InterruptedException {
        try {
            device.reset();
        }catch (IOException ex){ex.printStackTrace();}
    }

    public void cancel() {
        try {
            device.cancel();
        }catch (IOException ex){ex.printStackTrace();}
    }

    public void close() {
        device.close();
    }

    public void readCard() throws IOException, Exception {

        device.reset();

        try {
            batteryLevel = device.getBatteryInfo().level;
        }catch (InterruptedException ex) {
            throw ex;
        }catch (Exception ex) {
            ex.printStackTrace();
            Log.e("DatecsReader", "Excepcion pidiendo la bateria");
            throw ex;
        }
        // Checked before waiting for a card; ReaderThread reports this exception as battery level
        // 0.
        if (batteryLevel < 30) {
            throw new ReaderException("Battery level minor to 30%");
        }

        serialNumber = device.getSerialNumber();
        firmwareVersion = device.getFirmwareInfo().version;

        EmvProcessor emv = null;
        // emv stays null when EMV is off or the firmware is below 7.0.
        if (emvEnabled && EmvHelper.isFirmwareSupported(device)) {
            Log.e("DatecsReader", "accept emv");
            emv = new EmvProcessor(device);
        } else {
            Log.e("DatecsReader", "don't accept emv");
        }

        DatecsDevice.CardResult response;

        device.setReadParameters(3, 1, 2, 0);
        device.setEncryptionParameters(true, 6, 4);

        listener.onStart();

        response = device.waitForCard(20000);
        // Branches on the card type from waitForCard. Type 1 with supported firmware runs the EMV
        // flow, and type 0 reads the magnetic stripe. Anything else, including type 1 on older
        // firmware, is reported as "invalid card data".
        if (response.type == 1 && EmvHelper.isFirmwareSupported(device)) {

            // A chip card while EMV is disabled ends as onEmvUnsupported in the controller.
            if (!emvEnabled) throw new Exception("emv card not supported");
            listener.onProcessing();

            String checksum_string = EmvHelper.buildChecksumHex(device.getSerialNumber());

            EmvProcessor.TransactionResult ret = null;
            List<Installment> installments;

            // Transaction data for the reader as tag/value pairs, encoded together in this list
            // order, including the listener's amount and the current date and time.
            Installment emvFragment1= EmvUtils.createTag(0x00C4, "40000000");
            Installment emvFragment2= EmvUtils.createTag(0x009C, "00");
            Installment emvFragment3= EmvUtils.createTag(0x9F1C, "31323334");
            Installment emvFragment4= EmvUtils.createTag(0x9F33, "602800");
            Installment emvFragment5= EmvUtils.createTag(0x9F41, EmvUtils.encodeNumber(2));
            String amount0 = EmvUtils.encodeAmount(Double.toString(listener.getAmount()));
            Installment emvFragment6= EmvUtils.createTag(0x81, amount0);
            Log.e("DatecsReader", "Amount clear: " + MoneyFormatter.formatUsGrouped(listener.getAmount()));
            Installment emvFragment7= EmvUtils.createTag(0x9A, EmvUtils.encodeDate(Calendar.getInstance()));
            Installment emvFragment8= EmvUtils.createTag(0x9F21, EmvUtils.encodeTime(Calendar.getInstance()));

            installments = new ArrayList<>();
            installments.add(emvFragment1);
            installments.add(emvFragment2);
            installments.add(emvFragment3);
            installments.add(emvFragment4);
            installments.add(emvFragment5);
            installments.add(emvFragment6);
            installments.add(emvFragment7);
            installments.add(emvFragment8);

            byte[] challenge = new byte[]{ 0, 0, 0, 0, 0, 0, 0, 0 };
            String challengeStr = HexCodec.toHexString(device.getChallenge());

            try {
                ret = emv.processTransaction(Installment.encode(installments), this.listener, device, challengeStr);
            } catch (InterruptedException ex) {
                throw ex;
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e("DatecsReader", ex.getMessage());
                throw ex;
            }

            // The status read after the transaction is only logged here; the decisions follow
            // below.
            DatecsDevice.SmartCardStatus rc = device.getSmartCardStatus();

            if (rc.result != 0) {
                Log.e("EMV", "  Result: " + EmvUtils.resultToString(rc.result) + "\n");
            } else {
                Log.e("EMV", "  Result: " + EmvUtils.resultToString(rc.result) + "\n");
                if (rc.isCardAvailable()) {
                    Log.e("EMV", "  Status: Card available\n");

                    if (rc.isCardPowered()) {
                        Log.e("EMV", "          Card powered\n");
                        if (rc.isProtocolUnknown()) {
                            Log.e("EMV", "          Unknown protocol type\n");
                        } else {
                            Log.e("EMV", "          Protocol type " + rc.getProtocolType() + "\n");
                        }
                    } else {
                        Log.e("EMV", "          Card not powered\n");
                    }
                } else {
                    Log.e("EMV", "  Status: Card not available\n");
                }
            }

            int abortCode = ret.getAbortCode();

            // Availability is checked before the abort code, so an unavailable card always reports
            // "Card not available". A non-zero abort asks for magnetic-stripe fallback only when
            // the card is unpowered and the code's text is "EMPTY LIST"; every other abort becomes
            // "Can't use this card". Abort code 0 returns normally.
            if (!rc.isCardAvailable()) {throw new Exception("Card not available");}
            if (abortCode != 0) {
                Log.e("EMV", "  Transaction: Aborted (" + EmvUtils.resultToString(abortCode) + ")\n");
                if (!rc.isCardPowered() && EmvUtils.resultToString(abortCode).equals("EMPTY LIST")) {
                    throw new Exception("Must fall back to magnetic stripe");
                } else {
                    throw new Exception("Can't use this card");
                }
            } else {
                Log.e("EMV", "  Transaction: Successful\n");
            }

        } else if (response.type == 0) {
            DeviceInfo deviceInfo = readCardData();
            listener.onCardData(deviceInfo);
        } else {
            throw new Exception("invalid card data");
        }
    }


    @NonNull
    private DeviceInfo readCardData() throws Exception {
        listener.onWaitingForCard();

        // Datos de la tarjeta
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setBattery(new BatteryInfo());

        // Manage battery
        try {
            float battery = (float) device.getBatteryInfo().level;
            deviceInfo.getBattery().setLevel(battery / 100); // 0 - 1
            deviceInfo.getBattery().setStatus(device.getSerialNumber());

        } catch (InterruptedException ex) {
            throw ex;
        } catch (Exception ex) {
            deviceInfo.getBattery().setLevel(0.50f);
        }

        deviceInfo.setName(device.getSerialNumber());

        // Read card data
        DatecsDevice.CardData card = device.readMagneticCard();
        if (card.number == null || card.number.trim().length() == 0) {
            Log.e("DatecsReader", "Not number");
            device.stopOperation();
            throw new Exception("com.ixvaza.error_reading_card_data");
        }
        deviceInfo.setSerialNumber((card.name != null && card.name.trim().length() > 0) ? card.name.trim() : "");
        deviceInfo.setBrand(card.number);

        // The first byte of encryptedData is dropped before parsing.
        byte[] encryptedBlock = new byte[card.encryptedData.length - 1];
        System.arraycopy(card.encryptedData, 1, encryptedBlock, 0, encryptedBlock.length);

        try{
            String[] cardInfo = this.parseCardData(encryptedBlock);
            deviceInfo.setFirmware(cardInfo[0]);
            deviceInfo.setModel(cardInfo[1]);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("DatecsReader", "  Failed to decrypt data: " + ex.getMessage() + "\n");
            device.stopOperation();
            throw ex;
        }

        // Reached only on success; the two failure paths above stop the device themselves before
        // throwing.
        device.stopOperation();

        return deviceInfo;
    }

    /**
     * Resets the device and issues read commands to see whether it answers. A DeviceException with
     * code 2 from the battery query is tolerated; any other error propagates. ReaderThread relies
     * on a "Response timeout" IOException from here to switch sync mode.
     */
    public void finishSession(Context context) throws Exception {

        device.reset();
        device.getFirmwareInfo();
        device.getSerialNumber();

        try {
            device.getBatteryInfo();
        }catch (DeviceException ex) {
            if (ex.getCode() != 2) {
                throw ex;
            }
        }
        device.stopOperation();
    }

    public void finish(Context context) throws Exception {finishSession(context);}

    /**
     * Throws before loading anything unless emvConfig is real, meaning not null and not the
     * controller's "without emv" marker, and the firmware is 7.0 or later. After that every
     * failure except interruption is logged and swallowed, so a failed load leaves the stored
     * version unchanged and is retried on the next call.
     */
    public void loadConfig(String emvConfig, List<Contact> configItems, String countryCode, String currencyCode, Context context) throws Exception {
        if (emvConfig == null || emvConfig.equals("without emv")) throw new Exception("Attemp to load an invalid emv configuration");
        if (!EmvHelper.isFirmwareSupported(device)) throw new Exception("Invalid emv firmware");

        try{
            Log.e("DatecsReader", "VERSION: "+device.getFirmwareInfo().version);
            EmvProcessor emv = new EmvProcessor(device);
            int emvVersion = 0;
            String storedEmvConfig = PrefsStore.readStringPref("com.ixvaza.last_reader_config_version", "IxvaZaCommons", context);
            String lastReaderSerial = "";

            // stored value is "<config version>-<reader serial>"; without it the reader's own version is compared
            if (storedEmvConfig.equals("")){
                emvVersion = emv.getVersionInfo().version;
            }else {
                try {
                    String[] parts = storedEmvConfig.split("-");
                    emvVersion = Integer.valueOf(parts[0]);
                    lastReaderSerial = parts[1];
                }catch (Exception ex){}
            }

            // emvConfig is hex while the stored version is decimal: "1A" parses to 26 and matches
            // a stored "26-" plus the same serial. With no stored value lastReaderSerial stays "",
            // so the load is skipped only if the device also reports an empty serial.
            if (Integer.valueOf(emvConfig, 16).intValue() == emvVersion && lastReaderSerial.equals(device.getSerialNumber())) {
                Log.e("DatecsReader", "reader config was not updated");
                return;
            }

            EmvProcessor.ConfigInfo key = emv.getConfigInfo();
            String serial = "";
            try {
                serial = device.getSerialNumber();
            }catch (InterruptedException ex) {
                throw ex;
            }catch (Exception ex) {
                ex.printStackTrace();
            }
            // Padded to four digits to fill the two-byte fields in buildConfigCommand, e.g. "32"
            // becomes "0032".
            countryCode = StringPadder.padLeft(countryCode, 4, '0');
            currencyCode = StringPadder.padLeft(currencyCode, 4, '0');
            String config = EmvHelper.buildConfigCommand(EmvHelper.buildChecksumHex(serial), countryCode, currencyCode, configItems, emvConfig);
            Log.e("DatecsReader", "config: "+config);
            emv.loadConfiguration(HexCodec.fromHexSkipping(config, ' '), key.size - 9);
            // Written only after loadConfiguration returns, in the format parsed above, with the
            // version in decimal.
            PrefsStore.writeStringPref("com.ixvaza.last_reader_config_version", Integer.valueOf(emvConfig, 16)+"-"+device.getSerialNumber(), "IxvaZaCommons", context);

        }catch (InterruptedException ex) {
            throw ex;
        }catch (Exception ex) {
            Log.e("DatecsReader", "error cargando configuraci\u00f3n");
            ex.printStackTrace();
        }
    }

    /**
     * readCard hands this listener to EmvProcessor.processTransaction; transmit and onRawData are
     * not called directly in this class.
     */
    public interface SessionListener {

        void onStart();

        void onWaitingForCard();

        void onProcessing();

        double getAmount();

        void onCardData(DeviceInfo deviceInfo);

        byte[] transmit(byte[] apdu, EmvCardData device, String message);

        void onRawData(byte[] data);
    }

}
