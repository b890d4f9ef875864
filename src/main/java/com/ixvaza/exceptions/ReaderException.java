/*
 * Checked exception carrying a message that describes a card reader error.
 */
package com.ixvaza.exceptions;

public class ReaderException extends Exception {
    public ReaderException(String message) {
        super(message);
    }
}
