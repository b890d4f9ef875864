/*
 * Runs a card sale through a DSP reader on top of BasePaymentReaderActivity. onCreate loads the
 * payment method, the sale total and the currency symbol, which the action bar title and getAmount
 * read later. A swipe (startCardReading) or an online EMV step (onOnlineProcess) tags the entry
 * mode and then goes through sendPayment, whose callback hands the outcome to the current reader
 * state. When the server side completes, onPaymentAccepted waits three seconds and opens either a
 * receipt screen or a signature screen. It picks between them by comparing the sale total with the
 * signature limit converted into the sale's currency. Subclasses supply the sale, the payment
 * method, the stores, the services and the intents for the next screens.
 */
package com.ixvaza.payment.dspReader.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.ixvaza.model.ClientManager;
import com.ixvaza.model.Constants;
import com.ixvaza.model.Currency;
import com.ixvaza.model.HistoryStore;
import com.ixvaza.model.PaymentMethodConfig;
import com.ixvaza.model.CurrentSale;
import com.ixvaza.mpossdk.R;
import com.ixvaza.payment.dspReader.animation.DspReaderSaleFlow;
import com.ixvaza.payment.transaction.CardPayment;
import com.ixvaza.utils.ActivityTransitions;
import com.ixvaza.utils.FontLoader;
import com.ixvaza.utils.MoneyFormatter;
import com.ixvaza.utils.httpClient.interfaces.OperationsInterface;
import com.ixvaza.view.PaymentProgressPopUp;
import com.ixvaza.view.ProgressIndicator;

public abstract class DspReaderPaymentActivity extends BasePaymentReaderActivity {

	protected double amount;
	protected String currencyFormat;
	/**
	 * Holds the response text from a successful payment; it starts empty so it already has a value
	 * before any payment succeeds.
	 */
	protected String sdkResponse = "";

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: showTitle, reached from onStart, reads transactionConfig, and getAmount
		// needs both amount and currencyFormat.
		loadTransactionConfig();
		loadAmount();
		loadCurrencyFormat();
	}

	private void loadTransactionConfig() {
		this.transactionConfig = getPaymentMethod();
	}

	@NonNull
	@Override
	protected com.gardazo.xpos.a_2.m getPinpadConfig() {
		return com.gardazo.xpos.a_2.m.GOODS;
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
	protected boolean isAmountValid(double amount) {
		return true;
	}

	@Override
	protected void onAmountCancelled() {
		// Tip entry is not supported here, so any call is treated as an illegal state.
		throw new IllegalStateException("cred has no tip");
	}

	protected void loadCurrencyFormat() {
		// Resolves the sale's currency code against the configured currencies, then maps it to the
		// symbol that getAmount passes to MoneyFormatter.
		String currencyCode = getSale().getSaleCurrencyCode(getUserConfig().getCurrencies(), getApplicationContext());
		currencyFormat = Currency.getSymbolForCode(getUserConfig().getCurrencies(), currencyCode);
	}

	protected void loadAmount() {
		// Taken once at creation and used by getAmount; onPaymentAccepted reads
		// getSale().getTotal() again instead of this field.
		amount = getSale().getTotal();
	}

	@Override
	protected void onStart() {
		super.onStart();
		setupActionBar();
	}

	protected void setupActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		showTitle();
	}

	@Override
	protected void onActivityClosed() {
		ActivityTransitions.slideBack(this);
	}

	protected void openManualEntry() {
		// Every incoming extra is forwarded to the manual entry screen, and this activity is then
		// finished as successful on the UI thread.
		Intent intent = createManualEntryIntent();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				finishWithSuccess();
			}
		});
	}

	@Override
	protected Button getMenuButton() {
		View v = getLayoutInflater().inflate(R.layout.actionbar_button, null);
		Button button = (Button) v
				.findViewById(R.id.action_bar_button);
		button.setTypeface(FontLoader.getTypeface(this, 4));
		button.setText(getString(R.string.button_manual_entry).toUpperCase());
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks are ignored while the progress overlay is up, so manual entry cannot
				// start in the middle of a card read.
				if (isOverlayShowing())
					return;
				openManualEntry();
			}
		});
		return button;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The manual entry menu shows only when the user may type cards in and this is the default
		// payment method; returning false hides the menu.
		if (getCurrentUser().isManualEntry() && getPaymentMethod().isDefault())
			return super.onPrepareOptionsMenu(menu);
		return false;
	}

	@Override
	protected int getMenuItemId() {
		return 0;
	}

	@Override
	protected String getMenuTitle() {
		return getString(R.string.button_manual_entry);
	}

	@Override
	protected void startCardReading() {
		showWaitingMessage(getString(R.string.Procesando));
		// The entry mode is set before sendPayment passes transactionData on; onOnlineProcess sets
		// "emv" the same way.
		transactionData.setEntryMode("swipe");
		sendPayment();
	}

	@Override
	protected void setAmount(double amount) {
		throw new IllegalStateException("credomatic has no pinpad tip");
	}

	@Override
	protected void prepareCardReading() {
		showWaitingMessage(getResources().getString(R.string.processing));
	}

	private void showTitle() {
		// Action bar changes are posted to the UI thread; the title is the formatted amount and
		// the subtitle is the payment method code.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getSupportActionBar().setTitle(getAmount());
				getSupportActionBar().setSubtitle(transactionConfig.getCode());
			}
		});
	}

	protected void sendPayment() {
		// Card data is handed to the subclass store first and then cleared, so transactionData
		// reaches makePayment with no card data set.
		storeCardInformation();
		transactionData.setCardData(null);
		// The installment count defaults to 1 when its extra is absent; the external reference is
		// boxed and passed only when its extra exists, otherwise null.
		CardPayment.makePayment(getApplicationContext(), getOperationsService2(), getSale(),
				transactionConfig, transactionData,
				getIntent().getIntExtra("com.ixvaza.installment", 1), getCurrentUser(),
				getUserConfig(), getBoughtReaderName(), getHistoryStore(), getClientManager(),
				getIntent().hasExtra(Constants.KEY_SDK_EXT_REF) ? getIntent().getIntExtra(Constants.KEY_SDK_EXT_REF, 0) : null,
				new CardPayment.PaymentCallback() {
					@Override
					public void onSuccess(String operationId, String sdkResponse) {
						// Stored before onResult so that any screen started from the result sees
						// it; an approval gives the state an empty message, while a decline passes
						// the response text.
						DspReaderPaymentActivity.this.sdkResponse = sdkResponse;
						getCurrentState().onResult(DspReaderPaymentActivity.this, operationId, "");
					}

					@Override
					public void onDeclined(String operationId, String sdkResponse) {
						getCurrentState().onResult(DspReaderPaymentActivity.this, operationId, sdkResponse);
					}

					@Override
					public void onError(String errorMessage) {
						onJsonError(errorMessage);
					}

					@Override
					public void onUnauthorized() {
						// An unauthorized reply goes to the subclass's reader selection with an
						// empty model.
						selectReaderRemote("");
					}

					@Override
					public void onConnectionError() {
						showNoInternetDialog();
						dismissWaitingMessage();
					}
				});
	}

	public void processTlvResponse(String tlv, String ksn) {
		// A null invoice number becomes an empty suffix, so only the fixed prefix is sent.
		String invoice = getSale().getInvoiceNumber();
		// Approval response code (tag 8A = "00") followed by the invoice number
		sendOnlineResult("8A023030".concat(invoice == null ? "" : invoice), ksn);
	}

	@Override
	protected void onServerCompleted() {
		runOnUiThread(new Runnable() {
			public void run() {
				// Uses the operation id held by the sale at the moment the runnable runs.
				DspReaderPaymentActivity.this.onPaymentAccepted(getSale().getOperationId());
			}
		});
	}

	public void onEmvOperationFailedRunnable() {
		runOnUiThread(new Runnable() {
			public void run() {
				DspReaderPaymentActivity.this.onPaymentAccepted(getSale().getOperationId());
			}
		});
	}

	protected void onPaymentAccepted(final int operationId) {
		showStatusMessage(getString(R.string.Pago_aceptado));
		// The approval message stays visible for 3000 ms; the Handler binds to the calling
		// thread's looper, which is the UI thread when called from onServerCompleted.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				double signatureLimit = DspReaderPaymentActivity.this.getUserConfig().getSignatureLimitAmount();
				double signatureLimitConverted = 0;

				// A limit of zero or less leaves the converted limit at 0, so any total of zero or
				// more goes to signature. With different currencies the limit becomes limitRate ×
				// (limit / saleRate): limit 100, limit rate 1, sale rate 0.5 gives 200.
				if (signatureLimit > 0) {
					if (!getSale().getSaleCurrencyCode(
							getUserConfig().getCurrencies(), getApplicationContext()).equals(
							getUserConfig().getSignatureLimitCurrencyCode())) {

						double exchangeRate = getSale().getCurrency().getExchangeRate();
						signatureLimitConverted = Currency.findByCode(getUserConfig()
								.getCurrencies(), getUserConfig()
								.getSignatureLimitCurrencyCode()).getExchangeRate()
								* (getUserConfig().getSignatureLimitAmount() / exchangeRate);
					} else
						signatureLimitConverted = getUserConfig().getSignatureLimitAmount();
				}
				Intent i;
				// Only a total strictly below the converted limit skips the signature and goes to
				// the receipt screen, flagged to send an invoice. With a limit of 200, a total of
				// 150 goes to the receipt and a total of 200 still needs a signature.
				if (signatureLimitConverted > getSale().getTotal()) {
					i = createReceiptIntent();
					if (getIntent().getExtras() != null) {
						i.putExtras(getIntent().getExtras());
					}
					if (getIntent().getExtras() != null) {
						i.putExtras(getIntent().getExtras());
					}
					i.putExtra("com.ixvaza.create_to_send_invoice", true);
					i.putExtra("com.ixvaza.new_operationId", operationId);
					i.putExtra("com.ixvaza.transaction_operationId", operationId);

				} else {
					i = createSignatureIntent();
					if (getIntent().getExtras() != null) {
						i.putExtras(getIntent().getExtras());
					}
					i.putExtra("com.ixvaza.transaction_operationId", operationId);
					i.putExtra("com.ixvaza.new_operationId", operationId);
					i.putExtra("com.ixvaza.paymentMethodHash", getPaymentMethod().getAlias());
				}

				// Card holder and number fall back to the sale's stored card info only when the
				// reader left them unset.
				if (transactionData.getCardHolder() == null) {
					transactionData.setCardHolder(getSale().getCardInfo().getCardData().getCardHolder());
				}
				if (transactionData.getCardNumber() == null) {
					transactionData.setCardNumber((getSale().getCardInfo().getCardData().getCardNumber()));
				}
				i.putExtra("com.ixvaza.holder_document", transactionData.getCardHolder());

				if (getSale().getClientSale() != null) {
					i.putExtra("com.ixvaza.clientSaleId", getSale().getClientSale().getBuyerId());
					i.putExtra("com.ixvaza.clientHash", getSale().getClientSale().getBuyerKey());
				}
				// Because this is put last, the sale's current operation id replaces the
				// transaction_operationId set in either branch; new_operationId keeps the value
				// passed in.
				i.putExtra("com.ixvaza.transaction_operationId", getSale().getOperationId());
				i.putExtra(Constants.KEY_CARD_HOLDER, transactionData.getCardHolder());
				i.putExtra(Constants.KEY_CARD_NUMBER, transactionData.getCardNumber());
				startActivity(i);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						finishWithSuccess();
					}
				});
			}
		}, 3000);
	}

	@Override
	protected String getAmount() {
		return MoneyFormatter.formatWithUnit(amount, currencyFormat);
	}

	@Override
	protected String getCurrencyCode() {
		return getSale().getSaleCurrencyCode(getUserConfig().getCurrencies(), getApplicationContext());
	}

	@Override
	protected void initLayoutComponents() {
		flow = new DspReaderSaleFlow(swipeHint, chipHint, insertHint, readerImage, readerTopImage,
				swipeCard, chipCard, cardOffsetY, cardOffsetX, this);
	}

	@Override
	protected void onOnlineProcess() {
		transactionData.setEntryMode("emv");
		sendPayment();
	}


	@Override
	protected boolean isCardSwipeAllowed() {
		// Swiping is allowed only when the payment method lists at least one allowed type.
		return !transactionConfig.getAllowedTypes().isEmpty();
	}

	@Override
	protected boolean isNfcEnabled() {
		return false;
	}

	@Override
	public synchronized boolean mustMakeFallback() {
		// overlayShowing also serves as the fallback flag: onEmvOperationFailed sets it, and both
		// methods synchronize on the activity so the read and the write cannot interleave.
		return this.overlayShowing;
	}

	@Override
	public synchronized void onEmvOperationFailed() {
		super.onEmvOperationFailed();
		overlayShowing = true;
	}

	@Override
	protected boolean isEmvMode() {
		return true;
	}

	@Override
	protected boolean isTransactionActive() {
		// An operation id of 0 means no transaction; onEmvOperationFailedInternal resets it to 0
		// to mark the transaction inactive.
		return getSale().getOperationId() != 0;
	}

	@Override
	protected int getOperationId() {
		return getSale().getOperationId();
	}

	@Override
	protected void onEmvOperationFailedInternal() {
		getSale().setOperationId(0);
	}


	/**
	 * Hooks each concrete reader activity provides; sendPayment calls several of them on every
	 * payment.
	 */
	public abstract void selectReaderRemote(String readerModel);

	@NonNull
	protected abstract Intent createReceiptIntent();

	protected abstract CurrentSale getSale();

	protected abstract PaymentMethodConfig getPaymentMethod();

	protected abstract Intent createManualEntryIntent();

	protected abstract void storeCardInformation();

	protected abstract HistoryStore getHistoryStore();

	protected abstract ClientManager getClientManager();

	@NonNull
	protected abstract Intent createSignatureIntent();

	protected abstract OperationsInterface getOperationsService2();

	protected abstract String getBoughtReaderName();

}
