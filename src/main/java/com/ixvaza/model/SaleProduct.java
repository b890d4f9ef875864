/*
 * One line of a sale: product name, appearance, quantity, unit price, discount and total, filled
 * and read by SaleProductJson.
 */
package com.ixvaza.model;

public class SaleProduct {
    private int id;
    private String hash;
	private int quantity;
	/**
	 * Stored as given, not computed from quantity, unitPrice and discountAmount.
	 */
	private double total;
	private String productImageUrl;
	private String productBackgroundColor;
	private String productName;
	private boolean customAmount;
	private double discountAmount;
	private double unitPrice;
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}

    /**
     * Returns "" for a null hash; SaleProductJson sets the hash from the id as text.
     */
    public String getHash() {
        if (hash == null) return "";
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
	
	public String getProductName() {
		return productName;
	}
	
	public void setProductName(String productName) {
		this.productName = productName;
	}
	
	public String getProductBackgroundColor() {
		return productBackgroundColor;
	}
	
	public void setProductBackgroundColor(String productBackgroundColor) {
		this.productBackgroundColor = productBackgroundColor;
	}
	
	public int getQuantity() {
		return quantity;
	}
	
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
	
	public boolean getCustomAmount() {
		return customAmount;
	}
	
	public void setCustomAmount(boolean customAmount) {
		this.customAmount = customAmount;
	}
	
	public double getDiscountAmount() {
		return discountAmount;
	}
	
	public void setDiscountAmount(double discountAmount) {
		this.discountAmount = discountAmount;
	}
	
	public double getUnitPrice() {
		return unitPrice;
	}
	
	public void setUnitPrice(double unitPrice) {
		this.unitPrice = unitPrice;
	}
	
	/**
	 * An empty image URL is reported as null, so callers need only a null check. When serialized,
	 * the null makes org.json drop the productImageUrl key.
	 */
	public String getProductImageUrl() {
        if (productImageUrl != null && productImageUrl.length() == 0) {
            return null;
        }

		return productImageUrl;
	}

	public void setProductImageUrl(String productImageUrl) {
		this.productImageUrl = productImageUrl;
	}

	public void setTotal(double total) {
		this.total = total;
	}

	public double getTotal() {
		return this.total;
	}
}
