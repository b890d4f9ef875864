/*
 * A sale line for one Order, always created with id 1; its total is the product total times the
 * quantity, minus its line discounts.
 */
package com.ixvaza.model;

import java.util.ArrayList;
import java.util.List;

public class ProductOrderLine extends OrderLine {
	private Order product;
	private boolean priceEditable;
	private List<LineDiscount> discounts;
	
	public ProductOrderLine(Order product, boolean priceEditable) {
		super(1);
		this.product = product;
		this.priceEditable = priceEditable;
		this.discounts = new ArrayList<LineDiscount>();
	}

	public double getSubtotal() {
		return getProduct().getTotal()*getQuantity();
	}
	
	/**
	 * Each LineDiscount is measured against the full subtotal, not the running total, so a
	 * subtotal of 20 with discounts of 3 and 10% yields 20 - 3 - 2 = 15.
	 */
	@Override
	public double calculateTotal(CurrentSale sale) {
		double total = getSubtotal();
		
		for (LineDiscount discount : getDiscounts()) {
			total = total - discount.calculateAmount(); 
		}
		
		return total;
	}
	
	public double getDiscountAmount() {
		return getProduct().computeTotal(getProduct().getConvertedAmount())*getQuantity();
	}

    public Order getProduct() {
        return product;
    }

    public List<LineDiscount> getDiscounts() {
        return discounts;
    }
    
}
