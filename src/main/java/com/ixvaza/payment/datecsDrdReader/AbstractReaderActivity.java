/*
 * Runs the card-reader screen for a payment or a refund, using a reader that connects through the
 * headset jack. onCreate reads the operation extras, builds the progress indicator and the
 * presenter through abstract factories, sets the action bar title and binds the views. onStart
 * registers a headset-plug receiver and, 300 ms later, builds the card animation controller and
 * deactivates the presenter state. The presenter then drives the screen through the View2
 * callbacks, which handle battery, volume, prompt, error and result changes. Refunds are sent to
 * the operations API in startRefundPayment, and each outcome leads to showPaymentResult or
 * showServerError. The shared flags navigating, operationFinished and awaitingExternalResult
 * decide whether onStop closes the activity.
 */
package com.ixvaza.payment.datecsDrdReader;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ListViewCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvaza.config.AppConfig;
import com.ixvaza.data.DeviceInfo;
import com.ixvaza.data.PaymentData;
import com.ixvaza.dialogs.DialogActivity;
import com.ixvaza.model.AppSettings;
import com.ixvaza.model.Constants;
import com.ixvaza.model.Currency;
import com.ixvaza.model.ErrorMessages;
import com.ixvaza.model.HistoryStore;
import com.ixvaza.model.PaymentMethodConfig;
import com.ixvaza.model.RefundRequest;
import com.ixvaza.model.CurrentSale;
import com.ixvaza.model.User;
import com.ixvaza.mpossdk.R;
import com.ixvaza.payment.PaymentBaseActivity;
import com.ixvaza.payment.ReaderEventListener;
import com.ixvaza.payment.ReaderSelectorSheet;
import com.ixvaza.payment.SearchBottomSheet;
import com.ixvaza.payment.datecsDrdReader.animation.CardAnimationController;
import com.ixvaza.payment.datecsDrdReader.presenter.PaymentContract;
import com.ixvaza.payment.datecsDrdReader.presenter.ReaderPresenter;
import com.ixvaza.payment.transaction.RefundParser;
import com.ixvaza.utils.FontLoader;
import com.ixvaza.utils.ActivityTransitions;
import com.ixvaza.utils.MoneyFormatter;
import com.ixvaza.utils.httpClient.ResultCallback;
import com.ixvaza.utils.httpClient.interfaces.OperationsInterface;
import com.ixvaza.utils.httpClient.params.CardPaymentParams;
import com.ixvaza.view.ProgressIndicator;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import okhttp3.ResponseBody;

public abstract class AbstractReaderActivity extends AppCompatActivity implements PaymentContract.View2, ReaderEventListener {
    /**
     * onActivityResult resets the presenter flow for request codes 100 to 103, the same way it
     * does for code 21, which the error dialogs use.
     */
    private final int requestCodeFirst = 100;
    private final int requestCodeSecond = 101;
    private final int requestCodeThird = 102;
    private final int requestCodeFourth = 103;
    private final int requestCodeFifth = 104;

    private LinearLayout simpleMessageLayout;
    private CardAnimationController readerController;
    /**
     * Set by showServerError and showError. Together with navigating and awaitingExternalResult,
     * it stops onStop from closing the screen and stops onReaderSelected from switching readers.
     */
    private boolean operationFinished;
    /**
     * Backs isDestroyed on SDK 16 and below, where the platform method is not available. onDestroy
     * sets it.
     */
    private boolean activityDestroyed;
    /**
     * Bottom sheet listing the available readers. setupReaderSelector creates it, and the reader
     * selector button expands it.
     */
    ReaderSelectorSheet readersSelector;

    // TODO encapsulate properties?
    protected boolean awaitingExternalResult = false;
    /**
     * Presenter from createReaderPresenter. The headset receiver, the volume observer, onStop,
     * closeActivity and onActivityResult all drive it.
     */
    protected ReaderPresenter readerPresenter;

    /**
     * Progress overlay on the main frame. While it is showing, the screen counts as processing,
     * and back, home, the menu actions and manual entry are all ignored.
     */
    protected ProgressIndicator view;

    /**
     * Becomes true once this screen starts another activity or closes itself. onStop checks it so
     * that it does not call closeActivity a second time.
     */
    protected boolean navigating;
    protected boolean isRefund;
    protected String operationCurrency;
    /**
     * Comes from an intent extra and defaults to 0. A value above 0 marks an existing operation:
     * the currency then comes from getOperationCurrencyCode, and showPaymentResult adds a base id
     * or picks the refund-intent branch.
     */
    protected int operationId;
    /**
     * Refund amount from the extras. The title shows it negated, and the refund request sends it.
     */
    protected double amount;

    private TextView lowBatteryText;
    /**
     * Decides whether the options menu offers Continue while the battery warning is visible. The
     * presenter sets it through showBatteryWarning.
     */
    private boolean showContinueOption;
    protected LinearLayout lowBatteryLayout;
    private String currencySymbol;
    private AlertDialog volumeDialog;
    private ImageView readerImage;
    private ImageView swipeCardImage;
    private ImageView readerBackImage;
    private VolumeChangeObserver volumeObserver;
    private Button readerSelectorButton;
    private RelativeLayout readerErrorLayout;
    /**
     * The same instance is registered in onStart and unregistered in onStop.
     */
    private final HeadsetPlugReceiver headsetReceiver = new HeadsetPlugReceiver();
    protected Typeface primaryTypeface;
    protected Typeface secondaryTypeface;
    protected Typeface tertiaryTypeface;
    protected Typeface buttonTypeface;
    protected TextView messageText;
    private ImageView chipCardImage;
    private ImageView phoneImage;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before createProgressIndicator looks up the main frame and before
        // bindViews looks up the other views.
        setContentView(R.layout.payment_with_datecs);

        activityDestroyed = false;
        navigating = false;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // These extras are read first because the currency choice, the title and the refund
        // request all depend on them.
        isRefund = getIntent().getBooleanExtra("com.ixvaza.refund", false);
        operationId = getIntent().getIntExtra("com.ixvaza.operationId", 0);
        amount = getIntent().getDoubleExtra("com.ixvaza.amount", 0);

        view = createProgressIndicator((FrameLayout) findViewById(R.id.mainFrame));
        readerPresenter = createReaderPresenter();

        // An existing operation uses its own currency code. A new sale uses the currency currently
        // selected in the list from getCurrencies.
        if (operationId > 0) {
            operationCurrency = getOperationCurrencyCode();
            currencySymbol = Currency.getSymbolForCode(getCurrencies(), operationCurrency);
        } else {
            currencySymbol = Currency.getSelectedSymbol(getCurrencies(), this);
        }

        if (!isRefund) {
            getSupportActionBar().setTitle(MoneyFormatter.formatWithUnit(getSale().getAmount(), currencySymbol));
            getSupportActionBar().setSubtitle(getPaymentMethodSelection().getCode());
        } else {
            // For refunds the title is the intent amount with a minus prefix. For example, an
            // amount of 12.5 shows as "-" followed by 12.5 formatted with the symbol.
            getSupportActionBar().setTitle("-"+ MoneyFormatter.formatWithUnit(amount, currencySymbol));
            getSupportActionBar().setSubtitle(getString(R.string.activity_payment_renfund_subtitle));
        }

        // bindViews must run before the next lines, because it assigns messageText.
        bindViews();

        // The hardware volume keys then adjust the music stream, which isReaderConnected,
        // muteAudioOutput and the volume observer all read or set.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        if (isRefund) {
            messageText.setText(getString(R.string.Conecte_el_lector_refund));
        } else {
            messageText.setText(getString(R.string.Conecte_el_lector));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The menu is rebuilt whenever supportInvalidateOptionsMenu runs after a battery warning
        // changes. Clearing it first keeps items from being added twice.
        menu.clear();

        // Continue appears only while the battery warning is visible and the presenter allowed
        // continuing. Selecting it hides the warning.
        if (lowBatteryLayout.getVisibility() == View.VISIBLE && showContinueOption)
            menu.add(1, R.id.z_actionbar_skip, 2, R.string.Continuar).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Manual entry is offered only for payments, only to users with manual entry enabled, and
        // only with the default payment method.
        if (!isRefund && getCurrentUser().isManualEntry() && getPaymentMethodSelection().isDefault()) {
            final Button manualEntry = createManualEntryButton();

            menu.add(Menu.NONE, R.id.actionbar_manual_entry, 0, getString(R.string.button_manual_entry)).setActionView(manualEntry).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        return true;
    }

    @NonNull
    private Button createManualEntryButton() {
        // Uses an inflated button as the action view so the item shows with the custom layout and
        // font. Font index 4 is the same one bindViews uses for buttonTypeface.
        final View view = this.getLayoutInflater().inflate(R.layout.actionbar_button, null);
        final Button button = view.findViewById(R.id.action_bar_button);
        button.setTypeface(FontLoader.getTypeface(this, 4));
        button.setText(getString(R.string.button_manual_entry).toUpperCase());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                openManualEntry();
            }
        });

        return button;
    }

    private void openManualEntry() {
        // verificamos que no se este procesando
        if (!this.view.isShowing()) {
            Intent manualEntryIntent = createManualEntryIntent();

            // Forwards the original extras so the manual entry screen receives the same operation
            // data.
            final Bundle extras = getIntent().getExtras();
            if (extras != null) {
                manualEntryIntent.putExtras(extras);
            }

            startActivity(manualEntryIntent);
            // Set so that the onStop triggered by finish does not call closeActivity.
            navigating = true;
            finish();
            ActivityTransitions.slideForward(this);
        }
    }

    protected abstract Intent createManualEntryIntent();

    @Override
    protected void onStart() {
        super.onStart();

        registerHeadsetReceiver();

        // The runnable is posted on the calling thread's looper and runs 300 ms later. Until then
        // readerController is null, which is why prepareReader and showCardPrompt check for null.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                readerController = new CardAnimationController(
                        swipeCardImage, chipCardImage, readerImage, readerBackImage, phoneImage, AbstractReaderActivity.this);
                readerPresenter.deactivateState();
            }
        }, 300);
    }

    protected void registerHeadsetReceiver() {
        // ACTION_HEADSET_PLUG is a sticky broadcast, so registering also delivers the current plug
        // state right away.
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        this.registerReceiver(headsetReceiver, filter);
    }

    public class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // A reader counts as present only when both state and microphone equal 1. Headphones
            // without a microphone (microphone 0), an unplug, or missing extras all reset the
            // presenter.
            if (intent.hasExtra("state") && intent.hasExtra("microphone")) {
                boolean doesPhoneHaveHeadset = (intent.getIntExtra("state", 0) == 1);
                boolean doesHeadsetHaveMicrophone = (intent.getIntExtra("microphone", 0) == 1);

                if (doesPhoneHaveHeadset && doesHeadsetHaveMicrophone) {
                    readerPresenter.initialize();
                } else {
                    readerPresenter.reset();
                }
            } else {
                readerPresenter.reset();
            }
        }
    }

    @Override
    public void showBatteryWarning(final String message, final boolean continueAvailable) {
        // The flag is stored before the menu is invalidated, because onCreateOptionsMenu reads it.
        showContinueOption = continueAvailable;
        lowBatteryText.setText(message);
        lowBatteryLayout.setVisibility(View.VISIBLE);

        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean isBusy() {
        // The presenter treats the screen as busy for as long as the low-battery warning is
        // visible.
        return lowBatteryLayout.getVisibility() == View.VISIBLE;
    }

    protected void hideLowBatteryWarning() {
        lowBatteryLayout.setVisibility(View.GONE);
        supportInvalidateOptionsMenu();
    }

    @Override
    public void showVolumeDialog() {
        // A new dialog is built only when none is showing, so repeated calls do not stack dialogs.
        // Because it cannot be cancelled, it closes only through dismissVolumeDialog or the
        // observer once the volume reaches its maximum.
        if (volumeDialog == null || !volumeDialog.isShowing()) {
            volumeDialog = new AlertDialog.Builder(this).create();
            volumeDialog.setTitle(this.getResources().getString(R.string.volume_dialog_title));
            volumeDialog.setMessage(this.getResources().getString(R.string.volume_dialog_message));
            volumeDialog.setIcon(R.drawable.ic_volume_up_black_36dp);
            volumeDialog.setCancelable(false);

            volumeDialog.show();
        }
    }

    @Override
    public void registerVolumeObserver() {
        // Watches all system settings with notifyForDescendants set to true, so volume changes
        // reach onChange. Registration is skipped while the volume dialog is visible.
        if (volumeDialog == null || !volumeDialog.isShowing()) {
            volumeObserver = new VolumeChangeObserver(getApplicationContext(), new Handler());
            getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
        }
    }

    @Override
    public void prepareReader() {
        // The controller may not exist yet, because onStart creates it after a delay.
        if (readerController != null)
            readerController.onEjectEnd();
    }

    @Override
    public boolean isReaderConnected() {
        // Forces the music stream to its maximum, unmutes the microphone and sets normal mode. It
        // returns true if the volume was already at maximum or reads back as maximum afterwards.
        // For example, with a maximum of 15 and a current volume of 7, it sets 15 and returns true
        // if 15 reads back; if the read-back stays below 15, it returns false.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        audioManager.setMicrophoneMute(false);
        audioManager.setMode(AudioManager.MODE_NORMAL);

        return currVolume == maxVolume || audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == maxVolume;
    }

    @Override
    public boolean isDestroyed() {
        // Activity.isDestroyed exists only from API 17, so older versions fall back to the flag
        // set in onDestroy.
        if (Build.VERSION.SDK_INT <= 16) {
            return activityDestroyed;
        } else {
            return super.isDestroyed();
        }
    }

    @Override
    public void dismissVolumeDialog() {
        if (volumeDialog != null)
            volumeDialog.dismiss();
    }

    @Override
    public void unregisterVolumeObserver() {
        if (volumeObserver != null) {
            getApplicationContext().getContentResolver().unregisterContentObserver(volumeObserver);
            // Clearing the field keeps onStop from unregistering the same observer again.
            volumeObserver = null;
        }
    }

    @Override
    public void muteAudioOutput() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Drops the music stream to 0 with no flags, so no volume UI is shown.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);

        audioManager.setMicrophoneMute(false);
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    @Override
    public boolean isProgressShowing() {
        return view.isShowing();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Every action is ignored while progress is showing, but the item is still passed to
        // super.
        if (!view.isShowing()) {
            if (item.getItemId() == android.R.id.home) {
                if (!view.isShowing())
                    closeActivity();
            } else if (item.getItemId() == R.id.z_actionbar_skip) {
                hideLowBatteryWarning();
            } else if (!view.isShowing() && item.getItemId() == R.id.actionbar_demo_finish) {
                closeActivity();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        // Mirrors the registration in onStart. The reader is stopped every time the screen leaves
        // the foreground.
        unregisterReceiver(headsetReceiver);
        readerPresenter.stopReader();

        if (volumeObserver != null) {
            getApplicationContext().getContentResolver().unregisterContentObserver(volumeObserver);
            volumeObserver = null;
        }
        // Leaving the foreground without a navigation, a finished operation or a pending external
        // result closes the screen.
        if (!navigating && !operationFinished && !awaitingExternalResult) {
            closeActivity();
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Set after super so that isDestroyed on old SDKs reports true only once destruction has
        // run.
        activityDestroyed = true;
    }

    // binds views
    protected void bindViews() {
        // The four typefaces are kept in fields for subclasses, the reader selector and the error
        // view, which use them later.
        secondaryTypeface = FontLoader.getTypeface(this, 2);
        primaryTypeface = FontLoader.getTypeface(this, 1);
        tertiaryTypeface = FontLoader.getTypeface(this, 3);
        buttonTypeface = FontLoader.getTypeface(this, 4);

        simpleMessageLayout = findViewById(R.id.simpleMessageLayout);
        messageText = findViewById(R.id.textViewMessage);
        messageText.setTypeface(primaryTypeface);
        TextView messageText2 = findViewById(R.id.textViewMessage2);
        messageText2.setTypeface(primaryTypeface);
        TextView messageText3 = findViewById(R.id.textViewMessage3);
        messageText3.setTypeface(secondaryTypeface);

        readerImage = findViewById(R.id.imageViewReader);
        readerBackImage = findViewById(R.id.imageViewReaderBack);
        swipeCardImage = findViewById(R.id.imageViewSwipeCard);
        // The swipe card image starts invisible.
        swipeCardImage.setVisibility(View.INVISIBLE);

        lowBatteryText = findViewById(R.id.textViewLowBattery);
        lowBatteryLayout = findViewById(R.id.lowBatteryLayout);

        setupReaderErrorView();

        readerSelectorButton = findViewById(R.id.readerSelectorButton);
        // The selector button is shown only when the reader registry contains the GARDAZO type.
        if (AppConfig.ReaderRegistry.contains(Constants.ReaderType.GARDAZO)) {
            readerSelectorButton.setVisibility(View.VISIBLE);
        } else {
            readerSelectorButton.setVisibility(View.GONE);
        }

        setupReaderSelector();

        chipCardImage = findViewById(R.id.imageChipCard);
        phoneImage = findViewById(R.id.imageViewPhone);
    }

    protected void setupReaderSelector() {
        // setupReaderErrorView has already assigned buttonTypeface and run before this, so the
        // font is ready for the sheet title.
        View bottomSheetView = findViewById(R.id.bottom_sheet_readers);
        TextView textView = bottomSheetView.findViewById(R.id.bottom_sheet_readers_title);
        textView.setTypeface(buttonTypeface);

        // The sheet receives a handler on the current looper, this screen's reader type and the
        // registry, so that it can list the readers and report back through onReaderSelected.
        readersSelector = new SearchBottomSheet(this, bottomSheetView,
                (ListViewCompat) findViewById(R.id.readers_list), new Handler(Looper.myLooper()), Constants.ReaderType.DRD50, AppConfig.ReaderRegistry);

        readerSelectorButton.setText(getString(R.string.audio_reader));
        Drawable audioDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icn_reader_drd_50, null);
        Drawable arrowDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_keyboard_arrow_down, null);
        // Shows the reader icon at the start and a down arrow at the end, and the click handler
        // expands the sheet.
        readerSelectorButton.setCompoundDrawablesWithIntrinsicBounds(audioDrawable, null, arrowDrawable, null);

        readerSelectorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                readersSelector.expand();
            }
        });

    }

    /**
     * Empty, so device discovery callbacks have no effect on this screen.
     */
    @Override
    public void onDeviceFound(BluetoothDevice device) {

    }

    @Override
    public void onDeviceInfoReceived(DeviceInfo deviceInfo) {

    }

    @Override
    public void onReaderSelected(Constants.ReaderType readerType) {
        // Selections are ignored once the screen is leaving, finished, or waiting on an external
        // result.
        if (!navigating && !operationFinished && !awaitingExternalResult) {
            // Only the GARDAZO and BLUEPAD types switch screens; any other type returns without
            // navigating. navigating is set before finish so that onStop does not close the
            // screen, and the name is posted and saved before the new activity starts.
            if (readerType.equals(Constants.ReaderType.GARDAZO)) {
                navigating = true;
                postSelectedReader(getString(R.string.gardazoReader));
                saveReaderName(getString(R.string.gardazoReader));
            } else if (readerType.equals(Constants.ReaderType.BLUEPAD)) {
                navigating = true;
                postSelectedReader(getString(R.string.bluepadReader));
                saveReaderName(getString(R.string.bluepadReader));
            } else {
                return;
            }

            // The subclass resolves the target class from getTargetActivityName. Current extras
            // are forwarded so that the operation data carries over to the other reader screen.
            Intent intent = createReaderIntent(getTargetActivityName());
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }

            startActivity(intent);
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @NonNull
    protected Intent createReaderIntent(String activityName) {
        return new Intent(this, resolveReaderActivity(activityName));
    }

    protected abstract Class<?> resolveReaderActivity(final String className);

    protected abstract void postSelectedReader(String s);

    protected abstract void saveReaderName(String string);

    protected abstract String getTargetActivityName();

    @Override
    public void onReaderDismissed() {
        // Closing the sheet restores the normal message layout and hides the reader error layout.
        clearPrompt();
    }

    @Override
    public void showNetworkError() {
        Intent dialogIntent = new Intent(this.getApplicationContext(), DialogActivity.class);
        dialogIntent.putExtra("dialog_title", this.getResources().getString(R.string.dialog_error_title));
        dialogIntent.putExtra("dialog_text", this.getResources().getString(R.string.No_hay_conexion_a_internet));
        dialogIntent.putExtra("dialog_with_cancel", false);
        dialogIntent.putExtra("dialog_accept_text", this.getResources().getString(R.string.Aceptar));

        // Request code 21 makes onActivityResult reset the presenter flow once the dialog closes.
        this.startActivityForResult(dialogIntent, 21);
    }

    protected void setupReaderErrorView() {
        readerErrorLayout = findViewById(R.id.error_on_reader_init);
        readerErrorLayout.setVisibility(View.GONE);

        TextView textView = findViewById(R.id.cantInit);
        textView.setTypeface(buttonTypeface);
    }

    @Override
    public void showInitializing() {
        // Swaps the message layout for the reader error layout. clearPrompt swaps them back.
        readerErrorLayout.setVisibility(View.VISIBLE);
        simpleMessageLayout.setVisibility(View.GONE);
    }

    @Override
    public void clearPrompt() {
        readerErrorLayout.setVisibility(View.GONE);
        simpleMessageLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void startRefundPayment(final PaymentData transactionData) {

        // The request combines the operation id, the amount and the card data. The operation
        // currency code goes into the operation reference field.
        final RefundRequest requestData = new RefundRequest();

        requestData.setOperationId(this.operationId);

        requestData.setAmount(this.amount);

        requestData.setOperationReference(operationCurrency);

        requestData.setPaymentData(transactionData);

        // The subclass receives the card data before the network request is sent.
        onPaymentDataRead(transactionData);

        // The call is authorised with the current user's id and token. All three callbacks below
        // lead either to showPaymentResult or to showServerError.
        getOperationsApi().
                makeRefund(CardPaymentParams.buildCardParams(requestData, "drd50"), getCurrentUser().getId(), getCurrentUser().getToken()).
                enqueue(new ResultCallback<JsonObject>() {
                    @Override
                    public void handleSuccess(final JsonObject result) {
                        // Always true in this class. A subclass can override validateResponse to
                        // stop here without navigating.
                        if (!validateResponse(result))
                            return;

                        view.completeWithMessage(getString(R.string.Reembolsado_correctamente));

                        // If parsing or navigation throws, the error is only printed and the
                        // screen stays where it is.
                        try {
                            final RefundRequest refundRequest = RefundParser.parseRefund(result, getHistoryStore(), operationId,
                                    amount, getOperationCurrencyCode(), transactionData);

                            showPaymentResult(refundRequest.getOperationId(), getCurrentTransaction() , getSale(),
                                    getPaymentMethodSelection(), transactionData.getDisplayName(),
                                    transactionData.getCardNumber(), transactionData.getBankName());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void handleHttpError(final int status, final ResponseBody error) {
                        // Hides the progress overlay, turns the status and body into a message,
                        // and passes along the error code from the body.
                        hideLoading();

                        final String message = ErrorMessages.translateHttpError(status, error, getApplicationContext());

                        showServerError(String.valueOf(status), message, ErrorMessages.extractErrorCode(error));
                    }

                    @Override
                    public void handleFailure(final Throwable t) {
                        hideLoading();

                        final String message = ErrorMessages.noConnectionMessage(t, getApplicationContext());
                        // Null id and code make showServerError fall back to conexion_error and
                        // conexion.
                        showServerError(null, message, null);
                    }
                });
    }

    @Override
    public boolean validateResponse(final JsonObject transactionData) {
        return true;
    }

    @Override
    public abstract void onPaymentDataRead(PaymentData paymentData);

    protected abstract AppSettings getCurrentTransaction();

    protected abstract CurrentSale getSale();

    protected abstract OperationsInterface getOperationsApi();

    protected abstract User getCurrentUser();

    protected abstract HistoryStore getHistoryStore();

    protected abstract String getOperationCurrencyCode();

    protected abstract PaymentMethodConfig getPaymentMethodSelection();

    @Override
    public void showInstallments(final String cardToken, final int installmentType) {
        storeCardToken(cardToken);

        final PaymentMethodConfig paymentMethod = getPaymentMethodSelection();

        Intent activityIntent;

        // a single option: its installment count is passed on directly
        if (paymentMethod.getSortedOptions().size() == 1) {
            // The single option's installment count goes straight to the installment screen, which
            // skips the method choice.
            final int gatewayInstallmentType = paymentMethod.getSortedOptions().get(0).getInstallmentCount();

            activityIntent = createInstallmentIntent();
            activityIntent.putExtra("com.ixvaza.paymentMethodHash", paymentMethod.getAlias());
            activityIntent.putExtra("com.ixvaza.installment", gatewayInstallmentType);
        } else {
            activityIntent = createPaymentMethodIntent();
            activityIntent.putExtra("com.ixvaza.paymentMethodHash", paymentMethod.getAlias());
        }

        // installmentType is sent under peiValueExtra on both branches.
        activityIntent.putExtra(PaymentBaseActivity.peiValueExtra, installmentType);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // putExtras replaces keys that already exist, so a key already present in the original
            // extras overrides the value set above.
            activityIntent.putExtras(extras);
        }

        this.startActivity(activityIntent);
        ActivityTransitions.slideForward(this);
        this.finish();

        // finish does not run onStop synchronously, so the flag is still set before onStop checks
        // it.
        navigating = true;
    }

    protected abstract void storeCardToken(String cardToken);

    protected abstract Intent createInstallmentIntent();

    protected abstract Intent createPaymentMethodIntent();

    @Override
    public void showServerError(final String transactionId, final String message, final String errorCode) {
        // Marks the operation finished so that stopping this screen for the dialog does not close
        // it.
        operationFinished = true;

        // Null arguments get defaults; for example, handleFailure passes nulls and ends up with
        // the without_connection text, conexion_error and conexion.
        final String errorMessage = message != null ? message : this.getString(R.string.without_connection);
        final String errorTransactionId = transactionId != null ? transactionId : "conexion_error";
        final String errorCode2 = errorCode != null ? errorCode : "conexion";


        Intent dialogIntent = new Intent(getApplicationContext(), DialogActivity.class);
        dialogIntent.putExtra("dialog_text", errorMessage);
        dialogIntent.putExtra("dialog_with_cancel", false);
        dialogIntent.putExtra("dialog_title", "Error");

        // Code 21 resets the presenter flow once the dialog is dismissed.
        startActivityForResult(dialogIntent, 21);

        // The invalid_reader code goes to its own handler, and otherwise the refund or payment
        // handler runs depending on isRefund. Each handler is called right after the dialog
        // starts, without waiting for it to close.
        if (errorCode2.equals("invalid_reader")) {
            showInvalidReaderError(errorTransactionId, errorMessage);
        } else {
            if (isRefund) {
                showRefundError(errorTransactionId, errorMessage);
            } else {
                showPaymentError(errorTransactionId, errorMessage);
            }
        }
    }

    protected abstract void showInvalidReaderError(String errorTransactionID, String errorMessage);

    protected abstract void showPaymentError(String errorTransaction, String errorMessage);

    protected abstract void showRefundError(String errorTransaction, String errorMessage);

    @Override
    public void hideLoading() {
        // Posts to the UI thread so that the method can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.hide();
            }
        });
    }

    @Override
    public void showCardPrompt() {
        if (readerController != null)
            readerController.onCardSlideEnd();
    }

    @Override
    public void showDeviceConnect() {
        // Restores full opacity on the message layout before the subclass starts the animation
        // with the current controller, which may still be null before the onStart delay ends.
        simpleMessageLayout.setAlpha(1.0f);

        runCardAnimation(readerController);
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while progress is showing.
        if (!view.isShowing()) {
            closeActivity();
        }
    }

    protected abstract void runCardAnimation(CardAnimationController readerController);

    protected void closeActivity() {
        // navigating is set first so that the onStop that follows finish does not call
        // closeActivity again. The reader is stopped before the screen leaves.
        navigating = true;
        readerPresenter.stopReader();

        this.finish();
        ActivityTransitions.slideBack(this);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // Codes 21 and 100 to 103 reset the presenter flow. Code 55 clears the external wait and
        // resumes only on RESULT_OK. Any other code goes to super.
        switch (requestCode) {
            case 21:
                readerPresenter.resetFlow();
                break;

            case requestCodeFirst:
            case requestCodeSecond:
            case requestCodeThird:
            case requestCodeFourth:
                readerPresenter.resetFlow();
                break;

            case 55:
                awaitingExternalResult = false;
                if (resultCode == RESULT_OK) {
                    resumeAfterDialog();
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    protected abstract void resumeAfterDialog();

    @Override
    public void showProcessing(final String version) {
        // The given string becomes the message on the progress overlay.
        view.setMessage(version);
    }

    @Override
    public void showMessage(final String message) {
        messageText.setText(message);
    }

    @Override
    public void showError(final String errorTitle, final String errorMessage, final int resultCode) {
        // The caller chooses the request code. Passing 21 or 100 to 103 resets the flow when the
        // dialog closes, and 55 takes the resume path.
        operationFinished = true;

        Intent dialogIntent = new Intent(getApplicationContext(), DialogActivity.class);
        dialogIntent.putExtra("dialog_text", errorMessage);
        dialogIntent.putExtra("dialog_with_cancel", false);
        dialogIntent.putExtra("dialog_title", errorTitle);

        startActivityForResult(dialogIntent, resultCode);
    }

    @Override
    public void showReadingCard(final String message) {
        view.showWithMessage(message);
    }

    @Override
    public void showSuccess(final String message) {
        view.completeWithMessage(message);
    }

    @Override
    public void showCardReading() {
        // Expects readerController, which is created 300 ms after onStart, to exist already.
        readerController.onEjectEnd();
    }

    @Override
    public void showChipReading() {
        readerController.onInsertEnd();
    }

    @Override
    public void showPaymentResult(final int transactionId, final AppSettings settings, final CurrentSale sale,
                                  final PaymentMethodConfig paymentMethod, final String cardHolderName, final String cardNumber,
                                  final String bankName) {

        // The limit stays 0 for refunds or when no positive limit is configured.
        double signatureLimitAmount = 0;

        if (!isRefund && settings.getSignatureLimitAmount() > 0) {
            // convert the signature limit into the sale's currency when they differ
            if (!sale.getCurrencyCode(settings.getCurrencies(), this).equals(settings.getSignatureLimitCurrencyCode())) {
                final double rateForPrimary = sale.getCurrency().getExchangeRate();
                final double rateForSignatureLimit = Currency.findByCode(settings.getCurrencies(), settings.getSignatureLimitCurrencyCode()).getExchangeRate();
                // Converts the limit through both exchange rates. For example, a limit of 100, a
                // sale rate of 2 and a limit-currency rate of 4 give 100 / 2 * 4 = 200.
                signatureLimitAmount = settings.getSignatureLimitAmount() / rateForPrimary * rateForSignatureLimit;
            } else {
                signatureLimitAmount = settings.getSignatureLimitAmount();
            }
        }

        final Intent intent;

        // This branch is taken only for payments whose converted limit is above the sale amount;
        // for example, a limit of 200 and a sale of 150 lead here.
        if (!isRefund && signatureLimitAmount > sale.getAmount()) {

            // An existing operation opens the screen from createRefundIntent with the send-invoice
            // flag set. A new sale opens the send-invoice screen.
            if (operationId > 0) {
                intent = createRefundIntent();
                final Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    intent.putExtras(extras);
                }

                // refund
                if (isRefund) {
                    intent.putExtra("com.ixvaza.operationId", transactionId);
                }

                intent.putExtra("com.ixvaza.operation_send_invoice", true);

            } else {
                intent = createSendInvoiceIntent();
                final Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    intent.putExtras(extras);
                }
                final Bundle extras2 = getIntent().getExtras();
                if (extras2 != null) {
                    intent.putExtras(extras2);
                }
                intent.putExtra("com.ixvaza.create_to_send_invoice", true);
                // The new transaction id is sent under both the new and the transaction operation
                // keys.
                intent.putExtra("com.ixvaza.new_operationId", transactionId);
                intent.putExtra("com.ixvaza.transaction_operationId", transactionId);
            }
        } else {
            // In this branch the transaction is saved first, with the bank name passed as the
            // second argument.
            this.saveTransaction(transactionId, bankName);

            intent = createInvoiceIntent();
            final Bundle extras = getIntent().getExtras();
            if (extras != null) {
                intent.putExtras(extras);
            }
            intent.putExtra("com.ixvaza.transaction_operationId", transactionId);
            intent.putExtra("com.ixvaza.new_operationId", transactionId);
            // The original operation id is added only for existing operations, and the payment
            // method alias only for payments.
            if (operationId > 0) {
                intent.putExtra("com.ixvaza.base_operationId", operationId);
            }
            if (!isRefund)
                intent.putExtra("com.ixvaza.paymentMethodHash", paymentMethod.getAlias());
        }

        // A null holder name or card number falls back to the sale's stored payment data.
        final String finalCardHolderName = cardHolderName == null ? sale.getPayment().getPaymentData().getDisplayName() : cardHolderName;
        final String finalCardNumber = cardNumber == null ? sale.getPayment().getPaymentData().getCardNumber() : cardNumber;

        intent.putExtra(Constants.KEY_CARD_HOLDER, finalCardHolderName);
        intent.putExtra(Constants.KEY_CARD_NUMBER, finalCardNumber);

        // Set before the next screen starts, so that the onStop after finish leaves the reader
        // flow alone. buildNextIntent lets the subclass wrap or replace the intent.
        navigating = true;

        startActivity(buildNextIntent(intent));
        finish();
        ActivityTransitions.slideForward(AbstractReaderActivity.this);
    }

    protected abstract Intent buildNextIntent(Intent intent);

    protected abstract void saveTransaction(int transactionId, String cardNumber);

    protected abstract Intent createInvoiceIntent();

    protected abstract Intent createSendInvoiceIntent();

    protected abstract Intent createRefundIntent();

    protected abstract ArrayList<Currency> getCurrencies();

    /**
     * Receives settings changes while it is registered. Once the volume dialog is visible and the
     * music stream is at maximum, it dismisses the dialog and reactivates the presenter's current
     * state.
     */
    private class VolumeChangeObserver extends ContentObserver {
        private AudioManager audioManager;

        public VolumeChangeObserver(final Context context, final Handler handler) {
            super(handler);

            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Returns false so that this observer does not get notifications for changes it made
            // itself.
            return false;
        }

        @Override
        public void onChange(final boolean selfChange) {
            final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            final int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            Log.e("entre a change", "");

            if (volumeDialog != null && volumeDialog.isShowing()) {
                // Nothing happens until the volume is exactly at maximum; for example, 14 out of
                // 15 keeps the dialog open.
                if (currentVolume == maxVolume) {
                    volumeDialog.dismiss();
                    readerPresenter.activateCurrentState();
                }
            }
        }
    }

    /**
     * Called once in onCreate, after the progress indicator has been created.
     */
    protected abstract ReaderPresenter createReaderPresenter();

    /**
     * Receives the main frame from the layout and returns the overlay that becomes view.
     */
    protected abstract ProgressIndicator createProgressIndicator(final FrameLayout mainFrame);
}
