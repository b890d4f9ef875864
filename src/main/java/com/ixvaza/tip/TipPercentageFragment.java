/*
 * Lets the user type a tip percentage, shows the base amount, the tip that percentage yields and
 * the total as the user types, and on confirm sets the percentage as a fraction in the activity
 * result. onCreateView finds the payment method named in the intent to set the percentage cap. It
 * seeds the field and fills the labels, and only then attaches the watcher. Later edits go through
 * the same tag-guarded reformat-then-refresh cycle as the fixed-amount screen. Subclasses supply
 * the sale and payment method manager.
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

import com.ixvaza.model.Constants;
import com.ixvaza.model.PaymentMethodConfig;
import com.ixvaza.model.PaymentMethodManager;
import com.ixvaza.model.CurrentSale;
import com.ixvaza.mpossdk.R;
import com.ixvaza.utils.DimensionUtils;
import com.ixvaza.utils.FontLoader;
import com.ixvaza.utils.KeyboardUtils;
import com.ixvaza.utils.MoneyFormatter;

public abstract class TipPercentageFragment extends Fragment implements TipConfirmable
{
    private EditText percentageField;
    private TextView currencyLabel;
    private TextView percentageLabel;
    private TextView totalLabel;
    private TextView totalPercentageLabel;

    private PaymentMethodConfig paymentMethod;

    private double maxPercentage;

    private Typeface typefaceMedium, typefaceLight, typefaceRegular, typefaceBold;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        prepareData();

        View view = inflater.inflate(R.layout.tip_custom_percentage_fragment, container, false);

        // The intent must carry a com.ixvaza.paymentMethodHash extra that this lookup resolves.
        // Here the cap is compared directly with the typed percentage in confirm.
        paymentMethod = getPaymentMethodManager().getPaymentMethods().get(getActivity().getIntent().getStringExtra("com.ixvaza.paymentMethodHash"));
        maxPercentage = 100.0;
        // A rate of 0.2 gives a cap of 20. A rate of zero or below leaves the cap at 100.
        if (paymentMethod.getRate() > 0)
        {
            maxPercentage = paymentMethod.getRate() * 100.0;
        }

        typefaceMedium = FontLoader.getTypeface(getActivity(), 2);
        typefaceLight = FontLoader.getTypeface(getActivity(), 1);
        typefaceBold = FontLoader.getTypeface(getActivity(), 4);
        typefaceRegular = FontLoader.getTypeface(getActivity(), 3);

        percentageLabel = (TextView) view.findViewById(R.id.textViewPercentage);
        percentageLabel.setTypeface(typefaceRegular);

        percentageField = (EditText) view.findViewById(R.id.editTextPercentage);
        percentageField.setTypeface(typefaceRegular);

        totalLabel = (TextView) view.findViewById(R.id.textView);
        totalLabel.setTypeface(typefaceRegular);

        totalPercentageLabel = (TextView) view.findViewById(R.id.textView2);
        totalPercentageLabel.setTypeface(typefaceBold);

        // The text is set before the watcher exists, so no watcher pass runs. Selecting all of it
        // lets the first keystroke replace 0.00.
        percentageField.setText("0.00");
        percentageField.setSelection(0, percentageField.length());

        // Places the percentage label just after the seeded text; afterwards the watcher repeats
        // this after each reformat.
        adjustCurrencyPadding(percentageField, percentageLabel);

        // Must be called directly because the seed above did not go through the watcher.
        updateTotals();

        setupPercentageWatcher();

        return view;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        KeyboardUtils.showKeyboard(getActivity(), percentageField);
    }

    private void setupPercentageWatcher() {

        percentageField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                final Integer tag = (Integer) percentageField.getTag();

                // Parsed with MAX_PERCENTAGE_AMOUNT as both limits, the same parse updateTotals
                // and confirm use, so the labels match what is returned.
                double percentage = MoneyFormatter.parseCappedDouble(percentageField.getText().toString(), Constants.MAX_PERCENTAGE_AMOUNT, Constants.MAX_PERCENTAGE_AMOUNT);

                // A tag above zero marks the change made by the reformatting below:
                // reset the tag and refresh the padding and totals.
                if (tag != null && ((Integer) percentageField.getTag()) > 0) {
                    percentageField.setTag(0);
                    adjustCurrencyPadding(percentageField, percentageLabel);
                    updateTotals();
                } else {
                    // Otherwise the text was edited: apply the input format,
                    // marking the resulting change with the tag.
                    percentageField.setTag(1);
                    percentageField.setText(MoneyFormatter.formatCrGrouped(percentage));
                    percentageField.setSelection(percentageField.getText().toString().length());
                }
            }
        });

        // Any editor action confirms, and returning false lets the default handling run too.
        percentageField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                confirm();
                return false;
            }
        });

    }

    /**
     * Turns the typed percentage into a tip amount. For example, a base of 40.00 at 15 gives 40.00
     * × 0.15 = 6.00, and the total label shows 46.00, each with the sale's currency symbol.
     */
    private void updateTotals() {
        CurrentSale sale = getSale();
        String baseAmount = MoneyFormatter.formatWithUnit(sale.getBaseAmount(), sale.getCurrency().getSymbol());

        double percentage = MoneyFormatter.parseCappedDouble(percentageField.getText().toString(), Constants.MAX_PERCENTAGE_AMOUNT, Constants.MAX_PERCENTAGE_AMOUNT);
        Double percentageAmount = Double.valueOf(percentage / 100.0);

        double tipAmount = getSale().getBaseAmount() * percentageAmount;

        String tipAmountString = MoneyFormatter.formatWithUnit(tipAmount, sale.getCurrency().getSymbol());

        totalLabel.setText(baseAmount + " + " + tipAmountString + " = ");
        this.totalPercentageLabel.setText(MoneyFormatter.formatWithUnit(sale.getBaseAmount() + tipAmount, sale.getCurrency().getSymbol()));
    }

    /**
     * Padding is the text width, measured with the field's typeface and size, plus the field's
     * left padding and 4dp. Empty text is measured as 0.00. Top, right and bottom padding are
     * reset to zero.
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
    public void confirm()
    {
        double percentage = MoneyFormatter.parseCappedDouble(percentageField.getText().toString(), Constants.MAX_PERCENTAGE_AMOUNT, Constants.MAX_PERCENTAGE_AMOUNT);

        // With a cap of 20, entering 25 shows the error and keeps the screen open.
        if (percentage > maxPercentage)
        {
            percentageField.setError(getString(R.string.error_max_percentage));
        }
        else
        {
            // The result carries a fraction, not a percentage: 15 becomes 0.15, which the caller
            // must multiply by the base amount itself.
            double percentageAmount = Double.valueOf(percentage / 100.0);
            // A zero percentage finishes without setting a result, so the caller gets no
            // RESULT_OK.
            if (percentageAmount > 0)
            {
                Intent intent = new Intent();
                intent.putExtra("com.ixvaza.result", Constants.TipType.PERCENTAGE);
                intent.putExtra("com.ixvaza.amount", percentageAmount);
                getActivity().setResult(Activity.RESULT_OK, intent);
            }
            getActivity().finish();
        }
    }

    /**
     * Called first in onCreateView, before either getter is used; the default subclass does
     * nothing here.
     */
    public abstract void prepareData();

    /**
     * Source of the payment methods looked up by the intent's hash.
     */
    public abstract PaymentMethodManager getPaymentMethodManager();

    /**
     * The sale whose base amount the tip is computed from. It is read on every label refresh, so
     * it must stay available while the fragment is shown.
     */
    public abstract CurrentSale getSale();
}
