/*
 * Gives the inherited password recovery flow this SDK's layout and a PasswordResetPresenter. It
 * then wires the layout's accept button to submitEmail and its cancel button to goBack, labeling
 * both and setting the bold font.
 */
package com.ixvaza.login;

import android.view.View;
import android.widget.Button;

import com.ixvaza.mpossdk.R;

/**
 * SDK screen for the password recovery: the send button asks the server to reset the password of
 * the typed email, cancel and back leave the screen.
 */
public class RestorePasswordActivitySDK extends PasswordRecoveryActivity {

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.restore_password_activity_sdk);
    }

    @Override
    public LoginContract.Presenter createPresenter() {
        return new PasswordResetPresenter(this, this);
    }

    @Override
    protected void initViews() {
        // The parent's view setup runs first, before these two buttons are labeled and wired.
        super.initViews();
        Button sendButton = (Button) findViewById(R.id.buttonAccept);
        sendButton.setText(R.string.Enviar);
        sendButton.setTypeface(boldFont);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitEmail();
            }
        });
        Button cancelButton = (Button) findViewById(R.id.buttonCancel);
        cancelButton.setText(R.string.Cancelar);
        cancelButton.setTypeface(boldFont);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    @Override
    public void onBackPressed() {
        goBack();
    }
}
