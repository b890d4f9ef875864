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
	private LinkedHashMap<String, PaymentMethod2> paymentMethods;

	public PaymentMethodManager(Context context) {
		this.context = context;
		paymentMethods = new LinkedHashMap<String, PaymentMethod2>();
		loadPaymentMethods();
	}

	public void loadPaymentMethods() {
		Type listType = new TypeToken<LinkedHashMap<String, PaymentMethod2>>() {
		}.getType();
		GsonBuilder gsonb = new GsonBuilder();
		gsonb.registerTypeAdapter(listType,
				new InstallmentListDeserializer());

		try {
			LinkedHashMap<String, PaymentMethod2> sd = (LinkedHashMap<String, PaymentMethod2>) PrefsStore
					.readObjectPref("com.ixvaza.payment_methods", context,
							"IxvaZa", listType, gsonb);
			if (sd != null) {
				paymentMethods = sd;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void loadFromJson(String data) {
		Type listType = new TypeToken<LinkedHashMap<String, PaymentMethod2>>() {
		}.getType();
		GsonBuilder gsonb = new GsonBuilder();
		gsonb.registerTypeAdapter(listType,
				new InstallmentListDeserializer());

		Gson gson = gsonb.create();
		try {
			LinkedHashMap<String, PaymentMethod2> installmentsMap = gson
					.fromJson(data, listType);
			if (installmentsMap != null) {
				this.paymentMethods = installmentsMap;
				PrefsStore.writeObjectPref("com.ixvaza.payment_methods",
						installmentsMap, context, "IxvaZa");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadInstallments(String data) {
		loadFromJson(data);
	}

	// keeps the hash of the last card used for a token payment
	public void saveCardToken(String cardToken) {
		PrefsStore.writeStringPref("com.ixvaza.card_token", cardToken, "IxvaZa", context);
	}

	public LinkedHashMap<String, PaymentMethod2> getPaymentMethodMap() {
		return getPaymentMethods();
	}

	public LinkedHashMap<String, PaymentMethod2> getPaymentMethods() {
		return this.paymentMethods;
	}
	
	public List<PaymentMethod2> getPaymentMethodList() {
		List<PaymentMethod2> filteredList = new ArrayList<PaymentMethod2>();
		for (PaymentMethod2 pm : getPaymentMethods().values()) {
			filteredList.add(pm);
		}
		return filteredList;
	}

}
