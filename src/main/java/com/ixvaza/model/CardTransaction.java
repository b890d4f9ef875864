/*
 * Holds one card payment's state as plain fields with getters and setters, plus alias accessors
 * that read the same fields under other names. Several aliases share storage: attempts doubles as
 * the installment id, sequence as the installment count, offline as the force flag, status as the
 * payment type, and card as both payment and card data. Writing through one name therefore changes
 * what the other returns.
 */
package com.ixvaza.model;

import com.ixvaza.data.PaymentData;

public class CardTransaction {
	
	private int sequence;
	private int attempts;
	private double amount;
	private String reference;
	private String authCode;
	/**
	 * Starts as an empty string rather than null, so getNote returns "" until setNote is called.
	 */
	private String note = "";
	private boolean reversed;
	private boolean offline;
	private PaymentData card;
	private Constants.PaymentType status;
	private boolean approved;
    private double feeAmount;

	public void setReference( String value ) {
		reference = value;
	}
	
	public String getReference() {
		return reference;
	}
	
	public boolean getApproved() {
		return approved;
	}
	
	public void setApproved(boolean value) {
		approved = value;
	}
	
	public void setNote(String value) {
		note = value;
	}
	
	public String getNote() {
		return note;
	}
	
	public boolean getOffline() {
		return offline;
	}
	
	public void setOffline(boolean value) {
		offline = value;
	}
	
	public boolean getReversed() {
		return reversed;
	}
	
	public void setReversed(boolean value) {
		reversed = value;
	}
	
	public int getAttempts() {
		return attempts;
	}
	
	public void setAttempts(int value) {
		attempts = value;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount( double value) {
		amount = value;
	}
	
	public void setFeeAmount( double value) {
		feeAmount = value;
	}

	/**
	 * Returns "" when the card number is null or shorter than four characters. Otherwise it cuts
	 * from getCardNumberLength() minus four, so a 16-digit number yields the characters from index
	 * 12 on. The card field must already be set, because it is read without a check.
	 */
	public String getLastFour() {
		return card.getCardNumber() != null ? card.getCardNumber().length() >= 4 ? card.getCardNumber().substring(card.getCardNumberLength() - 4) : "" : "";
	}
	
    public Constants.PaymentType getStatus() {
    	return status;
    }
    
    public void setStatus( Constants.PaymentType value) {
    	status = value;
    }
    
    public PaymentData getCard() {
    	return card;
    }

	public void setCard(PaymentData value) {
		card = value;
	}
	
	public int getSequence() {
		return sequence;
	}
	
	public void setSequence(int value) {
		sequence = value;
	}

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String value) {
		authCode = value;
	}

	// a transaction sent while offline is forced through
	public boolean isForceTransaction() {
		return getOffline();
	}

	// the payment method id is kept in attempts and the installment count in sequence
	public int getInstallmentId() {
		return getAttempts();
	}

	public int getInstallments() {
		return getSequence();
	}

	public PaymentData getPaymentData() {
		return getCard();
	}

	public PaymentData getCardData() {
		return getCard();
	}

	/**
	 * Unlike getLastFour, this accepts an unset card and returns "" for it.
	 */
	public String getMaskedCardNumber() {
		return card == null ? "" : card.getMaskedCardNumber();
	}

	public Constants.PaymentType getPaymentType() {
		return getStatus();
	}
}
