/*
 * Adapts payment method selection for SDK callers. The sale is created on demand from intent
 * extras. The currency comes from the "com.ixvaza.currency_code" extra and must match one of the
 * settings' currencies. Picking a method leads to the EMV reader screen with results forwarded.
 * Every cancel or invalid-input path ends the activity with RESULT_CANCELED and an error code and
 * message.
 */
package com.ixvaza.payment;

import android.app.Activity;
import android.content.Intent;

import com.ixvaza.dialogs.DialogActivity;
import com.ixvaza.model.AppSettings;
import com.ixvaza.model.Currency;
import com.ixvaza.model.PaymentMethodManager;
import com.ixvaza.model.CurrentSale;
import com.ixvaza.model.SessionManager;
import com.ixvaza.model.User;
import com.ixvaza.mpossdk.R;
import com.ixvaza.payment.datecsDrdReader.PaymentWithDatecsEmvActivitySDK;
import com.ixvaza.utils.ActivityTransitions;
import com.ixvaza.utils.PrefsStore;

public class PaymentMethodSDKActivity extends PaymentMethodActivity {
	@Override
	protected User getCurrentUser() {
		return SessionManager.getInstance().getUser();
	}

	@Override
	protected AppSettings getSettings() {
		return SessionManager.getInstance().getSetting();
	}

	@Override
	protected CurrentSale getSale() {
		// The session sale is created only once; if one exists, the amount and description extras
		// are ignored.
		if (SessionManager.getInstance().getSale() == null) {
			if (getIntent().hasExtra("com.ixvaza.sdk_amount")) {
				SessionManager
						.getInstance()
						.initSaleWith(
								getIntent().getDoubleExtra(
										"com.ixvaza.sdk_amount", 0),
								getIntent().getStringExtra(
										"com.ixvaza.sdk_description"),
								getApplicationContext());
			} else {
				// Without an amount extra the screen is closed and getSale returns null, which
				// isEnabled turns into false.
				exitScreen();
			}
		}
		return SessionManager.getInstance().getSale();
	}

	@Override
	protected PaymentMethodManager getDeals() {
		return SessionManager.getInstance().getPaymentMethodManager(this);
	}

	@Override
	protected boolean isEnabled() {
		String currencyHash = getIntent().getStringExtra(
				"com.ixvaza.currency_code");
		Currency currency = null;
		for (Currency c : getSettings().getCurrencies()) {
			// A missing currency extra is null, matches no code and so leads to error 1101.
			if (c.getCode().equals(currencyHash)) {
				currency = c;
				break;
			}
		}
		if (currency == null) {
			Intent data = new Intent();
			data.putExtra("error_code", 1101);
			data.putExtra("error_message", "Invalid currency");
			setResult(Activity.RESULT_CANCELED, data);
			finish();
			return false;
		} else {
			CurrentSale sale = getSale();
			if (sale == null)
				return false;
			// The currency is set on the sale only after the sale exists. It is then saved as a
			// string preference in the "IxvaZaCommons" store.
			sale.setCurrency(currency);
			PrefsStore.writeStringPref("com.ixvaza.currency",
					currencyHash, "IxvaZaCommons", this);
			return true;
		}
	}

	@Override
	protected void initDependencies() {
	}

	@Override
	protected void showDealsError(String message) {
		// Started without a request code, so the dialog only informs and this screen stays open.
		Intent error = new Intent(this,
				DialogActivity.class);
		error.putExtra("dialog_with_cancel", false);
		error.putExtra("dialog_title", getString(R.string.dialog_error_title));
		error.putExtra("dialog_text", message);
		startActivity(error);		
	}

	@Override
	protected Intent createPaymentIntent() {
		Intent intent = new Intent(getApplicationContext(),
				PaymentWithDatecsEmvActivitySDK.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		return intent;
	}

	@Override
	public void exitScreen() {
		// read the sale directly: getSale() calls back here when no sale exists
		CurrentSale sale = SessionManager.getInstance().getSale();
		if (sale != null) {
			// Clears the discount and tax so they do not carry over to the next sale in this
			// session.
			sale.setDiscount(null);
			sale.setTax(null);
		}
		Intent data = new Intent();
		data.putExtra("error_code", 1000);
		data.putExtra("error_message", "User canceled");
		setResult(Activity.RESULT_CANCELED, data);
		finish();

		finish();
		ActivityTransitions.slideBack(this);		
	}
}
