/*
 * Asks the user for a four-digit PIN and checks it on the server using the user token from the
 * launching Intent; onCreate throws if that token is missing. Accept, or any editor action in the
 * PIN field, runs submitPin. submitPin validates the length, schedules the loading overlay and
 * enqueues UsersInterface.checkPin. A successful response returns the trimmed PIN under
 * com.ixvaza.input_text with RESULT_OK. An unsuccessful response or a network failure cancels the
 * pending overlay, hides it and marks the field with an error.
 */
package com.ixvaza.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvaza.mpossdk.R;
import com.ixvaza.utils.FontLoader;
import com.ixvaza.utils.httpClient.ServiceGenerator;
import com.ixvaza.utils.httpClient.interfaces.UsersInterface;
import com.ixvaza.view.LoadingOverlay;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DialogCheckPINActivity extends FragmentActivity {

    protected android.widget.Button acceptButton;
    protected android.widget.Button cancelButton;
    protected android.widget.TextView messageText;
    protected android.widget.EditText pinInput;

    private LoadingOverlay loadingView;

    private String userToken;
    /**
     * Holds the delayed runnable that shows the overlay, so showPinError can withdraw it if the
     * answer arrives before it runs.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both the key and a non-null value are required. The exception is thrown before
        // setContentView, so no dialog is ever drawn without a token.
        if (getIntent().hasExtra("user_token") && getIntent().getStringExtra("user_token") != null) {
            userToken = getIntent().getStringExtra("user_token");
        } else {
            throw new IllegalArgumentException("can't use this activity without user token");
        }


        setContentView(R.layout.dialog_change_pin);
        overridePendingTransition(R.anim.zoom_in_dialog, 0);

        Typeface fontRoboto =  FontLoader.getTypeface(this, 3);
        Typeface fontComic =  FontLoader.getTypeface(this, 1);

        TextView textViewTitle = (TextView) this.findViewById(R.id.textViewTitle);
        textViewTitle.setTypeface(fontComic);
        String title = getIntent().getStringExtra("dialog_title");

        if (title != null && title.length() > 0) {
            textViewTitle.setText(title);
        }

        loadingView = new LoadingOverlay(this, (FrameLayout)findViewById(R.id.mainFrame));
        this.messageText = (TextView) this.findViewById(R.id.textView1);
        this.messageText.setTypeface(fontComic);
        // The message is always the fixed insert-PIN string; this dialog reads no dialog_text
        // extra.
        this.messageText.setText(getString(R.string.dialog_text_insert_pin));
        this.pinInput = (EditText) this.findViewById(R.id.editText);
        this.pinInput.setTypeface(fontRoboto);

        this.acceptButton = (Button) this.findViewById(R.id.buttonAccept);
        this.acceptButton.setTypeface(fontComic);

        this.acceptButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitPin();
            }
        });

        this.cancelButton = (Button) this.findViewById(R.id.buttonCancel);
        this.cancelButton.setTypeface(fontComic);

        this.cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogCheckPINActivity.this.setResult(Activity.RESULT_CANCELED);
                closeDialog();
            }
        });

        pinInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId,

                                          KeyEvent event) {
                // Any editor action, such as the keyboard's done key, submits through the accept
                // button. Returning false leaves the event unconsumed for the framework.
                acceptButton.performClick();
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {

        // Back closes without calling setResult, so the caller receives the activity default,
        // RESULT_CANCELED.
        closeDialog();

    }

    private void closeDialog() {
        this.finish();
        overridePendingTransition(0, R.anim.zoom_out_dialog);
    }

    private void submitPin() {


        // The entry is trimmed before counting, so " 1234 " passes while "123" or "12345" gets the
        // format error. Only the length is checked here.
        String pin = pinInput.getText().toString().trim();

        if (pin.length() != 4) {
            pinInput.setError(getString(R.string.error_pin_format));
        } else {

            // The overlay appears 50 ms later, so a failure answered sooner never flashes it.
            showLoadingDelayed();

            UsersInterface usersService = ServiceGenerator.createService(UsersInterface.class);
            Call<ResponseBody> call = usersService.checkPin(userToken, pin);
            // Retrofit on Android delivers these callbacks on the main thread, which lets them
            // touch the views directly.
            call.enqueue(new Callback<ResponseBody>() {

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    //TODO: en el caso de response no exitoso se podria devolver directamente la razon por la que fallo
                    // de manera de no tener que volver a llamar al server por la misma razon.
                   if(response.isSuccessful()){
                       // The overlay is not hidden here; closeDialog finishes the activity and
                       // onDestroy hides the overlay if it is still showing.
                       returnPinResult();
                   } else{
                       showPinError();
                   }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    showPinError();
                }
            });


        }
    }

    public void showLoadingDelayed() {
        // The 50 ms delay is posted on the shared handler so it can be cancelled by token-less
        // removal.
        handler.postDelayed(new Runnable() {
            public void run() {
            	loadingView.show();
            }
        }, 50);
    }

    public void returnPinResult() {
        Intent resultIntent = new Intent();
        // The field is read again with the same trim, so the returned PIN matches what was sent.
        resultIntent.putExtra("com.ixvaza.input_text", pinInput.getText().toString().trim());
        setResult(Activity.RESULT_OK, resultIntent);
        closeDialog();
    }

    public void showPinError() {
        // Passing null removes every pending callback on this handler, including a not-yet-run
        // overlay show.
        handler.removeCallbacksAndMessages(null);
        loadingView.hide();
        String newPinError = getResources().getString(R.string.error_invalid_pin);
        pinInput.setError(newPinError);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // This hides an overlay left visible when the activity is destroyed mid-request or after a
        // successful result.
        if (loadingView != null && loadingView.isShowing()) {
            loadingView.hide();
        }
    }
}
