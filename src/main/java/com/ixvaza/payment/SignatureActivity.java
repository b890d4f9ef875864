/*
 * Shows the summary of a card sale or refund and collects the cardholder's signature before moving
 * to the next screen. onCreate reads the client, payment method, operation ids and amount from the
 * launching intent. It takes the payment data from the subclass when a base operation id is given,
 * and from the current sale session otherwise. The action-bar tip button opens a popup whose
 * choices store a Discount as the session tip, and the total and tip labels read that tip back.
 * Continue needs a drawn signature; it may send a tip adjustment first, then uploads the signature
 * and calls proceed, which starts the subclass's next intent.
 */
package com.ixvaza.payment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvaza.data.PaymentData;
import com.ixvaza.dialogs.DialogActivity;
import com.ixvaza.model.Client;
import com.ixvaza.model.ClientManager;
import com.ixvaza.model.Constants;
import com.ixvaza.model.Currency;
import com.ixvaza.model.ErrorMessages;
import com.ixvaza.model.HistoryStore;
import com.ixvaza.model.AppSettings;
import com.ixvaza.model.Discount;
import com.ixvaza.model.Operation;
import com.ixvaza.model.PaymentMethodConfig;
import com.ixvaza.model.PaymentMethodManager;
import com.ixvaza.model.CurrentSale;
import com.ixvaza.model.User;
import com.ixvaza.mpossdk.R;
import com.ixvaza.utils.CardUtils;
import com.ixvaza.utils.FontLoader;
import com.ixvaza.utils.ImageUtils;
import com.ixvaza.utils.LocaleUtils;
import com.ixvaza.utils.MoneyFormatter;
import com.ixvaza.utils.ActivityTransitions;
import com.ixvaza.utils.httpClient.ProgressCallback;
import com.ixvaza.utils.httpClient.LoadingListener;
import com.ixvaza.utils.httpClient.ServiceGenerator;
import com.ixvaza.utils.httpClient.interfaces.OperationsInterface;
import com.ixvaza.view.SignatureView;
import com.ixvaza.view.LoadingOverlay;
import com.google.gson.JsonObject;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class SignatureActivity extends AppCompatActivity {


    /**
     * Guards continue against repeated taps. It is set at the start of a click and cleared on
     * every path that keeps the user on this screen; on paths that reach proceed the activity
     * finishes instead.
     */
    private boolean isSubmitting;
    /**
     * Holds a currency symbol, not a code. For a base operation it is the symbol of that stored
     * sale's currency, otherwise the currently selected symbol. It is used for the refund total
     * and the first tip label.
     */
    private String currencySymbol;
    /**
     * Zero when the extra is absent. A positive value changes where payment data and currency come
     * from and which extras proceed forwards.
     */
    private int baseOperationId;

    /**
     * When true, the payment method is built from a name extra, the total is shown negated, the
     * tip menu item is not added and continue skips the tip request.
     */
    protected boolean isRefund;

    /**
     * Set only when transactionOperationId is positive; otherwise it stays null and that null is
     * what saveTip, showError and recordSignature receive.
     */
    private Operation operation;

    protected LoadingOverlay loadingOverlay;
    private TextView titleText;
    private TextView holderNameText;
    private TextView totalAmountText;
    private TextView tipText;
    private TextView detailText;
    private Button continueButton;
    private ImageButton clearSignatureButton;
    private ImageView signatureImage;
    private ImageView cardIssuerImage;

    private Button tipActionButton;

    private LinearLayout tipPopupLayout;

    private SignatureView signatureView;

    private Client client;

    private PaymentMethodConfig paymentMethod;
    private boolean isAnnulation;

    private Typeface titleTypeface;
    private Typeface buttonTypeface;
    private Typeface labelTypeface;

    /**
     * The intent amount, which is displayed only in refund mode; sales show the session total
     * instead.
     */
    private double amount;
    /**
     * Takes precedence over baseOperationId when continue picks the id for the tip and signature
     * requests.
     */
    private int newOperationId = 0;
    private int transactionOperationId;
    private FrameLayout mainFrame;
    private PaymentData transactionData;
    private String holderDocument;
    private String holderDocumentType;
    /**
     * Forwarded by proceed as the clientHash extra, in string form, when positive and no base
     * operation is set.
     */
    private int clientSaleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView so the layout and the strings read
        // afterwards use it.
        LocaleUtils.setLocale("es", getCurrentUser(), getBaseContext());

        // Keeps the display awake and hides the status bar while the customer signs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.payment_signature);

        String clientHash = this.getIntent().getStringExtra("com.ixvaza.clientHash");
        // A missing or empty hash leaves the client unset, so the holder name for active payment
        // data is not filled in.
        if (clientHash == null || clientHash.length() == 0) {
            this.client = null;
        } else {
            this.client = getClientRegistry().getClients().get(clientHash);
        }
        this.isRefund = getIntent().getBooleanExtra("com.ixvaza.refund", false);
        this.isAnnulation = getIntent().getBooleanExtra("com.ixvaza.annulation", false);
        this.baseOperationId = getIntent().getIntExtra("com.ixvaza.base_operationId", 0);

        // For sales, the method is looked up by hash only when the extra is present.
        if (!isRefund) {
            if (this.getIntent().getStringExtra("com.ixvaza.paymentMethodHash") != null) {
                this.paymentMethod = getPaymentMethodRegistry().getPaymentMethods().get(this.getIntent().getStringExtra("com.ixvaza.paymentMethodHash"));
            }

        } else {
            // For refunds, a bare PaymentMethodConfig is built that carries only the refund method name
            // as its code.
            this.paymentMethod = new PaymentMethodConfig();
            this.paymentMethod.setCode(getIntent().getStringExtra("com.ixvaza.refund_payment_method_name"));
        }

        newOperationId = getIntent().getIntExtra("com.ixvaza.new_operationId", 0);
        transactionOperationId = getIntent().getIntExtra("com.ixvaza.transaction_operationId", 0);
        Log.e("transaction id", String.valueOf(transactionOperationId));
        // Falls back to the transaction id only when no new id was passed. For example, new 0 and
        // transaction 57 gives 57, while new 12 and transaction 57 keeps 12.
        if (transactionOperationId > 0 && newOperationId == 0) {
            newOperationId = transactionOperationId;
        }
        this.amount = getIntent().getDoubleExtra("com.ixvaza.amount", 0);
        clientSaleId = getIntent().getIntExtra("com.ixvaza.clientSaleId", 0);
        holderDocument = this.getIntent().getStringExtra("com.ixvaza.holder_document");
        holderDocumentType = this.getIntent().getStringExtra("com.ixvaza.card_holder_document_type");

        String operationCurrency;
        // The base operation's stored sale is looked up in history by its id as a string key, for
        // example "42", to get its currency.
        if (baseOperationId > 0) {
            transactionData = getTransactionData();
            operationCurrency = getSaleRegistry().getHistory().get("" + baseOperationId).getCurrencyCode();
            currencySymbol = Currency.getSymbolForCode(getCountryConfig().getCurrencies(), operationCurrency);
        } else {
            transactionData = getPaymentSession().getCardData().getPaymentData();
            currencySymbol = Currency.getSelectedSymbol(getCountryConfig().getCurrencies(), this);
        }

        // Views must be bound after transactionData is set, because bindViews reads its card
        // number for the logo and for the refund digits.
        bindViews();
        setupListeners();

        if (transactionOperationId > 0) {
            this.operation = getSaleRegistry().getHistory().get("" + transactionOperationId);
        }

        // For active payment data the name comes from the client, if one was found; otherwise it
        // is the payment data's own display name.
        if (transactionData.isActive()) {
            if (client != null) {
                holderNameText.setText(client.getFullName());
            }
        } else {
            holderNameText.setText(transactionData.getDisplayName());
        }

        updateTotalAmount();

        // The initial tip label is shown only for new sales that already have a tip in the
        // session.
        if (baseOperationId == 0) {
            if (getPaymentSession().getTip() != null) {
                double total = getPaymentSession().getTipBaseAmount();
                double tipAmount = getPaymentSession().getTip().calculateAmount(total);

                tipText.setText(getString(R.string.Incluye_propina_de) + com.ixvaza.utils.MoneyFormatter.formatWithUnit(tipAmount, currencySymbol));


                // For a positive tip the label is rewritten with a space before the amount; for a
                // zero tip the first text remains.
                if (tipAmount > 0) {
                    tipText.setText(getString(R.string.Incluye_propina_de) + " " + com.ixvaza.utils.MoneyFormatter.formatWithUnit(tipAmount, currencySymbol));
                }
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // A new button is inflated each time the menu is created; tapping it toggles the tip
        // popup.
        tipActionButton = (Button) getLayoutInflater().inflate(R.layout.ixvaza_action_bar_signature_button, null);
        tipActionButton.setTypeface(buttonTypeface);
        Drawable dropDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_arrow_drop_down, null);
        ImageUtils.tintDrawable(dropDrawable, ResourcesCompat.getColor(getResources(), R.color.blue_real, null));
        tipActionButton.setCompoundDrawablesWithIntrinsicBounds(null, null, dropDrawable, null);
        tipActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tipPopupLayout.getVisibility() == View.VISIBLE) {
                    hideTipPopup();
                } else {
                    showTipPopup();
                }
            }
        });
        tipActionButton.setText(getString(R.string.button_add_tip));

        // The tip item is added only when the method includes the fee, has a positive rate and
        // this is not a refund. The button exists either way, so resetTip and refreshTip can still
        // set its text.
        if (paymentMethod.isFeeIncluded() && paymentMethod.getRate() > 0 && !this.isRefund) {
            MenuItem propinaItem = menu.add(1, R.id.actionbar_tip, 1, "Propina");
            propinaItem.setActionView(tipActionButton);
            propinaItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        return true;

    }

    protected abstract PaymentMethodManager getPaymentMethodRegistry();

    /**
     * Builds the popup rows in this order: a no-tip row, one row per configured percentage, and a
     * fixed-amount row. It runs every time the popup is shown; hideTipPopup removes all rows when
     * its fade ends, so the rows do not pile up.
     */
    private void populateTipPopup() {
        //sin propina
        View tipButton = getLayoutInflater().inflate(R.layout.tip_popup_button, null);
        ((TextView) tipButton.findViewById(R.id.tipText)).setTypeface(buttonTypeface);
        ((TextView) tipButton.findViewById(R.id.tipText)).setText(getString(R.string.option_no_tip));
        ((LinearLayout) tipButton.findViewById(R.id.tipButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTipPopup();
                resetTip();
            }
        });
        tipPopupLayout.addView(tipButton);

        for (int i = 0; i < paymentMethod.getAmounts().size(); i++) {
            // Configured amounts are fractions and are shown as percentages, so 0.15 becomes 15
            // and is displayed with a "%" sign.
            double amount = paymentMethod.getAmounts().get(i) * 100;
            // The index is copied to a final local so each row's listener applies its own
            // percentage.
            final int index = i;
            tipButton = getLayoutInflater().inflate(R.layout.tip_popup_button, null);
            ((TextView) tipButton.findViewById(R.id.tipText)).setTypeface(buttonTypeface);
            ((TextView) tipButton.findViewById(R.id.tipText)).setText(MoneyFormatter.formatCr(amount) + "%");

            ((LinearLayout) tipButton.findViewById(R.id.tipButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyTipPercentage(index);
                }
            });
            tipPopupLayout.addView(tipButton);
        }

        tipButton = getLayoutInflater().inflate(R.layout.tip_popup_button, null);
        ((TextView) tipButton.findViewById(R.id.tipText)).setTypeface(buttonTypeface);
        ((TextView) tipButton.findViewById(R.id.tipText)).setText(getString(R.string.Monto_Fijo));
        ((LinearLayout) tipButton.findViewById(R.id.tipButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the subclass's custom-amount screen with request code 27, passing the
                // method alias plus all current extras; the choice comes back through
                // onActivityResult.
                Intent intent = new Intent(getApplicationContext(),getCustomAmountActivity());
                intent.putExtra("com.ixvaza.paymentMethodHash", paymentMethod.getAlias());
                intent.putExtras(getIntent().getExtras());
                startActivityForResult(intent, 27);
                com.ixvaza.utils.ActivityTransitions.slideForward(SignatureActivity.this);
            }
        });
        tipPopupLayout.addView(tipButton);

    }

    public abstract Class getCustomAmountActivity();

    /**
     * Fades the popup out over 250 ms and only then hides it and drops its rows.
     */
    private void hideTipPopup() {

        ObjectAnimator hide = ObjectAnimator
                .ofFloat(tipPopupLayout, "alpha", 1, 0)
                .setDuration(250);
        hide.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                tipPopupLayout.setVisibility(View.GONE);
                tipPopupLayout.removeAllViews();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        hide.start();

    }

    /**
     * Rows are rebuilt before the popup becomes visible, and it is brought to the front so it
     * draws above the signature area before fading in over 200 ms.
     */
    private void showTipPopup() {
        populateTipPopup();
        tipPopupLayout.setVisibility(View.VISIBLE);
        tipPopupLayout.bringToFront();
        ObjectAnimator.ofFloat(tipPopupLayout, "alpha", 0, 1)
                .setDuration(200).start();
    }

    /**
     * Removes the session tip, hides the tip label and redraws the total at once, without the
     * slide animation.
     */
    private void resetTip() {
        tipActionButton.setText(getString(R.string.button_add_tip));
        getPaymentSession().setTip(null);
        tipText.setVisibility(View.GONE);
        updateTotalAmount();
    }

    /**
     * Stores the chosen fraction as a percentage Discount on the session. The tip amount comes
     * from calculateAmount on the session's tip base amount, and the label uses the session
     * currency's symbol rather than currencySymbol.
     */
    private void applyTipPercentage(int index) {
        hideTipPopup();
        double amount = paymentMethod.getAmounts().get(index);
        tipActionButton.setText(getString(R.string.Propina) + ": " + MoneyFormatter.formatCr(amount * 100) + "%");

        Discount tip = new Discount(Constants.DiscountType.PERCENTAGE);
        tip.setPercentage(amount);

        getPaymentSession().setTip(tip);
        double tipAmount = getPaymentSession().getTip().calculateAmount(getPaymentSession().getTipBaseAmount());
        SpannableString tipText = new SpannableString(com.ixvaza.utils.MoneyFormatter.formatWithUnit(tipAmount, getPaymentSession().getCurrency().getSymbol()) + " " + getString(R.string.de_propina));
        tipText.setSpan(new UnderlineSpan(), 0, tipText.length(), 0);
        this.tipText.setText(tipText);

        this.tipText.setVisibility(View.VISIBLE);
        animateTotalAmount();
    }

    /**
     * Slides the total off to the left by its width plus 30 px, for example to -330 for a width of
     * 300. It updates the text once that slide ends and then slides it back, so the new value
     * never appears mid-motion.
     */
    private void animateTotalAmount() {
        // The width is read when the animation is built, so both animators use the same offset.
        ObjectAnimator hide = ObjectAnimator.ofFloat(totalAmountText, "translationX", 0, -(totalAmountText.getWidth() + 30))
                .setDuration(250);

        final ObjectAnimator show = ObjectAnimator.
                ofFloat(totalAmountText, "translationX", -(totalAmountText.getWidth() + 30), 0)
                .setDuration(250);

        hide.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                updateTotalAmount();
                show.start();
            }
        });
        hide.start();
    }

    /**
     * The four typefaces are fetched by index; title, button and label use 2, 1 and 3, and the
     * total uses 4.
     */
    private void bindViews() {

        titleTypeface = com.ixvaza.utils.FontLoader.getTypeface(this, 2);
        buttonTypeface = com.ixvaza.utils.FontLoader.getTypeface(this, 1);
        labelTypeface = com.ixvaza.utils.FontLoader.getTypeface(this, 3);
        Typeface totalTypeface = com.ixvaza.utils.FontLoader.getTypeface(this, 4);

        mainFrame = (FrameLayout) findViewById(R.id.mainFrame);
        // The overlay is attached to the main frame and is hidden again in onDestroy if it is
        // still showing.
        loadingOverlay = new LoadingOverlay(this, mainFrame);

        titleText = (TextView) findViewById(R.id.textView2);
        titleText.setTypeface(labelTypeface);

        holderNameText = (TextView) findViewById(R.id.textViewHolderName);
        holderNameText.setTypeface(labelTypeface);

        totalAmountText = (TextView) findViewById(R.id.textViewTotalAmount);
        totalAmountText.setTypeface(totalTypeface);
        totalAmountText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.z_black, null));
        tipText = (TextView) findViewById(R.id.textViewTip);
        tipText.setTypeface(labelTypeface);

        detailText = (TextView) findViewById(R.id.textViewDetail);
        detailText.setTypeface(labelTypeface);

        TextView cardNumberText = (TextView) findViewById(R.id.cardNumber);
        cardNumberText.setTypeface(buttonTypeface);
        // Refunds show only the last four characters of the card number, for example "12345678"
        // gives "5678", and only when there are at least four. Sales show the session's masked
        // number.
        if (isRefund) {
            String cardNumber = transactionData.getCardNumber();
            if (cardNumber != null && cardNumber.length() >= 4) {
                cardNumberText.setText(cardNumber.substring(cardNumber.length() - 4));
            }
        } else {
            cardNumberText.setText(getPaymentSession().getCardData().getMaskedCardNumber());

            int installments = getPaymentSession().getCardData().getInstallments();
            // More than one installment uses the plural string; zero or one uses the singular.
            String installmentString = installments > 1 ? getResources().getString(R.string.installments) : getResources().getString(R.string.installment);
            detailText.setText(String.valueOf(installments) + " " + installmentString);

        }


        continueButton = (Button) findViewById(R.id.buttonContinue);
        continueButton.setTypeface(buttonTypeface);

        clearSignatureButton = (ImageButton) findViewById(R.id.imageButtonClearSignature);
        cardIssuerImage = (ImageView) findViewById(R.id.imageCardIssuer);
        cardIssuerImage.setImageResource(CardUtils.getBrandLogoResId(this, transactionData.getCardNumber()));
        signatureImage = (ImageView) findViewById(R.id.imageSignature);
        signatureView = (SignatureView) findViewById(R.id.signatureView1);

        tipPopupLayout = (LinearLayout) findViewById(R.id.tipPopupLayout);

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        //ocultar flecha
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setTitle(getString(R.string.Firma));

        // Runs last and replaces the installment text set above with the method and tax detail.
        updateDetailText();
    }

    /**
     * Refunds get a fixed label. Sales show the method code, with a percentage suffix when the
     * session has a tax rate or a discount.
     */
    private void updateDetailText() {
        if (isRefund) {
            detailText.setText(getString(R.string.text_refund));
        } else {
            String text = paymentMethod.getCode();
            double taxRate = com.ixvaza.utils.MoneyFormatter.roundTo2Decimals(getPaymentSession().getTaxRate());
            if (taxRate > 0 || getPaymentSession().getDiscount() != null) {
                double discountPercent;
                // In product tax mode the suffix is the tax rate times 100. Otherwise it is the
                // discount's percentage times 100, or for a fixed discount the amount over the
                // subtotal times 100; for example, 15 off 200 gives 7.5.
                if (getPaymentSession().getProductMode().equals("com.ixvaza.product_tax_mode")) {
                    discountPercent = taxRate * 100;
                } else {
                    if (getPaymentSession().getDiscount().getDiscountType() == Constants.DiscountType.PERCENTAGE) {
                        discountPercent = getPaymentSession().getDiscount().getDiscountPercentage() * 100;
                    } else {
                        //es monto fijo
                        discountPercent = com.ixvaza.utils.MoneyFormatter.roundTo2Decimals(getPaymentSession().getDiscount().getDiscountAmount() / getPaymentSession().getSubtotal() * 100);
                    }
                }

                // The value is rounded before the check, so a value that rounds to zero adds no
                // suffix.
                discountPercent = com.ixvaza.utils.MoneyFormatter.roundTo2Decimals(discountPercent);
                if (discountPercent > 0) {
                    text += " - " + getString(R.string.signature_include_taxes_detail) + " (" + com.ixvaza.utils.MoneyFormatter.formatCr(discountPercent) + "%)";
                }
            }
            detailText.setText(text);
        }
    }

    protected abstract PaymentData getTransactionData();

    /**
     * Expects a tip already stored in the session. A percentage tip shows the percentage on the
     * button and the computed amount on the label; a custom tip shows its fixed amount on both.
     */
    private void refreshTip() {
        hideTipPopup();
        Discount tip = getPaymentSession().getTip();
        double tipAmount;
        if (tip.getType() == Constants.DiscountType.PERCENTAGE) {
            tipAmount = getPaymentSession().getTip().calculateAmount(getPaymentSession().getTipBaseAmount());
            double percentage = tip.getPercentage();
            tipActionButton.setText(getString(R.string.Propina) + ": " + MoneyFormatter.formatCr(percentage * 100) + "%");
        } else {
            tipAmount = tip.getCustomAmount();
            tipActionButton.setText(getString(R.string.Propina) + ": " + com.ixvaza.utils.MoneyFormatter.formatWithUnit(tip.getCustomAmount(), getPaymentSession().getCurrency().getSymbol()));
        }
        SpannableString tipText = new SpannableString(com.ixvaza.utils.MoneyFormatter.formatWithUnit(tipAmount, getPaymentSession().getCurrency().getSymbol()) + " " + getString(R.string.de_propina));
        tipText.setSpan(new UnderlineSpan(), 0, tipText.length(), 0);
        this.tipText.setText(tipText);
        this.tipText.setVisibility(View.VISIBLE);
        animateTotalAmount();
    }

    /**
     * Refunds show the intent amount with a leading minus in a distinct color, using currencySymbol.
     * Sales show the session total with the selected currency symbol, which is recomputed on each
     * call.
     */
    private void updateTotalAmount() {
        if (isRefund) {
            totalAmountText.setTextColor(getResources().getColor(R.color.orange_credomatic));
            totalAmountText.setText("-" + com.ixvaza.utils.MoneyFormatter.formatWithUnit(amount, currencySymbol));
        } else {
            double totalAmount = getPaymentSession().getTotalAmount();
            totalAmountText.setText(com.ixvaza.utils.MoneyFormatter.formatWithUnit(totalAmount, Currency.getSelectedSymbol(getCountryConfig().getCurrencies(), getApplicationContext())));
        }
    }

    protected abstract CurrentSale getPaymentSession();

    private void setupListeners() {
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSubmitting) {
                    return;
                }
                isSubmitting = true;

                // The id is chosen as newOperationId if positive, else baseOperationId if
                // positive, else the session's id. For example, base 10 and new 0 gives 10, base
                // 10 and new 25 gives 25, and both 0 uses the session.
                final int operationId;
                if (baseOperationId > 0 || newOperationId > 0) {
                    if (newOperationId > 0) {
                        operationId = newOperationId;
                    } else {
                        operationId = baseOperationId;
                    }
                } else {
                    operationId = getPaymentSession().getOperationId();
                }
                if (signatureView.getIsSign()) {

                    // Without tip handling, the signature upload is started and the screen moves
                    // on at once.
                    if (isRefund || !isTipEnabled()) {
                        captureSignature(operationId);
                        isSubmitting = false;
                        proceed();
                    } else if (getPaymentSession().getTip() != null) {

                        // The tip is sent to the server before signing is finalized. Only on
                        // success is it saved locally and the flow continued; an HTTP error or a
                        // failed call clears the guard so the user can retry, and the error is shown.
                        final double tipAmount = getPaymentSession().getTip().calculateAmount(getPaymentSession().getTipBaseAmount());

                        getLoadingDialog().showLoading();
                        ServiceGenerator.createService(OperationsInterface.class, 30)
                                .adjustTip(
                                        getCurrentUser().getId(),
                                        getCurrentUser().getToken(),
                                        operationId,
                                        tipAmount
                                ).enqueue(new ProgressCallback<JsonObject>(getLoadingDialog(), getApplicationContext()) {
                            @Override
                            public void handleSuccess(JsonObject responseBody) {
                                saveTip(operation, tipAmount);
                                captureSignature(operationId);
                                proceed();
                            }

                            @Override
                            public void handleHttpError(int error, ResponseBody responseBody) {
                                super.handleHttpError(error, responseBody);
                                isSubmitting = false;
                                showError(error, ErrorMessages.translateHttpError(error, responseBody, getApplicationContext()), operation);
                            }

                            @Override
                            public void handleFailure(Throwable t) {
                                super.handleFailure(t);
                                isSubmitting = false;
                            }
                        });

                    } else {
                        captureSignature(operationId);
                        proceed();
                    }

                } else {
                    // Without a drawn signature nothing is sent; the guard is cleared and a notice
                    // is shown.
                    isSubmitting = false;
                    showSignatureRequiredDialog();
                }
            }
        });

        clearSignatureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the drawing; a tip already chosen stays in the session.
                signatureView.clear();
            }
        });
    }

    private void showSignatureRequiredDialog() {
        // Shows a notice with no title and no cancel option.
        Intent intent = new Intent(getApplicationContext(), DialogActivity.class);
        intent.putExtra("dialog_with_cancel", false);
        intent.putExtra("dialog_with_title", false);
        intent.putExtra("dialog_text", getString(R.string.signature_obligatory));
        startActivity(intent);
    }

    protected abstract boolean isTipEnabled();

    protected abstract void showError(int error, String description, Operation operation);

    protected abstract void saveTip(Operation operation, double amount);

    protected abstract void recordSignature(boolean isSign, Operation operation);

    protected abstract LoadingListener getLoadingDialog();

    /**
     * Does nothing unless something was drawn. The drawn bitmap is routed through signatureImage's
     * drawing cache, and the view's own bitmap is used when the cache is null.
     */
    private void captureSignature(int operationId) {

        if (signatureView.getIsSign()) {
            signatureImage.setDrawingCacheEnabled(true);
            signatureImage.setImageBitmap(signatureView.getBitmap());
            Bitmap bitmap = signatureImage.getDrawingCache();

            if (bitmap == null)
                bitmap = signatureView.getBitmap();

            uploadSignature(bitmap, operationId);

        }
    }

    /**
     * Writes the bitmap to a file and sends it as the multipart part "signatureImage" with a 30
     * timeout passed to the service. The call is asynchronous and its result is not acted on, so
     * proceed runs without waiting for it.
     */
    private void uploadSignature(Bitmap bitmap, int operationId) {

        File file = ImageUtils.saveBitmapToFile(getApplicationContext(), bitmap);

        MultipartBody.Part signatureImage = MultipartBody.Part.createFormData("signatureImage", "signatureImage", RequestBody.create(MediaType.parse("multipart/form-data"), file));
        ServiceGenerator.createService(OperationsInterface.class, 30)
                .saveSignatureImage(getCurrentUser().getToken(), getCurrentUser().getId(), operationId, signatureImage)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {

                    }
                });

    }

    protected abstract AppSettings getCountryConfig();

    protected abstract ClientManager getClientRegistry();

    protected abstract User getCurrentUser();

    /**
     * Records whether a signature exists against the looked-up operation, then builds the
     * subclass's next intent.
     */
    protected void proceed() {
        recordSignature(signatureView.getIsSign(), operation);
        Intent intent = createNextIntent();
        // A base operation forwards every incoming extra unchanged. A new sale instead adds the
        // client sale id, the holder document pair only when both values are present, the invoice
        // flag and the operation id when it is known.
        if (baseOperationId > 0) {
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
        } else {
            if(clientSaleId > 0){
                intent.putExtra("com.ixvaza.clientHash", Integer
                        .toString(clientSaleId));
            }

            if(holderDocument != null && holderDocumentType != null){
                intent.putExtra("com.ixvaza.card_holder_document_type", holderDocumentType);
                intent.putExtra("com.ixvaza.holder_document", holderDocument);
            }

            intent.putExtra("com.ixvaza.create_to_send_invoice", true);
            if(operation != null) {
                intent.putExtra("com.ixvaza.transaction_operationId", operation.getId());
            }
        }
        startActivity(intent);
        // Finishing this screen means back from the next screen does not return here.
        finish();
        com.ixvaza.utils.ActivityTransitions.slideForward(this);
    }

    @NonNull
    protected abstract Intent createNextIntent();

    protected abstract HistoryStore getSaleRegistry();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Handles only the fixed-amount screen's request code 27, and only RESULT_OK. The old tip
        // is reset first, then a Discount of the returned type is stored from the
        // "com.ixvaza.amount" extra, which defaults to 0.
        if (requestCode == 27) {
            if (resultCode == RESULT_OK) {
                Constants.TipType type = (Constants.TipType) data.getSerializableExtra("com.ixvaza.result");
                resetTip();
                switch (type) {
                    case PERCENTAGE:
                        double percentage = data.getDoubleExtra("com.ixvaza.amount", 0);
                        Discount tip = new Discount(Constants.DiscountType.PERCENTAGE, percentage);
                        getPaymentSession().setTip(tip);
                        refreshTip();
                        break;
                    case CUSTOM_AMOUNT:
                        double amount = data.getDoubleExtra("com.ixvaza.amount", 0);
                        Discount fixedTip = new Discount(Constants.DiscountType.CUSTOM_AMOUNT, amount);
                        getPaymentSession().setTip(fixedTip);
                        refreshTip();
                        break;
                    // Any other type closes the popup and leaves the tip cleared.
                    default:
                        hideTipPopup();
                }
            }
        } else {
            // Other request codes go to the superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * The back key is ignored, so the screen is left only through continue.
     */
    @Override
    public void onBackPressed() {

    }

    protected abstract void releaseResources();

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Subclass resources are released after the superclass teardown, and a loading overlay
        // still on screen is hidden.
        releaseResources();
        if (loadingOverlay != null && loadingOverlay.isShowing())
            loadingOverlay.hide();

    }

}
