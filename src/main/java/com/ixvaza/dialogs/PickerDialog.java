/*
 * Lets the user pick a month and a year and hands them back to the caller as int extras named
 * month and year. onCreate bounds the two NumberPickers, applies the optional title, and wires the
 * set and cancel buttons. Set returns RESULT_OK with the picked values, cancel returns
 * RESULT_CANCELED, and back closes without setting a result.
 */
package com.ixvaza.dialogs;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ixvaza.mpossdk.R;
import com.ixvaza.utils.FontLoader;

import java.util.Calendar;

public class PickerDialog extends FragmentActivity {

    protected Button cancelButton;
    protected Button setButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.picker_dialog);

        overridePendingTransition(R.anim.zoom_in_dialog, 0);

        FontLoader.getTypeface(this, 3);
        Typeface typefaceRegular = FontLoader.getTypeface(this, 1);

        TextView dialogTitleTextView = (TextView) findViewById(R.id.textViewTitle);
        dialogTitleTextView.setTypeface(typefaceRegular);
        final NumberPicker monthpicker = (NumberPicker)findViewById(R.id.numberPickerMonth);
        final NumberPicker yearPicker = (NumberPicker)findViewById(R.id.numberPickerYear);

        // Months are 1-based, 1 to 12, unlike Calendar's 0-based MONTH field.
        monthpicker.setMinValue(1);
        monthpicker.setMaxValue(12);
        // Years run from the device's current year to fifteen years ahead: if that year is Y the
        // picker offers Y through Y+15, 16 values, so past years can't be chosen.
        yearPicker.setMinValue(Calendar.getInstance().get(Calendar.YEAR));
        yearPicker.setMaxValue(Calendar.getInstance().get(Calendar.YEAR)+15);

        // A missing or empty title extra keeps the layout's default title.
        String dialogTitle = getIntent().getStringExtra("dialog_title");
        if (dialogTitle != null && dialogTitle.length() > 0) {
            dialogTitleTextView.setText(dialogTitle);
        }

        setButton = (Button) findViewById(R.id.set);
        setButton.setTypeface(typefaceRegular);
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent data = new Intent();

                // getValue always lies within the bounds set above, so the caller gets a month of
                // 1 to 12 and a year in the offered range.
                data.putExtra("month", monthpicker.getValue());
                data.putExtra("year", yearPicker.getValue());

                setResult(RESULT_OK, data);

                closeDialog();
            }
        });

        cancelButton = (Button) findViewById(R.id.cancel);
        cancelButton.setTypeface(typefaceRegular);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                closeDialog();
            }
        });

    }

    @Override
    public void onBackPressed() {
        closeDialog();
    }

    private void closeDialog() {
        // Finishing before overridePendingTransition makes the zoom-out animation apply to this
        // exit.
        finish();
        overridePendingTransition(0, R.anim.zoom_out_dialog);
    }
}
