/*
 * Shows a percentage entry screen for a discount or, when the host activity's intent flags a tax,
 * a tax rate, and returns the value to the host activity as a fraction. The AppSettings passed
 * through newInstance set the upper limit, while the host intent supplies the tax flag and any
 * starting value. A text watcher reformats every edit, and alignLabelToText keeps the label placed
 * just after the typed digits. Accepting checks the value, puts the percentage divided by 100 into
 * the result and finishes the host activity. An accepted tax of zero first asks for confirmation
 * in a DialogActivity, and onActivityResult then repeats the accept.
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
import com.ixvaza.mpossdk.R;
import com.ixvaza.utils.DimensionUtils;
import com.ixvaza.utils.FontLoader;
import com.ixvaza.utils.KeyboardUtils;
import com.ixvaza.utils.MoneyFormatter;

/**
 * Every view field is filled in onCreateView, so the listeners that setupListeners attaches must
 * not run before it.
 */
public class DiscountPercentageFragment extends Fragment {

    private View rootView;
    private Typeface fontTitle;
    private Typeface fontButton;
    private Typeface fontPercentage;

    private TextView percentageView;
    private EditText percentageInput;
    private LinearLayout cancelButton;
    private LinearLayout acceptButton;
    /**
     * Upper limit in percent units, for example 21 for a tax percentage of 0.21, or 100 when the
     * settings hold no positive tax.
     */
    private double maxPercentage;

    /**
     * Read from the host intent in onCreateView and cleared by onActivityResult so that an
     * accepted zero tax is no longer sent back for confirmation.
     */
    private boolean isTax;

    /**
     * Settings go in the arguments bundle instead of a constructor so that they come back when the
     * system recreates the fragment.
     */
    public static Fragment newInstance(AppSettings settings) {
        Fragment f = new DiscountPercentageFragment();
        Bundle args = new Bundle();
        args.putSerializable("com.ixvaza.settings", settings);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.dialog_discount_percentage_fragment, container, false);

        AppSettings appSettings = (AppSettings) getArguments().getSerializable("com.ixvaza.settings");
        // The settings keep the tax as a fraction, so 0.21 becomes a limit of 21. A tax of zero or
        // less leaves the limit at 100.
        maxPercentage = appSettings.getTaxPercentage() > 0 ? Math.round(appSettings.getTaxPercentage() * 10000) / 100.0 : 100;

        fontTitle = FontLoader.getTypeface(getActivity(), 2);
        fontButton = FontLoader.getTypeface(getActivity(), 1);
        fontPercentage = FontLoader.getTypeface(getActivity(), 3);

        TextView textViewCancel = (TextView) rootView.findViewById(R.id.textViewCancel);
        textViewCancel.setTypeface(fontButton);

        TextView textViewAccept = (TextView) rootView.findViewById(R.id.textViewAccept);
        textViewAccept.setTypeface(fontButton);

        percentageView = (TextView) rootView.findViewById(R.id.textViewPercentage);
        percentageView.setTypeface(fontPercentage);

        percentageInput = (EditText) rootView.findViewById(R.id.editTextPercentage);
        percentageInput.setTypeface(fontPercentage);

        cancelButton = (LinearLayout) rootView.findViewById(R.id.buttonCancel);
        acceptButton = (LinearLayout) rootView.findViewById(R.id.buttonAccept);

        // Selects the whole current text so that the first key typed replaces it.
        percentageInput.setSelection(0, percentageInput.length());

        alignLabelToText(percentageInput, percentageView);
        setupListeners();

        // Both values come from the host activity's intent, not from the fragment arguments.
        isTax = getActivity().getIntent().getBooleanExtra("com.ixvaza.key_is_tax", false);
        double percentage = getActivity().getIntent().getDoubleExtra("com.ixvaza.key_amount_percentage", 0);

        if (isTax) {
            rootView.findViewById(R.id.view2).setVisibility(View.GONE);
            // A tax entry hides the cancel button and view2, so the only way out is accept.
            cancelButton.setVisibility(View.GONE);
        }

        if (isTax && percentage > 0) {
            // The stored value is a fraction: 0.15 is shown as 15 in the grouped format. Setting
            // the text also runs the text watcher.
            percentageInput.setText(MoneyFormatter.formatCrGrouped(percentage * 100));
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs once the activity exists, so the keyboard has a window to attach to.
        KeyboardUtils.showKeyboard(getActivity(), percentageInput);
    }

    private void setupListeners() {
        percentageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The tag marks a change made by this watcher itself
                if (percentageInput.getTag() != null &&
                        (int)percentageInput.getTag() > 0) {

                    // Clears the flag so that the next user edit gets reformatted again.
                    percentageInput.setTag(0);
                    alignLabelToText(percentageInput, percentageView);

                    double temp = MoneyFormatter.parseCappedDouble(percentageInput.getText().toString(), 99.99, 99.99);

                } else {

                    double temp = MoneyFormatter.parseCappedDouble(percentageInput.getText().toString(), 99.99, 99.99);

                    percentageInput.setTag(1);
                    // Setting the tag before setText matters: setText calls this watcher again,
                    // which then takes the branch above instead of reformatting forever.
                    percentageInput.setText(MoneyFormatter.formatCrGrouped(temp));
                    // Reformatting can change the length, so the cursor goes back to the end of
                    // the text.
                    percentageInput.setSelection(percentageInput.getText().toString().length());
                }


            }
        });

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The same parse and arguments as the watcher, so the value checked here matches
                // what is shown.
                double percentage = MoneyFormatter.parseCappedDouble(percentageInput.getText().toString(), 99.99, 99.99);

                if (isTax && percentage == 0) {

                    Intent intent = new Intent(getActivity().getApplicationContext(), DialogActivity.class);
                    intent.putExtra("dialog_dark", true);
                    intent.putExtra("dialog_title", getString(R.string.dialog_title_confirm_empty_tax));
                    intent.putExtra("dialog_text", getString(R.string.dialog_text_confirm_empty_tax));
                    // Starts the dialog from the activity with request code 43. onActivityResult
                    // below expects that code.
                    getActivity().startActivityForResult(intent, 43);

                } else {
                    // The limit is in percent units, as is the parsed value. With a 21 limit, 25
                    // shows the error and 21 passes.
                    if (percentage > maxPercentage) {
                        percentageInput.setError(getString(R.string.error_max_percentage));
                    } else {
                        // Turns percent into a fraction, for example 15 into 0.15, the same form
                        // the host sends as the starting value.
                        percentage = percentage / 100f;

                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("discount_type", Constants.TipType.PERCENTAGE);
                        returnIntent.putExtra("discount_value", percentage);
                        getActivity().setResult(Activity.RESULT_OK, returnIntent);

                        getActivity().finish();
                    }
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().setResult(Activity.RESULT_CANCELED);

                getActivity().finish();
            }
        });

        percentageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Any editor action, such as the keyboard's done key, works like a tap on accept.
                // Returning false leaves the default action handling in place.
                acceptButton.requestFocus();
                acceptButton.performClick();

                return false;
            }
        });
    }

    /**
     * Measures the typed text with the input's own typeface and size, then pads the label by the
     * input's left padding plus that width plus 4 dp, so the label follows the digits as they
     * grow.
     */
    public void alignLabelToText(EditText text, TextView label) {
        Paint paint = new Paint();
        Rect textBounds = new Rect();
        paint.setTypeface(text.getTypeface());
        paint.setTextSize(text.getTextSize());

        String formattedValue = text.getText().toString();

        if (formattedValue.length() == 0) {
            // An empty field is measured as "0.00" so that the label does not fold back onto the
            // input's left padding.
            formattedValue = "0.00";
        }

        paint.getTextBounds(formattedValue, 0, formattedValue.length(), textBounds);

        int padding = text.getPaddingLeft() + textBounds.width();

        label.setPadding(padding + DimensionUtils.dpToPx(4, getActivity()), 0, 0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a confirmed zero tax gets here. With isTax cleared, the repeated click takes the
        // normal path and returns 0 as the value.
        if (requestCode == 43
                && resultCode == Activity.RESULT_OK) {
            isTax = false;
            acceptButton.performClick();
        }
    }
}
