/*
 * Collects a refund amount, checks it against maxAmount and, when it is valid, opens the PIN
 * dialog for a result with request code 101. maxAmount is read from the subclass once in onCreate.
 * A subclass that learns the real limit later sets the field and calls updateAmountViews to push
 * it to the input. The up arrow and the back key both cancel with RESULT_CANCELED.
 */
package com.ixvaza.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.ixvaza.dialogs.DialogCheckPINActivity;
import com.ixvaza.model.AppSettings;
import com.ixvaza.model.Currency;
import com.ixvaza.model.User;
import com.ixvaza.mpossdk.R;
import com.ixvaza.utils.MoneyFormatter;
import com.ixvaza.view.PaymentAmountEditText;

/**
 * Asks for the amount to refund, bounded by maxAmount (the operation's balance once the subclass
 * knows it), then for the merchant's PIN; the subclass goes on in onAmountConfirmed.
 */
public abstract class RefundAmountActivity extends AppCompatActivity {

    /**
     * A negative value means there is no upper limit, because the click check enforces the limit
     * only when it is zero or more.
     */
    protected double maxAmount;
    protected Button actionButton;
    protected PaymentAmountEditText amountInput;
    private String currencySymbol;

    protected abstract User getCurrentUser();

    protected abstract double getMaxAmount();

    protected abstract AppSettings getSettings();

    protected abstract void onAmountConfirmed();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refund_amount_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.text_refund));

        maxAmount = getMaxAmount();
        currencySymbol = Currency.getSelectedSymbol(getSettings().getCurrencies(), this);

        actionButton = findViewById(R.id.actionButton);
        amountInput = findViewById(R.id.amountInput);
        amountInput.setCurrencySymbol(currencySymbol);
        amountInput.setOnChangedTextListener(new PaymentAmountEditText.AmountChangeListener() {
            @Override
            public void onAmountChanged(Editable s) {
                // Any error is cleared on each edit, so a stale message does not stay after the
                // user changes the amount.
                amountInput.setError(null);
            }
        });
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value from parseDigitsInt is divided by 100, so 1250 gives an amount of
                // 12.5.
                double amount = MoneyFormatter.parseDigitsInt(amountInput.getText().toString()) / 100.0;
                // An amount of zero or less is always rejected. With maxAmount at 50, 50 passes
                // and 50.01 fails. The message shows the maximum in either case.
                if (amount <= 0 || (maxAmount >= 0 && amount > maxAmount)) {
                    amountInput.setError(getString(R.string.refund_amount_invalid) + " " + MoneyFormatter.formatWithUnit(maxAmount, currencySymbol));
                } else {
                    startPinCheck(101);
                }
            }
        });
    }

    /**
     * Sets the input's maximum and pre-fills it with the whole of maxAmount, so the default is a
     * full refund.
     */
    protected void updateAmountViews() {
        amountInput.setMaxAmount(maxAmount);
        amountInput.setText(MoneyFormatter.formatWithUnit(maxAmount, currencySymbol));
    }

    /**
     * The PIN dialog gets the user token and the refund title, and its result comes back with the
     * given request code.
     */
    protected void startPinCheck(int requestCode) {
        Intent intent = new Intent(this, DialogCheckPINActivity.class);
        intent.putExtra("user_token", getCurrentUser().getToken());
        intent.putExtra("dialog_title", getString(R.string.text_refund));
        startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            cancel();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    /**
     * Returns error code 1000 with the message User canceled, the same pair
     * SDKSecurityCodeActivity sets.
     */
    private void cancel() {
        Intent data = new Intent();
        data.putExtra("error_code", 1000);
        data.putExtra("error_message", "User canceled");
        setResult(Activity.RESULT_CANCELED, data);
        finish();
    }
}
