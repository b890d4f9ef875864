/*
 * Holds an order's amount, text fields and tax list, and converts the amount into the currency
 * picked in saved preferences. The description doubles as the order's source currency code: when
 * it is blank, the saved code is used instead, so the order is never converted. The bitmaps and
 * the context are transient, so they are not serialized and must be supplied again after
 * deserialization.
 */
package com.ixvaza.model;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;

public class Order extends PaymentMethod implements Serializable{
	private static final long serialVersionUID = 1L;
	private double amount;
	private String currencyCode;
	private transient Bitmap icon;
	private transient Bitmap logo;
	private String title;
	private String description;
	private boolean selected;
	private ArrayList<Tax> items;
	private ArrayList<Currency> currencies;
	private transient Context context;
	
	public Order(ArrayList<Currency> currencies, Context context) {
		this.currencies=currencies;
		this.context=context;
	}
	
	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	public ArrayList<Tax> getItems() {
		if (items==null) {
			items = new ArrayList<Tax>(); 
		}
		return items;
	}

	public String getDescription(Context context) {
		if (this.description==null || this.description.trim().length()==0) {
			// With this fallback, getConvertedAmount compares the saved code with itself, finds
			// them equal and returns the raw amount.
			return Currency.getSavedCurrencyCode(currencies, context);
		}else{
			return this.description;
		}
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getHash() {
		return getCode();
	}

	public String getTitle() {
		if (title == null) {
			return "";
		} else {
			return title;
		}
	}

	public double getAmount() {
		return amount;
	}
	
	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setLogo(Bitmap logo) {
		this.logo = logo;
	}

	public boolean isSelected() {
		return selected;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public Double getConvertedAmount(){
		double convertedAmount = getAmount();
		if(getDescription(context)!=null
				&& getDescription(context).equals(Currency.getSavedCurrencyCode(currencies,context))==false){
			double exchangeRate = Currency.getSelectedCurrency(currencies,context).getExchangeRate();
			if(Currency.findByCode(currencies,getDescription(context))!=null){
				double originalExchangeRate = Currency.findByCode(currencies,getDescription(context)).getExchangeRate();
				// Converts through a common base: divide by the source rate, then multiply by the
				// selected rate. For example, amount 100 with source rate 20 and selected rate 1
				// gives 100 / 20 * 1 = 5. If the source code is not among the currencies, the
				// amount comes back unchanged.
				convertedAmount = (getAmount()/originalExchangeRate)*exchangeRate;
			}
		}
		return convertedAmount;
	}
	
	public Double getTotal() {
		return Double.valueOf(getConvertedAmount());
	}
	
	/**
	 * Sums each tax's amount computed on the amount passed in, not on this order's own amount.
	 * getItems creates the list on demand, so an order without taxes yields 0.0.
	 */
	public double computeTotal(double amount){
		double totals = 0.0D;
		if (getItems().size() > 0) {
			for (Tax t : getItems())
				totals += t.calculateTaxAmount(amount);
		}
		return totals;
	}
}
