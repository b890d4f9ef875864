/*
 * Lets the user type a fixed tip amount, shows the sale's base amount plus that tip and the total
 * as the user types, and on confirm sets the tip as the activity result. onCreateView first finds
 * the payment method named in the activity intent to work out the tip cap. It then attaches the
 * field's text watcher and seeds the field, which starts the reformat-then-refresh cycle in
 * onAmountChanged. The amount field's tag is the only state the watcher passes share. Subclasses
 * supply the sale, settings and payment method manager through the abstract getters.
 */
package com.ixvaza.tip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvaza.model.AppSettings;
import com.ixvaza.model.Constants;
import com.ixvaza.model.Currency;
import com.ixvaza.model.PaymentMethodConfig;
import com.ixvaza.model.PaymentMethodManager;
import com.ixvaza.model.CurrentSale;
import com.ixvaza.mpossdk.R;
import com.ixvaza.utils.DimensionUtils;
import com.ixvaza.utils.FontLoader;
import com.ixvaza.utils.KeyboardUtils;
import com.ixvaza.utils.MoneyFormatter;

public abstract class TipAmountFragment extends Fragment implements TipConfirmable {

    private PaymentMethodConfig paymentMethod;
    private Typeface typefaceMedium, typefaceLight, typefaceRegular, typefaceBold;
    private EditText amountField;
    private TextView amountSumLabel;
    private TextView totalLabel;
    private TextView currencyLabel;
    private double maxAmount, maxPercentage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        prepareData();

        View view = inflater.inflate(R.layout.tip_custom_amount_fragment, container, false);

        // The hosting activity's intent must carry a com.ixvaza.paymentMethodHash extra that this
        // lookup resolves, because getRate is called on the result straight away.
        paymentMethod = getPaymentMethodManager().getPaymentMethods().get(getActivity().getIntent().getStringExtra("com.ixvaza.paymentMethodHash"));
        maxPercentage = 100.0;
        // A positive rate becomes the cap in percent, so a rate of 0.2 gives 20. A rate of zero or
        // below leaves the cap at 100, letting the tip equal the whole base amount.
        if (paymentMethod.getRate() > 0) {
            maxPercentage = paymentMethod.getRate() * 100.0;
        }
        // Example: a base of 50.00 with a 20 percent cap gives a maxAmount of 10.00, the only
        // limit confirm checks.
        maxAmount = getSale().getBaseAmount() * (maxPercentage / 100.0);

        typefaceMedium = FontLoader.getTypeface(getActivity(), 2);
        typefaceLight = FontLoader.getTypeface(getActivity(), 1);
        typefaceRegular = FontLoader.getTypeface(getActivity(), 3);
        typefaceBold = FontLoader.getTypeface(getActivity(), 4);

        amountField = (EditText) view.findViewById(R.id.editTextAmount);
        amountField.setTypeface(typefaceRegular);

        currencyLabel = (TextView) view.findViewById(R.id.textViewCurrency);
        currencyLabel.setTypeface(typefaceRegular);

        currencyLabel.setText(Currency.getSelectedSymbol(getAppSettings().getCurrencies(),getContext()));

        adjustCurrencyPadding(amountField, currencyLabel);

        amountSumLabel = (TextView) view.findViewById(R.id.textView);
        amountSumLabel.setTypeface(typefaceRegular);

        totalLabel = (TextView) view.findViewById(R.id.textView2);
        totalLabel.setTypeface(typefaceBold);

        setupAmountWatcher();

        // The watcher is already attached, so seeding causes two watcher passes. The first has no
        // tag yet, so it reformats the text and sets the tag. The second resets the tag and fills
        // the padding and both total labels.
        amountField.setText("0");

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        KeyboardUtils.showKeyboard(getActivity(), amountField);
    }

    private void setupAmountWatcher() {

        amountField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                onAmountChanged(editable);
            }
        });

        // Any editor action, such as Done on the soft keyboard, confirms. Returning false lets the
        // default handling run as well.
        amountField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                confirm();
                return false;
            }
        });
    }

    private void updateTotals() {
        // SUMA
        String baseAmount = MoneyFormatter.formatCrGrouped(getSale().getBaseAmount());

        double amount = MoneyFormatter.parseCappedDouble(amountField.getText().toString(), Constants.MAX_SALE_AMOUNT, Constants.MAX_SALE_AMOUNT);
        String amountString = MoneyFormatter.formatWithUnit(amount, getSale().getCurrency().getSymbol());

        amountSumLabel.setText(baseAmount + " + " + amountString + " = ");
        totalLabel.setText(MoneyFormatter.formatWithUnit(getSale().getBaseAmount() + amount, getSale().getCurrency().getSymbol()));
    }

    /**
     * Called from afterTextChanged. Because setText inside a watcher fires the watcher again, the
     * tag tells the user's edit apart from the reformat it causes, and that keeps the two from
     * looping.
     */
    private void onAmountChanged(Editable editable) {

        final Integer tag = (Integer) amountField.getTag();

        double amount = MoneyFormatter.parseCappedDouble(amountField.getText().toString(), Constants.MAX_SALE_AMOUNT, Constants.MAX_SALE_AMOUNT);

        // A tag above zero marks the change made by the reformatting below:
        // reset the tag and refresh the padding and totals.
        if (tag != null && ((Integer) amountField.getTag()) > 0) {
            amountField.setTag(0);
            adjustCurrencyPadding(amountField, currencyLabel);
            updateTotals();
        } else {
            // Otherwise the text was edited: apply the input format,
            // marking the resulting change with the tag.
            amountField.setTag(1);
            amountField.setText(MoneyFormatter.formatCrGrouped(amount));
            amountField.setSelection(amountField.getText().toString().length());
        }
    }

    /**
     * Measures the source text with the field's own typeface and size, then adds the field's left
     * padding and 4dp. The sum becomes the target's left padding, so the label sits just after the
     * typed text. Empty text is measured as 0.00, so the label keeps a place. Top, right and
     * bottom padding are reset to zero.
     */
    public void adjustCurrencyPadding(EditText sourceView, TextView targetView) {
        Paint textPaint = new Paint();
        Rect bounds = new Rect();
        textPaint.setTypeface(sourceView.getTypeface());
        textPaint.setTextSize(sourceView.getTextSize());
        String dimensionText = sourceView.getText().toString();
        if (dimensionText.length() == 0) dimensionText = "0.00";
        textPaint.getTextBounds(dimensionText, 0, dimensionText.length(), bounds);
        int textDimension = bounds.width() + sourceView.getPaddingLeft();
        targetView.setPadding(DimensionUtils.dpToPx(4, getActivity()) + textDimension, 0, 0, 0);
    }

    @Override
    public void confirm() {
        double amount = MoneyFormatter.parseCappedDouble(amountField.getText().toString(), Constants.MAX_SALE_AMOUNT, Constants.MAX_SALE_AMOUNT);
        if (amount > this.maxAmount) {
            amountField.setError(getString(R.string.error_max_amount));
        } else {
            // A zero amount finishes without setting a result, so the caller gets no RESULT_OK and
            // no tip.
            if (amount > 0) {
                Intent intent = new Intent();
                // The result holds the CUSTOM_AMOUNT type and the tip as an absolute value,
                // whereas the percentage screen sends a fraction under the same key.
                intent.putExtra("com.ixvaza.result", Constants.TipType.CUSTOM_AMOUNT);
                intent.putExtra("com.ixvaza.amount", amount);
                getActivity().setResult(Activity.RESULT_OK, intent);
            }
            getActivity().finish();
        }
    }

    public abstract void prepareData();

    public abstract PaymentMethodManager getPaymentMethodManager();

    public abstract AppSettings getAppSettings();

    /**
     * Read on every label refresh and in onCreateView, so the sale must stay available while the
     * fragment is shown.
     */
    public abstract CurrentSale getSale();
}
