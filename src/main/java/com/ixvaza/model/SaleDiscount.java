package com.ixvaza.model;

// a discount over the whole sale
public class SaleDiscount extends Discount {

	public SaleDiscount(Constants.DiscountType type, double value) {
		super(type, value);
	}
}
