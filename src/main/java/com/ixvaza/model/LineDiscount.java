/*
 * Works out how much one NamedDiscount takes off a product order line.
 */
package com.ixvaza.model;

import com.ixvaza.utils.MoneyFormatter;

public class LineDiscount {
	private ProductOrderLine orderLine;
	private NamedDiscount rule;

    public NamedDiscount getRule() {
        return rule;
    }

    /**
     * A percentage rule is applied in whole percent, so a rule of 10 on a subtotal of 50 gives 5.
     */
    public double calculateAmount() {
        if (getRule().getType() == Constants.DiscountType.CUSTOM_AMOUNT) {
            return getRule().getAmount();
        }
        return MoneyFormatter.roundTo2Decimals(orderLine.getSubtotal()*getRule().getPercentage() / 100);
    }
}
