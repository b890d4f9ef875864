/*
 * Collects one or more email addresses and asks the buyers API to send the receipt for an
 * operation kept in a history store. onCreate reads the operation id, the annulment and payment
 * flags, and a base operation id from the intent. It uses the base operation to prefill the email
 * field. The keyboard action and the send button both call sendReceipt. The sending flag stops a
 * second send, or a cancel, while a request is running. Subclasses supply the history, user,
 * loading listener, success intent and the sent and failed hooks. finishWithResult either opens
 * the success intent (payment flow) or returns RESULT_OK with the original extras.
 */
package com.ixvaza.buyers;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvaza.model.HistoryStore;
import com.ixvaza.model.Operation;
import com.ixvaza.model.User;
import com.ixvaza.mpossdk.R;
import com.ixvaza.utils.ActivityTransitions;
import com.ixvaza.utils.FontLoader;
import com.ixvaza.utils.InputValidator;
import com.ixvaza.utils.KeyboardUtils;
import com.ixvaza.utils.httpClient.LoadingListener;
import com.ixvaza.utils.httpClient.ProgressCallback;
import com.ixvaza.utils.httpClient.ServiceGenerator;
import com.ixvaza.utils.httpClient.interfaces.BuyersInterface;
import com.ixvaza.view.LoadingOverlay;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;
import retrofit2.Call;

public abstract class SendReceiptBaseActivity extends AppCompatActivity {

    private FrameLayout mainFrame;
    /**
     * Protected so subclasses can build their loading listener around it. It is only set once
     * onCreate has created it.
     */
    protected LoadingOverlay loadingOverlay;
    private Typeface inputFont;
    private Typeface titleFont;
    private Typeface buttonFont;

    private EditText emailField;
    private Operation operation;
    private boolean annulled;
    /**
     * True from the moment a send starts until validation fails or a response arrives. All three
     * buttons check it.
     */
    private boolean sending;
    /**
     * Taken from the "com.ixvaza.payment" extra. It decides which branch finishWithResult takes.
     */
    private boolean paymentFlow;
    private boolean annulmentFlag;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setUp runs before the layout and the loading overlay exist, so subclass setup must not
        // touch views or loadingOverlay.
        setUp();
        setContentView(R.layout.clients_send_invoice_activity);

        titleFont = FontLoader.getTypeface(this, 2);
        buttonFont = FontLoader.getTypeface(this, 1);
        inputFont = FontLoader.getTypeface(this, 3);

        mainFrame = (FrameLayout) findViewById(R.id.mainFrame);
        // The overlay must exist before any call to createRequestHandler, because subclasses wrap
        // loadingOverlay there.
        loadingOverlay = new LoadingOverlay(this, mainFrame);

        final TextView textInsertMail = (TextView) findViewById(R.id.textInsertMail);
        textInsertMail.setTypeface(inputFont);

        emailField = (EditText) findViewById(R.id.editTextEmail);
        emailField.setTypeface(inputFont);
        // History entries are keyed by the id as a string. Extra 42 gives key "42", and a missing
        // extra looks up "0".
        final String operationKey = Integer.toString(this.getIntent().getIntExtra("com.ixvaza.transaction_operationId", 0));
        this.operation = getHistory().getHistory().get(operationKey);
        this.annulled = this.getIntent().getBooleanExtra("com.ixvaza.annulation", false);
        this.annulmentFlag = this.getIntent().getBooleanExtra("com.ixvaza.annulation", false);
        this.paymentFlow = this.getIntent().getBooleanExtra("com.ixvaza.payment", false);


        // Prefill the email with the one stored on the base operation, if any
        final String intentOperationId = Integer.toString(this.getIntent().getIntExtra("com.ixvaza.base_operationId", 0));
        if (intentOperationId != null) {
            // The email is prefilled only when the base operation exists in the history. Otherwise
            // the field stays empty.
            final Operation intentOperation = getHistory().getHistory().get(intentOperationId);
            if (intentOperation != null) {
                emailField.setText(intentOperation.getEmail());
            }
        }

        setupActionBar();


        emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                // Any editor action starts a send. Returning false leaves the event unconsumed, so
                // the keyboard's default handling still runs.
                if (!sending) {
                    sending = true;
                    sendReceipt();
                }
                return false;
            }
        });

    }

    protected abstract HistoryStore getHistory();

    private void setupActionBar() {

        final LayoutInflater inflater = LayoutInflater.from(this);
        // This throwaway LinearLayout only supplies layout params for the inflation. attachToRoot
        // is false, so the custom view is not added to it.
        final ViewGroup layout = new LinearLayout(this.getApplicationContext());
        final View customNav = inflater.inflate(R.layout.action_bar_custom_two_buttons, layout, false);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        getSupportActionBar().setCustomView(customNav);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        ((Toolbar) customNav.getParent()).setContentInsetsAbsolute(0, 0);

        final View cancelAction = customNav.findViewById(R.id.action_cancel);
        cancelAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Skipping is ignored while a request is in flight, so the screen cannot finish
                // underneath a pending response.
                if (!SendReceiptBaseActivity.this.sending) {
                    SendReceiptBaseActivity.this.onCancel();
                }
            }
        });


        final View doneAction = customNav.findViewById(R.id.action_done);
        doneAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Same guard as the keyboard action. The flag is set before sendReceipt so a quick
                // second tap is ignored.
                if (!SendReceiptBaseActivity.this.sending) {
                    sending = true;
                    sendReceipt();
                }
            }
        });

        final TextView actionButtonDone = (TextView) customNav.findViewById(R.id.action_done_textview);
        actionButtonDone.setText(getString(R.string.action_bar_send_button));
        actionButtonDone.setTypeface(buttonFont);
        final TextView actionButtonCancel = (TextView) customNav.findViewById(R.id.action_cancel_textview);
        // The cancel button is labelled as skip and finishes with invoiceSent set to false.
        actionButtonCancel.setText(getString(R.string.action_bar_skip_button));
        actionButtonCancel.setTypeface(buttonFont);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Back does nothing, so the screen is left only through skip or a completed send.
     */
    @Override
    public void onBackPressed() {
    }

    private void onCancel() {
        finishWithResult(false);
    }

    /**
     * In the payment flow this starts the subclass's success intent, carrying all incoming extras
     * and "com.ixvaza.invoice_sended". Otherwise it returns RESULT_OK with the incoming extras.
     * Both branches finish and play a slide transition.
     */
    private void finishWithResult(final boolean invoiceSent) {
        if (paymentFlow) {
            final Intent intent = createSuccessIntent();
            if (getIntent().getExtras() != null) {
                intent.putExtras(this.getIntent().getExtras());
            }
            intent.putExtra("com.ixvaza.invoice_sended", invoiceSent);
            // FLAG_ACTIVITY_FORWARD_RESULT is added only when "ixvaza.openFromIntent" is set. In
            // that case the success screen's result goes to this activity's caller.
            if (getIntent().getBooleanExtra("ixvaza.openFromIntent", false)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            }
            startActivity(intent);
            finish();
            ActivityTransitions.slideForward(this);
        } else {
            final Intent intent = new Intent();
            intent.putExtras(this.getIntent().getExtras());
            setResult(RESULT_OK, intent);
            finish();
            ActivityTransitions.slideBack(this);
        }

    }

    /**
     * An empty field shows an empty-email error. Text that passes allEmailsValid is sent. Anything
     * else shows the multiple-emails error. Both error paths clear sending so the user can try
     * again.
     */
    private void sendReceipt() {
        final String textEmail = this.emailField.getText().toString();
        if (textEmail.length() == 0) {
            this.emailField.setError(getString(R.string.error_login_empty_email));
            sending = false;
        } else if (InputValidator.allEmailsValid(textEmail)) {
            KeyboardUtils.hideKeyboard(this);
            // Shows the loading indicator 50 ms after the keyboard is hidden, rather than in the
            // same step.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    createRequestHandler().showLoading();
                }
            }, 50);
            // The receipt is identified by the id of the operation found in onCreate, so that
            // operation must exist in the history.
            final int receiptId = operation.getId();


            final BuyersInterface buyerService = ServiceGenerator.createService(BuyersInterface.class);
            // The request carries the subclass user's id and token, the operation id, and the raw
            // text of the email field.
            final Call<JsonObject> call = buyerService.sendReceipt(
                    getCurrentUser().getId(),
                    getCurrentUser().getToken(),
                    receiptId,
                    textEmail);
            call.enqueue(new ProgressCallback<JsonObject>(createRequestHandler(), this) {
                @Override
                public void handleSuccess(final JsonObject jsonObject) {
                    // The typed email is stored on the operation before onReceiptSent runs, so the
                    // hook sees the updated address.
                    operation.setEmail(emailField.getText().toString());
                    onReceiptSent(operation);
                    hideLoading();
                    finishWithResult(true);
                }

                @Override
                public void handleHttpError(final int status_code, final ResponseBody response) {
                    // An HTTP error counts as not sent. The failed hook runs, and the screen then
                    // finishes with invoiceSent set to false.
                    super.handleHttpError(status_code, response);
                    hideLoading();
                    onReceiptFailed(operation);
                    finishWithResult(false);
                }

                @Override
                public void handleFailure(final Throwable t) {
                    // A transport failure keeps the screen open. hideLoading has cleared sending,
                    // so the user can press send again.
                    super.handleFailure(t);
                    hideLoading();
                    onReceiptFailed(operation);
                }


            });
        } else {
            emailField.setError(getString(R.string.error_multiple_emails));
            sending = false;
        }
    }

    /**
     * Called first in onCreate, before any view exists.
     */
    protected abstract void setUp();

    protected abstract void onReceiptSent(Operation operation);

    protected abstract void onReceiptFailed(Operation operation);

    protected abstract User getCurrentUser();

    /**
     * Called once to show the loading indicator and again to build the request callback.
     */
    protected abstract LoadingListener createRequestHandler();

    /**
     * Used only in the payment flow. finishWithResult adds the flags and extras to the intent it
     * returns.
     */
    protected abstract Intent createSuccessIntent();


    /**
     * Clears the sending guard as well as hiding the overlay, which re-enables the send and skip
     * buttons.
     */
    private void hideLoading() {
        sending = false;
        this.loadingOverlay.hide();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides an overlay that is still showing when the activity is destroyed.
        if (this.loadingOverlay != null && this.loadingOverlay.isShowing()) {
            this.loadingOverlay.hide();

        }
    }

}
