/*
 * Runs the last step of a card sale or refund. It reads intent extras to choose between the two,
 * shows a security-code field, a holder-document field, a receipt field and an optional PEI
 * switch, then validates them when the user continues. A payment or refund is then sent through a
 * Retrofit operations service. Subclasses supply the user, session, configuration, card data,
 * services and follow-up actions through abstract methods. A busy flag blocks a second submit and
 * back navigation while a request runs. Error dialogs report back through onActivityResult under
 * request codes 65, 66 and 68, which can resubmit offline, resubmit with a PEI token, or reopen
 * the token dialog.
 */
package com.ixvaza.payment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvaza.data.PaymentData;
import com.ixvaza.dialogs.DialogActivity;
import com.ixvaza.dialogs.PeiTokenDialogActivity;
import com.ixvaza.model.Client;
import com.ixvaza.model.ClientJson;
import com.ixvaza.model.ClientManager;
import com.ixvaza.model.Constants;
import com.ixvaza.model.ErrorMessages;
import com.ixvaza.model.HistoryStore;
import com.ixvaza.model.AppSettings;
import com.ixvaza.model.CardTransaction;
import com.ixvaza.model.Operation;
import com.ixvaza.model.OperationJson;
import com.ixvaza.model.PaymentMethodConfig;
import com.ixvaza.model.RefundRequest;
import com.ixvaza.model.CurrentSale;
import com.ixvaza.model.User;
import com.ixvaza.mpossdk.R;
import com.ixvaza.payment.transaction.RefundParser;
import com.ixvaza.utils.CustomTypefaceSpan;
import com.ixvaza.utils.ActivityTransitions;
import com.ixvaza.utils.ErrorDialogs;
import com.ixvaza.utils.FontLoader;
import com.ixvaza.utils.KeyboardUtils;
import com.ixvaza.utils.MoneyFormatter;
import com.ixvaza.utils.TripleDesEncryptor;
import com.ixvaza.utils.httpClient.interfaces.OperationsInterface;
import com.ixvaza.utils.httpClient.params.CardPaymentParams;
import com.ixvaza.utils.httpClient.params.SalePaymentParams;
import com.ixvaza.view.LoadingOverlay;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public abstract class PaymentBaseActivity extends AppCompatActivity {

	/**
	 * Intent extra key read in onCreate: 0 hides the PEI switch, 1 shows it checked and locked,
	 * and any other nonzero value shows it unchecked and toggleable, unless the user's
	 * isUseDecidirWs flag disables PEI.
	 */
	public static String peiValueExtra = "peiValue";
	private Typeface regularTypeface;
	private Typeface lightTypeface;
	private Typeface boldTypeface;
	private TextView messageView;
	private ImageView iconView;
	private EditText holderDocumentEdit;
	private Button continueButton;
	private FrameLayout mainFrame;
	private LoadingOverlay loadingOverlay;
	protected Operation payment;
	/**
	 * Set when continue is accepted. It is cleared on each validation failure, in hideLoading, in
	 * showErrorDialog and when the PEI token dialog is cancelled. While it is true, continue, home
	 * and back do nothing.
	 */
	private boolean busy = false;
	private SwitchCompat peiSwitch;
	private boolean peiEnabled = true;
	private boolean peiChecked = false;
	/**
	 * Text returned by the PEI token dialog under request 66; sendPayment passes it as the note of
	 * the next payment request.
	 */
	protected String inputText = "";
	private EditText securityCodeEdit;
	/**
	 * Exact security-code length required on sales: 4 for refunds, otherwise
	 * getConfig().getSortOrder(). Zero or less hides the code field and skips the length check.
	 */
	private int codeLength;
	/**
	 * True when no operationId extra above zero was given; only then does submit send a new
	 * payment.
	 */
	private boolean needsPayment;
	private boolean refund;
	private boolean annulation;
	private EditText receiptEdit;
	protected int operationId;
	protected double amount;
	private String paymentType;
	/**
	 * Becomes true once the PEI token dialog has returned any result. From then on, continue and
	 * an accepted plain error dialog reopen that dialog while needsPeiConfirmation holds.
	 */
	private boolean cancelDialogShown = false;

	/**
	 * Stores the server id twice, as an int and as decimal text, e.g. id 1234 becomes 1234 and
	 * "1234".
	 */
	protected void storeOperationId(Operation payment) {
		getSession().setSessionOperationId(payment.getId());
		getSession().setSessionOperationIdText(Integer.toString(payment.getId()));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.payments_security_code_activity);
		this.getSupportActionBar().setHomeButtonEnabled(true);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.getSupportActionBar().setTitle(getString(R.string.finalizar_venta));

		int hasPei = getIntent().getIntExtra(peiValueExtra, 0);
		// Users with isUseDecidirWs never get PEI. Otherwise any nonzero extra enables it and only
		// exactly 1 pre-checks it, e.g. extra 2 means enabled but unchecked.
		this.peiEnabled = getCurrentUser().isUseDecidirWs() ? false : (hasPei != 0);
		this.peiChecked = (hasPei == 1);

		refund = getIntent().getBooleanExtra("com.ixvaza.refund", false);
		annulation = getIntent().getBooleanExtra("com.ixvaza.annulation", false);

		operationId = getIntent().getIntExtra("com.ixvaza.operationId", 0);
		amount = getIntent().getDoubleExtra("com.ixvaza.amount", 0);

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Refunds use a fixed 4-character code and leave paymentType null. bindViews tests refund
		// before reading paymentType, so the refund case never compares it.
		if (refund) {
			getSupportActionBar().setTitle(getString(R.string.finalizar_devolucion));
			this.codeLength = 4;
		} else {
			getSupportActionBar().setTitle(getString(R.string.finalizar_venta));
			this.codeLength = getConfig().getSortOrder();
			this.paymentType = getConfig().getColor();
		}

		Log.e("codeLength", String.valueOf(codeLength));

		// An existing operation comes from createPayment. buildRefundRequest and onRefundResponse
		// read its currency code, so a refund needs an operationId above zero.
		if (operationId > 0) {
			needsPayment = false;
			this.payment = createPayment();
		} else {
			needsPayment = true;
		}

		// Must run after codeLength, paymentType and the PEI flags are set, because bindViews
		// reads all of them to decide which fields to show.
		this.bindViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Continue is placed as the action view of the action_done item, so both the button and a
		// selection of the item go through onContinueClicked.
		Button continueButton = createContinueButton();
		menu.add(Menu.NONE, R.id.action_done, Menu.NONE, getString(R.string.card_holder_document_continue_button_text)).setActionView(continueButton).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@NonNull
	private Button createContinueButton() {
		Button continueButton = ((Button) getLayoutInflater().inflate(R.layout.actionbar_button, null).findViewById(R.id.action_bar_button));
		continueButton.setTypeface(boldTypeface);
		continueButton.setText(getString(R.string.card_holder_document_continue_button_text).toUpperCase());
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onContinueClicked();
			}
		});
		return continueButton;
	}

	/**
	 * Ignored while busy; otherwise it sets busy. Once the token dialog has been shown and PEI
	 * still applies, it reopens that dialog instead of submitting; otherwise it submits online.
	 */
	private void onContinueClicked() {
		if (!this.busy) {
			this.busy = true;
			if (this.cancelDialogShown && this.needsPeiConfirmation())
				this.showCancelDialog();
			else
				this.submit(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home is ignored while busy, in the same way as onBackPressed.
		if (item.getItemId() == android.R.id.home) {
			if (!busy) {
				PaymentBaseActivity.this.goBack();
			}
		} else if (item.getItemId() == R.id.action_done) {
			onContinueClicked();
		}
		return true;
	}

	private void bindViews() {
		this.regularTypeface = FontLoader.getTypeface(this, 3);
		this.lightTypeface = FontLoader.getTypeface(this, 2);
		this.boldTypeface = FontLoader.getTypeface(this, 4);

		messageView = (TextView) this.findViewById(R.id.textView2);
		// Refunds hide the message, document field and icon; the document field still gets its
		// typeface so a later show would match.
		if (refund) {
			messageView.setVisibility(View.GONE);
		} else {
			messageView.setTypeface(this.regularTypeface);
		}
		holderDocumentEdit = (EditText) this.findViewById(R.id.editText1);
		if (refund) {
			holderDocumentEdit.setVisibility(View.GONE);
		}
		holderDocumentEdit.setTypeface(this.regularTypeface);
		iconView = (ImageView) this.findViewById(R.id.imageView1);
		if (refund) {
			iconView.setVisibility(View.GONE);
		}
		this.receiptEdit = (EditText) this.findViewById(R.id.editTextComprobante);
		this.receiptEdit.setTypeface(this.regularTypeface);
		this.peiSwitch = (SwitchCompat) this.findViewById(R.id.peiSwitch);
		this.peiSwitch.setTypeface(this.regularTypeface);
		this.securityCodeEdit = (EditText) this.findViewById(R.id.editTextSecurityCode);

		// A positive length adds a length filter and takes focus; otherwise the code field is
		// hidden and focus goes to the document field.
		if (this.codeLength > 0) {
			applySecurityCodeLength();
		} else {
			this.securityCodeEdit.setVisibility(View.GONE);
			this.holderDocumentEdit.requestFocus();
		}

		// The switch and its separator appear only for non-refund, non-CREDIT payments with PEI
		// enabled. A pre-checked switch is made unclickable, so its advice text stays fixed.
		if (refund || paymentType.equals("CREDIT")) {
			this.peiSwitch.setVisibility(View.GONE);
			this.findViewById(R.id.separator).setVisibility(View.GONE);
		} else if (this.peiEnabled) {
			this.findViewById(R.id.separator).setVisibility(View.VISIBLE);
			this.peiSwitch.setVisibility(View.VISIBLE);
			if (this.peiChecked) {
				this.peiSwitch.setChecked(true);
				this.peiSwitch.setClickable(false);
				showPeiAdvice();
			} else {
				this.peiSwitch.setChecked(false);
				this.peiSwitch.setClickable(true);
				showVerificationHint();
				// This listener is attached only when the switch can be toggled. It swaps the
				// message between the PEI advice and the verification hint.
				this.peiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked)
							showPeiAdvice();
						else
							showVerificationHint();
					}
				});
			}
		} else {
			this.peiSwitch.setVisibility(View.GONE);
			this.findViewById(R.id.separator).setVisibility(View.GONE);
		}

		this.continueButton = (Button) this.findViewById(R.id.button1);
		this.continueButton.setTypeface(this.regularTypeface);
		// The layout's own button stays hidden; the action bar button created in
		// onCreateOptionsMenu replaces it.
		this.continueButton.setVisibility(View.GONE);

		this.mainFrame = (FrameLayout) this.findViewById(R.id.mainFrame);
		this.loadingOverlay = new LoadingOverlay(this, mainFrame);

		// Each edit passes through formatDocument, which rewrites the text once and then ignores
		// its own rewrite.
		holderDocumentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				PaymentBaseActivity.this.formatDocument(s);
			}
		});

		// The keyboard action on the code field moves focus to the document field and consumes the
		// event.
		securityCodeEdit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						PaymentBaseActivity.this.holderDocumentEdit.requestFocus();
						return true;
					}
				});

		// Advances to the receipt field if it is visible, else continues. Returning false leaves
		// the event unconsumed.
		holderDocumentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (PaymentBaseActivity.this.receiptEdit.getVisibility() == View.VISIBLE) {
					PaymentBaseActivity.this.receiptEdit.requestFocus();
				} else {
					onContinueClicked();
				}
				return false;
			}
		});

		final PaymentBaseActivity activity = this;
		// When the PEI switch is visible this only hides the keyboard, so submission is left to
		// the continue button.
		receiptEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (PaymentBaseActivity.this.peiSwitch.getVisibility() == View.VISIBLE) {
					KeyboardUtils.hideKeyboard(activity);
				} else {
					onContinueClicked();
				}
				return true;
			}
		});
	}

	private void applySecurityCodeLength() {
		this.securityCodeEdit.setTypeface(this.regularTypeface);
		this.securityCodeEdit.requestFocus();
		// The filter rejects input beyond codeLength characters, e.g. with 3 a fourth digit is
		// dropped; submit still checks for the exact length.
		InputFilter[] inputFilters = {new InputFilter.LengthFilter(codeLength)};
		securityCodeEdit.setFilters(inputFilters);
	}

	protected void showVerificationHint() {
		this.messageView.setText(getString(R.string.card_holder_document_remember_verification));
		this.iconView.setVisibility(View.VISIBLE);
	}

	protected void showPeiAdvice() {
		// The first 6 characters get the bold span and characters 6 up to one before the end get
		// the regular span. The last character keeps the default typeface, and setSpan needs the
		// string to be at least 7 characters long.
		Spannable spannable = new SpannableString(
				this.getString(R.string.peiAdvice));
		spannable.setSpan(
				new CustomTypefaceSpan("sans-serif", this.boldTypeface), 0, 6,
				0);
		spannable.setSpan(
				new CustomTypefaceSpan("sans-serif", this.regularTypeface), 6,
				this.getString(R.string.peiAdvice).length() - 1,
				0);
		messageView.setText(spannable);
		this.iconView.setVisibility(View.GONE);
	}

	// The tag marks a change made by this method itself, so the reformatting does not recurse.
	private void formatDocument(Editable editable) {
		if (this.holderDocumentEdit.getTag() != null && (int) this.holderDocumentEdit.getTag() > 0) {
			this.holderDocumentEdit.setTag(0);
		} else {
			this.holderDocumentEdit.setTag(1);
			// setText fires afterTextChanged again, where tag 1 only resets the tag to 0. The
			// cursor is then moved to the end because setText resets the selection.
			this.holderDocumentEdit.setText(MoneyFormatter.extractDigits(this.holderDocumentEdit.getText().toString()));
			this.holderDocumentEdit.setSelection(this.holderDocumentEdit.getText().toString().length());
		}
	}

	protected abstract PaymentData getCardInformation();

	protected abstract AppSettings getSettings();

	protected void disableHomeButton() {
		PaymentBaseActivity.this.getSupportActionBar().setHomeButtonEnabled(false);
		PaymentBaseActivity.this.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	}

	protected void enableHomeButton() {
		PaymentBaseActivity.this.getSupportActionBar().setHomeButtonEnabled(true);
		PaymentBaseActivity.this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Validates in order: a non-empty document on sales, a code of exactly codeLength on sales
	 * with a positive codeLength, and a code of 3 or 4 characters on refunds. For example, a sale
	 * with codeLength 3 and code "12" stops at the second check. Each failure clears busy and
	 * re-enables home. Only a new payment or a refund sends a request; any other case just hides
	 * the loading.
	 */
	protected void submit(boolean offline) {
		showLoading();
		disableHomeButton();
		String holderDocument = holderDocumentEdit.getText().toString();
		String code = securityCodeEdit.getText().toString();
		if (!refund && holderDocument.trim().isEmpty()) {
			this.holderDocumentEdit.setError(getString(R.string.error_empty_document));
			busy = false;
			enableHomeButton();
		} else if (!refund && codeLength > 0 && code.length() != codeLength) {
			this.securityCodeEdit.setError(getResources().getString(R.string.error_security_code_incomplete) + " " + String.valueOf(codeLength) + " " + getResources().getString(R.string.digitos));
			busy = false;
			enableHomeButton();
		} else if (refund && (code.length() < 3 || code.length() > 4)) {
			this.securityCodeEdit.setError(getResources().getString(R.string.error_security_code_incomplete_refund) + " " + "3" + " " + getResources().getString(R.string.digitos));
			busy = false;
			enableHomeButton();
		} else if (needsPayment) {
			KeyboardUtils.hideKeyboard(this);
			// The overlay message is posted 50 ms later, after the keyboard has been hidden.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					loadingOverlay.showWithMessage("Realizando pago...");
				}
			}, 50);
			PaymentData cardInformation = getCardInformation();
			// The code is encrypted with the user's token as key before it is stored in the card
			// data. The document goes into setCity and the fixed type "DNI" into setProvince.
			cardInformation.setEmail(TripleDesEncryptor.encryptToBase64(code, getCurrentUser().getToken()));
			cardInformation.setCity(holderDocument);
			cardInformation.setProvince("DNI");
			// Installments default to 1 when the extra is missing.
			int installments = getIntent().getIntExtra("com.ixvaza.installment", 1);
			this.startPaymentRequest(installments, offline);
		} else if (refund) {
			KeyboardUtils.hideKeyboard(this);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					loadingOverlay.showWithMessage("Reembolsando...");
				}
			}, 50);
			this.sendRefund(code);
		} else {
			hideLoading();
		}
	}

	/**
	 * Sends the refund asynchronously. On a 2xx response the body is parsed and passed to
	 * onRefundResponse; 401 goes to onUnauthorized. Other codes show the parsed error body, or the
	 * generic message when it cannot be parsed. A network failure shows the connection error
	 * dialog.
	 */
	protected void sendRefund(String code) {
		RefundRequest refundRequest = buildRefundRequest(code);

		OperationsInterface operationsService = getOperationsService();
		retrofit2.Call<JsonObject> call = operationsService.makeRefund(CardPaymentParams.buildCardParams(refundRequest, getTerminalDeviceId()), getCurrentUser().getId(), getCurrentUser().getToken());

		call.enqueue(new retrofit2.Callback<JsonObject>() {

			@Override
			public void onResponse(Call<JsonObject> call, retrofit2.Response<JsonObject> response) {
				if (response.isSuccessful()) {
					try {
						String responseString = response.body().toString();
						JSONObject body = new JSONObject(responseString);
						onRefundResponse(body);
					} catch (JSONException e1) {
						hideLoading();
						showErrorDialog(null);
					}
				} else if (response.code() == 401) {
					PaymentBaseActivity.this.onUnauthorized();
				} else {
					String responseString = "";
					JSONObject body = null;
					try {
						responseString = response.errorBody().string();
						body = new JSONObject(responseString);
					} catch (Exception e) {
					}
					hideLoading();
					showErrorDialog(body);
				}
			}

			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {
				hideLoading();
				ErrorDialogs.showConnectionError(PaymentBaseActivity.this);
			}

		});
	}

	@NonNull
	private RefundRequest buildRefundRequest(String code) {
		RefundRequest refundRequest = new RefundRequest();
		refundRequest.setOperationId(operationId);
		refundRequest.setAmount(amount);
		refundRequest.setSecurityCode(TripleDesEncryptor.encryptToBase64(code, getCurrentUser().getToken()));
		refundRequest.setCurrencyCode(payment.getCurrencyCode());
		refundRequest.setPaymentData(getCardInformation());
		return refundRequest;
	}

	/**
	 * RefundParser builds the final request from the server body and the same operation, amount,
	 * currency and card data. Any exception, not just a JSON one, ends in the generic error
	 * dialog.
	 */
	protected void onRefundResponse(final JSONObject body) {
		try {
			final RefundRequest refundRequest = RefundParser.parseRefund(body, getHistoryStore(),
					operationId, amount, payment.getCurrencyCode(),
					getCardInformation());
			prepareRefund(refundRequest);
		} catch (Exception e) {
			hideLoading();
			showErrorDialog(null);
		}
	}

	/**
	 * The message is translateCode of the "error" field. "transaction_error" always takes
	 * response.message, and "other_error" takes it only when the translation is empty. A null body
	 * or a missing field leaves the message empty, so the fallback text is used. For example,
	 * "Error: Tarjeta vencida" from a transaction_error is shown as "Tarjeta vencida".
	 */
	protected void showErrorDialog(JSONObject body) {
		busy = false;
		String message = "";
		try {
			if (body == null) {
				throw new Exception();
			}
			message = ErrorMessages.translateCode(body.getString("error"));
			if (body.getString("error").equals("transaction_error")) {
				message = body.getJSONObject("response").getString("message");
			} else if (message.length() == 0 && body.getString("error").equals("other_error")) {
				message = body.getJSONObject("response").getString("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (message.length() == 0) {
			message = "No se pudo realizar la acción.";
		} else {
			message = message.replace("ERROR: ", "").replace("Error: ", "");
		}
		Intent intent;
		intent = new Intent(getApplicationContext(), DialogActivity.class);

		intent.putExtra("dialog_text", message);
		intent.putExtra("dialog_with_cancel", false);
		intent.putExtra("dialog_title", "Error");
		// Started without a request code, so this dialog returns no result here, unlike the
		// payment error dialogs.
		startActivity(intent);
	}

	/**
	 * Picks the message the same way as showErrorDialog, except that "transaction_duplicated" also
	 * uses response.message. It does not clear busy itself; onPaymentFailure calls hideLoading
	 * first.
	 */
	protected void showPaymentError(JSONObject body) {
		String message = "";

		try {
			if (body == null) {
				throw new Exception();
			}
			message = ErrorMessages.translateCode(body.getString("error"));
			if (body.getString("error").equals("transaction_error") || body.getString("error").equals("transaction_duplicated")) {
				message = body.getJSONObject("response").getString("message");
			} else if (message.length() == 0 && body.getString("error").equals("other_error")) {
				message = body.getJSONObject("response").getString("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (message.length() == 0) {
			message = "No se pudo realizar la acción.";
		} else {
			message = message.replace("ERROR: ", "").replace("Error: ", "");
		}

		// Response code 789 asks for a PEI token, 723 reports a possibly duplicated payment.
		boolean ivr = false;
		try {
			// A null body or a missing response code throws here, leaving ivr false. Code 789
			// opens the token dialog under request 66, whose result submits again with the entered
			// text.
			ivr = body.getJSONObject("response").getInt("code") == 789;
		} catch (Exception e) {
		}
		if (ivr) {
			Intent intent;
			intent = new Intent(getApplicationContext(), PeiTokenDialogActivity.class);

			intent.putExtra("dialog_with_cancel", true);
			this.startActivityForResult(intent, 66);
		} else {
			Intent intent;
			intent = new Intent(getApplicationContext(), DialogActivity.class);

			intent.putExtra("dialog_text", message);
			intent.putExtra("dialog_title", "Error");
			boolean potentialDup = false;
			try {
				// Code 723 offers "Realizar de todas formas" under request 65; accepting calls
				// submit(true), which resends as offline. All other errors use request 68.
				potentialDup = body.getJSONObject("response").getInt("code") == 723;
			} catch (Exception e) {
			}
			if (potentialDup) {
				intent.putExtra("dialog_with_cancel", true);
				intent.putExtra("dialog_accept_text", "Realizar de todas formas");
				this.startActivityForResult(intent, 65);
			} else {
				intent.putExtra("dialog_with_cancel", false);
				this.startActivityForResult(intent, 68);
			}

		}
		// Always called with the final message, including when the token dialog is opened instead
		// of the error dialog.
		this.showMessage(message);
	}

	protected abstract void showMessage(String message);

	/**
	 * Clears busy and re-enables home at once. The overlay is hidden with the same 50 ms delay
	 * used by the show posts in submit, so it is queued behind a show posted earlier.
	 */
	protected void hideLoading() {
		busy = false;
		enableHomeButton();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadingOverlay.hide();
			}
		}, 50);
	}

	@Override
	public void onBackPressed() {
		if (!busy) {
			PaymentBaseActivity.this.goBack();
		}
	}

	/**
	 * True only for a non-CREDIT payment with PEI enabled and the switch checked. sendPayment
	 * passes this value to setApproved on the request.
	 */
	protected boolean needsPeiConfirmation() {
		if (paymentType.equals("CREDIT") || !this.peiEnabled || !this.peiSwitch.isChecked()) {
			return false;
		}
		return true;
	}

	protected void goBack() {
		finish();
		ActivityTransitions.slideBack(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides an overlay still showing when the activity is destroyed.
		if (loadingOverlay != null && loadingOverlay.isShowing())
			loadingOverlay.hide();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 65 is the duplicate warning: accepting resubmits as offline, and any other
		// result calls onCancelled.
		if (requestCode == 65) {
			if (resultCode == RESULT_OK) {
				this.submit(true);
			} else {
				onCancelled();
			}
		} else if (requestCode == 66) {
			// Request 66 is the PEI token dialog. Any result marks it as shown; OK reads the
			// entered text and submits online, while cancel only clears busy.
			this.cancelDialogShown = true;
			if (resultCode == RESULT_OK) {
				this.inputText = data.getStringExtra("com.ixvaza.input_text");
				this.submit(false);
			} else {
				this.busy = false;
			}
		} else if (requestCode == 68) {
			// Request 68 is the plain payment error. Accepting it reopens the token dialog only
			// when that dialog was shown before and PEI still applies.
			if (resultCode == RESULT_OK) {
				if (this.cancelDialogShown && this.needsPeiConfirmation()) {
					this.showCancelDialog();
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void showCancelDialog() {
		Intent intent = new Intent(getApplicationContext(), PeiTokenDialogActivity.class);

		intent.putExtra("dialog_with_cancel", true);

		this.startActivityForResult(intent, 66);
	}

	@NonNull
	protected CardTransaction buildPaymentRequest(int installments, Constants.PaymentType status, boolean offline, boolean PEI, String inputText, CurrentSale sale) {
		CardTransaction request = new CardTransaction();
		request.setApproved(PEI);
		request.setNote(inputText);
		request.setOffline(offline);
		request.setStatus(status);
		request.setCard(getCardInformation());
		request.setAttempts(getConfig().getId());
		request.setSequence(installments);
		return request;
	}

	protected void startPaymentRequest(int installments, boolean offline) {
		disableHomeButton();
		this.sendPayment(installments, offline);
	}

	protected void sendPayment(int installments, boolean offline) {
		// The request is added to the session before buildSaleParams reads that session, so the
		// sent parameters include it.
		CardTransaction request = buildPaymentRequest(installments, Constants.PaymentType.CARD, offline, this.needsPeiConfirmation(), this.inputText, this.getSession());
		getSession().addTransaction(request);
		final String installmentPromotionId = getIntent().getStringExtra(Constants.INSTALLMENT_PROMOTION_ID);
		// -1 marks a missing promotion amount and is sent as null; a missing external reference
		// number is also sent as null.
		final double installmentPromotionAmount = getIntent().getDoubleExtra(Constants.INSTALLMENT_PROMOTION_AMOUNT, -1D);
		OperationsInterface operationsService = getOperationsService();
		retrofit2.Call<JsonObject> call = operationsService.makePayment(SalePaymentParams.buildSaleParams(getSession(), this, getSettings().getCurrencies(), getTerminalDeviceId()), getCurrentUser().getId(), getCurrentUser().getToken(),
				getIntent().hasExtra("com.ixvaza.sdk_external_reference_number") ? getIntent().getIntExtra("com.ixvaza.sdk_external_reference_number", 0) : null, receiptEdit.getText().toString(), installmentPromotionId, installmentPromotionAmount != -1D ? installmentPromotionAmount : null);

		call.enqueue(new retrofit2.Callback<JsonObject>() {

			@Override
			public void onResponse(Call<JsonObject> call, retrofit2.Response<JsonObject> response) {
				// A 2xx body that fails to parse goes to onPaymentFailure with the raw text, which
				// then shows the generic message.
				if (response.isSuccessful()) {
					String responseString = "";
					try {
						responseString = response.body().toString();
						JSONObject body = new JSONObject(responseString);
						onPaymentSuccess(body);
					} catch (JSONException e1) {
						onPaymentFailure(responseString);
					}
				} else if (response.code() == 401) {
					PaymentBaseActivity.this.onUnauthorized();
				} else {
					String responseString = "";
					try {
						responseString = response.errorBody().string();
					} catch (Exception e) {
					}

					onPaymentFailure(responseString);
				}
			}

			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {
				hideLoading();
				ErrorDialogs.showConnectionError(PaymentBaseActivity.this);
			}

		});
	}

	protected abstract Operation createPayment();

	protected abstract void showLoading();

	protected abstract User getCurrentUser();

	protected abstract OperationsInterface getOperationsService();

	protected abstract PaymentMethodConfig getConfig();

	/**
	 * Hides the loading first, which also clears busy. Text that is not valid JSON gives a null
	 * body and so the generic message or dialog.
	 */
	protected void onPaymentFailure(String responseString) {
		hideLoading();
		JSONObject body = null;
		try {
			body = new JSONObject(responseString);
		} catch (JSONException e) {
		}

		this.showPaymentError(body);
	}

	/**
	 * Parses the operation, lets the subclass handle it, stores its id, caches any buyer and reads
	 * authorizationCode. Any JSON error stops here with the generic payment error. On success it
	 * saves the session, resets checkout and opens the result screen. It then finishes this
	 * activity.
	 */
	protected void onPaymentSuccess(JSONObject body) {
		// A new CurrentSale separate from getSession; it only carries the result data for
		// buildResultIntent.
		CurrentSale session = new CurrentSale(this, getSettings().getCurrencies());
		Operation payment = null;
		try {
			payment = OperationJson.parseOperation(body);
			this.handlePayment(payment);
			this.storeOperationId(payment);
			session.setOperationId(payment.getId());
			if (body.has("buyer")) {
				saveBuyer(body, session);
			}
			session.setAuthorizationCode(body.getString("authorizationCode"));

		} catch (JSONException e) {
			onPaymentFailure("");
			return;
		}
		saveSession();
		resetCheckout();

		Intent intent = buildResultIntent(session);
		if (getIntent().getExtras() != null) {
			// The incoming extras are copied first, so the putExtra calls below override any keys
			// they share.
			intent.putExtras(getIntent().getExtras());
		}
		if (session.getBuyer() != null) {
			intent.putExtra("com.ixvaza.clientSaleId", session.getBuyer().getBuyerId());
		}
		intent.putExtra("com.ixvaza.holder_document", holderDocumentEdit.getText().toString());
		intent.putExtra("com.ixvaza.card_holder_document_type", "DNI");
		intent.putExtra("com.ixvaza.transaction_operationId", session.getOperationId());

		startActivity(intent);
		this.finish();
		ActivityTransitions.slideForward(this);
		enableHomeButton();
	}

	private void saveBuyer(JSONObject body, CurrentSale session) throws JSONException {
		// Caches the client under its buyer key, replacing an entry with the same key. It persists
		// the cache and attaches the client to the result session.
		Client client = ClientJson.parseClient(body.getJSONObject("buyer"));
		getBuyerCache().getClients().put(client.getBuyerKey(), client);
		getBuyerCache().save(getApplicationContext());
		session.setBuyer(client);
	}

	protected abstract void handlePayment(Operation payment);

	protected abstract CurrentSale getSession();

	@NonNull
	protected abstract Intent buildResultIntent(CurrentSale session);

	protected abstract void saveSession();

	protected abstract ClientManager getBuyerCache();

	protected abstract void resetCheckout();

	protected abstract String getTerminalDeviceId();

	protected abstract void onUnauthorized();

	protected abstract void onCancelled();

	protected abstract HistoryStore getHistoryStore();

	protected abstract void prepareRefund(RefundRequest refundRequest);

}
