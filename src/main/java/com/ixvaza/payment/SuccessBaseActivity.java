/*
 * Base screen shown after a completed payment or refund; subclasses supply the user, session,
 * operation, sale and invoice API. onCreate reads the launch intent flags and picks the
 * transaction id from the refund operation or from the sale. It then builds the action bar, views,
 * amount text and continue button in that order. The print menu item checks connectivity and
 * downloads the invoice PDF for that id into a temp file. The file goes to the system print
 * framework on API 19 and later, or to a cloud print app or an in-app viewer on older releases,
 * with a loading overlay shown meanwhile.
 */
package com.ixvaza.payment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvaza.dialogs.DialogActivity;
import com.ixvaza.dialogs.InvoiceViewerActivity;
import com.ixvaza.model.AppSettings;
import com.ixvaza.model.Currency;
import com.ixvaza.model.Operation;
import com.ixvaza.model.CurrentSale;
import com.ixvaza.model.User;
import com.ixvaza.mpossdk.R;
import com.ixvaza.utils.ActivityTransitions;
import com.ixvaza.utils.ErrorDialogs;
import com.ixvaza.utils.FontLoader;
import com.ixvaza.utils.ImageUtils;
import com.ixvaza.utils.KeyboardUtils;
import com.ixvaza.utils.LocaleUtils;
import com.ixvaza.utils.MoneyFormatter;
import com.ixvaza.utils.NetworkChecker;
import com.ixvaza.utils.PrefsStore;
import com.ixvaza.utils.httpClient.interfaces.InvoicesInterface;
import com.ixvaza.view.LoadingOverlay;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class SuccessBaseActivity extends AppCompatActivity {

    protected ImageView imageView;
    protected Button continueButton;
    protected Typeface regularFont;
    protected Typeface boldFont;
    protected Typeface descriptionFont;
    protected Typeface headerFont;

    /**
     * Set from intent extras in onCreate; protected so subclasses can read them once
     * super.onCreate has returned.
     */
    protected boolean isRefund;
    protected boolean isDemo;
    protected int operationId;
    /**
     * Sent with the continue callback, the invoice download and the viewer intent; taken from the
     * refund operation when isRefund, otherwise from the sale.
     */
    private int transactionId;
    private boolean invoiceSent;

    private boolean fromPayment;
    private TextView titleText;
    private TextView descriptionText;
    /**
     * Cached from getPaymentData in onCreate and used for the refund id and the refund amount.
     */
    private Operation payment;

    /**
     * Temp file created per print request; downloadInvoice replaces it with the file returned by
     * copyStreamToFile, and openInvoice reads it.
     */
    private File invoiceFile;
    /**
     * Created in setupViews, so it is null before then; onDestroy checks for that.
     */
    private LoadingOverlay loadingView;

    /**
     * onContinue runs automatically at the end of onCreate for a real sale, while onContinueWithId
     * runs when the continue button is tapped and receives transactionId.
     */
    protected abstract void onContinue();
    protected abstract void onContinueWithId(int id);
    /**
     * getUser and getSettings must already work when onCreate starts, since the locale is
     * applied first; getPaymentData is read on every onCreate, even for sales.
     */
    protected abstract User getCurrentUser();
    protected abstract AppSettings getSettings();
    protected abstract Operation getOperation();
    protected abstract CurrentSale getSale();
    protected abstract InvoicesInterface getInvoicesApi();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView so the inflated layout and later getString
        // calls use the session language.
        LocaleUtils.setLocale(this.getSettings().getLanguage(), getCurrentUser(), getApplicationContext());
        this.setContentView(R.layout.payment_success);

        // Missing extras default to non-demo, from payment, operation id 0 and not a refund.
        isDemo = this.getIntent().getBooleanExtra("com.ixvaza.demo", false);
        fromPayment = this.getIntent().getBooleanExtra("com.ixvaza.payment", true);
        operationId = this.getIntent().getIntExtra("com.ixvaza.base_operationId", 0);
        payment = getOperation();
        isRefund = getIntent().getBooleanExtra("com.ixvaza.refund", false);

        // Example: a refund whose operation getId returns 42 sets transactionId to 42; a sale uses
        // the sale's operation id instead, so getTransactionData must be non-null whenever this is
        // not a refund.
        if (isRefund){
            transactionId = payment.getId();
        }else
        {
            transactionId = getSale().getOperationId();
        }
        Log.e("VALOR DE ID", Integer.toString(transactionId));

        // Runs after isDemo and isRefund are read, because both decide the title.
        configureActionBar();

        invoiceSent = this.getIntent().getBooleanExtra("com.ixvaza.invoice_sended", false);

        // setupViews must precede showAmount and setupContinueButton, which use the views it looks
        // up; invoiceSent is read first because setupViews uses it.
        setupViews();

        // Demo mode keeps the demo description instead of an amount.
        if(!isDemo)
            showAmount();

        setupContinueButton();

        // Only a real sale triggers onContinue immediately; refunds and demos wait for the
        // continue button.
        if(!isRefund && !isDemo) onContinue();
        Log.e("VALOR DE ID 3", Integer.toString(transactionId));
    }

    protected void configureActionBar() {
        if (isRefund) {
            this.getSupportActionBar().setTitle(this.getString(R.string.reembolso_realizado));
        } else {
            this.getSupportActionBar().setTitle(this.getString(R.string.Pago_efectuado));
        }

        // The demo title is set last so it overrides the refund or payment title, and showing it
        // stores the first-demo preference as false.
        if (isDemo) {
            this.getSupportActionBar().setTitle(R.string.demo_succes_title);
            PrefsStore.writeBooleanPref("com.ixvaza.first_demo", false, "IxvaZaCommons", this);
            ActivityTransitions.slideForward(this);
        }

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Demo screens get no print item; the icon is tinted to the action bar item colour, and 1
        // is MenuItem.SHOW_AS_ACTION_IF_ROOM.
        if(!isDemo) {
            Drawable icon = ResourcesCompat.getDrawable(this.getResources(), R.drawable.print_receipt, null);
            ImageUtils.tintDrawable(icon, ResourcesCompat.getColor(this.getResources(), R.color.actionBar_item_color, null));
            menu.add(0, R.id.print, 0, R.string.print).setIcon(icon).setShowAsAction(1);
            return true;
        }
        else
            return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.print) {
            // showLoading posts the overlay 50 ms later, and the work is posted with its own 50 ms
            // delay. Any exception from the connectivity check or from starting the download hides
            // the overlay and shows the no-connection dialog instead.
            showLoading();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        NetworkChecker.getInstance(SuccessBaseActivity.this).checkConnected();
                        downloadInvoice();
                    } catch (Exception e) {
                        loadingView.hide();
                        ErrorDialogs.showNoConnectionError(SuccessBaseActivity.this);
                    }
                }
            }, 50);
        }
        // Every item is reported as handled, including ones other than print.
        return true;
    }

    protected void setupViews() {
        // Fonts must be loaded before the text views below are styled with them.
        headerFont = FontLoader.getTypeface(this, 4);
        regularFont = FontLoader.getTypeface(this, 1);
        descriptionFont = FontLoader.getTypeface(this, 3);
        boldFont = FontLoader.getTypeface(this, 2);

        FrameLayout mainFrameLayout = (FrameLayout) findViewById(R.id.mainFrame);
        // The overlay is built on the main frame and is used by showLoading, showConnectionError,
        // openInvoice and onDestroy.
        loadingView = new LoadingOverlay(this, mainFrameLayout);

        imageView = (ImageView) findViewById(R.id.imageView1);

        titleText = (TextView) findViewById(R.id.textView3);
        titleText.setTypeface(headerFont);

        descriptionText = (TextView) findViewById(R.id.textViewDescription);
        descriptionText.setTypeface(descriptionFont);

        TextView subtitleText = (TextView) findViewById(R.id.textView4);
        subtitleText.setTypeface(descriptionFont);

        continueButton = (Button) findViewById(R.id.buttonContinue);


        if(invoiceSent)
            findViewById(R.id.sendedInvoiceLayout).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.sendedInvoiceLayout).setVisibility(View.GONE);

        // In demo mode the description, demo label and button text replace the amount display, and
        // the title view is hidden.
        if (isDemo) {
            descriptionText.setText(R.string.demo_success_description);
            titleText.setVisibility(View.GONE);
            findViewById(R.id.demoTextView).setVisibility(View.VISIBLE);
            continueButton.setText(R.string.Continuar);
        }
    }

    private void setupContinueButton() {
        continueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // transactionId is read when the button is clicked, from the value set in
                // onCreate.
                onContinueWithId(transactionId);
            }
        });
    }

    public void showLoading() {
        // The keyboard is hidden at once; the overlay message appears 50 ms later through a
        // Handler on the calling thread's looper.
        KeyboardUtils.hideKeyboard(this);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                loadingView.showWithMessage(getString(R.string.loading_downloading));
            }
        }, 50);
    }

    public void showConnectionError() {
        // Reached from the download callbacks; hides the overlay and opens DialogActivity with a
        // fixed title and no cancel button.
        loadingView.hide();
        String message = getString(R.string.No_hay_conexion_a_internet);
        Intent intent = new Intent(getApplicationContext(), DialogActivity.class);
        intent.putExtra("dialog_title", "Error");
        intent.putExtra("dialog_text", message);
        intent.putExtra("dialog_with_cancel", false);
        startActivity(intent);
    }

    public void openInvoice() {
        loadingView.hide();

        // PrintManager exists from API 19. On older releases the PDF is sent to the cloud print
        // app, and the in-app viewer opens if that start throws. When the app is absent, the user
        // is sent to its store page instead.
        if (Build.VERSION.SDK_INT >= 19) {
            printFile(invoiceFile);
        } else {
			if(isCloudPrintInstalled()) {
                try {
                    shareFile(Uri.fromFile(invoiceFile));
                } catch (Exception e) {
                    e.printStackTrace();
                    viewFile(invoiceFile);
                }
			} else {
				openCloudPrintStore();
            }
        }
    }
    private void openCloudPrintStore() {
        // Opens the store listing for the cloud print package through an ACTION_VIEW intent.
        Uri uri = Uri.parse("market://details?id=com.google.android.apps.cloudprint");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * The print classes need API 19; openInvoice only calls this on 19 or later, hence the lint
     * suppression.
     */
    @SuppressLint("NewApi")
	private void printFile(final File file) {
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);

        PrintDocumentAdapter printAdapter = new PrintDocumentAdapter() {

            @Override
            public void onLayout(PrintAttributes attributes, PrintAttributes attributes2, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle bundle) {
                // No pagination is done: the file is reported as one document with an unknown page
                // count, and true marks the layout as changed.
                if (cancellationSignal.isCanceled()) {
                    callback.onLayoutCancelled();
                    return;
                }
                PrintDocumentInfo pdi = new PrintDocumentInfo.Builder(file.getName()).setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build();
                callback.onLayoutFinished(pdi, true);
            }

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
                // Declared outside the try so the finally block can close them.
                InputStream in = null;
                OutputStream out = null;

                try {
                    in = new FileInputStream(file);
                    out = new FileOutputStream(destination.getFileDescriptor());

                    // The PDF bytes are copied unchanged in 1024-byte chunks; the requested page
                    // ranges are not consulted and ALL_PAGES is reported.
                    byte[] buf = new byte[1024];
                    int bytesRead;

                    // read returns -1 at end of file, which ends the loop.
                    while ((bytesRead = in.read(buf)) > 0) {
                        out.write(buf, 0, bytesRead);
                    }

                    callback.onWriteFinished(new PageRange[]{
                            PageRange.ALL_PAGES
                    });
                } catch (Exception e) {
                    callback.onWriteFailed(e.getMessage());
                } finally {

                    try {
                        in.close();
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        };

        // INVOICE is the print job name; null means default print attributes.
        printManager.print("INVOICE", printAdapter, null);
    }

    private void shareFile(Uri uri) {
        // Aimed only at the cloud print package; if nothing there handles it, startActivity throws
        // and openInvoice falls back to viewFile.
        Intent printIntent = new Intent(Intent.ACTION_SEND);
        printIntent.setPackage("com.google.android.apps.cloudprint");
        printIntent.setType("application/pdf");
        printIntent.putExtra(Intent.EXTRA_TITLE, "INVOICE");
        printIntent.putExtra(Intent.EXTRA_STREAM, uri);

        startActivity(printIntent);
    }

    private void viewFile(File file) {
        // InvoiceViewerActivity receives the file URI with a PDF MIME type, the title and the
        // transaction id.
        Intent intent = new Intent(this, InvoiceViewerActivity.class);
        intent.setDataAndType(Uri.fromFile(file), "application/pdf");
        intent.putExtra("title", "INVOICE");
        intent.putExtra("com.ixvaza.transaction_operationId", transactionId);
        startActivity(intent);
    }

    private boolean isCloudPrintInstalled() {
        PackageManager pm = getPackageManager();
        try {
            // NameNotFoundException means the package is not installed; the returned info itself
            // is not used.
            pm.getPackageInfo("com.google.android.apps.cloudprint", PackageManager.GET_RECEIVERS);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void showAmount() {
        // A refund is shown in orange as a minus sign followed by the formatted total, with the
        // symbol matching the operation's currency code. A sale shows the sale amount with the
        // currently selected currency symbol.
        if (isRefund) {
            this.titleText.setTextColor(this.getResources().getColor(R.color.orange_credomatic));
            this.descriptionText.setTextColor(this.getResources().getColor(R.color.orange_credomatic));
            descriptionText.setText(this.getString(R.string.Devolucion_de));
            titleText.setText("-" + MoneyFormatter.formatWithUnit(payment.getTotal(), Currency
                    .getSymbolForCode(getSettings().getCurrencies(), payment.getCurrencyCode())));
        } else {
            double amount = getSale().getAmount();
            descriptionText.setText(this.getString(R.string.cobraste));
            titleText.setText(MoneyFormatter.formatWithUnit(amount, Currency
                    .getSelectedSymbol(getSettings().getCurrencies(), this)));
        }
    }

    /**
     * Back is ignored, so this screen is left through the continue button.
     */
    @Override
    public void onBackPressed() {}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides an overlay that is still visible when the activity goes away, for example while a
        // download is pending.
        if(this.loadingView != null && this.loadingView.isShowing()) {
            this.loadingView.hide();
        }
    }

    private void downloadInvoice() {
        // The temp file is created in the internal cache, or in the external cache if that throws.
        try {
            invoiceFile = File.createTempFile("invoice_", "pdf", getApplicationContext().getCacheDir());
        } catch (IOException e) {
            e.printStackTrace();
            try {
                invoiceFile = File.createTempFile("invoice_", "pdf", getApplicationContext().getExternalCacheDir());
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        InvoicesInterface api = getInvoicesApi();

        // Requests the invoice with the user's id and token and transactionId; the last argument
        // is passed as null.
        Call<ResponseBody> call = api.downloadPdf(getCurrentUser().getId(), getCurrentUser().getToken(), transactionId, null);
        // enqueue runs the request asynchronously; Retrofit on Android delivers these callbacks on
        // the main thread, so they may update views.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Non-2xx responses and network failures both end in the same connection error
                // dialog.
                if(response.isSuccessful()){
                    // The response body is streamed into the temp file, and the file returned by
                    // copyStreamToFile becomes invoiceFile before openInvoice uses it.
                    invoiceFile = PrefsStore.copyStreamToFile(response.body().byteStream(), invoiceFile);
                    openInvoice();
                }
                else
                    showConnectionError();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                showConnectionError();
            }
        });
    }
}
