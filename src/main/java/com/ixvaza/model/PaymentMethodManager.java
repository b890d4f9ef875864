/*
 * Keeps an insertion-ordered map of payment method configurations keyed by string. It restores the
 * map from preferences on construction and replaces it whenever fresh JSON is loaded. Both paths
 * parse with Gson, with InstallmentListDeserializer registered for the map type. loadFromJson also
 * writes the new map under the same preference key, so the next construction restores it. Any
 * exception is printed and leaves the previous map in place.
 */
package com.ixvaza.model;

import android.content.Context;

import com.ixvaza.utils.PrefsStore;
import com.ixvaza.utils.httpClient.deserializer.InstallmentListDeserializer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class PaymentMethodManager {

	private Context context;
	private LinkedHashMap<String, PaymentMethodConfig> paymentMethods;

	public PaymentMethodManager(Context context) {
		this.context = context;
		// Starting with an empty map means a missing or unreadable store still leaves a non-null
		// map for the getters.
		paymentMethods = new LinkedHashMap<String, PaymentMethodConfig>();
		loadPaymentMethods();
	}

	public void loadPaymentMethods() {
		Type listType = new TypeToken<LinkedHashMap<String, PaymentMethodConfig>>() {
		}.getType();
		GsonBuilder gsonb = new GsonBuilder();
		gsonb.registerTypeAdapter(listType,
				new InstallmentListDeserializer());

		try {
			LinkedHashMap<String, PaymentMethodConfig> stored = (LinkedHashMap<String, PaymentMethodConfig>) PrefsStore
					.readObjectPref("com.ixvaza.payment_methods", context,
							"IxvaZa", listType, gsonb);
			// A null read keeps the empty map created by the constructor.
			if (stored != null) {
				paymentMethods = stored;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void loadFromJson(String data) {
		Type listType = new TypeToken<LinkedHashMap<String, PaymentMethodConfig>>() {
		}.getType();
		GsonBuilder gsonb = new GsonBuilder();
		gsonb.registerTypeAdapter(listType,
				new InstallmentListDeserializer());

		Gson gson = gsonb.create();
		try {
			LinkedHashMap<String, PaymentMethodConfig> installmentsMap = gson
					.fromJson(data, listType);
			// Gson returns null for empty input. In that case the old map is kept and nothing is
			// written, so stored data is not overwritten with nothing.
			if (installmentsMap != null) {
				this.paymentMethods = installmentsMap;
				PrefsStore.writeObjectPref("com.ixvaza.payment_methods",
						installmentsMap, context, "IxvaZa");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as loadFromJson, including persisting the result.
	 */
	public void loadInstallments(String data) {
		loadFromJson(data);
	}

	// keeps the hash of the last card used for a token payment
	public void saveCardToken(String cardToken) {
		PrefsStore.writeStringPref("com.ixvaza.card_token", cardToken, "IxvaZa", context);
	}

	public LinkedHashMap<String, PaymentMethodConfig> getPaymentMethodMap() {
		return getPaymentMethods();
	}

	public LinkedHashMap<String, PaymentMethodConfig> getPaymentMethods() {
		return this.paymentMethods;
	}
	
	/**
	 * Copies the values into a new list in the map's insertion order. Changing the list leaves the
	 * map untouched, and callers that take the first element get the first key that was loaded.
	 */
	public List<PaymentMethodConfig> getPaymentMethodList() {
		List<PaymentMethodConfig> filteredList = new ArrayList<PaymentMethodConfig>();
		for (PaymentMethodConfig pm : getPaymentMethods().values()) {
			filteredList.add(pm);
		}
		return filteredList;
	}

}
