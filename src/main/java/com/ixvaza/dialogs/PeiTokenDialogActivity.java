/*
 * Asks for a six-character token and returns it to the caller. onCreate sets the fixed title and
 * message. The accept button and any keyboard action both go through submitToken, which either
 * shows an error on the field or returns the text with RESULT_OK. Every exit runs closeDialog,
 * which hides the keyboard before finishing.
 */
package com.ixvaza.dialogs;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvaza.mpossdk.R;
import com.ixvaza.utils.FontLoader;
import com.ixvaza.utils.KeyboardUtils;

public class PeiTokenDialogActivity extends FragmentActivity {

    protected TextView messageText;
    protected EditText tokenInput;
    protected Button cancelButton;
    protected Button acceptButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_pei_token);

        overridePendingTransition(R.anim.zoom_in_dialog, 0);

        Typeface typefaceBold = FontLoader.getTypeface(this, 3);
        Typeface typefaceRegular = FontLoader.getTypeface(this, 1);

        TextView dialogTitleTextView = (TextView) findViewById(R.id.textViewTitle);
        dialogTitleTextView.setTypeface(typefaceRegular);
        dialogTitleTextView.setText(getString(R.string.dialog_title_insert_token));

        messageText = (TextView) findViewById(R.id.textView1);
        messageText.setTypeface(typefaceRegular);
        messageText.setText(getString(R.string.dialog_text_insert_token));

        tokenInput = (EditText) findViewById(R.id.editText);
        tokenInput.setTypeface(typefaceBold);

        acceptButton = (Button) findViewById(R.id.buttonAccept);
        acceptButton.setTypeface(typefaceRegular);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitToken();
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

        // Any editor action submits through the accept button; returning false leaves the action
        // unconsumed.
        tokenInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                acceptButton.performClick();
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        closeDialog();
    }

    private void closeDialog() {
        // Runs on every exit path, whether accept, cancel or back, before the activity finishes.
        KeyboardUtils.hideKeyboard(this);
        finish();
        overridePendingTransition(0, R.anim.zoom_out_dialog);
    }

    private void submitToken(){
    	// Length is checked on the trimmed text, so "123456 " passes, and the extra below carries
    	// the trimmed text. Any six characters pass; their content isn't checked here.
    	if (tokenInput.getText().toString().trim().length() != 6) {
			// The error shows on the field and the dialog stays open for another try.
			tokenInput.setError(getString(R.string.error_token_format));
			return;
		}
        Intent data = new Intent();
        data.putExtra("com.ixvaza.input_text", tokenInput.getText().toString().trim());
        setResult(RESULT_OK, data);
        closeDialog();
    }
}
