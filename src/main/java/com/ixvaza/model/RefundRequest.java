/*
 * Mutable holder for the details of a refund: the target operation id and reference, card data,
 * amount, installments, authorization code, currency and security codes, chip response data and
 * signature flags. Several setters are aliases that write the same field as another setter, so
 * whichever of them runs last wins.
 */
package com.ixvaza.model;

import com.ixvaza.data.PaymentData;

import org.json.JSONObject;

public class RefundRequest {

	/**
	 * Shared by setId, setOperationId and setSaleId and read by getId and getOperationId, so a
	 * sale id and an operation id cannot be held at the same time.
	 */
	private int id;
	/**
	 * Also written by setPaymentData.
	 */
	private PaymentData card;
	private int installments;
	private double amount;
	/**
	 * Also written by setOperationReference.
	 */
	private String reference;
	/**
	 * authCode is also written by setAuthorizationCode.
	 */
	private String authCode, note, reason;
	private boolean partial, completed;
	/**
	 * Also written by setIccResponseTags, which stores the chip response tags object in this same
	 * field.
	 */
	private JSONObject payload;
	/**
	 * iccResponseTagsComplete keeps the tags as a string, separate from the JSON object held in
	 * payload.
	 */
	private String currencyCode, securityCode, encryptedCredential, iccResponseTagsComplete;
	private boolean signatureRequested, signatureRequired;

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public void setPartial(boolean partial) {
		this.partial = partial;
	}

	public void setPayload(JSONObject payload) {
		this.payload = payload;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public PaymentData getCard() {
		return card;
	}

	public void setCard(PaymentData card) {
		this.card = card;
	}

	public int getInstallments() {
		return installments;
	}

	public void setInstallments(int installments) {
		this.installments = installments;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	// the operation being refunded, and after the reply the refund's own operation
	public int getOperationId() {
		return getId();
	}

	public void setOperationId(int operationId) {
		setId(operationId);
	}

	public void setSaleId(int saleId) {
		setId(saleId);
	}

	public void setOperationReference(String operationReference) {
		setReference(operationReference);
	}

	public void setPaymentData(PaymentData paymentData) {
		setCard(paymentData);
	}

	public void setAuthorizationCode(String authorizationCode) {
		setAuthCode(authorizationCode);
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public String getSecurityCode() {
		return securityCode;
	}

	public void setSecurityCode(String securityCode) {
		this.securityCode = securityCode;
	}

	public void setEncryptedCredential(String encryptedCredential) {
		this.encryptedCredential = encryptedCredential;
	}

	public void setIccResponseTags(JSONObject iccResponseTags) {
		setPayload(iccResponseTags);
	}

	public void setIccResponseTagsComplete(String iccResponseTagsComplete) {
		this.iccResponseTagsComplete = iccResponseTagsComplete;
	}

	public void setSignatureRequested(boolean signatureRequested) {
		this.signatureRequested = signatureRequested;
	}

	public void setSignatureRequired(boolean signatureRequired) {
		this.signatureRequired = signatureRequired;
	}
}
