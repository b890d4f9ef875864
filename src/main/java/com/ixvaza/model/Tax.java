/*
 * A tax held as one value that is either a fixed amount or a fractional rate, chosen by its type.
 * It also carries a calculatedAmount that callers fill in and that TaxJsonSerializer writes out as
 * the tax amount.
 */
package com.ixvaza.model;

import com.ixvaza.utils.MoneyFormatter;

public class Tax implements java.io.Serializable {
	private Constants.DiscountType type;
	private double value;
	private String name;
    private double calculatedAmount;

    public Tax(Constants.DiscountType type, double value) {
        if (type == Constants.DiscountType.CUSTOM_AMOUNT) {
            setCustomAmount(value);
        }
        else {
            setPercentage(value);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPercentage(double percentage) {
		this.setType(Constants.DiscountType.PERCENTAGE);
		this.value = percentage;
	}

	public void setType(Constants.DiscountType type) {
		this.type = type;
	}
	
	public Constants.DiscountType getType() {
		return this.type;
	}

	public void setCustomAmount(double amount) {
		this.setType(Constants.DiscountType.CUSTOM_AMOUNT);
		value = amount;
	}

	public double getCustomAmount() {
		return value;
	}

	/**
	 * A fixed tax returns its amount whatever the base is. A rate multiplies the base, and a rate
	 * of 0 falls back to calculatedAmount as the multiplier, so base 100 with rate 0 and
	 * calculatedAmount 0.21 gives 21.
	 */
	public double calculateTaxAmount(double amount) {
        if (getType() == Constants.DiscountType.CUSTOM_AMOUNT) {
            return getCustomAmount();
        }
        double percentage = getPercentage();

        return MoneyFormatter.roundTo2Decimals(amount*(percentage == 0 ? getCalculatedAmount() : percentage));
	}

	public double getPercentage() {
		return value;
	}

    public void setCalculatedAmount(double calculatedAmount) {
        this.calculatedAmount = calculatedAmount;
    }

    public double getCalculatedAmount() {
        return calculatedAmount;
    }
}
