/*
 * Refunds an earlier operation through a DSP reader. onCreate reads the operation id and refund
 * amount from the intent, builds a non-default payment method whose code is the refund subtitle,
 * and loads the original operation to get its currency. A card read calls Refund.refund, and on
 * success onRefundAccepted opens the subclass's signature screen with both the new and the
 * original operation ids. The tip hooks throw, there is no menu button, and the online EMV and
 * server-completion hooks do nothing. Subclasses supply the original operation, its currency, the
 * history store and the reader details.
 */
package com.ixvaza.payment.dspReader.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.widget.Button;
import android.widget.FrameLayout;

import com.ixvaza.model.Currency;
import com.ixvaza.model.Operation;
import com.ixvaza.model.PaymentMethodConfig;
import com.ixvaza.model.HistoryStore;
import com.ixvaza.mpossdk.R;
import com.ixvaza.payment.dspReader.animation.DspReaderRefundFlow;
import com.ixvaza.payment.transaction.Refund;
import com.ixvaza.utils.ActivityTransitions;
import com.ixvaza.utils.MoneyFormatter;
import com.ixvaza.utils.httpClient.ServiceGenerator;
import com.ixvaza.utils.httpClient.interfaces.OperationsInterface;
import com.ixvaza.view.PaymentProgressPopUp;
import com.ixvaza.view.ProgressIndicator;

public abstract class DspReaderRefundActivity extends BasePaymentReaderActivity {

	protected double amount;
	/**
	 * Id of the operation being refunded, read in onCreate; subclasses resolve
	 * getRefundedOperation from it.
	 */
	protected int operationId;
	protected String operationCurrency;
	protected String currencyFormat;
	protected Operation refundOperation;
	protected String sdkResponse = "";

	@NonNull
	@Override
	protected com.gardazo.xpos.a_2.m getPinpadConfig() {
		return com.gardazo.xpos.a_2.m.REFUND;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both extras are required; a missing one aborts creation with IllegalArgumentException
		// before any refund field is set.
		if (!getIntent().hasExtra("com.ixvaza.operationId"))
			throw new IllegalArgumentException("No se proporcionó id de operación a devolver");
		if (!getIntent().hasExtra("com.ixvaza.amount"))
			throw new IllegalArgumentException("No se proporcionó un monto a devolver");
		// Must be assigned before getRefundedOperation is called a few lines below.
		operationId = getIntent().getIntExtra("com.ixvaza.operationId", 0);
		// A refund has no selected payment method, so one is built here with the refund subtitle
		// as its code and the default flag off.
		transactionConfig = new PaymentMethodConfig();
		transactionConfig.setCode(getString(R.string.activity_payment_renfund_subtitle));
		transactionConfig.setDefault(false);
		amount = getIntent().getDoubleExtra("com.ixvaza.amount", 0);
		refundOperation = getRefundedOperation();
		// The currency comes from the original operation, and the title is the formatted amount
		// prefixed with "-".
		operationCurrency = refundOperation.getCurrencyCode();
		currencyFormat = Currency.getSymbolForCode(getUserConfig().getCurrencies(), operationCurrency);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle("-" + MoneyFormatter.formatWithUnit(this.amount, currencyFormat));
		getSupportActionBar().setSubtitle(getString(R.string.activity_payment_renfund_subtitle));
	}

	@NonNull
	@Override
	protected ProgressIndicator createOverlay() {
		return new PaymentProgressPopUp(
				((FrameLayout)findViewById(R.id.mainFrame)),
				getLayoutInflater(),
				getApplicationContext());
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	protected void startCardReading() {
		showWaitingMessage(getString(R.string.loading_refunding));
		// Card data goes to the subclass store before the request is sent. The currency comes from
		// getOperationCurrencyCode, not from the operationCurrency field, and a new service is
		// built for each call.
		storeCardInformation();
		transactionData.setEntryMode("swipe");

		Refund.refund(null, operationId, amount, getCurrentUser(),
				getOperationCurrencyCode(), transactionData, ServiceGenerator.createService(OperationsInterface.class, 30),
				getBoughtReaderName(), getHistoryStore(), new Refund.RefundCallback() {
					@Override
					public void onSuccess(Operation operation, String sdkResponse) {
						DspReaderRefundActivity.this.sdkResponse = sdkResponse;
						// The response is stored before onRefundAccepted starts the next screen,
						// so that screen can receive it.
						onRefundAccepted(operation.getId());
					}

					@Override
					public void onError(String errorMessage) {
						onJsonError(errorMessage);
					}

					@Override
					public void onUnauthorized() {
						selectReaderRemote("");
					}

					@Override
					public void onConnectionError() {
						showNoInternetDialog();
						dismissWaitingMessage();
					}
				});
	}

	@Override
	protected void onServerCompleted() {

	}


	public void onRefundAccepted(int operationId){
		Intent i = new Intent(getApplicationContext(), getSignatureActivityClass());
		if (getIntent().getExtras() != null)
			i.putExtras(getIntent().getExtras());
		// The new refund operation id is sent as both transaction and new id, and the refunded
		// operation (the field, which the parameter shadows) as base_operationId.
		i.putExtra("com.ixvaza.transaction_operationId", operationId);
		i.putExtra("com.ixvaza.new_operationId", operationId);
		i.putExtra("com.ixvaza.base_operationId", this.operationId);
		startActivity(i);
		finishWithSuccess();
	}

	@Override
	protected boolean isPinpadEmvEnabled() {
		return false;
	}

	@Override
	protected void setAmount(double amount) {
		throw new IllegalStateException("Credomatic has no tip on pinpad");
	}

	@Override
	protected void onStart() {
		super.onStart();
		initViews();
	}

	/**
	 * Repeats the action bar setup from onCreate on every start.
	 */
	protected void initViews() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle("-" + MoneyFormatter.formatWithUnit(this.amount, currencyFormat));
		getSupportActionBar().setSubtitle(getString(R.string.activity_payment_renfund_subtitle));
	}

	@Override
	protected void onActivityClosed() {
		ActivityTransitions.slideBack(this);
	}

	@Override
	protected Button getMenuButton() {
		return null;
	}

	@Override
	protected int getMenuItemId() {
		return 0;
	}

	@Override
	protected String getMenuTitle() {
		return "";
	}

	@Override
	protected String getAmount() {
		// Unformatted: an amount of 12.5 gives "-12.5", unlike the action bar title, which uses
		// MoneyFormatter and the currency symbol.
		return "-" + String.valueOf(amount);
	}

	@Override
	protected String getCurrencyCode() {
		return operationCurrency;
	}

	@Override
	protected void initLayoutComponents() {
		// The refund flow is built without the chip card view or the horizontal offset that the
		// sale flow takes.
		flow = new DspReaderRefundFlow(swipeHint, chipHint, insertHint, readerImage, readerTopImage,
				swipeCard, cardOffsetY, this);
	}

	@Override
	protected void onOnlineProcess() {

	}

	@Override
	protected boolean isCardSwipeAllowed() {
		return false;
	}

	@Override
	protected boolean isEmvMode() {
		return true;
	}

	@Override
	protected boolean isTransactionActive() {
		// Refunds never report an active transaction or an operation id to the base class.
		return false;
	}

	@Override
	protected int getOperationId() {
		return 0;
	}

	@Override
	protected void onEmvOperationFailedInternal() {

	}

	@Override
	protected boolean isNfcEnabled() {
		return false;
	}

	@Override
	protected void prepareCardReading() {
		showWaitingMessage(getString(R.string.Procesando));
	}

	@Override
	protected boolean isAmountValid(double amount) {
		// Every amount is reported invalid.
		return false;
	}

	@Override
	protected void onAmountCancelled() {
		throw new IllegalStateException("cred has no tip");
	}

	protected abstract void selectReaderRemote(String readerModel);

	protected abstract void storeCardInformation();

	protected abstract Class<?> getSignatureActivityClass();

	protected abstract String getOperationCurrencyCode();

	protected abstract Operation getRefundedOperation();

	protected abstract HistoryStore getHistoryStore();

	protected abstract String getBoughtReaderName();

}
