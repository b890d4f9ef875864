/*
 * Lets the user enter a new password for the email passed in the Intent. The request goes through
 * the UsersProvider that arrives serialized in the extras under users_service. Accept, or any
 * editor action in the field, runs submitNewPassword, which checks that the trimmed length is
 * between 8 and 20, shows the loading overlay and enqueues resetPassword. Success ends with
 * RESULT_OK. A 404, other error codes and network failure each hide the overlay and report by
 * toast or field error, leaving the dialog open.
 */
package com.ixvaza.dialogs;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvaza.mpossdk.R;
import com.ixvaza.profileSettings.UsersProvider;
import com.ixvaza.utils.FontLoader;
import com.ixvaza.view.LoadingOverlay;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DialogResetPasswordActivity extends FragmentActivity {

	protected android.widget.Button acceptButton;
	protected android.widget.Button cancelButton;
	protected android.widget.TextView messageText;
	protected android.widget.EditText passwordInput;

	private LoadingOverlay loadingView;

	/**
	 * Stays null when the launching Intent carries no extras.
	 */
	private UsersProvider usersService;

	private String email;

	/**
	 * Gives the callbacks below a Context reference, because inside the anonymous Callback `this`
	 * is the callback, not the activity.
	 */
	private DialogResetPasswordActivity self;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_reset_password);
		overridePendingTransition(R.anim.zoom_in_dialog, 0);

		Typeface fontRoboto =  FontLoader.getTypeface(this, 3);
		Typeface fontComic =  FontLoader.getTypeface(this, 1);

		TextView textViewTitle = (TextView) this.findViewById(R.id.textViewTitle);
		textViewTitle.setTypeface(fontComic);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			usersService = (UsersProvider) extras.getSerializable("users_service");
		}
		String title = getIntent().getStringExtra("dialog_title");
		
		// When no email is passed this is null, and the message then ends in the word "null"
		// through string concatenation.
		email = getIntent().getStringExtra("email");
		if (title != null && title.length() > 0) {
			textViewTitle.setText(title);
		}

		loadingView = new LoadingOverlay(this, (FrameLayout) findViewById(R.id.mainFrame));
		this.messageText = (TextView) this.findViewById(R.id.textView1);
		this.messageText.setTypeface(fontRoboto);

		this.passwordInput = (EditText) this.findViewById(R.id.editText);
		this.passwordInput.setTypeface(fontRoboto);

		this.acceptButton = (Button) this.findViewById(R.id.buttonAccept);
		this.acceptButton.setTypeface(fontComic);
		this.acceptButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitNewPassword();
			}
		});

		this.cancelButton = (Button) this.findViewById(R.id.buttonCancel);
		this.cancelButton.setTypeface(fontComic);
		this.cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogResetPasswordActivity.this.setResult(Activity.RESULT_CANCELED);
				closeDialog();
			}
		});

		passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId,

			KeyEvent event) {
				// Any editor action submits through the accept button; returning false leaves the
				// event unconsumed.
				acceptButton.performClick();
				return false;
			}
		});

		messageText.setText(getString(R.string.dialog_text_password_reset) + " " + email);
		self = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		// Back closes without setResult, so the caller gets the default RESULT_CANCELED, the same
		// outcome as the cancel button.
		closeDialog();
	}

	private void closeDialog() {
		this.finish();
		overridePendingTransition(0, R.anim.zoom_out_dialog);
	}

	private void submitNewPassword() {

		String newPassword = passwordInput.getText().toString().trim();
		// Length is counted after trimming: 7 characters is rejected, and 8 through 20 are
		// accepted, for example a 12-character entry.
		if (newPassword.length() < 8 || newPassword.length() > 20) {
			passwordInput.setError(getString(R.string.error_invalid_password));
		} else {
			showLoading();
			Call<ResponseBody> call = usersService.getUsersService().resetPassword(email, newPassword);

			call.enqueue(new Callback<ResponseBody>() {

				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
					if (response.isSuccessful()) {
						handleSuccess(response);
					} else if (response.code() == 404) {
						Toast.makeText(self, self.getString(R.string.error_inesperado_404), Toast.LENGTH_LONG).show();

						if(loadingView != null){
							loadingView.hide();
						}
					}else{
						handleErrorResponse(call, response);
					}
				}

				private void handleErrorResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
					if (loadingView != null) {
						loadingView.hide();
					}
					// A 401 only hides the overlay and shows nothing. Every other failing code
					// marks the field as incorrect, and a toast is shown if that throws.
					if (response.code() != 401) {
						try {
							showIncorrectPassword();
						} catch (Exception e) {
							Toast.makeText(self, self.getString(R.string.error_inesperado_404), Toast.LENGTH_LONG).show();
						}

					}					
				}

				private void handleSuccess(Response<ResponseBody> response) {
						// The response body is not read; any 2xx status counts as a completed
						// reset.
						onPasswordReset();
				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					// Informa al usuario que no hay conexion
					Toast.makeText(self, self.getString(R.string.No_hay_conexion_a_internet), Toast.LENGTH_LONG).show();
					if (loadingView != null) {
						loadingView.hide();
					}
				}
			});
		}
	}

	public void showLoading() {
		// A sending message is set before the overlay is shown, so it appears immediately with
		// that text.
		loadingView.setMessage(getString(R.string.loading_sending));
		loadingView.show();
	}

	public void onPasswordReset() {
		setResult(Activity.RESULT_OK);
		closeDialog();
	}

	public void showIncorrectPassword() {
		String newPasswordError = getResources().getString(R.string.error_incorrect_password);
		loadingView.hide();
		passwordInput.setError(newPasswordError);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Hides an overlay still showing when the activity is destroyed during a request.
		if (loadingView != null && loadingView.isShowing()) {
			loadingView.hide();
		}
	}
}
