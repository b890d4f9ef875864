/*
 * Base class for sale lines: it keeps an id and a quantity that starts at 1, and leaves each
 * subclass to compute the total.
 */
package com.ixvaza.model;

public abstract class OrderLine {
	private int quantity = 1;
	private int id;
	private boolean active;

	public int getQuantity() {
		return quantity;
	}
	public int getId() {
		return id;
	}

	public OrderLine(int id) {
		this.id = id;
		this.active = false;
	}

	public abstract double calculateTotal(CurrentSale sale);
}
