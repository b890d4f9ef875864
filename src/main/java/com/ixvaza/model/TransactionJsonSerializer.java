/*
 * Turns a CurrentSale into transaction JSON holding the total, the tip, a taxes array chosen by
 * the sale's tax mode, a discounts array and an items array. Taxes go through TaxJsonSerializer.
 * The helper methods build JSON text, which toJson reparses into JSONArray values before nesting
 * them. An exception at any step stops the rest, but the keys already added are still returned.
 */
package com.ixvaza.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransactionJsonSerializer {

	/**
	 * This never returns null; after an exception the output holds only the keys put before it,
	 * for example just totalAmount if the tax mode is null.
	 */
	public static String toJson(CurrentSale sale) {
		JSONObject json = new JSONObject();

		try {
            json.put("totalAmount", sale.getTotalAmount());
            // Without a tip, the tipAmount key is left out rather than written as 0.
            if (sale.getTip() != null) {
                json.put("tipAmount", sale.getTip().calculateAmount(sale.getAmountForTip()));
            }

            sale.getSettings();
            // In this tax mode, the only tax sent is one fixed-amount Tax built from
            // getCustomTaxAmount, and no taxes key is written when that amount is 0 or less.
            if (sale.getTaxMode().equals("com.ixvaza.product_tax_mode")) {
                double customTax = sale.getCustomTaxAmount();
                if (customTax > 0) {
                    ArrayList<Tax> taxes = new ArrayList<Tax>();

                    Tax tax = new Tax(Constants.DiscountType.CUSTOM_AMOUNT, customTax);
                    tax.setCalculatedAmount(customTax);
                    taxes.add(tax);


                    String taxesJson = TaxJsonSerializer.taxesToJson(taxes);
                    JSONArray taxesArray = new JSONArray(taxesJson);
                    json.put("taxes", taxesArray);
                }

            } else {
                if (sale.getTax() != null) {
                    ArrayList<Tax> taxes = new ArrayList<Tax>();
                    // This is the sale's own Tax object, so the calculatedAmount set below stays
                    // on it after serialization.
                    Tax tax = sale.getTax();
                    // A rate is applied to getAmountForTax, while a fixed tax reports its fixed
                    // amount.
                    if (sale.getTax().getType() == Constants.DiscountType.PERCENTAGE) {
                        tax.setCalculatedAmount(tax.calculateTaxAmount(sale.getAmountForTax()));
                    }
                    else {
                        tax.setCalculatedAmount(tax.getCustomAmount());
                    }
                    taxes.add(tax);
                    String taxesJson = TaxJsonSerializer.taxesToJson(taxes);
                    JSONArray taxesArray = new JSONArray(taxesJson);
                    json.put("taxes", taxesArray);
                }
            }

            List<OrderLine> discounts = sale.getDiscounts();
            String discountsJson = discountsToJson(discounts);
            JSONArray discountsArray = new JSONArray(discountsJson);
            json.put("discounts", discountsArray);

            String itemsJson = itemsToJson(sale);
            JSONArray itemsArray = new JSONArray(itemsJson);
            json.put("items", itemsArray);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return json.toString();
	}

    private static String itemsToJson(CurrentSale sale) {
        JSONArray array = new JSONArray();

        List<OrderLine> lines = sale.getProductLines();
        for (OrderLine line : lines) {
            // The cast sits outside the per-item try, so a line that is not a ProductOrderLine
            // ends the whole serialization, while a failure inside the try drops only that item.
            ProductOrderLine productLine = (ProductOrderLine) line;

            try {
                JSONObject product = new JSONObject();
                // Products for which isSelected is true are written without an id or hash, and
                // with isCustomAmount set to true.
                if (!productLine.getProduct().isSelected()) {
                    product.put("productId", productLine.getProduct().getId());
                    product.put("productHash", productLine.getProduct().getHash());
                }

                product.put("productName", productLine.getProduct().getName());
                // The key productBackgroundColor takes getTitle(), and productDescription below
                // takes getCurrencyCode().
                product.put("productBackgroundColor",
                        productLine.getProduct().getTitle());
                product.put("isCustomAmount",
                        productLine.getProduct().isSelected());
                product.put("productPrice",
                        productLine.getProduct().getAmount());
                product.put("quantity", productLine.getQuantity());
                // The item total is taken after the line's own discounts, through
                // ProductOrderLine.calculateTotal.
                product.put("totalAmount", productLine.calculateTotal(sale));

                if (productLine.getProduct().getCurrencyCode() != null) {
                    product.put("productDescription", productLine.getProduct().getCurrencyCode());
                }

                array.put(product);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return array.toString();
    }

    private static String discountsToJson(List<OrderLine> entries) {
        JSONArray array = new JSONArray();

        for (OrderLine line : entries) {
            // The cast is outside the per-entry try, so an OrderLine that is not a DiscountEntry
            // stops toJson and leaves both discounts and items out.
            DiscountEntry entry = (DiscountEntry) line;
            try {
                JSONObject discount = new JSONObject();
                discount.put("discountId", entry.getDiscount().getId());
                discount.put("discountName", entry.getDiscount().getName());

                // Exactly one of the two values is non-zero, and a percentage is sent as a
                // fraction, so a value of 15 becomes 0.15.
                if (entry.getDiscount().getType() == Constants.DiscountType.CUSTOM_AMOUNT) {
                    discount.put("discountPercentage", 0);
                    discount.put("discountAmount", entry.getDiscount().getValue());
                }
                else {
                    discount.put("discountPercentage", entry.getDiscount().getValue() / 100);
                    discount.put("discountAmount", 0);
                }

                array.put(discount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return array.toString();
    }


}
