package com.ixvaza.payment.datecsDrdReader.reader.tlv;

/**
 * One data object of the terminal data handed to the reader's EMV kernel when a transaction starts.
 */
public class Installment extends Tlv {

    public Installment(int tag, byte[] value) {
        super(tag, value);
    }
}
