/*
 * Amount input that, after each user edit, passes the raw text to a listener and then rewrites the
 * field as a formatted currency amount. A tag on the view tells user edits apart from its own
 * reformatting, so the watcher does not loop. The caret is moved by however much the text grew or
 * shrank.
 */
package com.ixvaza.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.ixvaza.model.Constants;
import com.ixvaza.utils.MoneyFormatter;

public class PaymentAmountEditText extends AppCompatEditText {
    private String currencySymbol;
    private AmountChangeListener amountChangeListener;
    /**
     * Defaults to Constants.MAX_SALE_AMOUNT, because every constructor calls initTextWatcher.
     */
    private double maxAmount;

    public PaymentAmountEditText(Context context) {
        super(context);
        initTextWatcher();
    }

    public PaymentAmountEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTextWatcher();
    }

    public PaymentAmountEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTextWatcher();
    }

    private void initTextWatcher() {
        maxAmount = Constants.MAX_SALE_AMOUNT;
        addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // A positive tag marks a change made by formatAmountText itself.
                if (getTag() == null || ((Integer) (getTag())) <= 0) {
                    String current = getText().toString().trim();
                    // The listener is called with no null check, so setOnChangedTextListener must
                    // run before the first edit. The listener sees the text before it is
                    // reformatted.
                    amountChangeListener.onAmountChanged(s);
                    if (current.length() > 0) {
                        setTag(1);
                        try {
                            // The setText inside formatAmountText fires this watcher again at
                            // once, and the tag of 1 sends that call to the else branch, which
                            // resets the tag to 0.
                            formatAmountText();
                        } catch (Exception e) {
                            // If formatting throws before setText, for instance because no
                            // currency symbol is set, nothing else would reset the tag, and the
                            // next user edit would be skipped.
                            setTag(0);
                            e.printStackTrace();
                        }
                    }
                } else {
                    setTag(0);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    private void formatAmountText() throws Exception {
        int length = this.length();
        Double amount = MoneyFormatter.parseBoundedAmount(this.getText().toString(), maxAmount, maxAmount, true);
        int selectionEnd = this.getSelectionEnd();
        String newText = MoneyFormatter.formatWithUnit(amount, this.getCurrencySymbol());
        // For example, a caret at 4 in 4-character text that becomes 6 characters lands at 6. It
        // is applied only if it still falls within the new text.
        selectionEnd += (newText.length() - length);
        this.setText(newText);
        if (selectionEnd <= this.length()) {
            this.setSelection(selectionEnd);
        }
    }

    public String getCurrencySymbol() throws Exception {
        if (currencySymbol == null || currencySymbol.equals("")) throw new Exception("Missing currency symbol");
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
        setHint(MoneyFormatter.formatWithUnit(0.0, currencySymbol));
    }

    public void setOnChangedTextListener(AmountChangeListener listener) {
        amountChangeListener = listener;
    }

    public void setMaxAmount(double maxAmount) {
        this.maxAmount = maxAmount;
    }

    public static abstract class AmountChangeListener {

        public abstract void onAmountChanged(Editable s);
    }
}
