/*
 * Converts sale lines between JSON arrays and SaleProduct maps keyed by id text; OperationJson
 * uses it for each operation's products.
 */
package com.ixvaza.model;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleProductJson {
	/**
	 * Unparseable text yields an empty map, and each bad element is skipped with a stack trace. A
	 * repeated id replaces the earlier product in its original slot.
	 */
	public static LinkedHashMap<String, SaleProduct> parseProducts( String json ) {
		LinkedHashMap<String, SaleProduct> saleProducts = new LinkedHashMap<>();
		try {
			JSONArray a = new JSONArray( json );
			for ( int  i = 0 ; i < a.length() ; i++) {
				try {
					SaleProduct p = parseProduct( a.getJSONObject( i ).toString() );
					saleProducts.put(Integer.toString(p.getId()), p);
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		
		return saleProducts;
	}
	
	/**
	 * Every key but productImageUrl is required and throws when missing. The hash is derived from
	 * the id rather than read from a key, so the hash that toJson writes is ignored on reparse.
	 */
	public static SaleProduct parseProduct( String json  ) throws JSONException {
		JSONObject o = new JSONObject( json );
		
		SaleProduct saleProduct = new SaleProduct();
		saleProduct.setId(o.getInt("id"));
        saleProduct.setHash(Integer.toString(o.getInt("id")));
		saleProduct.setQuantity(o.getInt("quantity"));
		saleProduct.setTotal(o.getDouble("total"));
		saleProduct.setProductName(o.getString("productName"));
		saleProduct.setUnitPrice(o.getDouble("unitPrice"));
		saleProduct.setCustomAmount(o.getBoolean("isCustomAmount"));
		saleProduct.setProductBackgroundColor(o.getString("productBackgroundColor"));
		saleProduct.setDiscountAmount(o.getDouble("discountAmount"));
		try {
			saleProduct.setProductImageUrl(o.getString("productImageUrl"));
		} catch(Exception e) {
		}

		return saleProduct;
	}

	/**
	 * Takes any HashMap, so a LinkedHashMap passes through with its order kept. A product that
	 * throws is skipped, and the rest are still written.
	 */
	public static String toJson( HashMap<String, SaleProduct> saleProducts ) {
		JSONArray ret = new JSONArray();
		
		for ( SaleProduct saleProduct : saleProducts.values() ) {
			JSONObject o = new JSONObject();
			
			try {
				o.put("id", saleProduct.getId());
                o.put("hash", saleProduct.getHash());
				o.put("quantity", saleProduct.getQuantity());
				o.put("total", saleProduct.getTotal());
				o.put("productName", saleProduct.getProductName());
				o.put("unitPrice", saleProduct.getUnitPrice());
				o.put("isCustomAmount", saleProduct.getCustomAmount());
				o.put("productBackgroundColor", saleProduct.getProductBackgroundColor());
				o.put("discountAmount", saleProduct.getDiscountAmount());
				try {
					o.put("productImageUrl", saleProduct.getProductImageUrl());
				} catch(Exception e) {

				}
				ret.put(o);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		return ret.toString();	
	}
}
