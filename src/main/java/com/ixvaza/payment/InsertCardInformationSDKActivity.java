/*
 * Supplies the card-entry payment screen with collaborators taken from the SessionManager
 * singleton, and fixes the flow for SDK callers. No document is required, cancelling returns error
 * code 1000, and a payment response without an "sdk" member counts as failed. Follow-on screens
 * get FLAG_ACTIVITY_FORWARD_RESULT and a copy of the incoming extras. That way the result set by
 * the last screen reaches whoever started this activity for a result.
 */
package com.ixvaza.payment;

import android.app.Activity;
import android.content.Intent;

import com.ixvaza.buyers.ClientSendReceiptSDKActivity;
import com.ixvaza.data.PaymentData;
import com.ixvaza.model.Constants;
import com.ixvaza.model.AppSettings;
import com.ixvaza.model.ClientManager;
import com.ixvaza.model.HistoryStore;
import com.ixvaza.model.Operation;
import com.ixvaza.model.PaymentMethodManager;
import com.ixvaza.model.CurrentSale;
import com.ixvaza.model.SessionManager;
import com.ixvaza.model.User;
import com.ixvaza.mpossdk.R;
import com.ixvaza.utils.ActivityTransitions;
import com.ixvaza.utils.ViewErrorHandler;
import com.ixvaza.utils.httpClient.LoadingListener;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;

public class InsertCardInformationSDKActivity extends PaymentInsertCardActivity {

	@Override
	public PaymentMethodManager getSettings() {
		return SessionManager.getInstance().getPaymentMethodManager(this);
	}

	@Override
	public HistoryStore getOperationStore() {
		return SessionManager.getInstance().getHistory(this);
	}

	@Override
	public AppSettings getMerchantConfig() {
		return SessionManager.getInstance().getSetting();
	}

	@Override
	public CurrentSale getTransaction() {
		return SessionManager.getInstance().getSale();
	}

	@Override
	public User getCurrentUser() {
		return SessionManager.getInstance().getUser();
	}

	@Override
	public boolean isDocumentRequired() {
		return false;
	}

	@Override
	public String getTerminalId() {
		// The terminal id sent with the payment is the reader name kept in the session.
		return SessionManager.getInstance().boughtReaderName(this);
	}

	@Override
	public LoadingListener getLoader() {
		// A new handler is built on every call, including the one that shows the server error
		// below.
		return new ViewErrorHandler(viewController, this,
				getString(R.string.processing),
				getString(R.string.Pago_aceptado));
	}

	@Override
	protected void applyCardData(PaymentData cardInformation) {
		// Stores the card data in the session, where later SDK screens such as the installment
		// choice read it back.
		SessionManager.getInstance().setCardInformation(cardInformation);
	}

	@Override
	protected Intent createSendInvoiceIntent() {
		throw new RuntimeException("not implemented yet");
	}

	@Override
	protected Intent createNewOperationIntent() {
		Intent newOperationIntent = new Intent(this,
				ClientSendReceiptSDKActivity.class);
		newOperationIntent
				.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		newOperationIntent.putExtras(getIntent().getExtras());
		// Marks the receipt screen as reached from a payment, on top of the original extras.
		newOperationIntent.putExtra(Constants.KEY_PAYMENT, true);
		return newOperationIntent;
	}

	@Override
	protected Intent createResultIntent() {
		Intent intent = new Intent(this, SDKSignatureActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		intent.putExtras(getIntent().getExtras());
		return intent;
	}

	@Override
	protected ClientManager getPaymentCallback() {
		return SessionManager.getInstance().getClientManager(this);
	}

	@Override
	protected LinkedHashMap<String, Operation> getOperationsMap() {
		return SessionManager.getInstance().getHistory(this).getHistory();
	}

	@Override
	protected void exitScreen() {
		Intent data = new Intent();
		// Same code and message the other SDK screens use for a user cancel, so the caller sees
		// one cancel result whichever screen was left.
		data.putExtra("error_code", 1000);
		data.putExtra("error_message", "User canceled");
		setResult(Activity.RESULT_CANCELED, data);
		finish();
		ActivityTransitions.slideBack(this);		
	}

	@Override
	protected boolean isPaymentResponseOk(JsonObject response) {
		// Only the presence of "sdk" is checked, not its contents. On failure the error is shown
		// and false is returned to the base class.
		boolean ok = response.has("sdk");
		if (!ok) {
			getLoader().showError(getString(R.string.server_error));
		}
		return ok;
	}

}
