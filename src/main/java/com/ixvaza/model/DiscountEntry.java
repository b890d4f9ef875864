/*
 * Sale line for a named discount: a custom-amount discount contributes its fixed amount, any other
 * type contributes its percentage of the sale's product subtotal, rounded to two decimals.
 */
package com.ixvaza.model;

import com.ixvaza.utils.MoneyFormatter;

public class DiscountEntry extends OrderLine {

    private NamedDiscount discount;


    public DiscountEntry(NamedDiscount discount) {
        super(2);
        this.discount = discount;
    }


    @Override
    public double calculateTotal(CurrentSale sale) {
        return (getDiscount().getType() == Constants.DiscountType.CUSTOM_AMOUNT) ?
                getDiscount().getAmount() :
                MoneyFormatter.roundTo2Decimals(sale.getProductSubtotal() * getValue());
    }

    public NamedDiscount getDiscount() {
        return discount;
    }

    /**
     * Non-custom percentages become fractions, so 15 gives 0.15 and a 200.00 subtotal yields 30.00
     * in calculateTotal.
     */
    public double getValue() {
        return (discount.getType() == Constants.DiscountType.CUSTOM_AMOUNT) ?
                discount.getPercentage() :
                discount.getPercentage() / 100;
    }

    public Constants.DiscountType getType() {
        return discount.getType();
    }
}
