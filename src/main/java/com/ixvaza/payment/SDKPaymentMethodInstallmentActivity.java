/*
 * Feeds the installment choice screen from the session: card data, settings and sale all come from
 * SessionManager. The payment method is the first entry of the manager's list, so that list must
 * not be empty when this screen asks for it, since get(0) on an empty list throws. After a choice
 * the flow goes on to the security code screen with the result forwarded and the extras copied.
 * Cancelling returns error 1000.
 */
package com.ixvaza.payment;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.ixvaza.data.PaymentData;
import com.ixvaza.model.AppSettings;
import com.ixvaza.model.PaymentMethodConfig;
import com.ixvaza.model.CurrentSale;
import com.ixvaza.model.SessionManager;
import com.ixvaza.utils.ActivityTransitions;

public class SDKPaymentMethodInstallmentActivity extends
		InstallmentChoiceActivity {

	@Override
	protected PaymentData getCardInformation() {
		return SessionManager.getInstance().getCardInformation();
	}

	@Override
	protected PaymentMethodConfig getPaymentMethod() {
		// First in the map's insertion order, that is, the first method in the last JSON loaded or
		// restored.
		return SessionManager.getInstance().getPaymentMethodManager(getApplicationContext()).getPaymentMethodList().get(0);
	}

	@Override
	protected AppSettings getSettings() {
		return SessionManager.getInstance().getSetting();
	}

	@Override
	protected CurrentSale getSale() {
		return SessionManager.getInstance().getSale();
	}

	@Override
	protected void trackEvent(String string, String string2) {
	}

	@Override
	@NonNull
	protected Intent createResultIntent() {
		Intent intent = new Intent(getApplicationContext(), SDKSecurityCodeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		// Extras are copied only when present, so a launch without extras still produces a valid
		// intent.
		if (getIntent().getExtras() != null) {
			intent.putExtras(getIntent().getExtras());
		}
		return intent;
	}

	@Override
	protected void finishActivity() {
		Intent data = new Intent();
		data.putExtra("error_code", 1000);
		data.putExtra("error_message", "User canceled");
		setResult(Activity.RESULT_CANCELED, data);
		finish();
		ActivityTransitions.slideBack(this);
	}

}
