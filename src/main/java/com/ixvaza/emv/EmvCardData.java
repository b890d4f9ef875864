package com.ixvaza.emv;

/**
 * The source of the card data an EMV transaction runs on: the reader the kernel reads the card with.
 * It is handed to the host with each online request of the kernel.
 */
public interface EmvCardData {
}
