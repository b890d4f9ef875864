/*
 * Plain data holder for one sale-related operation that OperationJson reads from and writes to
 * JSON. It is either a payment with card, customer, tip, tax and discount details, or an
 * adjustment, commission or chargeback marked by one of three boolean flags. It nests other
 * operations as refunds and sale lines as SaleProducts, both in insertion-ordered maps keyed by id
 * text, plus an optional annulation Sale and a discount list. Beyond accessors it keeps two rules:
 * setting a tax refund amount also marks it as applied, and getBalance nets active refunds off the
 * total.
 */
package com.ixvaza.model;

import java.util.LinkedHashMap;
import java.util.List;

public class Operation {
	private String pan;
    private String latitude;
    private String longitude;
	private String cardHolderName;
    private String cardHolderDocument;
    private String cardHolderDocumentType;
	private String terminalId;
	private String localTimezone;
	/**
	 * createdAt is an int and dateTime a separate String. The parser fills both from same-named
	 * JSON keys without deriving one from the other.
	 */
	private int createdAt;
	private String dateTime;
    private boolean canAnnulate;
    /**
     * In the payment parse path, OperationJson reads referenceSaleId only when this is true.
     */
    private boolean isInverse;
	private boolean hasTip;
	private boolean hasRefund;
	private boolean canRefund;
	/**
	 * The Sale that annuls this operation, when the JSON held a parseable one; otherwise null.
	 */
	private Sale annulation;
	private String issuerName;
	private String issuerImageUrl;
	/**
	 * OperationJson sets at most one of these three, checking adjustment, then commission, then
	 * chargeback. Its toJson turns the first true one back into the type key.
	 */
	private boolean chargeBack;
	private boolean adjustment;
    private boolean commission;
    /**
     * The parser defaults this to 1 when the key is missing or not an int.
     */
    private int installments;
    private String paymentMethod;
	private String currencyCode;
	private String trxId;
	private boolean canceled;
	private double total;
	/**
	 * The parser defaults this to 0.0 when absent.
	 */
	private double serviceAmount;
	private double totalCash;

    private int id;
	private int paymentMethodId;
	private String paymentMethodName;
	private String authorizationCode;
	private String ticketNumber;
	private String invoiceNumber;
	private double ivaRefundAmount;
	private double taxRefundAmount;
	/**
	 * Becomes true whenever setTaxRefundAmount runs, even with zero. toJson writes taxRefundAmount
	 * only when this is true, so an operation that never received one round-trips without that
	 * key.
	 */
	private boolean taxRefundApplied;
	private boolean adjustTipAvailable;

	private String hash;
	private String customerName;
	private String userName;
    private int userId;
	/**
	 * Read from the JSON key isClose, not closed; it is false when missing.
	 */
	private boolean closed;
	/**
	 * Stays null when the discounts key is missing or unreadable. When present, OperationJson
	 * lists percentage discounts ahead of fixed-amount ones.
	 */
	private List<NamedDiscount> discounts;
	private double tipAmount;
	private double taxAmount;
	private double discountAmount;
    /**
     * The parser sets 0 when the key is missing or not an int.
     */
    private int operationId;
	private String referenceNumber;
	private String externalReceipt;
	/**
	 * fillOperation fills this from the referenceId key and the payment path from referenceSaleId.
	 * toJson writes it under both keys.
	 */
	private int referenceSaleId;

    private String email;
    /**
     * The parser sets 0 when the key is missing or not readable as an int.
     */
    private int customerId;

    /**
     * Refund operations keyed by their id as text, in JSON order. getBalance iterates this without
     * a null check. Both parse paths always set it, using an empty map for adjustments,
     * commissions and chargebacks.
     */
    private LinkedHashMap<String, Operation> refunds;
	/**
	 * Sale lines keyed by product id as text, in JSON order.
	 */
	private LinkedHashMap<String, SaleProduct> saleProducts;

	public Operation() {
		super();
	}

	public void setAdjustment(boolean adjustment) {
		this.adjustment = adjustment;
	}

	public boolean getAdjustment() { return adjustment; }

	public void setCommission(boolean commission) {
		this.commission = commission;
	}

	public boolean getCommission() { return commission; }

	public void setChargeBack(boolean chargeBack) {
		this.chargeBack = chargeBack;
	}

	public boolean getChargeBack() { return chargeBack; }

	public String getIssuerImageUrl() {
		return issuerImageUrl;
	}

	public void setIssuerImageUrl(String issuerImageUrl) {
		this.issuerImageUrl = issuerImageUrl;
	}

	public void setDiscounts(List<NamedDiscount> discounts) {
		this.discounts = discounts;
	}

	public List<NamedDiscount> getDiscounts() { return discounts; }

	public void setReferenceSaleId(int referenceSaleId) {
		this.referenceSaleId = referenceSaleId;
	}

	public int getReferenceSaleId() { return referenceSaleId; }

	public boolean getAdjustTipAvailable() {
		return adjustTipAvailable;
	}

	public void setAdjustTipAvailable(boolean adjustTipAvailable) {
		this.adjustTipAvailable = adjustTipAvailable;
	}

	public String getTrxId() {
		return trxId;
	}

	public String getTerminalId() {
		return terminalId;
	}

	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}

	public String getReferenceNumber() {
		return referenceNumber;
	}

	public void setReferenceNumber(String referenceNumber) {
		this.referenceNumber = referenceNumber;
	}

	public boolean getTaxRefundApplied() {
		return taxRefundApplied;
	}

	public void setTaxRefundApplied(boolean taxRefundApplied) {
		this.taxRefundApplied = taxRefundApplied;
	}

	public double getTaxRefundAmount() {
		return taxRefundAmount;
	}

	/**
	 * Also raises taxRefundApplied, so the flag records that a value was supplied, not that it is
	 * nonzero. Setting 0.0 still makes toJson emit taxRefundAmount: 0.
	 */
	public void setTaxRefundAmount(double taxRefundAmount) {
		this.taxRefundAmount = taxRefundAmount;
		this.setTaxRefundApplied(true);
	}

	public double getTaxAmount() {
		return taxAmount;
	}

	public void setTaxAmount(double taxAmount) {
		this.taxAmount = taxAmount;
	}

	public String getPaymentMethodName() {
		return paymentMethodName;
	}

	public void setPaymentMethodName(String paymentMethodName) {
		this.paymentMethodName = paymentMethodName;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAuthorizationCode() {
		return authorizationCode;
	}

	public void setAuthorizationCode(String authorizationCode) {
		this.authorizationCode = authorizationCode;
	}

	public void setTicketNumber(String ticketNumber) {
		this.ticketNumber = ticketNumber;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public int getInstallments() {
		return installments;
	}

	public void setInstallments(int installments) {
		this.installments = installments;
	}

	public String getPaymentMethod() {
		return paymentMethod;
	}

	public void setPaymentMethod(String paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public double getTotal() {
		return total;
	}

	public void setTotal(double total) {
		this.total = total;
	}

	public double getTotalCash() {
		return totalCash;
	}

	public void setTotalCash(double totalCash) {
		this.totalCash = totalCash;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public boolean getCanceled() {
		return canceled;
	}

	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public int getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(int createdAt) {
		this.createdAt = createdAt;
	}

	public String getPan() {
		return pan;
	}

	public void setPan(String pan) {
		this.pan = pan;
	}

	public String getIssuerName() {
		return issuerName;
	}

	public void setIssuerName(String issuerName) {
		this.issuerName = issuerName;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getCardHolderName() {
		return cardHolderName;
	}

	public void setCardHolderName(String cardHolderName) {
		this.cardHolderName = cardHolderName;
	}

	public String getCardHolderDocumentType() {
		return cardHolderDocumentType;
	}

	public void setCardHolderDocumentType(String cardHolderDocumentType) {
		this.cardHolderDocumentType = cardHolderDocumentType;
	}

	public String getCardHolderDocument() {
		return cardHolderDocument;
	}

	public void setCardHolderDocument(String cardHolderDocument) {
		this.cardHolderDocument = cardHolderDocument;
	}

	public String getLocalTimezone() {
		return localTimezone;
	}

	public void setLocalTimezone(String localTimezone) {
		this.localTimezone = localTimezone;
	}

	public boolean getCanAnnulate() {
		return canAnnulate;
	}

	public void setCanAnnulate(boolean canAnnulate) {
		this.canAnnulate = canAnnulate;
	}

	public boolean getIsInverse() {
		return isInverse;
	}

	public void setIsInverse(boolean isInverse) {
		this.isInverse = isInverse;
	}

	public boolean getClosed() {
		return closed;
	}

	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	public boolean getCanRefund() {
		return canRefund;
	}

	public void setCanRefund(boolean canRefund) {
		this.canRefund = canRefund;
	}

	public Sale getAnnulation() {
		return annulation;
	}

	public void setAnnulation(Sale annulation) {
		this.annulation = annulation;
	}

	public boolean getHasRefund() {
		return hasRefund;
	}

	public void setHasRefund(boolean hasRefund) {
		this.hasRefund = hasRefund;
	}

	public boolean getHasTip() {
		return hasTip;
	}

	public void setHasTip(boolean hasTip) {
		this.hasTip = hasTip;
	}

	public double getTipAmount() {
		return tipAmount;
	}

	public void setTipAmount(double tipAmount) {
		this.tipAmount = tipAmount;
	}

	public LinkedHashMap<String, Operation> getRefunds() {
		return refunds;
	}

	public void setRefunds(LinkedHashMap<String, Operation> refunds) {
		this.refunds = refunds;
	}

	public LinkedHashMap<String, SaleProduct> getSaleProducts() {
		return saleProducts;
	}

	public void setSaleProducts(LinkedHashMap<String, SaleProduct> saleProducts) {
		this.saleProducts = saleProducts;
	}

	public int getOperationId() {
		return operationId;
	}

	public void setOperationId(int operationId) {
		this.operationId = operationId;
	}

	public int getCustomerId() {
		return customerId;
	}

	public void setCustomerId(int customerId) {
		this.customerId = customerId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public double getDiscountAmount() { return discountAmount; }
	public void setDiscountAmount(double discountAmount) { this.discountAmount = discountAmount; }

	public String getInvoiceNumber() { return invoiceNumber; }
	public void setInvoiceNumber(String invoiceNumber) { this.invoiceNumber = invoiceNumber; }

	public double getIvaRefundAmount() { return ivaRefundAmount; }
	public void setIvaRefundAmount(double ivaRefundAmount) { this.ivaRefundAmount = ivaRefundAmount; }

	/**
	 * Starts from total and subtracts the total of every refund not marked canceled. For example,
	 * total 100 with active refunds of 30 and 20 and a canceled one of 40 gives 50. The refunds
	 * map must be non-null.
	 */
	public double getBalance() {
		double balance = this.getTotal();
		for (Operation refund: this.getRefunds().values()) {
			if (!refund.getCanceled())
				balance -= refund.getTotal();
		}
		
		return balance;
	}

	public int getPaymentMethodId() {
		return paymentMethodId;
	}

	public void setPaymentMethodId(int paymentMethodId) {
		this.paymentMethodId = paymentMethodId;
	}

	public void setServiceAmount(double serviceAmount) {
		this.serviceAmount=serviceAmount;
	}
	public double getServiceAmount(){
		return serviceAmount;
	}

	public String getExternalReceipt() { return externalReceipt; }
	public void setExternalReceipt(String value) { this.externalReceipt = value; }
}
