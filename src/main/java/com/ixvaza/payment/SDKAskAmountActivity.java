/*
 * Runs an SDK refund or annulment for an operation id passed in the intent. The amount form stays
 * hidden behind a loading overlay while the operation is fetched. handleOperation then picks a
 * path from the payment method, the operation's refund and annul flags and closed state, and the
 * user's permissions. Open card operations get a PIN check and then an annulment. Closed ones get
 * a partial amount form or a PIN check and then a refund. Cash operations are annulled directly,
 * and anything else ends in an error result. Each outcome ends with setResult and finish.
 */
package com.ixvaza.payment;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.ixvaza.model.AppSettings;
import com.ixvaza.model.Constants;
import com.ixvaza.model.Operation;
import com.ixvaza.model.OperationJson;
import com.ixvaza.model.SessionManager;
import com.ixvaza.model.User;
import com.ixvaza.mpossdk.R;
import com.ixvaza.utils.KeyboardUtils;
import com.ixvaza.utils.LocationHelper;
import com.ixvaza.utils.MoneyFormatter;
import com.ixvaza.utils.httpClient.ResultCallback;
import com.ixvaza.utils.httpClient.ServiceGenerator;
import com.ixvaza.utils.httpClient.interfaces.HistoryApi;
import com.ixvaza.utils.httpClient.interfaces.OperationsInterface;
import com.ixvaza.view.LoadingOverlay;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SDKAskAmountActivity extends RefundAmountActivity {

	/**
	 * Defaults to 0 when the extra is missing, and that value is sent to the server unchanged.
	 */
	private int refundOperationId;
	private View rootLayout;
	/**
	 * Set by handleOperation and read by launchRefundPayment, so it is null until the operation
	 * has been loaded.
	 */
	private Operation refundOperation;
	private LoadingOverlay loadingOverlay;

	@Override
	protected User getCurrentUser() {
		return SessionManager.getInstance().getUser();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootLayout = findViewById(R.id.layout);
		// The form stays invisible and the button disabled until the operation shows that a
		// partial amount may be entered.
		rootLayout.setVisibility(View.INVISIBLE);
		loadingOverlay = new LoadingOverlay(this, (FrameLayout) findViewById(R.id.frameContainer));
		loadingOverlay.show();		
		loadOperation();
		actionButton.setEnabled(false);
	}

	protected void loadOperation() {
		// Read again on every load, so a reload after request 99 uses the same extras.
		this.refundOperationId = getIntent().getIntExtra(
				"com.ixvaza.sdk_refund_operation_id", 0);
		
		HistoryApi service = ServiceGenerator.createService(HistoryApi.class);
        Call<JsonElement> call = service.getOperationInfo(getCurrentUser().getToken(), getCurrentUser().getId(), refundOperationId, null);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (response.isSuccessful()) {
                	// The body is cast to a Gson JsonObject and turned back into text, because
                	// handleOperation parses it with org.json.
                	String articuloJson = ((JsonObject) response.body()).toString();
            		handleOperation(articuloJson);
                } else {
                	if (response.code() == 401) {
                		// 401 is reported as expired session code 1003 without reading the error
                		// body.
                		finishWithError(1003, "Session expired");
                	} else {
                        String error = "No se pudo realizar la acción";
                        int errorCode = 0;
                        // The error body is expected to look like
                        // {"response":{"message":…,"code":…}}. If parsing fails, the default
                        // message and code 0 remain. If the message parses but the code does not,
                        // the server message is returned with code 0.
                        try {
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            error = jObjError.getJSONObject("response").getString("message");
                            errorCode = jObjError.getJSONObject("response").getInt("code");
                        } catch (Exception e) {
                           e.printStackTrace();
                        }
            			finishWithError(errorCode, error);
                	}
                }

            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
    			// A body that Gson cannot parse is reported as an invalid operation id; every
    			// other failure is reported as no network.
    			if (t instanceof JsonSyntaxException) {
    				finishWithError(1202, "Invalid operation id");
    			} else {
    				finishWithError(9999, "No network available");
    			}
            }

        });
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Request codes: 99 reloads the operation or cancels without error extras, 100 returns the
		// annulment PIN, and 101 confirms a refund PIN.
		switch (requestCode) {
		case 99:
			if (resultCode == RESULT_OK) {
				loadOperation();
			} else {
				setResult(RESULT_CANCELED);
				finish();
			}
			break;
		case 100:
			if (resultCode == RESULT_OK) {
				// The PIN typed on the check screen is sent with the annulment.
				submitAnnulment(intent.getStringExtra("com.ixvaza.input_text"), null);
			} else {
				finishWithError(1000, "User canceled");
			}
			break;
		case 101:
			if (resultCode == RESULT_OK) {
				// After the PIN is accepted, payment methods are reloaded and then the refund
				// screen starts.
				onAmountConfirmed();
			} else {
				finishWithError(1000, "User canceled");
			}
			break;

		default:
			super.onActivityResult(requestCode, resultCode, intent);
			break;
		}
	}

	private void handleOperation(String operationJson) {
		try {
			refundOperation = OperationJson.parseOperation(new JSONObject(operationJson));
			// Only card operations that can still be refunded or annulled reach the PIN and amount
			// logic. For example, a closed card operation with canRefund, a user allowed refunds
			// and no partial-amount extra goes to startPinCheck(101).
			if (refundOperation.getPaymentMethod().equals("CARD")
					&& (refundOperation.getCanRefund() || refundOperation.getCanAnnulate())) {
				// maxAmount is the base class field; it is set to the remaining balance before the
				// amount views are refreshed.
				maxAmount = refundOperation.getBalance();
				updateAmountViews();
				if (SessionManager.getInstance().getUser().isAnnulments()
						&& !refundOperation.getClosed()
						&& refundOperation.getCanAnnulate()) {
					startPinCheck(100);
				} else if (SessionManager.getInstance().getUser().isRefunds()
						&& refundOperation.getClosed()
						&& refundOperation.getCanRefund()) {
					if (getIntent().getBooleanExtra(
									"com.ixvaza.sdk_refund_enable_partial_amount",
									false) == true) {
						enableAmountInput();
						rootLayout.setVisibility(View.VISIBLE);
						KeyboardUtils.showKeyboard(this, amountInput);
					} else {
						startPinCheck(101);
					}
				} else if (!refundOperation.getCanRefund() && !refundOperation.getCanAnnulate()) {
					finishWithError(1203, "Transaction is already refunded");
				} else {
					finishWithError(1202, "Invalid operation id");
				}
			} else if (refundOperation.getPaymentMethod().equals("CASH") && refundOperation.getCanAnnulate()) {
				// Cash annulments skip the PIN check and go straight to the server.
				annulCash("CASH");
			} else if (refundOperation.getCanRefund() || refundOperation.getCanAnnulate()) {
				finishWithError(1202, "Invalid operation id");
			} else {
				finishWithError(1203, "Transaction is already refunded");
			}
			// Runs after every branch, even those that already called finish, because finish does
			// not stop this method. The operation is cached under its id string, replacing any
			// earlier entry.
			SessionManager.getInstance().getHistory(this.getApplicationContext())
					.getHistory()
					.put(Integer.toString(refundOperation.getId()), refundOperation);
		} catch (JSONException e) {
			finishWithError(1202, "Invalid operation id");
		}
	}

	private void enableAmountInput() {
		loadingOverlay.hide();
		actionButton.setEnabled(true);
	}


	private void finishWithError(int error_code, String error_message) {
		Intent data = new Intent();
		data.putExtra("error_code", error_code);
		data.putExtra("error_message", error_message);
		setResult(Activity.RESULT_CANCELED, data);
		finish();
	}

	private void submitAnnulment(String pin, String paymentType) {
		loadingOverlay.show();
		OperationsInterface service = ServiceGenerator.createService(OperationsInterface.class);
		Location lastLocation = LocationHelper.getLastLocation();

		Float latitude = null;
		Float longitude = null;
		if (lastLocation != null) {
			// Latitude and longitude are narrowed to float and stay null when no last location is
			// known.
			latitude = (float) lastLocation.getLatitude();
			longitude = (float) lastLocation.getLongitude();
		}
		Call<ResponseBody> call = buildAnnulmentCall(pin, paymentType,
				service, latitude, longitude);
		call.enqueue(new Callback<ResponseBody>() {

			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				if (response.isSuccessful()) {
					try {
						// On success the caller receives only the "sdk" object, as a string under
						// "com.ixvaza.sdk_response". A missing "sdk" or an unreadable body becomes
						// error 9999.
						JSONObject result = new JSONObject(response.body().string());
						String stringResponse = result.getJSONObject("sdk")
								.toString();
						Intent data = new Intent();
						data.putExtra("com.ixvaza.sdk_response",
								stringResponse);
						setResult(Activity.RESULT_OK, data);
						finish();
					} catch (Exception e) {
						finishWithError(9999, getString(R.string.server_error));
					}
				} else {
					// Same error body parsing as in loadOperation: default message and code 0
					// unless the server's response object can be read.
					String error = "No se pudo realizar la acción";
					int errorCode = 0;
					try {
						JSONObject jObjError = new JSONObject(response
								.errorBody().string());
						error = jObjError.getJSONObject("response").getString(
								"message");
						errorCode = jObjError.getJSONObject("response").getInt(
								"code");
					} catch (Exception e) {
						e.printStackTrace();
					}
					finishWithError(errorCode, error);
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				finishWithError(9999, "No network available");
			}

		});
	}

	private Call<ResponseBody> buildAnnulmentCall(String pin,
			String paymentType, OperationsInterface service, Float latitude,
			Float longitude) {
		return service.makeAnnulationJsonSDK(SessionManager.getInstance().getUser()
				.getToken(), SessionManager.getInstance().getUser().getId(),
				refundOperationId, latitude, longitude, pin);
	}

	private void annulCash(String paymentType) {
		submitAnnulment(null, paymentType);
	}

	@Override
	protected double getMaxAmount() {
		return -1;
	}

	@Override
	protected AppSettings getSettings() {
		return SessionManager.getInstance().getSetting();
	}

	@Override
	protected void onAmountConfirmed() {
		loadingOverlay.show();
		OperationsInterface api = (OperationsInterface) ServiceGenerator
				.createService(OperationsInterface.class);
		// The response's "data" replaces the payment method map through loadFromJson, which also
		// saves it. The refund screen is launched only after that.
		api.getInstallments(getCurrentUser().getId(), getCurrentUser().getToken(), true,
				null, null, null, null, null, null).enqueue(
				new ResultCallback<JsonObject>() {

					@Override
					public void handleFailure(Throwable error) {
						loadingOverlay.hide();
						finishWithError(9999, "No network available");
					}

					@Override
					public void handleSuccess(JsonObject response) {
						loadingOverlay.hide();
						SessionManager.getInstance().getPaymentMethodManager(getApplicationContext())
								.loadFromJson(
										response.get("data").toString());
						launchRefundPayment();
					}

					@Override
					public void handleHttpError(int code,
							ResponseBody errorBody) {
						loadingOverlay.hide();
						String error = "No se pudo realizar la acción";
						int errorCode = 0;
						try {
							JSONObject jObjError = new JSONObject(
									errorBody.string());
							error = jObjError.getJSONObject("response")
									.getString("message");
							errorCode = jObjError.getJSONObject("response")
									.getInt("code");
						} catch (Exception e) {
							e.printStackTrace();
						}
						finishWithError(errorCode, error);
					};
				});

	}

	private void launchRefundPayment() {
		// The input holds cents as digits, so "1250" parses to 1250 and becomes 12.5 after
		// dividing by 100.
		double midAmount = MoneyFormatter.parseDigitsInt(amountInput.getText()
				.toString());
		if (midAmount > 0) {
			midAmount /= (double) 100;
		}
		Intent intent = new Intent(getApplicationContext(), SessionManager
				.getInstance().paymentClassToGo(Constants.payment_refund, getApplicationContext()));
		intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		// Original extras are copied first, so the refund keys written below override any keys
		// with the same name.
		if (getIntent().getExtras() != null) {
			intent.putExtras(getIntent().getExtras());
		}
		intent.putExtra("com.ixvaza.installment", 1);
		intent.putExtra("com.ixvaza.refund", true);
		// The operation's payment method id is passed as a string, matching the string keys of the
		// payment method map.
		intent.putExtra("com.ixvaza.paymentMethodHash",
				Integer.toString(refundOperation
						.getPaymentMethodId()));
		intent.putExtra("com.ixvaza.operationId", refundOperation.getId());
		intent.putExtra("com.ixvaza.amount", midAmount);
		startActivity(intent);
		// This screen finishes right away; because of the forward-result flag, the refund screen's
		// result goes straight to the caller.
		finish();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}
}
