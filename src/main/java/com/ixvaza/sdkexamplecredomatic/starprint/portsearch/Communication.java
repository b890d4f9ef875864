/*
 * Outcome codes for a printer exchange, each naming the step that failed, plus a callback
 * reporting a boolean result with its code.
 */
package com.ixvaza.sdkexamplecredomatic.starprint.portsearch;

public class Communication {
    public enum Result {
        Success,
        ErrorUnknown,
        ErrorOpenPort,
        ErrorBeginCheckedBlock,
        ErrorEndCheckedBlock,
        ErrorReadPort,
        ErrorWritePort,
    }

    public interface SendCallback {
        void onStatus(boolean result, Result communicateResult);
    }
}
