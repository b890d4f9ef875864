/*
 * Builds the account settings screen: profile header, a reader chooser, change-password, and a
 * list of option rows for branch, exchange rate and language, each opening a dialog or activity
 * for a result. Every launcher uses startActivityForResult with its own request code, and
 * onActivityResult dispatches on that code to refresh views, report changes to the host activity
 * through setResult, or call the settings API through Retrofit. The view fields are shared state,
 * so bindViews must create the option rows before refreshData, updateExchangeRateText or
 * refreshTexts touch them. User data, settings, target activity classes and the image handling are
 * supplied by a subclass through the abstract methods.
 */
package com.ixvaza.profileSettings;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvaza.config.AppConfig;
import com.ixvaza.dialogs.DialogActivity;
import com.ixvaza.dialogs.DialogOptionActivity;
import com.ixvaza.dialogs.DialogResetPasswordActivity;
import com.ixvaza.dialogs.ExchangeRateDialogActivity;
import com.ixvaza.model.AppSettings;
import com.ixvaza.model.AppSettingsJsonConverter;
import com.ixvaza.model.BitmapCache;
import com.ixvaza.model.Currency;
import com.ixvaza.model.User;
import com.ixvaza.mpossdk.R;
import com.ixvaza.utils.ActivityTransitions;
import com.ixvaza.utils.FontLoader;
import com.ixvaza.utils.ImagePicker;
import com.ixvaza.utils.ImageUtils;
import com.ixvaza.utils.MoneyFormatter;
import com.ixvaza.utils.PrefsStore;
import com.ixvaza.utils.httpClient.interfaces.SettingsInterface;
import com.ixvaza.view.LoadingOverlay;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.Serializable;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base fragment for the user's profile and account settings screen.
 */
public abstract class ProfileSettingsFragment extends Fragment implements Refreshable {
    /**
     * Protected view fields, so subclass code can reach the header views, the overlay and the two
     * rows that setup hides.
     */
    protected ImageButton profileImageButton;
    protected TextView profileText;
    protected TextView userName;
    protected TextView userEmail;
    protected RelativeLayout sdkBuyReaderLayout;
    protected RelativeLayout closeSessionLayout;
    protected LoadingOverlay loadingOverlay;
    private RelativeLayout chooseReaderLayout;
    private TextView selectedReaderText;
    private TextView selectReaderText;
    /**
     * Request code for the image options dialog. Its result leads on to codes 11/12 and then 999
     * in onActivityResult.
     */
    private final int imageRequestCode = 0;
    private final int cameraRequestCode = 1;
    /**
     * Shared between handleImageResult and onActivityResult. For a camera capture it holds the URI
     * returned by ImagePicker.startCameraCapture until the result with code 11 arrives, and for
     * code 12 it is overwritten with the URI from the result intent.
     */
    private Uri imageUri;
    private View branchOptionView;
    private View exchangeRateOptionView;
    private ViewGroup optionsLayout;
    private RelativeLayout changePasswordButton;
    private View languageOptionView;

    /**
     * Sets up the action bar here rather than in onCreateView, so the title is in place even
     * before the layout is inflated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setupActionBar();
    }

    /**
     * The host must be an AppCompatActivity with a support action bar, because the cast and the
     * setTitle call are not guarded. Home/up is turned off because the screen is closed through
     * refresh() and not through the up button.
     */
    private void setupActionBar() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setTitle(R.string.mi_cuenta);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    /**
     * Runs refreshData again once the host activity exists, so the branch row, name and exchange
     * rate reflect the settings current at that point.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        refreshData();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.settings_layout, container, false);

        bindViews(v);
        return v;
    }

    /**
     * The order matters: the option rows are built by addOptionViews before the trailing
     * refreshData call, because refreshData dereferences branchOptionView and
     * exchangeRateOptionView.
     */
    protected void bindViews(View v) {
        Typeface typeface = FontLoader.getTypeface(getActivity(), 1);
        Typeface typefaceMedium = FontLoader.getTypeface(getActivity(), 4);
        profileImageButton = (ImageButton) v.findViewById(R.id.profileImageButton);
        profileText = (TextView) v.findViewById(R.id.profileText);
        userName = (TextView) v.findViewById(R.id.userName);
        userEmail = (TextView) v.findViewById(R.id.userEmail);
        TextView appVersion = (TextView) v.findViewById(R.id.appVersion);
        optionsLayout = ((LinearLayout) v.findViewById(R.id.optionsSettingListLayout));

        // The edit icon and the "edit picture" text follow the same rule as the click listener in
        // onViewCreated, so an image that cannot be edited never looks tappable.
        if (canEditProfileImage()) {
            v.findViewById(R.id.editIcon).setVisibility(View.VISIBLE);
            profileText.setVisibility(View.VISIBLE);
        } else {
            v.findViewById(R.id.editIcon).setVisibility(View.GONE);
            profileText.setVisibility(View.GONE);
        }

        profileText.setTypeface(typeface);
        userName.setTypeface(typefaceMedium);
        userEmail.setTypeface(typeface);

        userName.setText(getUser().getName());
        userEmail.setText(getUser().getEmail());
        appVersion.setText(getAppVersion());

        appVersion.setTypeface(typeface);

        loadProfileImage();

        setupLoader(v);
        setupReaderOption(v, typeface);
        setupBuyReader(v, typeface);
        setupChangePassword(v, typeface);
        setupCloseSession(v, typeface);
        addOptionViews();

        refreshData();

    }

    /**
     * Editing needs all three: the user is not a subuser, the user may upload photos, and the
     * launching intent has not set the can_upload_commerce_image extra to false. A missing extra
     * counts as true.
     */
    boolean canEditProfileImage() {
        return !getUser().isSubuser() &&
                getUser().isCanUploadPhoto() &&
                getActivity().getIntent().getBooleanExtra(
                        "com.ixvaza.sdk.can_upload_commerce_image", true);
    }

    private void loadProfileImage() {
        // Starts centred so the placeholder drawable keeps its size. Only a successful download
        // switches to FIT_XY, so on error the placeholder stays centred.
        profileImageButton.setScaleType(ImageView.ScaleType.CENTER);
        if (getUser().hasImageProfile()) {

            Picasso.with(getActivity())
                    .load(getUser().getProfileImageUrl())
                    .placeholder(getResources().getDrawable(R.drawable.z_nofoto_commerce))
                    .into(profileImageButton, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            profileImageButton.setScaleType(ImageView.ScaleType.FIT_XY);
                        }

                        @Override
                        public void onError() {

                        }
                    });
        }
    }

    /**
     * The row is always made visible here. The reset-password dialog receives the subclass's
     * serializable users service in a bundle, plus the email and a cancel button, and its result
     * comes back under code 35.
     */
    private void setupChangePassword(View v, Typeface typeface) {
        changePasswordButton = (RelativeLayout) v.findViewById(R.id.buttonChangePassword);
        changePasswordButton.setVisibility(View.VISIBLE);
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent((getActivity()).getApplicationContext(), DialogResetPasswordActivity.class);

                Bundle bundle = new Bundle();
                bundle.putSerializable("users_service", getUsersService());
                intent.putExtras(bundle);

                intent.putExtra("email", getUserEmail());
                intent.putExtra("dialog_title", getActivity().getString(R.string.dialog_title_reset_password));
                intent.putExtra("dialog_with_cancel", true);

                startActivityForResult(intent, 35);
            }
        });
    }

    /**
     * Depends on addOptionViews having created the branch and exchange-rate rows. The branch row
     * is shown only when the config flag is on and at least one subsidiary exists, and then it
     * displays the selected subsidiary name.
     */
    private void refreshData() {
        AppSettings appSettings = getSettings();
        User user = getUser();

        if (AppConfig.showBranchOption && appSettings.getSubsidiaries().size() > 0) {
            loadProfileImage();
            branchOptionView.setVisibility(View.VISIBLE);
            TextView sucursalSelecText = ((TextView) branchOptionView.findViewById(R.id.optionSettingSelection));
            sucursalSelecText.setText(appSettings.getSubsidiaryName());


        } else
            branchOptionView.setVisibility(View.GONE);

        // With showSubsidiaryAsName set, the subsidiary name replaces the user name written in
        // bindViews, so the header shows the branch and not the person.
        if (AppConfig.showSubsidiaryAsName)
            userName.setText(appSettings.getSubsidiaryName());
        else
            userName.setText(user.getName());

        userEmail.setText(user.getEmail());
        updateExchangeRateText();
    }

    /**
     * Each create method stores its row in a field, and later updates find their text views
     * through those fields. Rows are added in a fixed order: branch, exchange rate, language.
     */
    private void addOptionViews() {
        optionsLayout.addView(createBranchOption());
        if (!AppConfig.showBranchOption) {
            branchOptionView.setVisibility(View.GONE);
        }
        optionsLayout.addView(createExchangeRateOption());
        // The exchange-rate row is hidden only when exactly one currency exists. With two or more
        // it stays visible, and updateExchangeRateText fills it only while it is visible.
        if (getSettings().getCurrencies().size() == 1) {
            exchangeRateOptionView.setVisibility(View.GONE);
        }
        optionsLayout.addView(createLanguageOption());
        if (!AppConfig.showLanguageOption) {
            languageOptionView.setVisibility(View.GONE);
        }
    }

    /**
     * The dialog gets the whole currency list and reports the entered rate and currency code back
     * under request code 29.
     */
    protected View createExchangeRateOption() {
        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent((getActivity()).getApplicationContext(), ExchangeRateDialogActivity.class);

                intent.putExtra("dialog_title", getString(R.string.dialog_exchange_title));
                intent.putExtra("com.ixvaza.currency", getSettings().getCurrencies());
                intent.putExtra("dialog_with_cancel", true);

                startActivityForResult(intent, 29);
            }
        };
        this.exchangeRateOptionView = createOptionItem(R.string.tipo_de_cambio, R.string.tipo_de_cambio_info, R.drawable.cambio, mOnClickListener);
        return this.exchangeRateOptionView;
    }

    /**
     * Writes the rate of each non-USD currency into the same label, so with several of them the
     * last one in the list wins. Example: for [USD, CRC 540.5] the label shows 540.5, formatted by
     * MoneyFormatter.formatCrGrouped.
     */
    private void updateExchangeRateText() {
        if (exchangeRateOptionView.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < getSettings().getCurrencies().size(); i++) {
                if (!getSettings().getCurrencies().get(i).getCode().equals(Currency.USD_CODE)) {
                    Currency currency = getSettings().getCurrencies().get(i);
                    ((AppCompatTextView) exchangeRateOptionView.findViewById(R.id.optionSettingSelection)).setText(MoneyFormatter.formatCrGrouped(currency.getExchangeRate()));
                }

            }
        }
    }

    /**
     * Builds one settings row from a title, an info string and a left icon. The layout is inflated
     * without a parent and gets its layout params only when added to optionsLayout. The click
     * listener goes on the inner optionSettingItem view, so that view is the tap target.
     */
    private View createOptionItem(@StringRes int title, @StringRes int info, @DrawableRes int icon, View.OnClickListener onClickListener) {
        Typeface typeFaceBold = FontLoader.getTypeface(getActivity(), 1);
        View option = getActivity().getLayoutInflater().inflate(R.layout.setting_option_item_layout, null);

        RelativeLayout optionSettingLayout = (RelativeLayout) option.findViewById(R.id.optionSettingItem);
        TextView optionSettingName = (TextView) option.findViewById(R.id.optionSettingName);
        TextView optionSelectionText = (TextView) option.findViewById(R.id.optionSettingSelection);
        TextView optionSettingInfo = (TextView) option.findViewById(R.id.optionSettingInfo);

        optionSettingName.setTypeface(typeFaceBold);
        optionSelectionText.setTypeface(typeFaceBold);

        optionSettingName.setText(getString(title));
        optionSettingName.setCompoundDrawablesWithIntrinsicBounds(
                ResourcesCompat.getDrawable(getResources(), icon, null), null, null, null);
        optionSettingInfo.setText(getString(info));


        optionSettingLayout.setOnClickListener(onClickListener);

        return option;
    }

    /**
     * Opens the subclass's subsidiary picker with the current name and the subsidiary list wrapped
     * in a bundle under "subsidiaries". Its result is handled under code 28, with a forward slide
     * transition.
     */
    protected View createBranchOption() {

        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent((getActivity()).getApplicationContext(), getSubsidiaryClass());

                intent.putExtra("subsidiary_name", getSettings().getSubsidiaryName());

                Bundle bundle = new Bundle();
                bundle.putSerializable("bundle_subsidiaries", getSettings().getSubsidiaries());
                intent.putExtra("subsidiaries", bundle);

                startActivityForResult(intent, 28);

                ActivityTransitions.slideForward(getActivity());
            }
        };

        branchOptionView = createOptionItem(R.string.Sucursal, R.string.Settings_sucursal, R.drawable.sucursal, mOnClickListener);
        return branchOptionView;
    }

    /**
     * The two language choices are fixed labels whose positions matter: option index 1 maps to
     * "en" in onActivityResult and anything else to "es". The radio button preselects index 0 only
     * when the stored language is exactly "es".
     */
    protected View createLanguageOption() {

        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent((getActivity()).getApplicationContext(), DialogOptionActivity.class);
                intent.putExtra("dialog_title", getActivity().getString(R.string.dialog_language_title));
                intent.putExtra("dialog_with_cancel", false);
                intent.putExtra("dialog_option_1_text", "Español");
                intent.putExtra("dialog_option_2_text", "English");
                intent.putExtra("dialog_show_radio", true);
                if (getSettings().getLanguage().equals("es"))
                    intent.putExtra("dialog_index_radio_default", 0);
                else
                    intent.putExtra("dialog_index_radio_default", 1);

                startActivityForResult(intent, 33);
            }
        };

        languageOptionView = createOptionItem(R.string.Idioma, R.string.Settings_idioma, R.drawable.z_ico_idiomas, mOnClickListener);
        return languageOptionView;
    }

    /**
     * The layout's mainFrame must be a FrameLayout, because the overlay is attached to it and
     * every save, delete and language request uses it.
     */
    private void setupLoader(View v) {
        final View mainView = v.findViewById(R.id.mainFrame);
        loadingOverlay = new LoadingOverlay(getActivity(), (FrameLayout) mainView);
    }

    /**
     * The chooser returns under code 63 and the label is refreshed whatever the result code,
     * because the reader choice is read from getSelectedReaderName rather than from the result
     * intent.
     */
    private void setupReaderOption(final View v, Typeface typeface) {
        chooseReaderLayout = (RelativeLayout) v.findViewById(R.id.chooseReaderOption);
        selectedReaderText = (TextView) v.findViewById(R.id.selectedReader);
        selectReaderText = (TextView) v.findViewById(R.id.selectReaderText);

        selectReaderText.setTypeface(typeface);
        selectedReaderText.setTypeface(typeface);

        chooseReaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent((getActivity()).getApplicationContext(), getReaderOptionClass());
                intent.putExtra("calledFromSettings", true);

                startActivityForResult(intent, 63);

                ActivityTransitions.slideForward(getActivity());
            }
        });

        updateReaderLabel();
        // The whole reader section is hidden when the registry holds at most one reader or when
        // the launching intent sets can_change_reader to false. A missing extra counts as true.
        if (AppConfig.readerRegistry.size() <= 1 ||
                !getActivity().getIntent().getBooleanExtra(
                        "com.ixvaza.sdk.can_change_reader", true))
            v.findViewById(R.id.chooseReaderOptionLayout).setVisibility(View.GONE);
    }

    /**
     * The sign-out row gets a black-tinted icon but is left hidden here.
     */
    protected void setupCloseSession(View v, Typeface typeface) {
        closeSessionLayout = (RelativeLayout) v.findViewById(R.id.close_session);
        TextView closeSessionText = (TextView) v.findViewById(R.id.close_session_text);

        closeSessionText.setTypeface(typeface);
        Drawable icon = ResourcesCompat.getDrawable(getResources(), R.drawable.z_menu_icn_signout, null);
        ImageUtils.tintDrawable(icon, ResourcesCompat.getColor(getResources(), R.color.z_black, null));
        closeSessionText.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        closeSessionLayout.setVisibility(View.GONE);
    }

    /**
     * Like the sign-out row, the buy-reader row is styled with a tinted icon and then hidden.
     */
    protected void setupBuyReader(View v, Typeface typeface) {
        sdkBuyReaderLayout = (RelativeLayout) v.findViewById(R.id.sdkBuyReader);
        TextView sdkBuyReaderText = (TextView) v.findViewById(R.id.sdkBuyReaderText);

        sdkBuyReaderText.setTypeface(typeface);
        Drawable icon = ResourcesCompat.getDrawable(getResources(), R.drawable.menu_icn_makesale, null);
        ImageUtils.tintDrawable(icon, ResourcesCompat.getColor(getResources(), R.color.blue_real, null));
        sdkBuyReaderText.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        sdkBuyReaderLayout.setVisibility(View.GONE);
    }

    /**
     * An empty reader name is treated as the DRD50 reader. Example: "" becomes the drd50Reader
     * string, so the label shows the upper-cased "audio" text with the DRD50 icon. The bluepad
     * reader and any other name both show the bluetooth label, but with different icons.
     */
    private void updateReaderLabel() {
        String selectedCardReaderName = getSelectedReaderName();
        if (selectedCardReaderName.isEmpty()) {
            selectedCardReaderName = getString(R.string.drd50Reader);
        }
        Drawable selectedReaderIcon;
        if (selectedCardReaderName.equals(getString(R.string.drd50Reader))) {
            selectedReaderText.setText(getString(R.string.audio).toUpperCase());
            selectedReaderIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.icn_reader_drd_50, null);
        } else if (selectedCardReaderName.equals(getString(R.string.bluepadReader))) {
            selectedReaderText.setText(getString(R.string.bluetooth).toUpperCase());
            selectedReaderIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.icn_reader_bluepad, null);
        } else {
            selectedReaderText.setText(getString(R.string.bluetooth).toUpperCase());
            selectedReaderIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.icn_gardazo, null);
        }

        selectReaderText.setCompoundDrawablesWithIntrinsicBounds(selectedReaderIcon, null, null, null);
    }

    /**
     * Closes the host activity with a slide-down transition, but only while no loading overlay is
     * showing, so a save or delete in progress keeps the screen open.
     */
    @Override
    public void refresh() {
        if (!loadingOverlay.isShowing()) {
            getActivity().finish();
            ActivityTransitions.slideOutDown(getActivity());
        }
    }

    /**
     * The listener is attached only for editable profiles. The options dialog offers album and
     * camera, and adds a red delete option only when the user already has a profile image, so
     * action 2 can come back only in that case.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (canEditProfileImage()) {
            profileImageButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent((getActivity()).getApplicationContext(), DialogOptionActivity.class);
                    intent.putExtra("dialog_option_1_text", getString(R.string.Seleccionar_de_mis_albums));
                    intent.putExtra("dialog_option_2_text", getString(R.string.tomar_foto));
                    if (getUser().hasImageProfile()) {
                        intent.putExtra("dialog_title", getString(R.string.editar_imagen_comercio));
                        intent.putExtra("dialog_option_3_text", getString(R.string.Eliminar));
                        intent.putExtra("select_color_of_option_3", ResourcesCompat.getColor(getResources(), R.color.red_delete, null));
                    } else {
                        intent.putExtra("dialog_title", getString(R.string.Agregar_imagen));
                    }
                    startActivityForResult(intent, imageRequestCode);
                }
            });
        }
    }

    /**
     * Request codes: 0 image options, 11/12 image source results, 999 image editor, 63 reader
     * chooser, 28 branch picker, 35 password reset, 29 exchange rate, 33 language.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == imageRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                handleImageResult(data);
            }
        } else if (requestCode == 11 || requestCode == 12) {
            // For code 12 the image URI comes from the result intent. For code 11 the URI stored
            // earlier in imageUri is used, and the editor is told so through the action extra set
            // below.
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 12)
                    imageUri = data.getData();
                // A null URI (for example a gallery result without data) shows an error toast
                // instead of opening the editor.
                if (imageUri != null) {
                    Intent intent = new Intent((getActivity()).getApplicationContext(), getImageEditorClass());
                    intent.setData(imageUri);
                    if (requestCode == 11)
                        intent.putExtra("com.ixvaza.action", true);
                    startActivityForResult(intent, 999);

                    ActivityTransitions.slideForward(getActivity());
                } else
                    Toast.makeText(getActivity().getApplicationContext(), R.string.Hubo_un_error_con_la_imagen__Intente_nuevamente_, Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 999) {
            if (resultCode == Activity.RESULT_OK) {
                // The editor passes its bitmap through the BitmapCache singleton rather than the
                // intent. The bitmap is downscaled before the subclass's showProfileImage receives
                // it.
                final Bitmap bmp = BitmapCache.getInstance().getBitmap();
                if (bmp != null)
                    showProfileImage(ImageUtils.downscale(bmp));
            }
        } else if (requestCode == 63) {
            updateReaderLabel();
        } else if (requestCode == 28) {
            if (resultCode == Activity.RESULT_OK) {
                refreshData();
                // The result intent copies the extras of the intent that launched this activity
                // and adds branch_changed, so the caller gets both back.
                Intent i = new Intent();
                i.putExtra("com.ixvaza.branch_changed", true);
                i.putExtras(getActivity().getIntent());
                getActivity().setResult(Activity.RESULT_OK, i);
            }
        } else if (requestCode == 35) {
            if (resultCode == Activity.RESULT_OK) {
                refreshData();
                // After a successful password reset a message-only dialog confirms it, with no
                // title and no cancel button.
                Intent intent = new Intent(getContext(), DialogActivity.class);
                intent.putExtra("dialog_with_cancel", false);
                intent.putExtra("dialog_with_title", false);
                intent.putExtra("dialog_text", getString(R.string.change_password_ok_dialog));
                intent.putExtra("dialog_accept_text", getString(R.string.ok));
                startActivity(intent);
            }
        } else if (requestCode == 29) {
            if (resultCode == Activity.RESULT_OK) {
                // Take the input text and send to the server
                final double exchangeRate = data.getDoubleExtra("com.ixvaza.input_text", 0);
                // A missing rate extra reads as 0. The currency to update is looked up by code in
                // the shared settings list, so the change is seen by every reader of getSettings.
                final String currencyCode = data.getStringExtra("com.ixvaza.currency_code");

                final Currency currencyToUpdate = Currency.findByCode(getSettings().getCurrencies(), currencyCode);
                // Optimistic update: the new rate is shown at once and the old one is kept for
                // rollback. Example: 540 is replaced by 560 on screen, and if the server rejects
                // it the label goes back to 540.
                final double previousRate = currencyToUpdate.getExchangeRate();
                currencyToUpdate.setExchangeRate(exchangeRate);
                updateExchangeRateText();
                getApiInterface().updateExchangeRate(getUser().getId(), getUser().getToken(), exchangeRate, currencyCode)
                        .enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                                // A non-2xx response is routed into onFailure with a null
                                // throwable, so the HTTP error and the network failure share the
                                // same rollback.
                                if (!response.isSuccessful())
                                    onFailure(call, null);
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                // The rate was not saved: show the stored one again
                                currencyToUpdate.setExchangeRate(previousRate);
                                updateExchangeRateText();
                            }
                        });

            }
        } else if (requestCode == 33) {
            if (resultCode == Activity.RESULT_OK) {
                String language;
                // A missing option reads as -1, which like 0 selects Spanish. Only option 1
                // selects English.
                int selectedOption = data.getIntExtra("com.ixvaza.action", -1);
                if (selectedOption == 1) {
                    language = "en";
                } else {
                    language = "es";
                }

                // The server is called only when the choice differs from the stored language, so
                // picking the current language changes nothing.
                if (!language.equals(getSettings().getLanguage())) {
                    loadingOverlay.setMessage(getString(R.string.loading_saving));
                    loadingOverlay.show();
                    final String finalLanguage = language;
                    getApiInterface().saveLanguage(getUser().getToken(), getUser().getId(), language).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                            // The fragment's view may be gone by the time the response arrives.
                            // Returning early avoids touching views, context or the overlay after
                            // that.
                            if (getView() == null)
                                return;
                            // On success the order is: update settings, persist them as JSON,
                            // switch the locale, reload the static texts, and then refreshData.
                            // The result intent copies the launching extras and adds
                            // language_changed.
                            if (response.isSuccessful()) {
                                getSettings().setLanguage(finalLanguage);
                                saveSettings(AppSettingsJsonConverter.toJson(getSettings()));
                                setLocale(finalLanguage);
                                refreshTexts();
                                refreshData();

                                Intent i = new Intent();
                                i.putExtra("com.ixvaza.language_changed", true);
                                i.putExtras(getActivity().getIntent());
                                getActivity().setResult(Activity.RESULT_OK, i);

                            } else {
                                // A 404 shows a generic error toast. Other failures go to
                                // handleErrorResponse, which reads the message from the error
                                // body.
                                if (response.code() == 404) {
                                    Toast.makeText(getContext(), getContext().getString(R.string.error_inesperado_404), Toast.LENGTH_LONG).show();
                                } else {
                                    handleErrorResponse(call, response);
                                }
                            }

                            if (loadingOverlay != null)
                                loadingOverlay.hide();
                        }

                        // Hides the overlay itself, so it works however it is called. A 401 shows
                        // no toast. Other codes expect a body of the form {"response": {"message":
                        // ...}}, and any parse problem falls back to the generic error toast.
                        private void handleErrorResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                            if (loadingOverlay != null)
                                loadingOverlay.hide();
                            if (response.code() != 401) {
                                try {
                                    JSONObject obj = new JSONObject(response.errorBody().string());
                                    obj = new JSONObject(obj.get("response").toString());
                                    String message = obj.get("message").toString();
                                    Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                                } catch (Exception e2) {
                                    Toast.makeText(getContext(), getContext().getString(R.string.error_inesperado_404), Toast.LENGTH_LONG).show();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // The same detached-view check as in onResponse. Network failures show
                            // a no-connection toast and hide the overlay.
                            if (getView() == null)
                                return;
                            Toast.makeText(getContext(), getContext().getString(R.string.No_hay_conexion_a_internet), Toast.LENGTH_LONG).show();
                            if (loadingOverlay != null)
                                loadingOverlay.hide();
                        }
                    });
                }
            }
        }
    }

    /**
     * Changes the process-wide default Locale and the base context's resources, so strings loaded
     * afterwards come in the new language. It also stores the user's country code, or null when
     * there is no user, under last_country_code_used in the IxvaZaCommons preferences.
     */
    private void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        if (getUser() != null)
            PrefsStore.writeStringPref("com.ixvaza.last_country_code_used", getUser().getCountryCode(), "IxvaZaCommons", getContext());
        else
            PrefsStore.writeStringPref("com.ixvaza.last_country_code_used", null, "IxvaZaCommons", getContext());
        Configuration config = new Configuration();
        config.locale = myLocale;
        getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Views keep the text they were given, so after a locale change each static label is set again
     * from resources. This needs the option row fields and getView() to be non-null.
     */
    private void refreshTexts() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setTitle(getString(R.string.mi_cuenta));
        profileText.setText(getString(R.string.setting_image_text));
        ((TextView) branchOptionView.findViewById(R.id.optionSettingName)).setText(R.string.Sucursal);
        ((TextView) branchOptionView.findViewById(R.id.optionSettingInfo)).setText(R.string.Settings_sucursal);

        ((TextView) languageOptionView.findViewById(R.id.optionSettingName)).setText(R.string.Idioma);
        ((TextView) languageOptionView.findViewById(R.id.optionSettingInfo)).setText(R.string.Settings_idioma);

        ((TextView) exchangeRateOptionView.findViewById(R.id.optionSettingName)).setText(R.string.tipo_de_cambio);
        ((TextView) exchangeRateOptionView.findViewById(R.id.optionSettingInfo)).setText(R.string.tipo_de_cambio_info);

        selectReaderText.setText(R.string.cardReader);
        ((TextView) getView().findViewById(R.id.selectReaderInfo)).setText(R.string.selectReaderInfo);

        ((TextView) getView().findViewById(R.id.textViewPassword)).setText(R.string.Cambiar_contrasena);
    }

    /**
     * Maps the options dialog's action to gallery (0), camera (1) or delete (2). Any other value,
     * including a missing extra (-1), does nothing. Only the camera path stores a URI for later.
     */
    private void handleImageResult(Intent data) {
        switch (data.getIntExtra("com.ixvaza.action", -1)) {
            case 0:
                ImagePicker.startGalleryPick(this);
                break;
            case 1:
                imageUri = ImagePicker.startCameraCapture(this);
                break;
            case 2:
                deleteProfileImage();
                break;
        }
    }

    /**
     * Called for the delete option. The subclass does the removal, and showDeletingLoader and
     * removeProfileImage are available to it.
     */
    abstract void deleteProfileImage();

    /**
     * Receives the downscaled bitmap returned by the image editor.
     */
    abstract void showProfileImage(Bitmap bmp);


    /**
     * Shows the overlay with the deleting message. removeProfileImage hides it again.
     */
    protected void showDeletingLoader() {
        loadingOverlay.showWithMessage(getString(R.string.loading_deleting));
    }

    /**
     * Resets the local state after a deletion: clears the URL, restores the centred placeholder,
     * hides the overlay, and marks the activity result OK so the caller knows the profile changed.
     */
    protected void removeProfileImage() {
        getUser().setProfileImageUrl(null);
        profileImageButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.z_nofoto_commerce, null));
        profileImageButton.setScaleType(ImageView.ScaleType.CENTER);

        getActivity().setResult(Activity.RESULT_OK);

        loadingOverlay.hide();
    }

    /**
     * Starts the flip animation and shows the saving overlay at the same time. The overlay stays
     * up until onImageUploaded hides it, which also blocks refresh() from closing the screen.
     */
    protected void saveProfileImage(final Bitmap bmp) {
        animateImageChange(bmp);
        loadingOverlay.showWithMessage(getString(R.string.loading_saving));
    }

    /**
     * Expects a profileImageUrl string in the JSON response, stores it on the user, and reports
     * RESULT_OK. The bitmap parameter is not read here.
     */
    protected void onImageUploaded(JsonObject resp, final Bitmap bmp) {
        getUser().setProfileImageUrl(resp.get("profileImageUrl").getAsString());
        getActivity().setResult(Activity.RESULT_OK);
        loadingOverlay.hide();
    }

    /**
     * Writes the bitmap to a file through ImageUtils and wraps it as a multipart part. Both the
     * form field name and the filename are "profileImage".
     */
    @NonNull
    protected static MultipartBody.Part createImagePart(final Bitmap bmp, Context context) {
        File file = ImageUtils.saveBitmapToFile(context, bmp);
        RequestBody filePart = RequestBody.create(
                MediaType.parse("multipart/form-data"),
                file);
        return MultipartBody.Part.createFormData("profileImage", "profileImage", filePart);
    }

    /**
     * A two-step flip: rotate 0 to 90 degrees over 500 ms, at which point the button is edge-on,
     * then swap the bitmap and rotate from -90 back to 0 over 400 ms, about 900 ms in total.
     */
    private void animateImageChange(final Bitmap bmp) {
        ObjectAnimator animBot = ObjectAnimator.ofFloat(
                profileImageButton,
                "rotationY", 0f, 90f
        ).setDuration(500);
        animBot.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The image is swapped only at the end of the first half, while it cannot be seen,
                // so the change happens mid-flip. The tag "setted_image" is set at the same
                // moment.
                profileImageButton.setImageBitmap(bmp);
                profileImageButton.setScaleType(ImageView.ScaleType.FIT_XY);
                profileImageButton.setTag("setted_image");

                ObjectAnimator.ofFloat(
                        profileImageButton,
                        "rotationY", -90f, 0f
                ).setDuration(400).start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animBot.start();
    }

    /**
     * Target of the image editor launched with code 999. It must not be null because it is passed
     * straight into an Intent.
     */
    @NonNull
    abstract Class<?> getImageEditorClass();

    /**
     * Put into the reset-password dialog's bundle, so it must be Serializable.
     */
    abstract Serializable getUsersService();

    abstract String getAppVersion();

    /**
     * An empty string is allowed and is shown as the DRD50 reader.
     */
    abstract String getSelectedReaderName();

    @NonNull
    abstract Class<?> getSubsidiaryClass();

    /**
     * Activity opened by the reader chooser row. It receives calledFromSettings set to true.
     */
    @NonNull
    abstract Class<?> getReaderOptionClass();

    /**
     * Read repeatedly for name, email, permissions, id and token. Most callers do not check it for
     * null, although setLocale does.
     */
    abstract User getUser();

    abstract String getUserEmail();

    /**
     * Receives the full settings serialized by AppSettingsJsonConverter after a language change.
     */
    abstract void saveSettings(String settingsJson);

    /**
     * Retrofit service used for the exchange-rate and language updates.
     */
    @NonNull
    abstract SettingsInterface getApiInterface();

    /**
     * Shared, mutable settings. The exchange-rate and language handlers change the objects it
     * returns, so it must hand back the same instance each time for those changes to stick.
     */
    protected abstract AppSettings getSettings();
}
