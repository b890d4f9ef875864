/*
 * Binds the DSP refund activity to the shared MiPosSdkProvider instance: user, settings, reader
 * name and history come from it, and the refunded operation and its currency are looked up in the
 * stored history by operation id. Every started activity carries the SDK response with
 * FORWARD_RESULT, and a user cancel returns RESULT_CANCELED with error code 1000.
 */
package com.ixvaza.payment.dspReader.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.ixvaza.model.AppSettings;
import com.ixvaza.model.Constants;
import com.ixvaza.model.HistoryStore;
import com.ixvaza.model.MiPosSdkProvider;
import com.ixvaza.model.Operation;
import com.ixvaza.model.User;
import com.ixvaza.payment.SDKSignatureActivity;
import com.ixvaza.payment.dspReader.states.IdleState;
import com.ixvaza.utils.ActivityTransitions;
import com.ixvaza.utils.httpClient.ServiceGenerator;
import com.ixvaza.utils.httpClient.interfaces.OperationsInterface;
import com.ixvaza.utils.httpClient.interfaces.UsersInterface;

public class SDKRefundWithDSPReaderActivity extends DspReaderRefundActivity {

	@Override
	public synchronized void finishReader() {
		// Does nothing while the reader is idle; otherwise it releases the reader, reports the
		// cancel and slides back.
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
		// Each started screen gets the refund's SDK response and passes its result back to this
		// activity's caller.
		intent.putExtra("com.ixvaza.sdk_response", sdkResponse);
		intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		super.startActivity(intent);
	}

	@Override
	protected String getReaderModel() {
		return MiPosSdkProvider.getInstance().getBoughtReaderName(this.getApplicationContext());
	}

	@Override
	protected void saveReaderName(String readerName) {
		MiPosSdkProvider.getInstance().saveAndSetBoughtReaderName(readerName, this.getApplicationContext());
	}

	@Override
	protected String getOperationCurrencyCode() {
		// History is keyed by the decimal string of operationId, so id 42 is looked up as "42";
		// the original operation must be present there.
		return MiPosSdkProvider.getInstance().getHistory(getApplicationContext()).getHistory()
				.get(Integer.toString(operationId)).getCurrencyCode();
	}

	@Override
	protected HistoryStore getHistoryStore() {
		return MiPosSdkProvider.getInstance().getHistory(getApplicationContext());
	}

	@Override
	protected Class<?> getSignatureActivityClass() {
		return SDKSignatureActivity.class;
	}

	@Override
	protected void selectReaderRemote(String reader) {
		// Reader selection, also reached on an unauthorized refund reply, just closes the activity
		// on the UI thread.
		finishOnUiThread();
	}

	@Override
	protected String getBoughtReaderName() {
		return MiPosSdkProvider.getInstance().getBoughtReaderName(this.getApplicationContext());
	}

	@Override
	protected Operation getRefundedOperation() {
		// Called from onCreate after operationId is read, using the same history key as
		// getOperationCurrencyCode.
		return MiPosSdkProvider.getInstance().getHistory(getApplicationContext()).getHistory()
				.get(Integer.toString(operationId));
	}

	@Override
	protected User getCurrentUser() {
		return MiPosSdkProvider.getInstance().getUser();
	}

	@Override
	protected AppSettings getUserConfig() {
		return MiPosSdkProvider.getInstance().getSetting();
	}

	@Override
	protected void storeCardInformation() {
		MiPosSdkProvider.getInstance().setCardInformation(transactionData);
	}

	@NonNull
	@Override
	protected Class<?> getNextActivityClass() {
		// The next screen class is chosen by the provider for the refund payment type.
		return MiPosSdkProvider.getInstance().paymentClassToGo(Constants.payment_refund, getApplicationContext());
	}

	@Override
	protected UsersInterface getUsersService() {
		return ServiceGenerator.createService(UsersInterface.class);
	}

	@Override
	protected OperationsInterface getOperationsService() {
		return ServiceGenerator.createService(OperationsInterface.class, 30);
	}

}
