package com.ixvaza.payment.datecsDrdReader.reader;

import com.ixvaza.device.DatecsDevice;
import com.ixvaza.device.DeviceException;

import java.io.IOException;

/**
 * Drives the reader's EMV kernel: configuration loading and one transaction with its online step.
 */
public class EmvProcessor {
    private final DatecsDevice device;

    public EmvProcessor(DatecsDevice device) {
        this.device = device;
    }

    public static class VersionInfo {
        public final int version;

        VersionInfo(int version) {
            this.version = version;
        }
    }

    public static class ConfigInfo {
        public final int size;

        ConfigInfo(int size) {
            this.size = size;
        }
    }

    public static class TransactionResult {
        private final int abortCode;

        TransactionResult(int abortCode) {
            this.abortCode = abortCode;
        }

        public int getAbortCode() {
            return abortCode;
        }
    }

    public VersionInfo getVersionInfo() throws IOException, InterruptedException {
        return new VersionInfo(device.emvGetConfigVersion());
    }

    public ConfigInfo getConfigInfo() throws IOException, InterruptedException {
        return new ConfigInfo(device.emvGetConfigSize());
    }

    /** Writes the configuration in blocks of at most blockSize bytes, then applies it. */
    public void loadConfiguration(byte[] config, int blockSize) throws IOException, InterruptedException {
        for (int offset = 0; offset < config.length; offset += blockSize) {
            int len = Math.min(blockSize, config.length - offset);
            byte[] block = new byte[len];
            System.arraycopy(config, offset, block, 0, len);
            device.emvWriteConfig(offset, block);
        }
        device.emvApplyConfig();
    }

    /**
     * Runs a transaction: the kernel's online request goes to the host through the listener's transmit,
     * the host's answer goes back to the kernel, and the kernel's final data goes to onRawData.
     */
    public TransactionResult processTransaction(byte[] terminalData, ReaderSession.SessionListener listener,
                                                DatecsDevice device, String challenge) throws IOException, InterruptedException {
        byte[] onlineRequest;
        try {
            onlineRequest = device.emvStart(terminalData);
        } catch (DeviceException ex) {
            return new TransactionResult(ex.getCode());
        }
        byte[] hostResponse = listener.transmit(onlineRequest, device, challenge);
        byte[] result = device.emvComplete(hostResponse);
        listener.onRawData(result);
        return new TransactionResult(DatecsDevice.EMV_SUCCESS);
    }
}
