/*
 * Shows the installment options of the payment method the subclass supplies, one row per option
 * with its count and the per-installment amount for the sale total. A tap starts the subclass's
 * result intent with the chosen count and closes this screen. The title comes from the method
 * code, and the subtitle shows the card number when the subclass has card data. The up arrow and
 * the back key both defer to the subclass's finishActivity instead of finishing directly.
 */
package com.ixvaza.payment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixvaza.data.PaymentData;
import com.ixvaza.model.AppSettings;
import com.ixvaza.model.Currency;
import com.ixvaza.model.Installment;
import com.ixvaza.model.PaymentMethodConfig;
import com.ixvaza.model.CurrentSale;
import com.ixvaza.mpossdk.R;
import com.ixvaza.utils.ActivityTransitions;
import com.ixvaza.utils.MoneyFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the installment options of the card's payment method with the amount of each installment;
 * the chosen count goes on as com.ixvaza.installment in the subclass's result intent.
 */
public abstract class InstallmentChoiceActivity extends AppCompatActivity {

    protected abstract PaymentData getCardInformation();

    protected abstract PaymentMethodConfig getPaymentMethod();

    protected abstract AppSettings getSettings();

    protected abstract CurrentSale getSale();

    protected abstract void trackEvent(String category, String action);

    @NonNull
    protected abstract Intent createResultIntent();

    protected abstract void finishActivity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.installment_choice_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final PaymentMethodConfig method = getPaymentMethod();
        getSupportActionBar().setTitle(method.getCode());
        PaymentData card = getCardInformation();
        if (card != null)
            getSupportActionBar().setSubtitle(card.getCardNumber());

        // rows is built in the same order as options, so a list position picked later indexes
        // straight back into options, and the two lists must stay parallel.
        final List<Installment> options = method.getSortedOptions();
        String symbol = Currency.getSelectedSymbol(getSettings().getCurrencies(), this);
        double total = getSale().getAmount();
        List<String> rows = new ArrayList<>();
        for (Installment option : options) {
            int count = option.getInstallmentCount();
            // The singular string is used only for a count of 1. For a count of 3 and a total of
            // 300, the row reads 3, the plural string and a dash, then the value
            // calculateInstallmentAmount gives for 300, formatted with the currency symbol.
            rows.add(count + " " + getString(count == 1 ? R.string.installment : R.string.installments) + " - "
                    + MoneyFormatter.formatWithUnit(option.calculateInstallmentAmount(total), symbol));
        }

        ListView list = findViewById(R.id.installmentList);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int count = options.get(position).getInstallmentCount();
                trackEvent("installments", Integer.toString(count));
                Intent intent = createResultIntent();
                // The count goes under com.ixvaza.installment, the key PaymentInsertCardActivity
                // reads into the transaction's sequence, with a default of 1.
                intent.putExtra("com.ixvaza.installment", count);
                startActivity(intent);
                // This screen leaves the back stack, so going back from the next screen does not
                // return here.
                finish();
                ActivityTransitions.slideForward(InstallmentChoiceActivity.this);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through finishActivity, the same as the back key, so both exits behave
        // alike.
        if (item.getItemId() == android.R.id.home) {
            finishActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }
}
