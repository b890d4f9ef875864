/*
 * Validates a manually typed card, builds a card transaction on the session's sale, posts it to
 * the payment service and then routes to the next screen. submit checks the fields in a fixed
 * order and stops at the first error, which it shows on that field. Only when every check passes
 * does it set busy, which blocks resubmission and both exits until one of the three callbacks
 * clears it. On success the response is parsed into the sale and the history store, the store is
 * saved, and showResult chooses between the subclass's new-operation and result intents using the
 * signature limit.
 */
package com.ixvaza.payment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.ixvaza.data.PaymentData;
import com.ixvaza.model.AppSettings;
import com.ixvaza.model.CardTransaction;
import com.ixvaza.model.ClientManager;
import com.ixvaza.model.Constants;
import com.ixvaza.model.Currency;
import com.ixvaza.model.HistoryStore;
import com.ixvaza.model.Operation;
import com.ixvaza.model.PaymentMethodConfig;
import com.ixvaza.model.PaymentMethodManager;
import com.ixvaza.model.CurrentSale;
import com.ixvaza.model.User;
import com.ixvaza.mpossdk.R;
import com.ixvaza.payment.transaction.PaymentParser;
import com.ixvaza.utils.ActivityTransitions;
import com.ixvaza.utils.InputValidator;
import com.ixvaza.utils.KeyboardUtils;
import com.ixvaza.utils.MoneyFormatter;
import com.ixvaza.utils.TripleDesEncryptor;
import com.ixvaza.utils.httpClient.LoadingListener;
import com.ixvaza.utils.httpClient.ProgressCallback;
import com.ixvaza.utils.httpClient.ServiceGenerator;
import com.ixvaza.utils.httpClient.interfaces.OperationsInterface;
import com.ixvaza.utils.httpClient.params.SalePaymentParams;
import com.ixvaza.view.LoadingOverlay;
import com.ixvaza.view.ProgressIndicator;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;

import okhttp3.ResponseBody;

/**
 * Manual card entry: the typed card (number, expiry MM/YY, security code, holder and, when
 * required, the holder's document) pays the session's sale; the result goes to the signature screen,
 * or to the new-operation screen when the amount is under the signature limit.
 */
public abstract class PaymentInsertCardActivity extends AppCompatActivity {

    /**
     * This is a loading overlay over the main frame, kept protected so that subclasses can drive
     * it.
     */
    protected ProgressIndicator viewController;
    private EditText cardNumberInput;
    private EditText expiryInput;
    private EditText securityCodeInput;
    private EditText holderNameInput;
    private EditText documentInput;
    /**
     * This is true from the moment a request is sent until a callback runs, and it guards submit,
     * the up arrow and the back key.
     */
    private boolean busy;

    public abstract PaymentMethodManager getSettings();

    public abstract HistoryStore getOperationStore();

    public abstract AppSettings getMerchantConfig();

    public abstract CurrentSale getTransaction();

    public abstract User getCurrentUser();

    public abstract boolean isDocumentRequired();

    public abstract String getTerminalId();

    public abstract LoadingListener getLoader();

    protected abstract void applyCardData(PaymentData cardInformation);

    protected abstract Intent createSendInvoiceIntent();

    protected abstract Intent createNewOperationIntent();

    protected abstract Intent createResultIntent();

    protected abstract ClientManager getPaymentCallback();

    protected abstract LinkedHashMap<String, Operation> getOperationsMap();

    protected abstract void exitScreen();

    protected abstract boolean isPaymentResponseOk(JsonObject response);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_insert_card_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(MoneyFormatter.formatWithUnit(getTransaction().getAmount(),
                Currency.getSelectedSymbol(getMerchantConfig().getCurrencies(), this)));

        viewController = new LoadingOverlay(this, (FrameLayout) findViewById(R.id.mainFrame));
        cardNumberInput = findViewById(R.id.cardNumberInput);
        expiryInput = findViewById(R.id.expiryInput);
        securityCodeInput = findViewById(R.id.securityCodeInput);
        holderNameInput = findViewById(R.id.holderNameInput);
        documentInput = findViewById(R.id.documentInput);
        // The document field is hidden unless it is required, and submit demands it only in that
        // case.
        documentInput.setVisibility(isDocumentRequired() ? View.VISIBLE : View.GONE);
        ((Button) findViewById(R.id.payButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Looks the method up by the hash in the starting intent and gives null when nothing matches,
     * a case submit checks before using the method.
     */
    private PaymentMethodConfig getPaymentMethod() {
        return getSettings().getPaymentMethods().get(getIntent().getStringExtra("com.ixvaza.paymentMethodHash"));
    }

    /**
     * Luhn check: starting from the rightmost digit, every second digit is doubled and has 9 taken
     * off if it goes above 9, and the total must be a multiple of 10. For 79927398713 the digits
     * add up to 70, so it passes. Any character other than a digit gives a value outside 0 to 9
     * and skews the sum.
     */
    private static boolean passesLuhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            // i counts from the right end, so an odd i marks every second digit, starting with the
            // one just left of the check digit.
            if (i % 2 == 1) {
                d *= 2;
                if (d > 9) d -= 9;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    private void submit() {
        if (busy)
            return;
        String number = MoneyFormatter.extractDigits(cardNumberInput.getText().toString());
        String expiry = MoneyFormatter.extractDigits(expiryInput.getText().toString());
        String code = securityCodeInput.getText().toString().trim();
        String holder = holderNameInput.getText().toString().trim();
        String document = documentInput.getText().toString().trim();
        PaymentMethodConfig method = getPaymentMethod();
        // The required security code length is the method's sort order when that is positive, and
        // 3 otherwise; a method with sort order 4 needs exactly four characters.
        int codeLength = method != null && method.getSortOrder() > 0 ? method.getSortOrder() : 3;

        // Lengths outside 13 to 19 are rejected before the Luhn check runs.
        if (number.length() < 13 || number.length() > 19 || !passesLuhn(number)) {
            cardNumberInput.setError(getString(R.string.error_invalid_card));
            return;
        }
        // The expiry needs exactly four digits, read as MMYY: the first two go to isValidExpiry as
        // the month and the last two as the year. The length check comes first, so substring and
        // parseInt never see short input.
        if (expiry.length() != 4 || !InputValidator.isValidExpiry(Integer.parseInt(expiry.substring(0, 2)), Integer.parseInt(expiry.substring(2)))) {
            expiryInput.setError(getString(R.string.error_invalid_expiry));
            return;
        }
        // The comparison uses the trimmed raw text, so spaces inside the code count toward its
        // length.
        if (code.length() != codeLength) {
            securityCodeInput.setError(getString(R.string.error_security_code_incomplete) + " " + codeLength + " " + getString(R.string.digitos));
            return;
        }
        if (holder.isEmpty()) {
            holderNameInput.setError(getString(R.string.error_empty_holder));
            return;
        }
        if (isDocumentRequired() && document.isEmpty()) {
            documentInput.setError(getString(R.string.error_empty_document));
            return;
        }
        KeyboardUtils.hideKeyboard(this);
        // busy is set before anything that leads to the network call, so a second tap returns at
        // the top of submit.
        busy = true;

        final PaymentData card = new PaymentData();
        card.setCardNumber(number);
        card.setDisplayName(holder);
        card.setCardHolderName(holder);
        // The expiry is stored swapped: typed MMYY becomes YY followed by MM.
        card.setExpireDate(expiry.substring(2) + expiry.substring(0, 2));
        // The security code is encrypted with the current user's token and carried in the card's
        // email field.
        card.setEmail(TripleDesEncryptor.encryptToBase64(code, getCurrentUser().getToken()));
        card.setModel("manual");
        if (!document.isEmpty()) {
            // When a document is given, it goes in the city field and the province is set to DNI.
            card.setCity(document);
            card.setProvince("DNI");
        }
        // The card is handed to the subclass before the transaction is built on the sale.
        applyCardData(card);

        final CurrentSale sale = getTransaction();
        CardTransaction transaction = new CardTransaction();
        transaction.setStatus(Constants.PaymentType.CARD);
        // The full sale amount fills both the amount and the fee amount. When a method was found,
        // its id goes into attempts, and the installment count from the intent, defaulting to 1,
        // goes into sequence.
        transaction.setAmount(sale.getAmount());
        transaction.setFeeAmount(sale.getAmount());
        if (method != null)
            transaction.setAttempts(method.getId());
        transaction.setSequence(getIntent().getIntExtra("com.ixvaza.installment", 1));
        transaction.setCard(card);
        sale.setCardTransaction(transaction);

        getLoader().showLoading();
        // The external reference is sent as an Integer when the intent has that extra, and as null
        // otherwise.
        ServiceGenerator.createService(OperationsInterface.class, 30)
                .makePayment(SalePaymentParams.buildSaleParams(sale, this, getMerchantConfig().getCurrencies(), getTerminalId()),
                        getCurrentUser().getId(), getCurrentUser().getToken(),
                        getIntent().hasExtra("com.ixvaza.sdk_external_reference_number") ? getIntent().getIntExtra("com.ixvaza.sdk_external_reference_number", 0) : null)
                .enqueue(new ProgressCallback<JsonObject>(getLoader(), this) {
                    @Override
                    public void handleSuccess(JsonObject body) {
                        // busy is cleared before the response check, so a rejected payment leaves
                        // the form usable again.
                        busy = false;
                        if (!isPaymentResponseOk(body))
                            return;
                        // An exception from parsing or saving shows a server error and returns, so
                        // navigation only happens after both have succeeded.
                        try {
                            PaymentParser.parsePayment(body, sale, getPaymentCallback(), getApplicationContext(), getOperationsMap());
                            getOperationStore().save();
                        } catch (Exception e) {
                            getLoader().showError(getString(R.string.server_error));
                            return;
                        }
                        // The JSON text of the response's sdk element is forwarded to the next
                        // screen.
                        showResult(sale, card, body.get("sdk").toString());
                    }

                    @Override
                    public void handleHttpError(int statusCode, ResponseBody response) {
                        busy = false;
                        super.handleHttpError(statusCode, response);
                        // On a 401, after the default error handling, the loader is also told that
                        // the session has expired.
                        if (statusCode == 401)
                            getLoader().onSessionExpired();
                    }

                    @Override
                    public void handleFailure(Throwable t) {
                        busy = false;
                        super.handleFailure(t);
                    }
                });
    }

    /**
     * When the currencies differ, the signature limit is converted into the sale's currency and
     * then compared with the amount. With a limit of 100, a sale currency rate of 2 and a limit
     * currency rate of 1, the limit becomes 100 / 2 * 1 = 50. An amount below the limit goes to
     * the new-operation intent and any other amount goes to the result intent. A limit of 0 or
     * less skips the conversion, and any non-negative amount then goes to the result intent.
     */
    private void showResult(CurrentSale sale, PaymentData card, String sdkResponse) {
        AppSettings settings = getMerchantConfig();
        double signatureLimit = settings.getSignatureLimitAmount();
        if (signatureLimit > 0 && !sale.getCurrencyCode(settings.getCurrencies(), this).equals(settings.getSignatureLimitCurrencyCode())) {
            signatureLimit = signatureLimit / sale.getCurrency().getExchangeRate()
                    * Currency.findByCode(settings.getCurrencies(), settings.getSignatureLimitCurrencyCode()).getExchangeRate();
        }
        Intent intent = signatureLimit > sale.getAmount() ? createNewOperationIntent() : createResultIntent();
        // The transaction id is put under both the transaction and the new-operation keys. The
        // masked card number goes along, not the full number.
        intent.putExtra("com.ixvaza.transaction_operationId", sale.getTransactionId());
        intent.putExtra("com.ixvaza.new_operationId", sale.getTransactionId());
        intent.putExtra("com.ixvaza.sdk_response", sdkResponse);
        intent.putExtra(Constants.KEY_CARD_HOLDER, card.getDisplayName());
        intent.putExtra(Constants.KEY_CARD_NUMBER, card.getMaskedCardNumber());
        startActivity(intent);
        finish();
        ActivityTransitions.slideForward(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // While busy, the up arrow is consumed but does nothing, so the screen cannot be left
            // in the middle of a request.
            if (!busy)
                exitScreen();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // While busy, the back key does nothing, for the same reason.
        if (!busy)
            exitScreen();
    }
}
