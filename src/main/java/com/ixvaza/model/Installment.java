/*
 * Describes one installment plan (count, fixed amount, rate and adjustment type) and works out the
 * per-installment amount for a given total.
 */
package com.ixvaza.model;

import java.io.Serializable;

public class Installment implements Serializable {

	private int installmentCount;
	private double fixedAmount;
	private double rate;
	private String description;
	private double amountPaid;
	private Constants.AdjustmentType type;
	private String name;
  
	public Installment(int installmentCount, double fixedAmount, double rate, Constants.AdjustmentType type) {
		super();
		this.type = type;
		this.installmentCount = installmentCount;
		this.fixedAmount = fixedAmount;
		this.rate = rate;
	}

	public double getRate() {
		return rate;
	}

	public int getInstallmentCount() {
		return installmentCount;
	}

	public void setAmountPaid(double arg) {
		this.amountPaid = arg;
	}

	public Constants.AdjustmentType getType() {
		return type;
	}

	/**
	 * Returns fixedAmount unchanged unless it is the -1 sentinel. In that case it divides the
	 * total by the installment count and floors to two decimals, so it never rounds up. For
	 * example, 100 over 3 gives floor(3333.33) = 3333, which becomes 33.33.
	 */
	public double calculateInstallmentAmount(double amount) {
		double installmentAmount = fixedAmount;
		//if we use corrected cuota fija, we set the fixed amount as -1
		if (fixedAmount == -1) {
			double flooredAmount = Math.floor(amount / (double)getInstallmentCount() * 100);
			installmentAmount = flooredAmount / 100;
		}
		return installmentAmount;
	}
  
  public String getName() {
		return name;
	}
  
  public void setName(String name) {
		this.name = name;
	}
  
  public String getDescription() {
		return description;
	}
  
  public void setDescription(String description) {
		this.description = description;
	}

  
}
