/*
 * Binds the DSP payment activity to the shared MiPosSdkProvider instance: the sale, user,
 * settings, history, client manager and reader name all come from it, and services are built with
 * ServiceGenerator. Every activity it starts carries the latest SDK response and forwards its
 * result, so the SDK caller gets the result from the last screen in the chain. A user cancel
 * returns RESULT_CANCELED with error code 1000 and a "User canceled" message.
 */
package com.ixvaza.payment.dspReader.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.ixvaza.buyers.ClientSendReceiptSDKActivity;
import com.ixvaza.model.AppSettings;
import com.ixvaza.model.ClientManager;
import com.ixvaza.model.Constants;
import com.ixvaza.model.HistoryStore;
import com.ixvaza.model.MiPosSdkProvider;
import com.ixvaza.model.PaymentMethodConfig;
import com.ixvaza.model.CurrentSale;
import com.ixvaza.model.User;
import com.ixvaza.payment.InsertCardInformationSDKActivity;
import com.ixvaza.payment.SDKSignatureActivity;
import com.ixvaza.payment.dspReader.states.IdleState;
import com.ixvaza.utils.ActivityTransitions;
import com.ixvaza.utils.httpClient.ServiceGenerator;
import com.ixvaza.utils.httpClient.interfaces.OperationsInterface;
import com.ixvaza.utils.httpClient.interfaces.UsersInterface;

public class SDKPaymentWithDSPReaderActivity extends DspReaderPaymentActivity {

	@Override
	public synchronized void finishReader() {
		// Does nothing while the reader is idle; otherwise it releases the reader, sets the cancel
		// result, finishes and slides back.
		if (getCurrentState() instanceof IdleState)
			return;
		releaseResources();
		Intent result = new Intent();
		result.putExtra("error_code", 1000);
		result.putExtra("error_message", "User canceled");
		setResult(Activity.RESULT_CANCELED, result);
		finish();
		ActivityTransitions.slideBack(this);
	}

	@Override
	public void startActivity(Intent intent) {
		// sdkResponse is still empty until a payment succeeds; FLAG_ACTIVITY_FORWARD_RESULT passes
		// the started screen's result straight to this activity's caller.
		intent.putExtra("com.ixvaza.sdk_response", sdkResponse);
		intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		super.startActivity(intent);
	}

	@Override
	protected PaymentMethodConfig getPaymentMethod() {
		// The payment method is looked up by the hash passed in the paymentMethodHash extra.
		return MiPosSdkProvider.getInstance()
				.getPaymentMethodManager(this.getApplicationContext()).getPaymentMethods()
				.get(getIntent().getStringExtra("com.ixvaza.paymentMethodHash"));
	}

	@Override
	protected Intent createManualEntryIntent() {
		return new Intent(this, InsertCardInformationSDKActivity.class);
	}

	@Override
	protected String getReaderModel() {
		return MiPosSdkProvider.getInstance().getBoughtReaderName(this.getApplicationContext());
	}

	@Override
	protected AppSettings getUserConfig() {
		return MiPosSdkProvider.getInstance().getSetting();
	}

	@Override
	protected CurrentSale getSale() {
		// The sale is created lazily from the sdk_amount and sdk_description extras; with no sale
		// and no amount the reader is finished, and the provider's sale is returned as it stands.
		if (MiPosSdkProvider.getInstance().getSale() == null)
			if (getIntent().hasExtra("com.ixvaza.sdk_amount"))
				MiPosSdkProvider.getInstance().initSaleWith(getIntent().getDoubleExtra("com.ixvaza.sdk_amount", 0),
						getIntent().getStringExtra("com.ixvaza.sdk_description"), getApplicationContext());
			else
				finishReader();
		return MiPosSdkProvider.getInstance().getSale();
	}

	@Override
	protected User getCurrentUser() {
		return MiPosSdkProvider.getInstance().getUser();
	}

	@Override
	protected void storeCardInformation() {
		MiPosSdkProvider.getInstance().setCardInformation(transactionData);
	}

	@Override
	protected void saveReaderName(String readerName) {
		MiPosSdkProvider.getInstance().saveAndSetBoughtReaderName(readerName, this.getApplicationContext());
	}

	@NonNull
	@Override
	protected Intent createNextIntent() {
		Intent nextActivity = super.createNextIntent();
		// The next screen also forwards its result to the SDK caller.
		nextActivity.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		return nextActivity;
	}

	@NonNull
	@Override
	protected Class<?> getNextActivityClass() {
		return MiPosSdkProvider.getInstance().paymentClassToGo(Constants.payment_normal, getApplicationContext());
	}

	@Override
	protected UsersInterface getUsersService() {
		return ServiceGenerator.createService(UsersInterface.class);
	}

	@Override
	public synchronized void onTransactionStarted() {
		// Marks the reader as purchased before the base class handles the start.
		MiPosSdkProvider.getInstance().saveAndSetReaderPurchasedInfo(true, this.getApplicationContext());
		super.onTransactionStarted();
	}

	@Override
	protected OperationsInterface getOperationsService() {
		return ServiceGenerator.createService(OperationsInterface.class, 30);
	}

	@Override
	public void selectReaderRemote(String reader) {
		// An unauthorized reply or a request for reader selection just closes the activity on the
		// UI thread.
		finishOnUiThread();
	}

	@Override
	protected HistoryStore getHistoryStore() {
		return MiPosSdkProvider.getInstance().getHistory(getApplicationContext());
	}

	@Override
	protected ClientManager getClientManager() {
		return MiPosSdkProvider.getInstance().getClientManager(getApplicationContext());
	}

	@NonNull
	@Override
	protected Intent createSignatureIntent() {
		return new Intent(getApplicationContext(), SDKSignatureActivity.class);
	}

	@Override
	protected OperationsInterface getOperationsService2() {
		return ServiceGenerator.createService(OperationsInterface.class, 30);
	}

	@Override
	protected String getBoughtReaderName() {
		return MiPosSdkProvider.getInstance().getBoughtReaderName(this.getApplicationContext());
	}

	@NonNull
	@Override
	protected Intent createReceiptIntent() {
		return new Intent(this.getApplicationContext(), ClientSendReceiptSDKActivity.class);
	}

}
