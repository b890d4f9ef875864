/*
 * Drives a form screen for creating, editing or deleting a buyer record, with the service, cache,
 * callbacks, navigation and session supplied by a concrete subclass through the abstract hooks.
 * Intent extras choose the mode: with the send-invoice flag, the extra fields start collapsed, the
 * delete button is hidden and leaving forwards to the next activity; otherwise leaving calls
 * navigateBack. Saving validates the inputs, builds a Client and enqueues a request whose callback
 * comes from createSaveCallback. The protected hooks onSaveSuccess, onDeleteSuccess, showError and
 * resetRequestState have no caller in this class. The shared requestInProgress flag blocks a
 * second request and both action bar buttons while one is in flight.
 */
package com.ixvaza.buyers;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvaza.dialogs.DialogActivity;
import com.ixvaza.model.Client;
import com.ixvaza.model.ClientJson;
import com.ixvaza.model.ClientManager;
import com.ixvaza.model.Constants;
import com.ixvaza.model.Installments;
import com.ixvaza.model.CurrentSale;
import com.ixvaza.model.User;
import com.ixvaza.mpossdk.R;
import com.ixvaza.utils.ActivityTransitions;
import com.ixvaza.utils.FontLoader;
import com.ixvaza.utils.InputValidator;
import com.ixvaza.utils.KeyboardUtils;
import com.ixvaza.utils.PrefsStore;
import com.ixvaza.utils.httpClient.interfaces.BuyersInterface;
import com.ixvaza.utils.httpClient.params.BuyerParams;
import com.ixvaza.view.LoadingOverlay;
import com.google.gson.JsonObject;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

public abstract class BuyerFormActivity extends AppCompatActivity {

    private Typeface captionTypeface      ;
    private Typeface bodyTypeface ;
    private Typeface titleTypeface ;
    private Typeface linkTypeface  ;

    private EditText emailInput          ;
    private EditText phoneInput          ;
    private EditText addressInput        ;
    private EditText provinceInput       ;
    private EditText zipCodeInput        ;
    private EditText cityInput           ;
    private EditText fullNameInput;
    private TextView birthdateView      ;
    private TextView countryView        ;
    private TextView provinceLabel      ;
    private TextView moreInfoLabel     ;
    private ImageButton moreInfoButton    ;
    protected EditText idNumberInput         ;
    private LinearLayout moreInfoToggleLayout;
    private LinearLayout moreInfoContainer   ;
    private LinearLayout deleteButton;

    private TextView titleView       ;
    private TextView doneView ;

    /**
     * Birth date as a "yyyy-MM-dd" string, the only form displayBirthDate and the picker can
     * parse. It comes from the picker or the loaded buyer and survives recreation through
     * onSaveInstanceState.
     */
    private String birthDate          ;

    /**
     * Read from the intent before initViews runs, because initViews uses it to show or hide the
     * mail prompt.
     */
    private boolean sendInvoiceMode ;
    /**
     * Set to true only by onSaveSuccess, and forwarded to the next activity as
     * "com.ixvaza.invoice_sended".
     */
    private boolean invoiceSent  ;

    /**
     * Buyer being edited, or null when a new one is being created; null also keeps the delete
     * button hidden.
     */
    protected Client buyer;
    /**
     * Index-aligned with countries: the picker shows countryNames[i] and reads the id from
     * countries.get(i).
     */
    private String[] countryNames;
    /**
     * Selected country id; zero, the default, means none is chosen, so the picker preselects
     * nothing.
     */
    private int countryId;
    /**
     * Country entries stored in Installments objects: count holds the country id, note the name
     * and label the country code.
     */
    private List<Installments> countries;
    /**
     * Starts as the holder document from the intent; saveBuyer replaces it with the id number
     * field whenever that field is not blank.
     */
    private String holderDocument;
    private String cardHolderDocumentType;
    /**
     * Null when the extra is missing or cannot be cast; saveBuyer then shows the "saving" message.
     */
    protected Constants.ClientType action;
    /**
     * Defaults to 0 when the extra is absent, and saveBuyer sends it as the buyer status.
     */
    protected int operationId;
    /**
     * True from the moment a save or delete is enqueued until resetRequestState clears it; while
     * true, both action bar buttons and deleteBuyer do nothing.
     */
    protected boolean requestInProgress = false;

    protected LoadingOverlay loadingView;
    /**
     * Whether the optional fields are shown; the email keyboard action and the email-to-birthdate
     * focus jump depend on it.
     */
    private boolean moreInfoExpanded = false;

    // METODOS ABSTRACTOS A IMPLEMENTAR POR CADA LAYER

    // Set the local dependenes for your layer
    protected abstract void setupDependencies();

    // Take buyers servive from your layer
    protected abstract BuyersInterface getBuyersService();

    // Take buyers cache from your layer
    protected abstract ClientManager getBuyersCache();

    // Get class for the Save Image Service

    protected abstract Class getSaveImageServiceClass();

    // Get the class for the view to navigate
    protected abstract Class getNextActivityClass();

    // Define the behavior for the back button
    protected abstract void navigateBack();

    // Define the create callback for the current layer
    protected abstract Callback<JsonObject> createSaveCallback(Client buyer);

    // Define the delete callback for the current layer
    protected abstract Callback<JsonObject> createDeleteCallback();

    // Define the countries callback for the current layer
    protected abstract Callback<JsonObject> createCountriesCallback();

    // Define a way to find a buyer using a hash
    protected abstract Client loadBuyerByHash(String hash);

    // Get the logged-in user from your layer
    protected abstract User getCurrentUser();

    // Get the current sale session from your layer
    protected abstract CurrentSale getSession();

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back at the end of onCreate, after fillFormWithBuyer, so a date or country chosen
        // before recreation wins over the stored buyer's values.
        outState.putString("birthDate", birthDate);
        outState.putInt("countryId", countryId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("oncreate","");
        // Runs before any other abstract hook, since loadBuyerByHash and getSession are used
        // further down in onCreate.
        setupDependencies();

        setContentView(R.layout.clients_create_activity);

        sendInvoiceMode = getIntent().getBooleanExtra("com.ixvaza.create_to_send_invoice", false);
        holderDocument = getIntent().getStringExtra("com.ixvaza.holder_document");
        cardHolderDocumentType = getIntent().getStringExtra("com.ixvaza.card_holder_document_type");

        // getSerializableExtra can return a value of another type, so the cast is guarded and any
        // failure leaves action null.
        try{
            action = (Constants.ClientType) getIntent().getSerializableExtra("com.ixvaza.action");
        }catch (Exception ex){
            action = null;
        }

        operationId = getIntent().getIntExtra("com.ixvaza.transaction_operationId", 0);
        Log.e("operationId",String.valueOf(operationId));
        String buyerHash = getIntent().getStringExtra("com.ixvaza.clientHash");
        if(buyerHash != null) {
            Log.e("Activity clientHash", buyerHash);
        }

        // Created before onStart, where parseCountries appends to this list.
        countries = new ArrayList<Installments>();

        // initViews must run before setupListeners, because the listeners are attached to the
        // views it looks up.
        initViews();
        setupListeners();

        LayoutInflater inflater = LayoutInflater.from(this);

        // An empty hash is treated like no hash, which means the form creates a new buyer.
        if (buyerHash != null && buyerHash.length()!=0){
            Log.e("CreateBuyerActivity", buyerHash);
            buyer = loadBuyerByHash(buyerHash);
        } else {
            buyer = null;
        }

        // Send-invoice mode: the done button reads "Enviar", cancel reads "Omitir", and deleting
        // is not offered.
        if (sendInvoiceMode) {
            View customActionBarView = inflater.inflate(R.layout.action_bar_custom_two_buttons, new LinearLayout(getApplicationContext()), false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            // bindActionBar calls setCustomView, which gives the inflated view its Toolbar parent.
            // It must run before the cast on the next line, and it must also run before doneView
            // is used.
            bindActionBar(customActionBarView);
            ((Toolbar) customActionBarView.getParent()).setContentInsetsAbsolute(0, 0);
            doneView.setText(getString(R.string.Enviar).toUpperCase());

            deleteButton.setVisibility(View.GONE);

            if(buyer == null) {
                String prefillBuyerName = "";
                // Prefills the name with the card holder when the session payment is a card. Any
                // exception in that chain is swallowed, leaving the name empty.
                try {
                    if( getSession().getPayment().getPaymentType() == Constants.PaymentType.CARD) {
                        prefillBuyerName = getSession().getPayment().getCard().getHolderName();
                    }
                } catch (Exception ex) {
                    // Ignored
                }
                fullNameInput.setText(prefillBuyerName);
            } else {
                // completar la información del comprador
                fillFormWithBuyer();
            }

            // The optional fields start hidden behind the "more information" toggle, which the
            // expand animation in setupListeners removes.
            moreInfoToggleLayout.setVisibility(View.VISIBLE);
            moreInfoContainer.setVisibility(View.GONE);

            ((TextView) customActionBarView.findViewById(R.id.action_cancel_textview)).setText(getString(R.string.Omitir).toUpperCase());

            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);

        } else {
            // Outside send-invoice mode, every field is shown at once and there is no toggle.
            moreInfoToggleLayout.setVisibility(View.GONE);
            moreInfoExpanded = true;
            moreInfoContainer.setVisibility(View.VISIBLE);

            // New buyer: the done button reads the "new" label and delete stays hidden because
            // there is nothing to delete yet.
            if(buyer == null) {
                View customActionBarView = inflater.inflate(R.layout.action_bar_custom_two_buttons, new LinearLayout(getApplicationContext()), false);
                getSupportActionBar().setDisplayShowHomeEnabled(false);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setDisplayShowCustomEnabled(true);
                bindActionBar(customActionBarView);
                ((Toolbar) customActionBarView.getParent()).setContentInsetsAbsolute(0, 0);
                deleteButton.setVisibility(View.GONE);
                doneView.setText(getString(R.string.action_bar_new_button).toUpperCase());
            } else {
                View customActionBarView = inflater.inflate(R.layout.action_bar_custom_two_buttons, new LinearLayout(getApplicationContext()), false);
                getSupportActionBar().setDisplayShowHomeEnabled(false);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setDisplayShowCustomEnabled(true);
                bindActionBar(customActionBarView);
                ((Toolbar) customActionBarView.getParent()).setContentInsetsAbsolute(0, 0);

                // Deleting is offered only here, when an existing buyer was loaded;
                // showDeleteConfirmation depends on buyer being non-null.
                deleteButton.setVisibility(View.VISIBLE);
                // completar la información del comprador
                fillFormWithBuyer();
            }
        }

        // Restores the date and country saved by onSaveInstanceState and redraws the date text.
        if (savedInstanceState != null) {
            birthDate = savedInstanceState.getString("birthDate");
            countryId = savedInstanceState.getInt("countryId");
            displayBirthDate(birthDate);
        }

    }

    /**
     * The hardware back key does nothing; the screen can only be left through the action bar
     * cancel button or after a successful request.
     */
    @Override
    public void onBackPressed(){
        // Back navigation is disabled; the action bar buttons are used instead
    }

    @Override
    protected void onStart() {

        Log.e("onstart","");
        super.onStart();
        // The countries JSON cached in preferences under "IxvaZaCommons". When it is missing or
        // empty, a request is enqueued instead, and countryNames stays unset until parseCountries
        // runs with a response.
        String countries = PrefsStore.readStringPref("com.ixvaza.countries", "IxvaZaCommons", this);

        if (countries == null || countries.length() == 0){
            getBuyersService().getCountries(getCurrentUser().getId(), getCurrentUser().getToken()).enqueue(createCountriesCallback());
        }

        if (countries != null && countries.length() > 0){
            parseCountries(countries);
        }

    }

    /**
     * Expects {"data":[{"countryId":…,"countryName":…,"countryCode":…}, …]}. For two entries,
     * countryNames becomes [name0, name1] and countries gets two items at indexes 0 and 1 holding
     * the matching ids.
     */
    protected void parseCountries(String countries){

        try {

            JSONObject json = new JSONObject(countries);
            JSONArray value = json.getJSONArray("data");

            Integer countriesCount = value.length();
            String[] listItems = new String[countriesCount];

            for ( int i = 0; i<countriesCount;i++){
                JSONObject country = value.getJSONObject(i);
                String countryName = country.getString("countryName");
                listItems[i] = countryName;

                Installments item = new Installments();
                item.setCount(country.getInt("countryId"));
                item.setNote(countryName);
                item.setLabel(country.getString("countryCode"));
                // add(i, item) inserts at position i, shifting any entries already in the list.
                this.countries.add(i,item);
            }

            // Assigned only after the whole loop succeeds. On a parse error, countryNames keeps
            // its old value while countries may already hold some of the new entries.
            countryNames = listItems;

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    private void bindActionBar(View customActionBarView){
        // Both buttons ignore taps while a request is in flight, so a slow save cannot be left or
        // resubmitted.
        customActionBarView.findViewById(R.id.action_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (requestInProgress){
                    return;
                }
                goBackOrReturn();
            }
        });
        customActionBarView.findViewById(R.id.action_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (requestInProgress){
                    return;
                }
                saveBuyer();
            }
        });

        // titleView and doneView are looked up in the custom bar; onCreate sets the done label
        // through doneView right after this method returns.
        titleView = (TextView) customActionBarView.findViewById(R.id.title);
        if (titleView != null){
            titleView.setTypeface(titleTypeface);
        }
        doneView   =  (TextView) customActionBarView.findViewById(R.id.action_done_textview);
        if (doneView != null){
            doneView.setTypeface(titleTypeface);
        }


        getSupportActionBar().setCustomView(customActionBarView);
    }

    /**
     * In send-invoice mode, leaving always moves forward to the next activity; otherwise the
     * subclass decides where back goes.
     */
    protected void goBackOrReturn() {
        if (sendInvoiceMode) {
            returnResultAndFinish();
        } else {
            navigateBack();
        }
    }

    protected void returnResultAndFinish() {

        Intent nextIntent = createNextIntent();

        // Copies every extra this screen received, so the next activity sees the same keys plus
        // the invoice flag.
        nextIntent.putExtras(getIntent().getExtras());
        nextIntent.putExtra("com.ixvaza.invoice_sended", invoiceSent);

        /* Start the next activity */
        startActivity(nextIntent);

        finish();
        // The slide transition is applied after finish, as the screen is replaced rather than
        // stacked.
        ActivityTransitions.slideForward(this);
    }

    @NonNull
    protected Intent createNextIntent() {
        return new Intent(getApplicationContext(), getNextActivityClass());
    }

    protected void initViews() {

        // The four typefaces are fetched from FontLoader by index and reused for all fields and
        // labels below.
        captionTypeface = FontLoader.getTypeface(this, 2);
        titleTypeface = FontLoader.getTypeface(this, 1);
        bodyTypeface = FontLoader.getTypeface(this, 3);
        linkTypeface = FontLoader.getTypeface(this, 4);


        fullNameInput = (EditText) findViewById(R.id.editTextFullName);
        fullNameInput.setTypeface(bodyTypeface);
        emailInput = (EditText) findViewById(R.id.editTextEmail);
        emailInput.setTypeface(bodyTypeface);
        addressInput = (EditText) findViewById(R.id.editTextAddress);
        addressInput.setTypeface(bodyTypeface);
        cityInput = (EditText) findViewById(R.id.editTextCity);
        cityInput.setTypeface(bodyTypeface);
        provinceInput = (EditText) findViewById(R.id.editTextProvince);
        provinceInput.setTypeface(bodyTypeface);
        zipCodeInput = (EditText) findViewById(R.id.editTextZipCode);
        zipCodeInput.setTypeface(bodyTypeface);
        phoneInput = (EditText) findViewById(R.id.editTextPhone);
        phoneInput.setTypeface(bodyTypeface);

        TextView textInsertMail   =  (TextView) findViewById(R.id.textInsertMail);
        textInsertMail.setTypeface(titleTypeface);

        idNumberInput = (EditText) findViewById(R.id.editTextIdNumber);
        idNumberInput.setTypeface(bodyTypeface);

        // The mail prompt container is visible only in send-invoice mode, which is why
        // sendInvoiceMode must be read before this method.
        if (!sendInvoiceMode) {
            findViewById(R.id.containerInsertMail).setVisibility(View.GONE);
        }

        TextView textView1   =  (TextView) findViewById(R.id.textView1);
        textView1.setVisibility(View.GONE);

        TextView textViewMoreData = (TextView) findViewById(R.id.textViewMoreData);
        textViewMoreData.setTypeface(linkTypeface);

        deleteButton = (LinearLayout) findViewById(R.id.buttonDelete);

        TextView textViewDelete = (TextView) findViewById(R.id.textViewDelete);
        textViewDelete.setTypeface(bodyTypeface);

        birthdateView = (TextView) findViewById(R.id.textViewBirthdate);
        birthdateView.setTypeface(bodyTypeface);

        countryView = (TextView) findViewById(R.id.textViewCountry);
        countryView.setTypeface(bodyTypeface);
        provinceLabel = (TextView) findViewById(R.id.textViewProvince);
        provinceLabel.setTypeface(bodyTypeface);

        countryView.setTypeface(bodyTypeface);


        moreInfoToggleLayout = (LinearLayout) findViewById(R.id.showMoreInformationLayout);
        moreInfoContainer = (LinearLayout) findViewById(R.id.moreInformationLayout);


        moreInfoLabel  = (TextView) findViewById(R.id.textView2);
        moreInfoLabel.setTypeface(bodyTypeface);
        moreInfoButton    = (ImageButton) findViewById(R.id.imageButton1);

        // The overlay is attached to the main frame and shown with a message by saveBuyer and
        // deleteBuyer.
        loadingView = new LoadingOverlay(this, ((FrameLayout) findViewById(R.id.mainFrame)));

    }

    /**
     * The email keyboard shows "Next" when the optional fields are visible, so typing continues
     * into them, and "Done" when email is the last visible field.
     */
    private void updateImeOptions() {

        if (moreInfoExpanded) {
            emailInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        } else {
            emailInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
    }

    protected void setupListeners() {

        // Shared by the "more information" label and its arrow button.
        View.OnClickListener expandMoreInfo= new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                moreInfoExpanded  = true;
                // Slides the toggle row down by its own height plus 500 pixels over 300 ms.
                ObjectAnimator animation = ObjectAnimator.ofFloat(moreInfoToggleLayout, "translationY", 0, moreInfoToggleLayout.getHeight() + 500);
                animation.setDuration(300);
                animation.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The container is made visible at the start, so the fields appear while
                        // the toggle slides out. Only at the end is the toggle removed and the
                        // keyboard action switched to "Next".
                        moreInfoContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {}

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        moreInfoToggleLayout.setVisibility(View.GONE);
                        updateImeOptions();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {}
                });

                animation.start();


            }

        };

        // When the optional fields are shown, the email keyboard action moves focus to the birth
        // date, which opens the picker through its focus listener. Returning false leaves the
        // default action handling in place.
        emailInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                 if (moreInfoExpanded) {
                    birthdateView.requestFocus();
                    return false;
                } else {
                    return false;
                }
            }
        });

        moreInfoLabel.setOnClickListener(expandMoreInfo);
        moreInfoButton.setOnClickListener(expandMoreInfo);


        // A tap and a gain of focus both open the date picker, so reaching the field through
        // keyboard navigation opens it too.
        birthdateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DatePickerFragment dateFragment = new DatePickerFragment();
                dateFragment.setListener(dateListener);
                dateFragment.show(getSupportFragmentManager(), "datePicker");
            }

        });

        birthdateView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    DatePickerFragment dateFragment = new DatePickerFragment();
                    dateFragment.setListener(dateListener);
                    dateFragment.show(getSupportFragmentManager(), "datePicker");
                }
            }

        });

        // The country picker likewise opens on a tap or when the field gains focus.
        countryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountryPicker();
            }

        });

        countryView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    showCountryPicker();
                }
            }

        });

        addressInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Called on every focus change, gained or lost, since hasFocus is not checked.
                KeyboardUtils.showKeyboard(BuyerFormActivity.this, addressInput);
            }
        });

        // Sets the initial email keyboard action from moreInfoExpanded, which is still false at
        // this point.
        updateImeOptions();

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteConfirmation();
            }
        });

    }

    /**
     * The "clientName" token in the confirmation text is replaced with the buyer's name. Request
     * code 21 is what onActivityResult checks before deleting.
     */
    private void showDeleteConfirmation() {
        Intent dialogIntent = new Intent(getApplicationContext(), DialogActivity.class);
        String warningText = getString(R.string.delete_confirmation).replace("clientName", buyer.getFullName());
        dialogIntent.putExtra("dialog_title", getString(R.string.Eliminar));
        dialogIntent.putExtra("dialog_text", warningText);
        dialogIntent.putExtra("dialog_accept_text", getString(R.string.Eliminar));
        startActivityForResult(dialogIntent, 21);
    }

    private void deleteBuyer() {
        if (requestInProgress){
            return;
        }

        // Set before enqueuing and not cleared here; resetRequestState or leaving the screen ends
        // the blocked state.
        requestInProgress = true;

        // The buyer id is sent as a string together with the current user's id and token.
        Call<JsonObject> request = getBuyersService().deleteBuyer(getCurrentUser().getId(), getCurrentUser().getToken(), String.valueOf(buyer.getBuyerId()));

        loadingView.showWithMessage(getString(R.string.loading_deleting));
        request.enqueue(createDeleteCallback());
    }

    /**
     * The overlay is hidden after a 50 ms delay through a Handler rather than at once.
     * requestInProgress is not changed here.
     */
    protected void showError(String errorMessage){

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                loadingView.hide();
            }
        }, 50);

        // A null or empty message falls back to a fixed Spanish text, and the dialog is shown with
        // no cancel button.
        if (errorMessage == null || errorMessage.isEmpty()){
            errorMessage = "No se pudo realizar la acción.";
        }

        Intent dialogIntent = new Intent(getApplicationContext(), DialogActivity.class);
        dialogIntent.putExtra("dialog_text", errorMessage);
        dialogIntent.putExtra("dialog_with_cancel", false);
        dialogIntent.putExtra("dialog_title", "Error");
        startActivity(dialogIntent);
    }

    /**
     * Copies the loaded buyer into the form fields.
     */
    private void fillFormWithBuyer() {

        Log.e("CreateBuyerActivity", "completeInformationWithBuyer");
        fullNameInput.setText(buyer.getFullName());

        emailInput.setText(buyer.getEmail());
        idNumberInput.setText(buyer.getDocumentNumber());

        // The stored birth date is kept in birthDate as well as shown, so saving without opening
        // the picker sends it back unchanged.
        birthDate = buyer.getBirthdate();
        if (birthDate != null) {
            displayBirthDate(birthDate);
        }

        addressInput.setText(buyer.getAddress());
        cityInput.setText(buyer.getCity());
        zipCodeInput.setText(buyer.getZipCode());
        phoneInput.setText(buyer.getPhone());
        provinceInput.setText(buyer.getProvince());

        // The id is always copied, but the country name is shown only when the id is positive and
        // a name is present.
        countryId = buyer.getCountryId();

        if (countryId > 0 && buyer.getCountry() != null && buyer.getCountry().length() > 0) {
            countryView.setText(buyer.getCountry());
        }

    }

    /**
     * java.sql.Date.valueOf parses only "yyyy-MM-dd"; for example, "1990-05-17" is shown as
     * "17/05/1990". A null or empty date leaves the text as it is.
     */
    private void displayBirthDate(String date) {
        SimpleDateFormat dt1 = new SimpleDateFormat("dd/MM/yyyy");
        if (date != null && date.length() > 0) {
            Date d = Date.valueOf(date);
            birthdateView.setText(dt1.format(d));
        }
    }

    private void focusAddressField() {
        addressInput.requestFocus();
    }

    private void showCountryPicker () {
        AlertDialog.Builder builder = new AlertDialog.Builder(BuyerFormActivity.this);
        builder.setTitle(getString(R.string.dialog_title_choose_country));

        // -1 means no row is checked. Otherwise this is the index of the first entry whose id
        // equals countryId; for example, id 7 stored at index 2 preselects row 2.
        int itemSelected = -1;

        if (countryId > 0){
            for (int i = 0; i < countries.size();i++){
                if (countries.get(i).getCount() == countryId){
                    itemSelected = i;
                    break;
                }
            }
        }
        Log.e("itemSelected", String.valueOf(itemSelected));

        builder.setSingleChoiceItems(countryNames, itemSelected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // The dialog row index maps to the same index in countries, which is where the id
                // comes from.
                countryView.setText(countryNames[i]);
                countryId  = countries.get(i).getCount();
                // Whether a country is picked or the dialog is cancelled, focus moves to the city
                // field.
                dialog.cancel();
                cityInput.requestFocus();
            }
        });

        builder.setNegativeButton(getString(R.string.Cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                cityInput.requestFocus();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void saveBuyer() {
        // obtain created or edited data

        Client editedBuyer;
        // Edits go into a separate Client built from buyer, so the field itself is not modified
        // here; onSaveSuccess builds the cached entry from the server response.
        if (buyer != null) {
            editedBuyer = new Client(buyer);
        } else {
            editedBuyer = new Client();
        }

        //obtain creation fields
        String fullNameValue = fullNameInput.getText().toString().trim();
        String emailValue = emailInput.getText().toString().trim();

        // Runs before the in-flight check, so a non-blank id number replaces holderDocument even
        // when the save is then ignored.
        if (idNumberInput.getText() != null && !idNumberInput.getText().toString().trim().equals("")){
            holderDocument = idNumberInput.getText().toString().trim();
        }

        if (requestInProgress){
            return;
        }

        // Set before validation; each failed check below clears it again, so the done button keeps
        // working.
        requestInProgress = true;

        // The trimmed name needs at least two characters: "Al" passes, while "A" or blanks show an
        // error on the name field.
        if (fullNameValue.length()<2){
            requestInProgress = false;
            fullNameInput.setError(getString(R.string.error_empty_input));
            fullNameInput.requestFocus();
            return;
        }

        // An empty email gets its own message before the format check in InputValidator runs.
        if (emailValue.length()<1){
            requestInProgress = false;
            emailInput.setError(getString(R.string.error_login_empty_email));
            emailInput.requestFocus();
            return;
        }


        if (!InputValidator.isValidEmail(emailValue)){
            requestInProgress = false;
            emailInput.setError(getString(R.string.error_login_email));
            emailInput.requestFocus();
            return;
        }

        editedBuyer.setFullName(fullNameValue);
        editedBuyer.setEmail(emailValue);

        // A missing birth date is sent as an empty string rather than null.
        if (birthDate != null){
            editedBuyer.setBirthdate(birthDate);
        } else {
            editedBuyer.setBirthdate("");
        }

        // The document type comes from the intent and cannot be edited in this form.
        editedBuyer.setDocumentType(cardHolderDocumentType);
        editedBuyer.setDocumentNumber(holderDocument);

        editedBuyer.setAddress(addressInput.getText().toString().trim());
        editedBuyer.setCity(cityInput.getText().toString().trim());
        editedBuyer.setCountryId(countryId);

        editedBuyer.setProvince(provinceInput.getText().toString().trim());
        editedBuyer.setZipCode(zipCodeInput.getText().toString().trim());
        editedBuyer.setPhone(phoneInput.getText().toString().trim());

        // The operation id from the intent is stored as the buyer's status.
        editedBuyer.setStatus(operationId);

        Call<JsonObject> request = getBuyersService().saveBuyer(getCurrentUser().getId(), getCurrentUser().getToken(), BuyerParams.buildBuyerParams(editedBuyer));

        // The loading text reads "sending" when action is NONE_CLIENT, or when it is SIMPLE with
        // no loaded buyer, and "saving" in every other case, including a null action. For example,
        // SIMPLE while editing an existing buyer shows "saving".
        if (!(action == Constants.ClientType.NONE_CLIENT || (action == Constants.ClientType.SIMPLE && buyer == null))) {
            loadingView.showWithMessage(getString(R.string.loading_saving));
        } else {
            loadingView.showWithMessage(getString(R.string.loading_sending));
        }
        // The callback gets the edited copy, which onSaveSuccess needs in order to carry its
        // signature over.
        request.enqueue(createSaveCallback(editedBuyer));

    }

    /**
     * A static nested fragment, so the fragment manager can recreate it. The listener is not
     * restored on recreation, so onCreateDialog falls back to the host activity's listener.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        public interface DatePickerListener {
            void onDateSelected(String date);
            void onPickerClosed ();

            String getBirthDate();

        }

        DatePickerListener listener;

        public void setListener(DatePickerListener listener) {
            this.listener = listener;
        }

        @Override
        public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {

            // Use the stored birth date, or the current date, as the default date in the picker
            final Calendar c = Calendar.getInstance();
            // The fallback cast requires the host activity to be a BuyerFormActivity.
            if (listener == null) listener = ((BuyerFormActivity) getActivity()).dateListener;

            // Opens on the stored birth date when there is one, otherwise on today's date; setting
            // the calendar to its own time keeps it on the current date.
            if (listener.getBirthDate()!= null && listener.getBirthDate().length()>0) {
                Date date = Date.valueOf(listener.getBirthDate());
                c.setTime(date);
            } else {
                c.setTime(c.getTime());
            }

            int day = c.get(Calendar.DAY_OF_MONTH);
            // Calendar months run from 0 to 11, which is also what DatePickerDialog expects.
            int month = c.get(Calendar.MONTH);
            int year = c.get(Calendar.YEAR);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }


        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Time.set takes the day, the 0-based month and the year; choosing 17 May 1990 arrives
            // as month 4 and is formatted as "1990-05-17", matching what displayBirthDate parses.
            Time chosenDate = new Time();
            chosenDate.set(day, month, year);
            long dt = chosenDate.toMillis(true);
            CharSequence strDate = DateFormat.format("yyyy-MM-dd", dt);
            listener.onDateSelected(strDate.toString());
            // TODO: Avisar al controlador porque los listeners confunden
            Handler handler = new Handler();
            // After 200 ms, focus is moved on to the address field through onPickerClosed.
            handler.postDelayed(new Runnable() {
                public void run() {
                    listener.onPickerClosed();
                }
            }, 200);

        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
        }

        @Override
        public void onStop() {
            // Also moves focus to the address whenever the fragment stops, so after a selection
            // the address is focused both here and by the delayed call in onDateSet.
            listener.onPickerClosed();
            super.onStop();
        }
    }

    /**
     * Connects the picker to this activity's birthDate. It is assigned when the activity is
     * constructed, so it already exists when setupListeners and the fragment fallback use it.
     */
    private DatePickerFragment.DatePickerListener dateListener = new DatePickerFragment.DatePickerListener() {
        @Override
        public void onDateSelected(String date) {
            birthDate = date;
            displayBirthDate(birthDate);
        }

        @Override
        public String getBirthDate() {
            return birthDate;
        }

        @Override
        public void onPickerClosed () {
            focusAddressField();
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("onresult", "");
        // Only an accepted confirmation for request code 21 triggers the delete; a cancelled one
        // is ignored, and other codes go to the superclass.
        if (requestCode == 21) {
            if (resultCode == RESULT_OK) {
                deleteBuyer();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the overlay if it is still showing when the activity is destroyed.
        if (loadingView != null && loadingView.isShowing()) {
            loadingView.hide();
        }
    }

    /**
     * Undoes what saveBuyer and deleteBuyer set before enqueuing: it re-enables the action bar
     * buttons and removes the overlay.
     */
    protected void resetRequestState() {
        requestInProgress = false;
        loadingView.hide();
    }

    /**
     * Parses the response into a new Client, carries over the edited signature when the buyer is
     * unverified and has one, and stores the result in the cache under its buyer key before saving
     * the cache. It then starts the image-saving service for that key, marks the invoice as sent
     * and leaves. Any exception is only printed, so the screen stays open with requestInProgress
     * still set.
     */
    protected void onSaveSuccess(JsonObject response, Client editedBuyer) {

        try {
            JSONObject jsonObject = new JSONObject(response.toString());

            Client newBuyer = ClientJson.parseClient(jsonObject);
            if (!editedBuyer.isVerified() && editedBuyer.getSignature()!=null){
                newBuyer.setSignature(editedBuyer.getSignature());
            }
            getBuyersCache().getClients().put(newBuyer.getBuyerKey(), newBuyer);
            getBuyersCache().save(this);

            //Ahora hay que mandar la imagen

            Intent intentSignatureSender = new Intent(getApplicationContext(), getSaveImageServiceClass());
            intentSignatureSender.putExtra("com.ixvaza.action", Constants.EditAction.IMAGE_SAVE);
            intentSignatureSender.putExtra("com.ixvaza.clientHash", newBuyer.getBuyerKey());
            startService(intentSignatureSender);

            // back
            invoiceSent = true;


            goBackOrReturn();

        } catch (Exception ex) {
            // TODO: manejar el error si se muere el hilo
            ex.printStackTrace();

        }
    }

    /**
     * Removes the originally loaded buyer from the cache by its key, saves the cache, sets result
     * code 99 and leaves the screen the same way a cancel would.
     */
    protected void onDeleteSuccess () {
        getBuyersCache().getClients().remove(this.buyer.getBuyerKey());
        getBuyersCache().save(getApplicationContext());
        this.setResult(99);
        goBackOrReturn();
    }

}
