/*
 * Defines a callback for handing back a printer result string and reading it again.
 */
package com.ixvaza.sdkexamplecredomatic.utils;

public interface PrinterCallback {
    String getResult();

    void onReturnString(final String result);
}
