/*
 * Checked exception with only the default constructor, so it carries no message.
 */
package com.ixvaza.exceptions;

public class ReaderFailureException extends Exception {
    private static final long serialVersionUID = 9999L;
}
