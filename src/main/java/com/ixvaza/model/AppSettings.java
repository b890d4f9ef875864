/*
 * Holds the account settings that AppSettingsJsonConverter fills from a server JSON body and
 * writes back to JSON. It is a plain set of fields with getters and setters and has no logic of
 * its own. Most fields keep Java defaults (false, 0, null) until the converter sets them, so a
 * setting missing from the JSON reads as off or zero. The class is Serializable, so Java
 * serialization writes all of these fields, including the lists.
 */
package com.ixvaza.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Java serialization writes the ArrayList fields together with their elements, so every element
 * type must itself be Serializable; Tax and Subsidiary are.
 */
public class AppSettings implements Serializable {
	/**
	 * Starts as an empty list rather than null, so getCurrencies and getVersion return a usable
	 * list even when the JSON has no currencies key.
	 */
	ArrayList<Currency> currencies = new ArrayList<Currency>();
	ArrayList<Subsidiary> subsidiaries = new ArrayList<Subsidiary>();
    /**
     * Unlike the two lists above, this starts null and stays null unless the JSON carries a
     * non-null taxes array.
     */
    ArrayList<Tax> taxes;
	double taxPercentage;
	String subsidiaryName;
	String language;
	String helpUrlEn;
	String helpUrlEs;
	String termsUrlEn;
	String termsUrlEs;
	int historyPaginationSize;
	/**
	 * Paired with signatureLimitCurrencyCode; the amount is 0 and the code is null when the JSON
	 * leaves them out.
	 */
	double signatureLimitAmount;
	String signatureLimitCurrencyCode;
	boolean accountActive;
	boolean amountEditable;
	boolean refundable;
	boolean catalogAvailable;
	boolean buyersAvailable;
	boolean subusersAvailable;
	boolean tipAvailable;
	boolean discountAvailable;
	boolean signAvailable;
    /**
     * Boxed so it can be null, which it is on a fresh instance; fromJson always sets it to true or
     * false through optBoolean.
     */
    Boolean taxesIncludedInPrice;
	int feedbackUnreadMessages;
	/**
	 * Holds -1 when the JSON has no globalMaxTipPercentage key, so 0 and "not sent" can be told
	 * apart.
	 */
	double globalMaxTipPercentage;
	/**
	 * The three discount slots and the three tip slots are filled from positions 0, 1 and 2 of the
	 * discountsToShow and tipsToShow arrays, and a slot the array lacks holds 0; for example
	 * ["5","10"] gives 5.0, 10.0 and 0.0.
	 */
	double discountToShow1;
	double discountToShow2;
	double discountToShow3;
	double tipToShow1;
	double tipToShow2;
	double tipToShow3;
	
	double service;
	double refillFeeAmount;
	boolean canRefillPrepaidCard;
	
	/**
	 * This field, obligatoryTipPercentage, predefinedDiscountIndex and feedbackUnreadMessages are
	 * read with no default in fromJson, so a body missing any of them produces no settings at all.
	 */
	int predefinedTipIndex;
	double obligatoryTipPercentage;

	int predefinedDiscountIndex;
	


	/**
	 * Fed from the JSON key requestPersonalId, just as refundable is fed from requestLast4; toJson
	 * writes neither of them, so both return to false after a JSON round trip.
	 */
	public void setAmountEditable(boolean amountEditable) {
		this.amountEditable = amountEditable;
	}

	public void setRefundable(boolean refundable) {
		this.refundable = refundable;
	}
	
	public String getTermsUrlEn() {
		return termsUrlEn;
	}

	public void setTermsUrlEn(String termsUrlEn) {
		this.termsUrlEn = termsUrlEn;
	}

	public String getTermsUrlEs() {
		return termsUrlEs;
	}

	public void setTermsUrlEs(String termsUrlEs) {
		this.termsUrlEs = termsUrlEs;
	}

	public int getHistoryPaginationSize() {
		return historyPaginationSize;
	}

	public void setHistoryPaginationSize(int historyPaginationSize) {
		this.historyPaginationSize = historyPaginationSize;
	}

	public double getSignatureLimitAmount() {
		return signatureLimitAmount;
	}

	public void setSignatureLimitAmount(double signatureLimitAmount) {
		this.signatureLimitAmount = signatureLimitAmount;
	}

	public String getSignatureLimitCurrencyCode() {
		return signatureLimitCurrencyCode;
	}

	public void setSignatureLimitCurrencyCode(String signatureLimitCurrencyCode) {
		this.signatureLimitCurrencyCode = signatureLimitCurrencyCode;
	}

	public String getHelpUrlEn() {
		return helpUrlEn;
	}

	public void setHelpUrlEn(String helpUrlEn) {
		this.helpUrlEn = helpUrlEn;
	}

	public String getHelpUrlEs() {
		return helpUrlEs;
	}

	public void setHelpUrlEs(String helpUrlEs) {
		this.helpUrlEs = helpUrlEs;
	}
	
	public double getTaxPercentage() {
		return taxPercentage;
	}

	public void setTaxPercentage(double taxPercentage) {
		this.taxPercentage = taxPercentage;
	}

	/**
	 * Returns the stored list itself, so a caller that adds or removes entries changes these
	 * settings directly.
	 */
	public ArrayList<Subsidiary> getSubsidiaries() {
		return subsidiaries;
	}

	public void setSubsidiaries(ArrayList<Subsidiary> subsidiaries) {
		this.subsidiaries = subsidiaries;
	}
	
	/**
	 * Returns the very list that getCurrencies returns, so the two always agree.
	 */
	public ArrayList<Currency> getVersion() {
		return getCurrencies();
	}

	public ArrayList<Currency> getCurrencies() {
		return currencies;
	}
	
	public void setCurrencies(ArrayList<Currency> currencies) {
		this.currencies = currencies;
	}

	/**
	 * Stored as received; unlike subsidiaryName and the help and terms URLs, the converter neither
	 * URL-decodes nor URL-encodes it.
	 */
	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * Held in decoded form: the converter decodes it on read and encodes it on write, so "North
	 * Branch" survives a round trip as "North+Branch".
	 */
	public String getSubsidiaryName() {
		return subsidiaryName;
	}

	public void setSubsidiaryName(String subsidiaryName) {
		this.subsidiaryName = subsidiaryName;
	}

	public boolean isCatalogAvailable() {
		return catalogAvailable;
	}

	public void setCatalogAvailable(boolean catalogAvailable) {
		this.catalogAvailable = catalogAvailable;
	}

	public boolean isBuyersAvailable() {
		return buyersAvailable;
	}

	public void setBuyersAvailable(boolean buyersAvailable) {
		this.buyersAvailable = buyersAvailable;
	}

	public boolean isSubusersAvailable() {
		return subusersAvailable;
	}

	public void setSubusersAvailable(boolean subusersAvailable) {
		this.subusersAvailable = subusersAvailable;
	}

	public boolean isAccountActive() {
		return accountActive;
	}

	public void setAccountActive(boolean accountActive) {
		this.accountActive = accountActive;
	}

	public boolean isTipAvailable() {
		return tipAvailable;
	}

	public void setTipAvailable(boolean tipAvailable) {
		this.tipAvailable = tipAvailable;
	}

	public int getPredefinedTipIndex() {
		return predefinedTipIndex;
	}

	public void setPredefinedTipIndex(int predefinedTipIndex) {
		this.predefinedTipIndex = predefinedTipIndex;
	}

	public double getObligatoryTipPercentage() {
		return obligatoryTipPercentage;
	}

	public void setObligatoryTipPercentage(double obligatoryTipPercentage) {
		this.obligatoryTipPercentage = obligatoryTipPercentage;
	}

	public boolean isDiscountAvailable() {
		return discountAvailable;
	}

	public void setDiscountAvailable(boolean discountAvailable) {
		this.discountAvailable = discountAvailable;
	}

	public int getPredefinedDiscountIndex() {
		return predefinedDiscountIndex;
	}

	public void setPredefinedDiscountIndex(int predefinedDiscountIndex) {
		this.predefinedDiscountIndex = predefinedDiscountIndex;
	}

	public boolean isSignAvailable() {
		return signAvailable;
	}

	public void setSignAvailable(boolean signAvailable) {
		this.signAvailable = signAvailable;
	}

	public double getDiscountToShow1() {
		return discountToShow1;
	}

	public void setDiscountToShow1(double discountToShow1) {
		this.discountToShow1 = discountToShow1;
	}

	public double getDiscountToShow2() {
		return discountToShow2;
	}

	public void setDiscountToShow2(double discountToShow2) {
		this.discountToShow2 = discountToShow2;
	}

	public double getDiscountToShow3() {
		return discountToShow3;
	}

	public void setDiscountToShow3(double discountToShow3) {
		this.discountToShow3 = discountToShow3;
	}

	public double getTipToShow1() {
		return tipToShow1;
	}

	public void setTipToShow1(double tipToShow1) {
		this.tipToShow1 = tipToShow1;
	}

	public double getTipToShow2() {
		return tipToShow2;
	}

	public void setTipToShow2(double tipToShow2) {
		this.tipToShow2 = tipToShow2;
	}

	public double getTipToShow3() {
		return tipToShow3;
	}

	public void setTipToShow3(double tipToShow3) {
		this.tipToShow3 = tipToShow3;
	}

	public int getFeedbackUnreadMessages() {
		return feedbackUnreadMessages;
	}

	public void setFeedbackUnreadMessages(int feedbackUnreadMessages) {
		this.feedbackUnreadMessages = feedbackUnreadMessages;
	}

	public void setService(double service) {
		this.service = service;
	}
	
	public double getService() {
		return service;
	}

    public Boolean getTaxesIncludedInPrice() {
        return taxesIncludedInPrice;
    }

    public void setTaxesIncludedInPrice(Boolean taxesIncludedInPrice) {
        this.taxesIncludedInPrice = taxesIncludedInPrice;
    }

    /**
     * Set only by fromJson, and only when the JSON carries a non-null taxes array; toJson writes
     * no taxes key.
     */
    public void setTaxes(ArrayList<Tax> taxes) {
        this.taxes = taxes;
    }

    public void setGlobalMaxTipPercentage(double percentage) {
		this.globalMaxTipPercentage = percentage;
	}
	
	public double getGlobalMaxTipPercentage() {
		return this.globalMaxTipPercentage;
	}

	public void setRefillFeeAmount(double amount) {
		this.refillFeeAmount = amount;
	}
	
	public double getRefillFeeAmount() {
		return this.refillFeeAmount;
	}
	
	public void setCanRefillPrepaidCard(boolean canRefillPrepaidCard) {
		this.canRefillPrepaidCard = canRefillPrepaidCard;
	}
	
	public boolean isCanRefillPrepaidCard() {
		return this.canRefillPrepaidCard;
	}

}
