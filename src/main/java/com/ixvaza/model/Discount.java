/*
 * Represents a discount as a single number whose meaning depends on its type: a fixed amount, or a
 * percentage stored as a fraction of the amount it applies to. Calling either setter also switches
 * the type.
 */
package com.ixvaza.model;

import com.ixvaza.utils.MoneyFormatter;

public class Discount {
	private Constants.DiscountType type;
	private double value;

    public Discount(Constants.DiscountType type) {
        this(type, 0);
    }

	/**
	 * Any type other than CUSTOM_AMOUNT ends up as PERCENTAGE, because only the two setters assign
	 * the type.
	 */
	public Discount(Constants.DiscountType type, double value) {
		if (type == Constants.DiscountType.CUSTOM_AMOUNT) {
			setCustomAmount(value);
		}
		else {
			setPercentage(value);
		}
	}

	public Constants.DiscountType getType() {
		return type;
	}

	public void setType(Constants.DiscountType type) {
		this.type = type;
	}

	public void setPercentage(double percentage) {
		this.setType(Constants.DiscountType.PERCENTAGE);
		this.value = percentage;
	}

	public void setCustomAmount(double amount) {
		this.setType(Constants.DiscountType.CUSTOM_AMOUNT);
		value = amount;
	}

	public double getCustomAmount() {
		return value;
	}

	public double getPercentage() {
		return value;
	}

	public Constants.DiscountType getDiscountType() {
		return getType();
	}

	public double getDiscountPercentage() {
		return getPercentage();
	}

	public double getDiscountAmount() {
		return getCustomAmount();
	}

	/**
	 * A custom amount ignores the amount passed in; otherwise that amount times the stored
	 * fraction goes through MoneyFormatter.roundTo2Decimals, so 200 with 0.15 gives 30.
	 */
	public double calculateAmount(double amount) {
		if (getType() == Constants.DiscountType.CUSTOM_AMOUNT) {
			return getCustomAmount();
		}
		return MoneyFormatter.roundTo2Decimals(amount * getPercentage());
	}
}
