/*
 * Exposes a process-wide singleton, created by init and read by getInstance, through which host
 * apps start payment and refund screens and run account operations. makePayment and makeRefund
 * pick a target activity based on isLoggedIn. When not logged in, they route through
 * CheckTokenActivity with the real target stored as an extra, then launch it for result with the
 * caller's request code. The other operations each wrap one inherited SDK call in a
 * SessionCallbackAdapter bound to the caller's completion and pass it to runWithSession.
 * paymentClassToGo picks a reader-specific payment activity from the purchased reader name.
 */
package com.ixvaza.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixvaza.login.CheckTokenActivity;
import com.ixvaza.mpossdk.R;
import com.ixvaza.payment.PaymentMethodSDKActivity;
import com.ixvaza.payment.SDKAskAmountActivity;
import com.ixvaza.payment.datecsDrdReader.PaymentWithDatecsActivitySDK;
import com.ixvaza.payment.datecsDrdReader.PaymentWithDatecsEmvActivitySDK;
import com.ixvaza.payment.dspReader.activities.SDKPaymentWithDSPReaderActivity;
import com.ixvaza.payment.dspReader.activities.SDKRefundWithDSPReaderActivity;

public class MiPosSDK extends SDK{

    /**
     * Set only by init and null until then, which getInstance rejects.
     */
    private static MiPosSDK instance;

    private MiPosSDK(String token, Context context){
        super(token, context);
    }

    /**
     * Throws IllegalStateException rather than returning null, so init must be called first.
     */
    public static MiPosSDK getInstance(){
        if (MiPosSDK.instance == null) {
            throw new IllegalStateException("Must Initialize MiPosSDK before using getInstance");
        }
        return MiPosSDK.instance;
    }

    /**
     * Each call replaces any earlier instance, so a later init drops the previous token and
     * context.
     */
    public static void init(String token, Context context) {
        MiPosSDK.instance = new MiPosSDK(token, context);
    }


    /**
     * Only delegates to SDK; the override adds the NonNull contract for callers.
     */
    @Override
    public void setUserToken(@NonNull String userToken) {
        super.setUserToken(userToken);
    }

    /**
     * Behaves as the full overload with no external reference number, so that extra is never set.
     */
    public void makePayment(Activity fromActivity, double amount, @Nullable String description, int requestCode, String currencyCode) throws IllegalArgumentException {
       makePayment(fromActivity, amount, description, requestCode, currencyCode, null);
    }

    public void makePayment(Activity fromActivity, double amount, @Nullable String description, int requestCode, String currencyCode, Integer externalReferenceNumber) throws IllegalArgumentException {
        // Zero and negative amounts are rejected before any sale state is cleared or a screen is
        // opened.
        if (amount <= 0) {
            throw new IllegalArgumentException("Invalid amount");
        }
        // Sale state is cleared and the session checked before isLoggedIn is read, so the branch
        // below sees the outcome of checkSession.
        clearSale();
        checkSession();

        Intent intentToGoOn;

        if (isLoggedIn()) {
            intentToGoOn = new Intent(getContext(), PaymentMethodSDKActivity.class);
        } else {
            intentToGoOn = new Intent(fromActivity, CheckTokenActivity.class);
            // CheckTokenActivity receives the class to continue to as an extra, and the payment
            // extras below go on whichever intent was chosen.
            intentToGoOn.putExtra("com.ixvaza.activity_class", PaymentMethodSDKActivity.class);
        }

        intentToGoOn.putExtra("com.ixvaza.sdk_amount", amount);
        intentToGoOn.putExtra("com.ixvaza.currency_code", currencyCode);
        intentToGoOn.putExtra("com.ixvaza.sdk_description", description);
        // Only added when given, so the receiving screen finds the key absent rather than holding
        // a null.
        if (externalReferenceNumber != null) {
            intentToGoOn.putExtra("com.ixvaza.sdk_external_reference_number", externalReferenceNumber);
        }

        // The outcome returns to fromActivity's onActivityResult under requestCode.
        fromActivity.startActivityForResult(intentToGoOn, requestCode);
    }

    /**
     * Unlike makePayment, this neither clears the sale nor calls checkSession, and operationId is
     * not validated; partial is passed as the extra that enables a partial refund amount.
     */
    public void makeRefund(Activity fromActivity, int requestCode, boolean partial, int operationId) {

        Intent intentToGoOn;

        // Si esta logueado o no
        if (isLoggedIn()) {
            intentToGoOn = new Intent(fromActivity, SDKAskAmountActivity.class);
        } else {
            intentToGoOn = new Intent(fromActivity, CheckTokenActivity.class);
            intentToGoOn.putExtra("com.ixvaza.activity_class", SDKAskAmountActivity.class);
        }

        intentToGoOn.putExtra("com.ixvaza.sdk_refund_operation_id", operationId);
        intentToGoOn.putExtra("com.ixvaza.sdk_refund_enable_partial_amount", partial);


        fromActivity.startActivityForResult(intentToGoOn, requestCode);
    }

    /**
     * Each operation from here on follows one pattern: the inherited call runs in execute of an
     * adapter that also holds completion, and runWithSession decides when execute runs.
     */
    public void changeMerchantLogo(@NonNull final Bitmap merchantLogo, @NonNull final OperationCompletion completion){
        SessionCallbackAdapter callback = new SessionCallbackAdapter(completion) {
            @Override
            public void execute() {
                changeLogo(merchantLogo, completion, getContext());
            }
        };
        runWithSession(callback);
    }

    public void retrievePaymentInfoForOperationID(final int operationID, @NonNull final OperationCompletion completion){
        SessionCallbackAdapter callback = new SessionCallbackAdapter(completion){
            @Override
            public void execute() {
                // A null external reference number selects lookup by operation ID; the sibling
                // method below passes null for the ID instead.
                retrievePaymentInfo(operationID, null, completion);
            }
        };
        runWithSession(callback);
    }

    public void retrievePaymentInfoForExternalReferenceNumber(final int externalReferenceNumber, @NonNull final OperationCompletion completion){
        SessionCallbackAdapter callback = new SessionCallbackAdapter(completion){
            @Override
            public void execute() {
                retrievePaymentInfo(null, externalReferenceNumber, completion);
            }
        };
        runWithSession(callback);
    }

    public void sendReceiptForOperationId(final int operationId, @NonNull final String email, @NonNull final OperationCompletion completion) {
        SessionCallbackAdapter callback = new SessionCallbackAdapter(completion){
            @Override
            public void execute() {
                sendReceipt(operationId, null, email, completion);
            }
        };
        runWithSession(callback);
    }
    
    public void getPDFReceiptForOperationId(final int operationId, @NonNull final FileDownloadCompletion completion) {
        SessionCallbackAdapter callback = new SessionCallbackAdapter(completion){
            @Override
            public void execute() {
                downloadReceiptPdf(operationId, null, completion, getContext());
            }
        };
        runWithSession(callback);
    }
    
    public void retrieveBatchInformation(@NonNull final OperationCompletion completion) {
        SessionCallbackAdapter callback = new SessionCallbackAdapter(completion){
            @Override
            public void execute() {
                retrieveBatchInfo(completion);
            }
        };
        runWithSession(callback);
    }

    public void closeBatch(final int batchId, @NonNull final OperationCompletion completion){
        SessionCallbackAdapter callback = new SessionCallbackAdapter(completion){
            @Override
            public void execute() {
                performCloseBatch(batchId, completion);
            }
        };
        runWithSession(callback);
    }

    /**
     * Reuses performCloseBatch with id 0 instead of a separate call.
     */
    public void closeAllBatchs(@NonNull final OperationCompletion completion){
        SessionCallbackAdapter callback = new SessionCallbackAdapter(completion){
            @Override
            public void execute() {
                // batch id 0 closes every batch
                performCloseBatch(0, completion);
            }
        };
        runWithSession(callback);
    }

    /**
     * Example: if the purchased reader equals the gardazoReader string, type payment_normal opens
     * SDKPaymentWithDSPReaderActivity and any other type opens SDKRefundWithDSPReaderActivity. For
     * any other reader, payment_refund opens PaymentWithDatecsActivitySDK and any other type opens
     * PaymentWithDatecsEmvActivitySDK.
     */
    @Override
    public Class<?> paymentClassToGo(String type, Context context){
        Class goTo;
        String reader = boughtReaderName(context);
        // reader is dereferenced here, so boughtReaderName must return a non-null name.
        if (reader.equals(context.getString(R.string.gardazoReader))){
            if (type.equals(Constants.payment_normal))
                goTo = SDKPaymentWithDSPReaderActivity.class;
            else
                goTo = SDKRefundWithDSPReaderActivity.class;
        }
        else{
            if (type.equals(Constants.payment_refund))
                goTo = PaymentWithDatecsActivitySDK.class;
            else
                goTo = PaymentWithDatecsEmvActivitySDK.class;
        }
        return goTo;
    }


}
