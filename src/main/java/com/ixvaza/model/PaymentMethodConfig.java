/*
 * Holds one payment method's settings: identity (id, code, name, alias), display data (color,
 * icon, image and logo URLs, title, label, hint), currency and issuer, fee rate, minimum amount,
 * and lists of installment options, amounts and Contact entries. The three lists start empty and
 * have no setters, so callers fill them through the live lists the getters return.
 * getSortedOptions reorders the installment list in place before returning it.
 */
package com.ixvaza.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PaymentMethodConfig {

	private String name;
	private String alias;
	private boolean enabled;
	/**
	 * Installment options, reachable only through getSortedOptions, which sorts this same list.
	 */
	private List<Installment> options = new ArrayList<Installment>();
	private String description;
	/**
	 * Contact entries returned by both getInstallments and getAllowedTypes, the same list either
	 * way.
	 */
	private List<Contact> installments = new ArrayList<Contact>();
	private String currency;
	private int sortOrder;
	private boolean isDefault;
	private String hint;
	private String logoUrl;
	private boolean compensated;
	private boolean offline;
	private String brandCode;
	private String brandName;
	private String title;
	private String label;
	private double minAmount;
	private String color;
	private String icon;
	private boolean active;
	private Currency issuer;
	private String cardType;
	private boolean selected;
	private int id;
	private String code;
	private List<Double> amounts = new ArrayList<Double>();
	private boolean feeIncluded;
	private double rate;
	private String imageUrl;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	// the card applications (EMV AIDs) the method accepts
	public List<Contact> getAllowedTypes() {
		return getInstallments();
	}

	public List<Contact> getInstallments() {
		return installments;
	}

	public void setCurrency(String currencyShortName) {
		this.currency = currencyShortName;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public void setCompensated(boolean compensated) {
		this.compensated = compensated;
	}

	public void setOffline(boolean offline) {
		this.offline = offline;
	}

	public void setBrandCode(String brandCode) {
		this.brandCode = brandCode;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	/**
	 * feeIncluded and rate are plain stored values; nothing here applies the rate to an amount.
	 */
	public boolean isFeeIncluded() {
		return feeIncluded;
	}

	public void setFeeIncluded(boolean feeIncluded) {
		this.feeIncluded = feeIncluded;
	}

	public double getRate() {
		return rate;
	}

	public void setRate(double rate) {
		this.rate = rate;
	}

	public List<Double> getAmounts() {
		return amounts;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMinAmount(double minAmount) {
		this.minAmount = minAmount;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getAlias() {
		// A null or empty alias falls back to the id as text: id 12 gives "12", and an id never
		// set gives "0".
		if (alias == null || alias.length() == 0) {
			return Integer.toString(getId());
		} else {
			return alias;
		}
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * The issuer is a Currency object, stored and returned as given.
	 */
	public Currency getIssuer() {
		return issuer;
	}

	public void setIssuer(Currency issuer) {
		this.issuer = issuer;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public List<Installment> getSortedOptions() {
		// Sorts the field itself, so the new order stays and shows through any reference to the
		// list obtained earlier. Order is ascending by installment count, so 12, 1, 6 becomes 1,
		// 6, 12.
		Collections.sort(this.options, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				return compareInstallments((Installment) o1,
						(Installment) o2);
			}

			public int compareInstallments(Installment o1,
					Installment o2) {
				// If reading either count throws, such as for a null entry, the pair compares as
				// -1 and the first argument is placed ahead.
				try {
					int count1 = o1.getInstallmentCount();
					int count2 = o2.getInstallmentCount();
					return count1 > count2 ? 1 : (count1 == count2 ? 0 : -1);
				} catch (Exception e) {
					return -1;
				}
			}
		});

		return this.options;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
