/*
 * Shows an editable exchange rate for the one non-USD currency passed in the intent and returns
 * the edited value. onCreate picks that currency and fills the input with its current rate. It
 * also wires a text watcher that reformats every edit through MoneyFormatter and refreshes the "1
 * USD = ..." label. Accept parses the field with the same capped parse and returns the value and
 * the currency code as RESULT_OK. Cancel returns RESULT_CANCELED, and back closes without setting
 * a result, which leaves the default RESULT_CANCELED.
 */
package com.ixvaza.dialogs;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvaza.model.Currency;
import com.ixvaza.mpossdk.R;
import com.ixvaza.utils.FontLoader;
import com.ixvaza.utils.MoneyFormatter;

import java.util.ArrayList;

public class ExchangeRateDialogActivity extends FragmentActivity {

    protected EditText amountInput;
    protected Button acceptButton;
    protected Button cancelButton;
    protected TextView rateText;

    /**
     * Chosen in onCreate from the intent's list and read by the rate label and the accept result,
     * so it has to be assigned before the watcher first fires.
     */
    private Currency currency;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_exchange_rate);

        overridePendingTransition(R.anim.zoom_in_dialog, 0);

        Typeface typefaceBold = FontLoader.getTypeface(this, 3);
        Typeface typefaceRegular = FontLoader.getTypeface(this, 1);

        TextView dialogTitleTextView = (TextView) findViewById(R.id.textViewTitle);
        dialogTitleTextView.setTypeface(typefaceRegular);

        // The title is optional; a missing or empty extra keeps the layout's own title text.
        String dialogTitle = getIntent().getStringExtra("dialog_title");
        if (dialogTitle != null && dialogTitle.length() > 0) {
            dialogTitleTextView.setText(dialogTitle);
        }

        TextView titleTextView = (TextView) findViewById(R.id.textView1);
        titleTextView.setTypeface(typefaceBold);

        ArrayList<Currency> currencyList = (ArrayList<Currency>) getIntent().getSerializableExtra("com.ixvaza.currency");

        // Every non-USD entry overwrites currency, so the last one wins: for a list of [USD, X, Y]
        // the dialog edits Y.
        for(int i = 0; i < currencyList.size(); i++){

            if(!currencyList.get(i).getCode().equals(Currency.USD_CODE)){

                currency = currencyList.get(i);

            }

        }

        rateText = (TextView) findViewById(R.id.textView2);
        rateText.setTypeface(typefaceBold);

        amountInput = (EditText) findViewById(R.id.editText);
        amountInput.setTypeface(typefaceBold);
        // Each edit is reformatted in place; formatAmountInput uses the view tag to keep this
        // watcher from looping on its own setText.
        amountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                formatAmountInput(s);
            }
        });

        double exchangeRate = this.currency.getExchangeRate();

        String valueText = MoneyFormatter.formatCrGrouped(exchangeRate);
        // This setText already fires the watcher registered above, so the text is reformatted and
        // the label updated before selectAll runs.
        amountInput.setText(valueText);

        // Selecting everything lets the first keystroke replace the prefilled rate instead of
        // appending to it.
        amountInput.selectAll();

        acceptButton = (Button) findViewById(R.id.buttonAccept);
        acceptButton.setTypeface(typefaceRegular);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns the grouped text shown in the field back into a double with the same
                // capped parse the watcher uses; the result carries that value and the chosen
                // currency's code.
                double amount = MoneyFormatter.parseCappedDouble(
                    amountInput.getText().toString(), 9.99999999E06, 9.99999999E06);

                Intent data = new Intent();
                data.putExtra("com.ixvaza.input_text", amount);
                data.putExtra("com.ixvaza.currency_code", currency.getCode());

                setResult(RESULT_OK, data);

                closeDialog();
            }
        });

        cancelButton = (Button) findViewById(R.id.buttonCancel);
        cancelButton.setTypeface(typefaceRegular);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                closeDialog();
            }
        });

        amountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, such as Done or Enter, submits through the accept button's
                // listener; returning false leaves the action unconsumed.
                acceptButton.performClick();
                return false;
            }
        });

        updateRateText();
    }

    private void updateRateText() {
        // Reads the rate back from the field, not from currency, so the label follows the user's
        // edits. The local rateText string shadows the field, which is why the field is reached
        // through this.rateText below.
        double amount = MoneyFormatter.parseCappedDouble(amountInput.getText().toString(), 9.99999999E06, 9.99999999E06);

        String valueText = MoneyFormatter.formatCrGrouped(amount);
        String rateText = "1 USD = " + valueText + " " + currency.getSymbol();

        this.rateText.setText(rateText);
    }

    private void formatAmountInput(Editable s){
        // Recursion guard: the setText below fires this watcher again, and tag 1 marks that nested
        // call, which resets the tag to 0 and returns without reformatting. A null tag (the first
        // call) or 0 means a real edit.
        if(amountInput.getTag() != null && (Integer) amountInput.getTag() > 0){
            amountInput.setTag(0);
            return;
        }
        double amount = MoneyFormatter.parseCappedDouble(
            amountInput.getText().toString(), 9.99999999E06, 9.99999999E06);
        amountInput.setTag(1);
        amountInput.setText(MoneyFormatter.formatCrGrouped(amount));
        // Puts the cursor after the last character of the reformatted text so typing continues at
        // the end.
        amountInput.setSelection(amountInput.getText().toString().length());
        updateRateText();
    }

    @Override
    public void onBackPressed() {
        closeDialog();
    }

    private void closeDialog() {
        // finish comes first so that the zoom-out animation set right after it applies to this
        // activity's exit.
        finish();
        overridePendingTransition(0, R.anim.zoom_out_dialog);
    }
}
