/*
 * Converts operations between org.json text and Operation objects in both directions.
 * parseOperations walks a JSON array and hands each element to parseOperation. That method
 * dispatches on the type key to a short parse for adjustments, commissions and chargebacks, all
 * ending in fillOperation. Anything else gets the full payment parse, which recurses through
 * parseOperations for nested refunds. toJson does the reverse, recursing for refunds and
 * delegating products to SaleProductJson and annulations to SaleJson. Bad elements are logged and
 * dropped rather than failing the whole list.
 */
package com.ixvaza.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OperationJson {
	
	/**
	 * Returns an empty map for null or empty input, or when the text is not a JSON array. Elements
	 * that fail to parse are skipped with a stack trace. Entries are keyed by id as text; a
	 * repeated id overwrites the earlier value but keeps its original position in the map's order.
	 */
	public static LinkedHashMap<String, Operation> parseOperations( String o ) {
		LinkedHashMap<String, Operation> operations = new LinkedHashMap<>();
		
		if ( o != null && o.length() > 0 ) {
			JSONArray array = new JSONArray();
			
			try {
				array = new JSONArray(o);
				for ( int i = 0 ; i < array.length() ; i++) {
					try {
						Operation operation = parseOperation( array.getJSONObject( i )  );
						operations.put(Integer.toString(operation.getId()), operation);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return operations;
	}
	
	/**
	 * The three type checks run in the order adjustment, commission, chargeback, and the first
	 * match returns early with the short form. Anything else, including a missing type key, falls
	 * through to the payment parse below. Keys read here with get* are required and throw
	 * JSONException, which makes parseOperations drop the element.
	 */
	public static Operation parseOperation( JSONObject o ) throws JSONException {
		Operation operation = new Operation();

		//Dependening of the Object Sale
		if(isAdjustment(o)){//Adjustment
			operation = OperationJson.parseAdjustment( o );
			return operation;
		}else{//Payment | Commission | Chargeback
			if(isCommission(o)){//Commission
				operation = OperationJson.parseCommission(o);
				return operation;
			}else{
				if(isChargeBack(o)){//Chargeback
					operation = OperationJson.parseChargeBack( o );
					return operation;
				}
			}
		}

		operation.setId(o.getInt("id"));
        operation.setHash(o.getString("hash"));
		if(o.has("authorizationCode") && !o.isNull("authorizationCode"))
			operation.setAuthorizationCode(o.getString("authorizationCode"));
		// ticketNumber is tried as a string, then as an int converted to text. If both fail it is
		// left null.
		if(o.has("ticketNumber") && !o.isNull("ticketNumber")) {
			try {
				operation.setTicketNumber(o.getString("ticketNumber"));
			} catch (Exception ex) {
				try{
					operation.setTicketNumber(Integer.toString(o.getInt("ticketNumber")));
				}catch(Exception ex2){
					//Do nothing
				}
			}
		}
        if (o.has("terminalID") && !o.isNull("terminalID")) {
            operation.setTerminalId(o.getString("terminalID"));
        }

		// optDouble yields 0.0 for a missing key, and only positive values are stored, so zero or
		// negative values leave the field at its default.
		double ivaRefundAmount = o.optDouble("ivaRefundAmount", 0.0);
		if(ivaRefundAmount > 0.0) operation.setIvaRefundAmount(ivaRefundAmount);

		String invoiceNumber = o.optString("invoiceNumber", "");
		if(invoiceNumber.length() > 0)operation.setInvoiceNumber(invoiceNumber);

		if(o.has("taxRefundAmount") && !o.isNull("taxRefundAmount")){
			operation.setTaxRefundAmount(o.getDouble("taxRefundAmount"));
		}

		// Skipped when the key is absent, null or an empty string, which leaves the id at 0.
		if(o.has("paymentMethodId") && !o.isNull("paymentMethodId") && !o.getString("paymentMethodId").isEmpty())
			operation.setPaymentMethodId(o.getInt("paymentMethodId"));

		if(o.has("paymentMethodName") && !o.isNull("paymentMethodName")){
			operation.setPaymentMethodName(o.getString("paymentMethodName"));
		}

		if(o.has("adjustTipAvailable") && !o.isNull("adjustTipAvailable")){
			operation.setAdjustTipAvailable(o.getBoolean("adjustTipAvailable"));
		}

        // Falls back to 0 when customerId is missing or not readable as an int.
        try {
            operation.setCustomerId(o.getInt("customerId"));
        } catch (Exception e) {
            operation.setCustomerId(0);
        }
        operation.setEmail(o.getString("email"));

		operation.setCustomerName(o.getString("customerName"));
		operation.setHasRefund(o.getBoolean("hasRefund"));
		// issuerImageUrl is set before installments inside the same try. A missing installments
		// key therefore keeps the image URL and sets installments to 1. The null fallback leaves
		// the URL null when absent.
		try {
			operation.setIssuerImageUrl(o.optString("issuerImageUrl", null));
			operation.setInstallments(o.getInt("installments"));
		} catch (Exception e) {
			operation.setInstallments(1);
		}
		operation.setPaymentMethod(o.getString("paymentMethod"));
		operation.setTotal(o.getDouble("total"));
		operation.setServiceAmount(o.optDouble("serviceAmount", 0.0));
		operation.setTotalCash(o.getDouble("totalCash"));
		operation.setUserName(o.getString("userName"));
        operation.setUserId(o.getInt("userId"));
		operation.setCanceled(o.getBoolean("canceled"));
		operation.setDateTime(o.getString("dateTime"));
		operation.setCreatedAt(o.getInt("createdAt"));
		operation.setHasTip(o.getBoolean("hasTip"));
		operation.setPan(o.getString("pan"));
		operation.setIssuerName(o.getString("issuerName"));
		operation.setCurrencyCode(o.getString("currencyCode"));
		operation.setLatitude(o.getString("latitude"));
		operation.setLongitude(o.getString("longitude"));
        if (o.has("cardHolderName"))
            operation.setCardHolderName(o.getString("cardHolderName"));
        if (o.has("cardHolderDocument"))
            operation.setCardHolderDocument(o.getString("cardHolderDocument"));
        if (o.has("cardHolderDocumentType"))
            operation.setCardHolderDocumentType(o.getString("cardHolderDocumentType"));

		operation.setLocalTimezone(o.getString("localTimezone"));
		operation.setCanRefund(o.getBoolean("canRefund"));
        operation.setCanAnnulate(o.getBoolean("canAnnulate"));
        operation.setIsInverse(o.getBoolean("isInverse"));
		operation.setTipAmount(o.getDouble("tipAmount"));
		// An absent taxAmount becomes 0.
		try {
			operation.setTaxAmount(o.getDouble("taxAmount"));
		} catch (JSONException e) {
			operation.setTaxAmount(0);
		}
        // The closed flag comes from the key isClose and defaults to false.
        try {
			operation.setClosed(o.getBoolean("isClose"));
        } catch (JSONException e) {
			operation.setClosed(false);
        }
		operation.setDiscountAmount( o.getDouble("discountAmount") );
		if(o.has("paymentMethodId") && !o.isNull("paymentMethodId") && !o.getString("paymentMethodId").isEmpty())
			operation.setPaymentMethodId(o.getInt("paymentMethodId"));

		operation.setExternalReceipt(o.optString("externalReceipt", ""));

		// Only inverse operations read referenceSaleId; others keep 0.
		if(operation.getIsInverse()){
			if(o.has("referenceSaleId")){
				operation.setReferenceSaleId(o.getInt("referenceSaleId"));
			}
		}

        try {
            operation.setOperationId(o.getInt("operationId"));
        } catch (Exception e) {
            operation.setOperationId(0);
        }
		
		// Both arrays are required. Each is turned back into text and reparsed, so nested refunds
		// go through the same per-element dispatch and skipping as the top level.
		operation.setSaleProducts( SaleProductJson.parseProducts( o.getJSONArray("saleProducts").toString() ) );
		operation.setRefunds( OperationJson.parseOperations( o.getJSONArray("refunds").toString() ) );
		
		// annulation and discounts are optional. Any failure, including a missing key, is
		// swallowed and leaves the field null.
		try {
			operation.setAnnulation( SaleJson.fromJson( o.getJSONObject( "annulation" ) ) );
		} catch (Exception e) {
		}

		try {
			operation.setDiscounts( OperationJson.parseDiscounts(o.getJSONArray("discounts")) );
		} catch (Exception e) {
		}
		
		return operation;
	}

    /**
     * True only when the type value equals ADJUSTMENT exactly, case-sensitive. A missing or
     * unreadable type gives false. The other two checks follow the same pattern.
     */
    private static boolean isAdjustment(JSONObject objRaw){
        try{
            boolean result = false;
            if(objRaw.has("type") && objRaw.getString("type").equals("ADJUSTMENT"))
                result = true;
            return result;
        }catch (JSONException e) {
            return false;
        }
    }

    private static boolean isChargeBack(JSONObject objRaw){
        try{
            boolean result = false;
            if(objRaw.has("type") && objRaw.getString("type").equals("CHARGEBACK"))
                result = true;
            return result;
        }catch (JSONException e) {
            return false;
        }
    }

    private static boolean isCommission(JSONObject objRaw){
        try{
            boolean result = false;
            if(objRaw.has("type") && objRaw.getString("type").equals("COMMISSION"))
                result = true;
            return result;
        }catch (JSONException e) {
            return false;
        }
    }

	private static Operation parseAdjustment( JSONObject objRaw ) throws JSONException{
		Operation OperationAdjust = new Operation();
		Log.e("parse", "AdjustOperation");

        OperationAdjust.setAdjustment(true);
        return fillOperation(objRaw, OperationAdjust);
	}

	private static Operation parseCommission( JSONObject objRaw ) throws JSONException{
		Operation OperationAdjust = new Operation();
		Log.e("parse", "CommissionOperation");
		OperationAdjust.setCommission(true);
		return fillOperation(objRaw, OperationAdjust);
	}

	private static Operation parseChargeBack( JSONObject objRaw ) throws JSONException{
		Operation OperationAdjust = new Operation();
        Log.e("parse", "ChargeBackOperation");
		OperationAdjust.setChargeBack(true);
		return fillOperation(objRaw, OperationAdjust);
	}

	/**
	 * Shared tail of the three short parses. referenceNumber and referenceSaleId are read only
	 * when both referenceNumber and referenceId keys exist. If either read fails, both are reset
	 * to "" and 0 together, so a partial pair is not kept. id, currencyCode, total, createdAt,
	 * issuerImageUrl and dateTime are required. paymentMethod becomes "" and the product and
	 * refund maps empty, so getBalance and toJson can iterate them.
	 */
	private static Operation fillOperation(JSONObject objRaw, Operation OperationAdjust) throws JSONException {
		if(objRaw.has("referenceNumber") && objRaw.has("referenceId")){
			try{
				OperationAdjust.setReferenceNumber( objRaw.getString("referenceNumber") );
				Log.e("referenceNumber","ok");
				OperationAdjust.setReferenceSaleId( objRaw.getInt("referenceId") );
				Log.e("originalSaleId","ok");
			}catch (JSONException e) {
				OperationAdjust.setReferenceNumber("");
				OperationAdjust.setReferenceSaleId(0);
				Log.e("reference/originalSale","not ok");
			}
		}

		OperationAdjust.setId( objRaw.getInt( "id" ) );
		OperationAdjust.setCurrencyCode( objRaw.getString("currencyCode") );
		OperationAdjust.setTotal( objRaw.getDouble("total") );
		OperationAdjust.setCreatedAt( objRaw.getInt("createdAt") );
		OperationAdjust.setIssuerImageUrl(objRaw.getString("issuerImageUrl"));
		OperationAdjust.setPaymentMethod("");
		OperationAdjust.setDateTime( objRaw.getString("dateTime") );
		OperationAdjust.setSaleProducts(new LinkedHashMap<String, SaleProduct>());
		OperationAdjust.setRefunds(new LinkedHashMap<String, Operation>());

		return OperationAdjust;
	}


	/**
	 * Each entry becomes CUSTOM_AMOUNT with its discountAmount, unless that amount is 0. Then it
	 * becomes PERCENTAGE with discountPercentage scaled by 100, so 0.15 becomes 15. Values are
	 * read through toString and parsed, so numbers sent as strings also work. The first bad entry
	 * ends the loop, but entries before it are kept.
	 */
	private static List<NamedDiscount> parseDiscounts(JSONArray jsonDiscounts) {
		List<NamedDiscount> discounts = new ArrayList<NamedDiscount>();
			
		try {
			for (int i = 0; i < jsonDiscounts.length(); i++) {
				JSONObject jDiscount = jsonDiscounts.getJSONObject(i);
				
				String name = jDiscount.get("discountName").toString();
				double discountAmount = Double.parseDouble(jDiscount.get("discountAmount").toString());
				double discountPercentage = Double.parseDouble(jDiscount.get("discountPercentage").toString());

				Constants.DiscountType modalidad = Constants.DiscountType.CUSTOM_AMOUNT;
				double valor = discountAmount;
				
				if (discountAmount == 0) {
					modalidad = Constants.DiscountType.PERCENTAGE;
					valor = discountPercentage * 100;
				} 

				NamedDiscount discount = new NamedDiscount(modalidad, valor, name);
				discounts.add(discount);	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Orders percentage discounts ahead of fixed amounts. The comparator treats two equal
		// types as 0, and Collections.sort is stable, so entries of the same kind keep their JSON
		// order.
		if (discounts.size() > 1)
			Collections.sort(discounts,  new Comparator() {
				public int compare(Object one, Object two) {
					NamedDiscount o1 = (NamedDiscount) one;
					NamedDiscount o2 = (NamedDiscount) two;
					
					if (o1.getType() == o2.getType()) 
						return 0;

					int ret = -1;
					if (o1.getType() == Constants.DiscountType.CUSTOM_AMOUNT)
						ret = 1;
						
					return ret;
				}
			});
		
		

		return discounts;
	}	



	/**
	 * Writes each operation's fields as one JSON object. An operation that throws anywhere,
	 * including in product, refund or annulation conversion, is skipped whole and the rest are
	 * still written.
	 */
	public static String toJson( LinkedHashMap<String, Operation> operations ) {
		JSONArray ret = new JSONArray();
		
		for ( Operation operation : operations.values() ) {
			JSONObject o = new JSONObject();
			
			try {
				o.put("id", operation.getId());
				// Payments get a null type, which org.json's put treats as removing the key. On
				// reparse the type checks then return false and the payment path runs. Other null
				// string values are dropped the same way.
				o.put("type", operation.getAdjustment() ? "ADJUSTMENT" : operation.getCommission() ? "COMMISSION" : operation.getChargeBack() ? "CHARGEBACK" : null);
                o.put("hash", operation.getHash());
				o.put("terminalID", operation.getTerminalId());

				o.put("referenceNumber", operation.getReferenceNumber());
				// Written under referenceId, which fillOperation reads, and under referenceSaleId,
				// which the payment path reads.
				o.put("referenceId", operation.getReferenceSaleId());
				o.put("referenceSaleId", operation.getReferenceSaleId());
				o.put("paymentMethodId", operation.getPaymentMethodId());
				o.put("trxId", operation.getTrxId());

                o.put("customerName", operation.getCustomerName());
				o.put("hasRefund", operation.getHasRefund());
				o.put("installments", operation.getInstallments());
				o.put("paymentMethod", operation.getPaymentMethod());
				o.put("total", operation.getTotal());
				o.put("totalCash", operation.getTotalCash());
				o.put("userName", operation.getUserName());
				o.put("canceled", operation.getCanceled());
				o.put("dateTime", operation.getDateTime());
                o.put("createdAt", operation.getCreatedAt());
                o.put("hasTip", operation.getHasTip());
				o.put("pan", operation.getPan());
				o.put("issuerName", operation.getIssuerName());
				o.put("currencyCode", operation.getCurrencyCode());
				o.put("latitude", operation.getLatitude());
				o.put("longitude", operation.getLongitude());
                o.put("cardHolderName", operation.getCardHolderName());
                o.put("cardHolderDocument", operation.getCardHolderDocument());
                o.put("cardHolderDocumentType", operation.getCardHolderDocumentType());
                o.put("localTimezone", operation.getLocalTimezone());
				o.put("canRefund", operation.getCanRefund());
                o.put("canAnnulate", operation.getCanAnnulate());
                o.put("isInverse", operation.getIsInverse());
				o.put("tipAmount", operation.getTipAmount());
                o.put("taxAmount", operation.getTaxAmount());
				o.put("serviceAmount", operation.getServiceAmount());
                o.put("isClose", operation.getClosed());
                o.put("operationId", operation.getOperationId());
                o.put("userId", operation.getUserId());
                o.put("customerId", operation.getCustomerId());
                o.put("email", operation.getEmail());
                o.put("discountAmount", operation.getDiscountAmount());
				o.put("invoiceNumber", operation.getInvoiceNumber());
				o.put("ivaRefundAmount", operation.getIvaRefundAmount());
				o.put("paymentMethodName", operation.getPaymentMethodName());
				o.put("adjustTipAvailable", operation.getAdjustTipAvailable());
				o.put("issuerImageUrl", operation.getIssuerImageUrl());
				o.put("externalReceipt", operation.getExternalReceipt());
				// Written only once a tax refund was set, following the applied flag.
				if(operation.getTaxRefundApplied())
					o.put("taxRefundAmount", operation.getTaxRefundAmount());

				String saleProductsJson = SaleProductJson.toJson( operation.getSaleProducts() );
				JSONArray saleProductsArray = new JSONArray( saleProductsJson );	
				o.put("saleProducts", saleProductsArray );
                String refundsJson = OperationJson.toJson( operation.getRefunds() );
                JSONArray refundsArray = new JSONArray( refundsJson );
                o.put("refunds", refundsArray);
				String annulationJson = SaleJson.toJson( operation.getAnnulation() );
				o.put("annulation", new JSONObject( annulationJson ) );
				JSONArray discountsArray = new JSONArray();
				if (operation.getDiscounts() != null)
					for (NamedDiscount discount : operation.getDiscounts()) {
						boolean custom = discount.getType() == Constants.DiscountType.CUSTOM_AMOUNT;
						// Reverses parseDiscounts. A custom discount keeps its amount with
						// percentage 0. A percentage one writes amount 0 and its value divided by
						// 100, so 15 goes back out as 0.15.
						discountsArray.put(new JSONObject().put("discountName", discount.getName())
								.put("discountAmount", custom ? discount.getAmount() : 0)
								.put("discountPercentage", custom ? 0 : discount.getAmount() / 100));
					}
				o.put("discounts", discountsArray);
				
				ret.put(o);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		return ret.toString();
	}	
}
