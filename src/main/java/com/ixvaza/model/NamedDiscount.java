/*
 * A payment-method entry that also carries a discount: a type plus one value, read as a fixed
 * amount or a percentage depending on that type.
 */
package com.ixvaza.model;

public class NamedDiscount extends PaymentMethod {

    private Constants.DiscountType type;
    private double amount;

    public NamedDiscount(Constants.DiscountType type, double amount) {
        super();

        // Both constructors route the value through setCustomAmount or setPercentage, so type and
        // amount are always set together. Any type other than CUSTOM_AMOUNT, including null,
        // becomes PERCENTAGE.
        if (type == Constants.DiscountType.CUSTOM_AMOUNT) {
            this.setCustomAmount(amount);
        } else {
            this.setPercentage(amount);
        }

    }

    public NamedDiscount(Constants.DiscountType type, double amount , String name) {

        super(-1 ,name,null);

        if (type == Constants.DiscountType.CUSTOM_AMOUNT) {
            this.setCustomAmount(amount);
        } else {
            this.setPercentage(amount);
        }

    }

    public Constants.DiscountType getType() {
        return type;
    }

    public void setType(Constants.DiscountType type) {
        this.type = type;
    }

    /**
     * getValue, getAmount, getCustomAmount and getPercentage all return the same field whatever
     * the type.
     */
    public double getValue() {
        return getAmount();
    }

    public double getAmount() {
        return amount;
    }

    public void setCustomAmount(double amount) {
        setType(Constants.DiscountType.CUSTOM_AMOUNT);
        this.amount = amount;
    }

    public double getCustomAmount() {
        return this.amount;
    }

    public void setPercentage(double amount) {
        setType(Constants.DiscountType.PERCENTAGE);
        this.amount = amount;
    }

    public double getPercentage() {
        return this.amount;
    }

}
