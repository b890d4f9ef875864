/*
 * Fixed-amount page of the tax dialog: the user types an amount that is reformatted on each edit,
 * checked against a maximum from the settings, and returned to the host activity as a
 * CUSTOM_AMOUNT result. onCreateView reads the base amount and settings from the arguments and tax
 * mode from the host's intent, then computes maxAmount and wires the listeners. In tax mode the
 * cancel button is hidden, and a zero amount first asks for confirmation through DialogActivity.
 * The answer reaches onActivityResult here through the host's forwarding, and then accept runs
 * again.
 */
package com.ixvaza.dialogs;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvaza.model.AppSettings;
import com.ixvaza.model.Constants;
import com.ixvaza.model.Currency;
import com.ixvaza.mpossdk.R;
import com.ixvaza.utils.DimensionUtils;
import com.ixvaza.utils.FontLoader;
import com.ixvaza.utils.KeyboardUtils;
import com.ixvaza.utils.MoneyFormatter;

public class CustomAmountFragment extends Fragment {

    private EditText amountInput;
    private LinearLayout cancelLayout;
    private LinearLayout acceptLayout;

    /**
     * Holds the value from Currency.getSelectedSymbol and is only used as the label's text.
     */
    private String currencySymbol;

    /**
     * maxAmount is the upper bound the accept listener enforces; both values are set in
     * onCreateView.
     */
    private double maxPercent;
    private double maxAmount;

    private Typeface typefaceMedium;
    private Typeface typefaceRegular;
    private Typeface typefaceBold;
    private TextView currencyLabel;
    /**
     * True when the host intent flags tax mode; cleared after the user confirms a zero amount, so
     * the retried accept skips the confirmation.
     */
    private boolean isTax;

    /**
     * Both values travel in the arguments bundle, so they are still there when the fragment is
     * recreated.
     */
    public static Fragment newInstance(double baseAmount, AppSettings settings) {

        CustomAmountFragment fragment = new CustomAmountFragment();

        Bundle args = new Bundle();
        args.putDouble("com.ixvaza.key_subtotal", baseAmount);
        args.putSerializable("com.ixvaza.settings", settings);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_discount_customamount_fragment, container, false);

        AppSettings settings = (AppSettings) getArguments().getSerializable("com.ixvaza.settings");

        double baseAmount = getArguments().getDouble("com.ixvaza.key_subtotal");

        double taxPercentage = settings.getTaxPercentage();

        // A positive setting is treated as a fraction: 0.21 gives maxPercent 21, and with a base
        // of 200 maxAmount is 200 * 0.21 = 42. Zero or negative falls back to 100 percent, so
        // maxAmount equals the base.
        maxPercent = taxPercentage > 0 ? taxPercentage * 100 : 100;
        maxAmount = baseAmount * (maxPercent / 100);

        typefaceMedium = FontLoader.getTypeface(getActivity(), 2);
        typefaceRegular = FontLoader.getTypeface(getActivity(), 1);
        typefaceBold = FontLoader.getTypeface(getActivity(), 3);

        ((TextView) view.findViewById(R.id.textViewCancel)).setTypeface(typefaceRegular);
        ((TextView) view.findViewById(R.id.textViewAccept)).setTypeface(typefaceRegular);

        amountInput = (EditText) view.findViewById(R.id.editTextAmount);
        amountInput.setTypeface(typefaceBold);

        cancelLayout = (LinearLayout)view.findViewById(R.id.buttonCancel1);
        acceptLayout = (LinearLayout)view.findViewById(R.id.buttonAccept1);
        setupListeners();

        currencySymbol = Currency.getSelectedSymbol(settings.getCurrencies(), getContext());
        currencyLabel = ((TextView) view.findViewById(R.id.textViewCurrency));
        currencyLabel.setText(currencySymbol);
        currencyLabel.setTypeface(typefaceBold);
        // Computed here against the field's initial text; onAmountChanged recomputes it after each
        // reformat.
        adjustCurrencyLabelPadding(amountInput, currencyLabel);

        // Tax mode and any earlier tax amount come from the host activity's intent, not from this
        // fragment's arguments.
        isTax = getActivity().getIntent().getBooleanExtra("com.ixvaza.key_is_tax", false);
        double newTaxAmount = getActivity().getIntent().getDoubleExtra("com.ixvaza.key_amount_tax", 0.0);

        // In tax mode view2 and the cancel button are hidden, leaving accept or back as the way
        // out.
        if(isTax) {
            view.findViewById(R.id.view2).setVisibility(View.GONE);
            cancelLayout.setVisibility(View.GONE);
        }
        if(isTax && newTaxAmount > 0) {
            amountInput.setText(MoneyFormatter.formatCrGrouped(newTaxAmount));
        } else {
            amountInput.setText("0");
        }

        return view;
    }

    /**
     * Measures the field's text with the field's own typeface and size, then uses that width plus
     * the field's left padding plus 4dp as the label's left padding, so the label sits just past
     * the digits. Empty text is measured as "0.00".
     */
    public void adjustCurrencyLabelPadding(EditText amountEditText, TextView currencyLabel){
        Paint paint = new Paint();
        Rect bounds = new Rect();

        paint.setTypeface(amountEditText.getTypeface());
        paint.setTextSize(amountEditText.getTextSize());

        String text = amountEditText.getText().toString();
        if(text.length() == 0)
            text = "0.00"; //assume at least this much text

        paint.getTextBounds(text, 0, text.length(), bounds);
        int textBoundsWidth = bounds.width();

        int currencyLabelLeftPadding = textBoundsWidth+amountEditText.getPaddingLeft()+ DimensionUtils.dpToPx(4, getActivity());

        currencyLabel.setPadding(currencyLabelLeftPadding, 0, 0, 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Shows the keyboard on the amount field once the host activity has been created.
        KeyboardUtils.showKeyboard(getActivity(), amountInput);
    }

    private void setupListeners() {

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                onAmountChanged(s);
            }
        });

        amountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Focus moves to the accept area before its click runs; returning false leaves the
                // editor action unconsumed.
                acceptLayout.requestFocus();
                acceptLayout.performClick();
                return false;
            }
        });

        acceptLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same capped parse as the watcher, applied to the grouped text in the field.
                double amount = MoneyFormatter.parseCappedDouble(
                        amountInput.getText().toString(), 9.99999999E06, 9.99999999E06);

                // The zero-tax confirmation is checked first, then the maxAmount bound. A zero
                // amount outside tax mode goes straight to the result branch.
                if(isTax && amount == 0.0) {

                    Intent confirmIntent = new Intent(getActivity().getApplicationContext(), DialogActivity.class);
                    confirmIntent.putExtra("dialog_dark", true);
                    confirmIntent.putExtra("dialog_title",  getString(R.string.dialog_title_confirm_empty_tax));
                    confirmIntent.putExtra("dialog_text", getString(R.string.dialog_text_confirm_empty_tax));
                    // Started from the activity, so the result arrives at
                    // TaxDialogActivity.onActivityResult and is forwarded here; 42 must match the
                    // check in onActivityResult below.
                    getActivity().startActivityForResult(confirmIntent, 42);


                } else if (amount > maxAmount) {
                    // The field shows the error and the page stays open. An amount equal to
                    // maxAmount is accepted.
                    amountInput.setError(getString(R.string.error_max_amount));
                } else {
                    Intent data = new Intent();

                    data.putExtra("discount_type", Constants.TipType.CUSTOM_AMOUNT);
                    data.putExtra("discount_value", amount);

                    // The caller receives the host activity's result, so it is set on the activity
                    // before the activity finishes.
                    getActivity().setResult(Activity.RESULT_OK, data);

                    getActivity().finish();
                }
            }
        });

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
            }
        });
    }

    private void onAmountChanged(Editable s){
        // The setText below re-enters this watcher, and tag 1 marks that nested call, which only
        // resets the tag and repositions the currency label for the reformatted text. A null or 0
        // tag means a user edit.
        if(amountInput.getTag() != null && (Integer) amountInput.getTag() > 0){
            amountInput.setTag(0);
            adjustCurrencyLabelPadding(amountInput, currencyLabel);
            MoneyFormatter.parseCappedDouble(
                    amountInput.getText().toString(), 9.99999999E06, 9.99999999E06);
            return;
        }
        double amount = MoneyFormatter.parseCappedDouble(
                amountInput.getText().toString(), 9.99999999E06, 9.99999999E06);
        amountInput.setTag(1);
        // Replaces the typed text with its grouped form, then moves the cursor to the end.
        amountInput.setText(MoneyFormatter.formatCrGrouped(amount));
        amountInput.setSelection(amountInput.getText().toString().length());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 42) {
            if (resultCode == Activity.RESULT_OK) {
                // Clearing isTax before the retry lets the zero amount skip the confirmation and
                // reach the result branch, because 0 is not above maxAmount when the base isn't
                // negative.
                isTax = false;
                acceptLayout.performClick();
            }
        }
    }

}
