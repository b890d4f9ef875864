/*
 * Robolectric tests that open the SDK profile settings screen with an intent from
 * throughTokenCheck and drive each row, button and sub-screen it starts. Most tests follow one
 * pattern: click a view with click, build the started screen from the recorded intent with build,
 * act on it, then pass its result code and intent back with answer. Each test then checks the
 * settings screen, the session held by SessionManager, stored preferences and the fake backend's
 * merchant 1001. Server calls finish asynchronously, so checks on them go through await. Setting
 * the user's token to "expired-token" makes the next server call fail. The same file also covers
 * the buyer form, the receipt sender and the redirect to login.
 */
package com.ixvaza.profileSettings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixvaza.buyers.ClientSendReceiptSDKActivity;
import com.ixvaza.buyers.CreateBuyerActivitySDK;
import com.ixvaza.model.Client;
import com.ixvaza.model.Operation;
import com.google.gson.JsonObject;

import com.ixvaza.chooseReader.SdkChooseReaderActivity;
import com.ixvaza.config.AppConfig;
import com.ixvaza.dialogs.DialogActivity;
import com.ixvaza.dialogs.DialogOptionActivity;
import com.ixvaza.dialogs.DialogResetPasswordActivity;
import com.ixvaza.dialogs.ExchangeRateDialogActivity;
import com.ixvaza.image.SdkImageViewActivity;
import com.ixvaza.login.LoginActivitySDK;
import com.ixvaza.model.AppSettings;
import com.ixvaza.model.AppSettingsJsonConverter;
import com.ixvaza.model.BitmapCache;
import com.ixvaza.model.Constants;
import com.ixvaza.model.MiPosSDK;
import com.ixvaza.model.SessionManager;
import com.ixvaza.model.Subsidiary;
import com.ixvaza.mpossdk.R;
import com.ixvaza.payment.SuccessPaymentActivitySDK;
import com.ixvaza.payment.dspReader.activities.SDKPaymentWithDSPReaderActivity;
import com.ixvaza.testsupport.BackendTest;
import com.ixvaza.testsupport.Page;
import com.ixvaza.utils.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import retrofit2.Callback;

import static com.ixvaza.testsupport.Screens.await;
import static com.ixvaza.testsupport.Screens.throughTokenCheck;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK's profile settings screen as a host app opens it (through the token check), and each of its jobs. */
@RunWith(RobolectricTestRunner.class)
public class SdkProfileSettingsTest extends BackendTest {

    /** The buyer form, keeping the buyer it sends. */
    public static class RecordingBuyerForm extends CreateBuyerActivitySDK {
        /**
         * Last client handed to createSaveCallback. It is null until the form first saves, and the
         * buyer-form test reads it to check what was sent.
         */
        Client sent;

        /**
         * Records the client before delegating, so the save itself runs exactly as in the parent
         * class.
         */
        @Override
        protected Callback<JsonObject> createSaveCallback(Client client) {
            sent = client;
            return super.createSaveCallback(client);
        }
    }

    /**
     * Builds the settings screen from the intent that throughTokenCheck gives for the host's
     * extras and fully sets it up (create, start, resume).
     */
    private static SdkProfileSettingsActivity open(Intent hostExtras) throws Exception {
        return Robolectric.buildActivity(SdkProfileSettingsActivity.class,
                throughTokenCheck(SdkProfileSettingsActivity.class, hostExtras)).setup().get();
    }

    /**
     * Returns the row at index in the options list. The tests use 0 for the branch, 1 for the
     * exchange rate and 2 for the language. Visibility checks read this whole row view.
     */
    private static View option(Activity a, int index) {
        return ((android.view.ViewGroup) a.findViewById(R.id.optionsSettingListLayout)).getChildAt(index);
    }

    /** Clicks the view and returns the screen it started for a result. */
    private static ShadowActivity.IntentForResult click(Activity a, View v) {
        v.performClick();
        // Robolectric also records a start for a result in the plain started list. Taking that
        // entry off here stops later getNextStartedActivity calls, such as those awaiting an error
        // dialog, from seeing this screen instead.
        shadowOf(a).getNextStartedActivity();
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /**
     * Fails unless the started screen is of class c. It then builds and sets that screen up from
     * the exact intent that was started, so its extras match what the settings screen sent.
     */
    private static <T extends Activity> T build(Class<T> c, ShadowActivity.IntentForResult started) {
        assertEquals(c.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, started.intent).setup().get();
    }

    /**
     * Passes the result code and intent that from has set back into a's onActivityResult for the
     * request that started it. from must have set its result before this is called.
     */
    private static void answer(Activity a, ShadowActivity.IntentForResult started, Activity from) {
        shadowOf(a).receiveResult(started.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void rowsFollowTheConfigFlagsAndTheHostsRights() throws Exception {
        // With both host rights off, the reader row and the image button are hidden, while the
        // three option rows and the close-session button stay shown.
        SdkProfileSettingsActivity a = open(new Intent().putExtra("com.ixvaza.sdk.can_change_reader", false)
                .putExtra("com.ixvaza.sdk.can_upload_commerce_image", false));
        assertEquals("Comercio Demo", ((TextView) a.findViewById(R.id.userNameSDK)).getText().toString());
        assertEquals(View.VISIBLE, option(a, 0).getVisibility());
        assertEquals(View.VISIBLE, option(a, 1).getVisibility());
        assertEquals(View.VISIBLE, option(a, 2).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.chooseReaderOptionLayout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.profileImageButton).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.close_session).getVisibility());

        // These static flags are shared by every test in the run, so the finally block puts them
        // back to true even when open throws.
        AppConfig.showBranchOption = false;
        AppConfig.showLanguageOption = false;
        try {
            a = open(new Intent());
        } finally {
            AppConfig.showBranchOption = true;
            AppConfig.showLanguageOption = true;
        }
        // Only the branch and language rows follow the flags. The reader row and image controls
        // show again because this intent carries no host rights extras.
        assertEquals(View.GONE, option(a, 0).getVisibility());
        assertEquals(View.GONE, option(a, 2).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.chooseReaderOptionLayout).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.profileImageButton).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.editIcon).getVisibility());
    }

    @Test
    public void branchChangeIsStoredAndAnErrorRestoresTheChoice() throws Exception {
        SdkProfileSettingsActivity a = open(new Intent());
        // Row 0 opens the subsidiary picker for a result.
        ShadowActivity.IntentForResult pick = click(a, option(a, 0).findViewById(R.id.optionSettingItem));
        final SdkSelectSubsidiaryActivity s = build(SdkSelectSubsidiaryActivity.class, pick);
        android.view.ViewGroup rows = s.findViewById(R.id.optionsLayout);
        // Picks the second subsidiary. The picker sends the change to the server and finishes only
        // after it succeeds, hence the await.
        rows.getChildAt(1).findViewById(R.id.buttonLayout).performClick();
        await(s::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        assertEquals(2, backend.getMerchant(1001).get("subsidiaryId").getAsInt());
        assertEquals("Sucursal Norte", SessionManager.getInstance().getSetting().getSubsidiaryName());
        // Returning the picker's RESULT_OK makes the settings screen set branch_changed in its own
        // result for the host and refresh the row text.
        answer(a, pick, s);
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("com.ixvaza.branch_changed", false));
        assertEquals("Sucursal Norte", ((TextView) option(a, 0).findViewById(R.id.optionSettingSelection)).getText().toString());

        // This subsidiary is added only to the local session list and becomes the picker's third
        // row. The test expects the server to refuse a change to it.
        Subsidiary unknown = new Subsidiary();
        unknown.setId(9);
        unknown.setName("Cerrada");
        SessionManager.getInstance().getSetting().getSubsidiaries().add(unknown);
        final SdkSelectSubsidiaryActivity s2 = build(SdkSelectSubsidiaryActivity.class,
                click(a, option(a, 0).findViewById(R.id.optionSettingItem)));
        rows = s2.findViewById(R.id.optionsLayout);
        rows.getChildAt(2).findViewById(R.id.buttonLayout).performClick();
        // On failure the picker shows an error dialog with error_change_subsidiary and moves the
        // radio check back to the previously chosen row. It also stays open, and the backend keeps
        // subsidiary 2.
        Intent error = await(() -> shadowOf(s2).getNextStartedActivity());
        assertEquals(s2.getString(R.string.error_change_subsidiary), error.getStringExtra("dialog_text"));
        assertTrue(((RadioButton) rows.getChildAt(1).findViewById(R.id.radioButton)).isChecked());
        assertFalse(((RadioButton) rows.getChildAt(2).findViewById(R.id.radioButton)).isChecked());
        assertFalse(s2.isFinishing());
        assertEquals(2, backend.getMerchant(1001).get("subsidiaryId").getAsInt());
    }

    @Test
    public void exchangeRateIsEditedAndSent() throws Exception {
        SdkProfileSettingsActivity a = open(new Intent());
        ShadowActivity.IntentForResult started = click(a, option(a, 1).findViewById(R.id.optionSettingItem));
        ExchangeRateDialogActivity d = build(ExchangeRateDialogActivity.class, started);
        ((EditText) d.findViewById(R.id.editText)).setText("575");
        assertEquals("1 USD = 5.75 ₡", ((TextView) d.findViewById(R.id.textView2)).getText().toString());
        d.findViewById(R.id.buttonAccept).performClick();
        answer(a, started, d);
        // Once the dialog's result is returned, the settings screen saves the rate as currency
        // index 1 in the merchant's settings.
        await(() -> backend.getMerchant(1001).getAsJsonObject("settings").getAsJsonArray("currencies")
                .get(1).getAsJsonObject().get("exchangeRate").getAsDouble() == 5.75);
        assertEquals("5.75", ((TextView) option(a, 1).findViewById(R.id.optionSettingSelection)).getText().toString());

        // With an expired token the next save fails. After entering 600 (a rate of 6.00), the row
        // ends up showing 5.75 again and the backend keeps 5.75.
        SessionManager.getInstance().getUser().setToken("expired-token");
        started = click(a, option(a, 1).findViewById(R.id.optionSettingItem));
        d = build(ExchangeRateDialogActivity.class, started);
        ((EditText) d.findViewById(R.id.editText)).setText("600");
        d.findViewById(R.id.buttonAccept).performClick();
        answer(a, started, d);
        final TextView rate = option(a, 1).findViewById(R.id.optionSettingSelection);
        await(() -> "5.75".equals(rate.getText().toString()));
        assertEquals(5.75, backend.getMerchant(1001).getAsJsonObject("settings").getAsJsonArray("currencies")
                .get(1).getAsJsonObject().get("exchangeRate").getAsDouble(), 0);
    }

    @Test
    public void languageIsSavedAndReadBack() throws Exception {
        // The default locale is saved here and restored in finally, so a language switch inside
        // this test cannot carry over into later tests.
        Locale before = Locale.getDefault();
        try {
            // The controller is kept so the screen can be destroyed later while a request is still
            // pending.
            ActivityController<SdkProfileSettingsActivity> c = Robolectric.buildActivity(SdkProfileSettingsActivity.class,
                    throughTokenCheck(SdkProfileSettingsActivity.class, new Intent())).setup();
            final SdkProfileSettingsActivity a = c.get();
            String branch = SessionManager.getInstance().getSetting().getSubsidiaryName();
            ShadowActivity.IntentForResult started = click(a, option(a, 2).findViewById(R.id.optionSettingItem));
            DialogOptionActivity d = build(DialogOptionActivity.class, started);
            // The dialog opens with the first option checked; button1 gives Spanish and button2
            // gives English.
            assertTrue(((RadioButton) d.findViewById(R.id.radioButton1)).isChecked());
            d.findViewById(R.id.button2).performClick();
            answer(a, started, d);
            // The result intent appears only after the asynchronous save, hence the await. It sets
            // language_changed for the host.
            Intent result = await(() -> shadowOf(a).getResultIntent());
            assertTrue(result.getBooleanExtra("com.ixvaza.language_changed", false));
            assertEquals("en", backend.getMerchant(1001).getAsJsonObject("settings").get("language").getAsString());
            assertEquals("en", SessionManager.getInstance().getSetting().getLanguage());
            // Reads the settings JSON stored in preferences back through the converter. Only the
            // language may change: the branch, three currencies, two subsidiaries, tax 0.12 and
            // tip 0.15 must survive the rewrite.
            AppSettings saved = AppSettingsJsonConverter.fromJson(
                    PrefsStore.readStringPref("com.ixvaza.settings", "IxvaZa", a));
            assertEquals("en", saved.getLanguage());
            assertEquals(branch, saved.getSubsidiaryName());
            assertEquals(3, saved.getCurrencies().size());
            assertEquals(2, saved.getSubsidiaries().size());
            assertEquals(0.12, saved.getTaxPercentage(), 0);
            assertEquals(0.15, saved.getTipToShow2(), 0);
            // The row label is now in English, so the screen re-renders its texts after the
            // change.
            assertEquals("Language", ((TextView) option(a, 2).findViewById(R.id.optionSettingName)).getText().toString());

            // Back to Spanish, leaving the screen before the server answers
            started = click(a, option(a, 2).findViewById(R.id.optionSettingItem));
            d = build(DialogOptionActivity.class, started);
            d.findViewById(R.id.button1).performClick();
            answer(a, started, d);
            // Destroys the screen right after answering, before the save completes.
            c.pause().stop().destroy();
            await(() -> "es".equals(backend.getMerchant(1001).getAsJsonObject("settings").get("language").getAsString()));
            // The sleep lets the response arrive, and idle runs its main-thread callback against
            // the destroyed screen. The test fails if that callback throws.
            Thread.sleep(300);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void readerChoiceIsStoredAndUsedByTheNextPayment() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        SdkProfileSettingsActivity a = open(new Intent());
        // The stored reader starts as AUDIO.
        assertEquals("AUDIO", ((TextView) a.findViewById(R.id.selectedReader)).getText().toString());
        ShadowActivity.IntentForResult started = click(a, a.findViewById(R.id.chooseReaderOption));
        // The chooser is told it was opened from settings.
        assertTrue(started.intent.getBooleanExtra("calledFromSettings", false));
        SdkChooseReaderActivity r = build(SdkChooseReaderActivity.class, started);
        r.findViewById(R.id.gardaZoImage).performClick();
        // A PopupMenu only supplies a Menu object so that onPrepareOptionsMenu can be called
        // directly. Clicking the action view of action_bar_button confirms the choice and finishes
        // the chooser at once.
        Menu menu = new PopupMenu(r, r.getWindow().getDecorView()).getMenu();
        r.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.action_bar_button).getActionView().performClick();
        assertTrue(r.isFinishing());
        // The server stores the reader as gardazo, and after that the SDK routes a normal payment
        // to the DSP reader screen.
        await(() -> "gardazo".equals(backend.getMerchant(1001).get("selectedReader").getAsString()));
        assertEquals(SDKPaymentWithDSPReaderActivity.class,
                MiPosSDK.getInstance().paymentClassToGo(Constants.payment_normal, ctx));
        answer(a, started, r);
        // After the result arrives, the settings label reads BLUETOOTH.
        assertEquals("BLUETOOTH", ((TextView) a.findViewById(R.id.selectedReader)).getText().toString());
    }

    @Test
    public void passwordChangeChecksTheLengthAndIsStored() throws Exception {
        SdkProfileSettingsActivity a = open(new Intent());
        ShadowActivity.IntentForResult started = click(a, a.findViewById(R.id.buttonChangePassword));
        final DialogResetPasswordActivity d = build(DialogResetPasswordActivity.class, started);
        EditText pwd = d.findViewById(R.id.editText);
        // A five-character password is refused, and error_invalid_password is set on the field.
        pwd.setText("corta");
        d.findViewById(R.id.buttonAccept).performClick();
        assertEquals(d.getString(R.string.error_invalid_password), pwd.getError().toString());
        // The trailing space is trimmed, so the backend stores the password without it.
        pwd.setText("NuevaClave2026 ");
        d.findViewById(R.id.buttonAccept).performClick();
        await(d::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        assertEquals("NuevaClave2026", backend.getMerchant(1001).get("password").getAsString());
        answer(a, started, d);
        // After the dialog's RESULT_OK, the settings screen itself opens a DialogActivity with
        // change_password_ok_dialog.
        Intent ok = shadowOf(a).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), ok.getComponent().getClassName());
        assertEquals(a.getString(R.string.change_password_ok_dialog), ok.getStringExtra("dialog_text"));
    }

    @Test
    public void closeSessionLogsOut() throws Exception {
        SdkProfileSettingsActivity a = open(new Intent());
        // Logging out clears the session user and finishes the screen.
        a.findViewById(R.id.close_session).performClick();
        assertNull(SessionManager.getInstance().getUser());
        assertTrue(a.isFinishing());
    }

    @Test
    public void commerceImageFromCameraOrGalleryIsCroppedUploadedAndDeleted() throws Exception {
        final SdkProfileSettingsActivity a = open(new Intent());
        ShadowActivity.IntentForResult options = click(a, a.findViewById(R.id.profileImageButton));
        DialogOptionActivity d = build(DialogOptionActivity.class, options);
        // While there is no image yet, the third option, which deletes it, is hidden.
        assertEquals(View.GONE, d.findViewById(R.id.optionLayout3).getVisibility());
        // Option 1 opens the gallery picker for any image type.
        d.findViewById(R.id.button1).performClick();
        answer(a, options, d);
        ShadowActivity.IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        assertEquals("image/*", gallery.intent.getType());

        options = click(a, a.findViewById(R.id.profileImageButton));
        d = build(DialogOptionActivity.class, options);
        d.findViewById(R.id.button2).performClick();
        answer(a, options, d);
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera intent names an output file. The test writes a 600 by 400 JPEG there and
        // returns RESULT_OK with no data, as a camera does when EXTRA_OUTPUT is given.
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Bitmap picture = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The photo then goes to the image editor for cropping, and its temporary file is gone
        // once the editor is set up.
        ShadowActivity.IntentForResult editor = shadowOf(a).getNextStartedActivityForResult();
        SdkImageViewActivity image = build(SdkImageViewActivity.class, editor);
        assertFalse(photo.exists());
        // Clearing the shared bitmap cache ensures the crop read below comes only from the done
        // action.
        BitmapCache.getInstance().setBitmap(null);
        image.getSupportActionBar().getCustomView().findViewById(R.id.action_done).performClick();
        Bitmap crop = BitmapCache.getInstance().getBitmap();
        // The crop is square even though the source is 600 by 400.
        assertEquals(crop.getWidth(), crop.getHeight());
        answer(a, editor, image);
        // Answering the editor uploads the crop, and the backend's image URL for merchant 1001
        // must end up on the session user.
        String url = await(() -> backend.getProfileImageUrl(1001));
        await(() -> url.equals(SessionManager.getInstance().getUser().getProfileImageUrl()));

        options = click(a, a.findViewById(R.id.profileImageButton));
        d = build(DialogOptionActivity.class, options);
        // Option 3 deletes the image both on the server and in the session.
        d.findViewById(R.id.button3).performClick();
        answer(a, options, d);
        await(() -> backend.getProfileImageUrl(1001) == null && !SessionManager.getInstance().getUser().hasImageProfile());
    }

    @Test
    public void buyerFormSendsTheDocumentSurvivesRecreationAndShowsServerErrors() throws Exception {
        // The token-checked intent is pointed at RecordingBuyerForm, so the subclass runs with the
        // same extras and records the saved client.
        Intent form = throughTokenCheck(CreateBuyerActivitySDK.class, new Intent()
                .putExtra("com.ixvaza.create_to_send_invoice", true)
                .putExtra("com.ixvaza.card_holder_document_type", "DPI"))
                .setClass(RuntimeEnvironment.getApplication(), RecordingBuyerForm.class);
        ActivityController<RecordingBuyerForm> c = Robolectric.buildActivity(RecordingBuyerForm.class, form).setup();
        // Opens the birthdate picker. Idling lets the fragment transaction commit before recreate,
        // and after recreate the datePicker dialog must still be showing.
        c.get().findViewById(R.id.textViewBirthdate).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final RecordingBuyerForm b = c.recreate().get();
        assertTrue(((android.support.v4.app.DialogFragment) b.getSupportFragmentManager().findFragmentByTag("datePicker"))
                .getDialog().isShowing());

        ((EditText) b.findViewById(R.id.editTextFullName)).setText("Ana Lopez");
        ((EditText) b.findViewById(R.id.editTextEmail)).setText("ana@correo.example");
        ((EditText) b.findViewById(R.id.editTextIdNumber)).setText("1234567890101");
        // The saved client carries the typed document number and the DPI document type from the
        // extra. BuyerParams sends that number as identificationNumber.
        b.findViewById(R.id.action_done).performClick();
        assertEquals("1234567890101", b.sent.getDocumentNumber());
        assertEquals("DPI", b.sent.getDocumentType());
        assertEquals("1234567890101", com.ixvaza.utils.httpClient.params.BuyerParams.buildBuyerParams(b.sent).get("identificationNumber"));
        await(b::isFinishing);
        // In this invoice flow, a successful save finishes the form and starts
        // SuccessPaymentActivitySDK.
        assertEquals(SuccessPaymentActivitySDK.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());

        // An expired token makes the save fail on a plain form. The error dialog shows the generic
        // Spanish message and the form stays open.
        SessionManager.getInstance().getUser().setToken("expired-token");
        final CreateBuyerActivitySDK save = Robolectric.buildActivity(CreateBuyerActivitySDK.class, form).setup().get();
        ((EditText) save.findViewById(R.id.editTextFullName)).setText("Luis Perez");
        ((EditText) save.findViewById(R.id.editTextEmail)).setText("luis@correo.example");
        save.findViewById(R.id.action_done).performClick();
        Intent error = await(() -> shadowOf(save).getNextStartedActivity());
        assertEquals("No se pudo realizar la acción.", error.getStringExtra("dialog_text"));
        assertFalse(save.isFinishing());

        // Takes the key of a client in the local client manager. Opening the form with that key as
        // clientHash shows the delete button.
        String key = SessionManager.getInstance().getClientManager(save).getClients().keySet().iterator().next();
        final CreateBuyerActivitySDK edit = Robolectric.buildActivity(CreateBuyerActivitySDK.class,
                new Intent().putExtra("com.ixvaza.clientHash", key)).setup().get();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.buttonDelete).getVisibility());
        edit.findViewById(R.id.buttonDelete).performClick();
        // Delete asks for confirmation through a screen started for a result. Its plain-start
        // record is dropped so the await below sees only the error dialog, and the confirmation is
        // then answered with RESULT_OK.
        ShadowActivity.IntentForResult confirm = shadowOf(edit).getNextStartedActivityForResult();
        shadowOf(edit).getNextStartedActivity();
        shadowOf(edit).receiveResult(confirm.intent, Activity.RESULT_OK, null);
        // The token is still expired, so the delete fails the same way and the form stays open.
        error = await(() -> shadowOf(edit).getNextStartedActivity());
        assertEquals("No se pudo realizar la acción.", error.getStringExtra("dialog_text"));
        assertFalse(edit.isFinishing());
    }

    @Test
    public void receiptIsSentOnceForTheKeyboardActionAndSend() throws Exception {
        Intent i = throughTokenCheck(ClientSendReceiptSDKActivity.class, new Intent()
                .putExtra("com.ixvaza.transaction_operationId", 5003));
        // The screen looks the operation up in the local history under its id as a string, so an
        // operation is placed there first.
        Operation op = new Operation();
        op.setId(5003);
        SessionManager.getInstance().getHistory(RuntimeEnvironment.getApplication()).getHistory().put("5003", op);
        // Baseline count, so that only sends made by this test are compared.
        final int sent = backend.getSentInvoices(5003).size();
        final ClientSendReceiptSDKActivity r = Robolectric.buildActivity(ClientSendReceiptSDKActivity.class, i).setup().get();
        EditText email = r.findViewById(R.id.editTextEmail);
        email.setText("cliente@demo.example");
        // Both the keyboard Done action and the send button fire, yet exactly one receipt may
        // result.
        email.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        r.findViewById(R.id.action_done).performClick();
        await(r::isFinishing);
        // The sleep and idle give any second, late send the chance to reach the backend before
        // counting.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(sent + 1, backend.getSentInvoices(5003).size());
    }

    @Test
    public void anExpiredSessionSendsToTheLogin() throws Exception {
        // host_extra is an arbitrary host extra that must survive the trip to login.
        final SdkProfileSettingsActivity a = open(new Intent().putExtra("host_extra", 7));
        // Gives the user an image so there is one to delete, then expires the token so the delete
        // request is refused.
        SessionManager.getInstance().getUser().setProfileImageUrl("http://127.0.0.1:1/images/old.jpg");
        SessionManager.getInstance().getUser().setToken("expired-token");
        ShadowActivity.IntentForResult options = click(a, a.findViewById(R.id.profileImageButton));
        DialogOptionActivity d = build(DialogOptionActivity.class, options);
        d.findViewById(R.id.button3).performClick();
        answer(a, options, d);
        // The refused request leads to LoginActivitySDK. The intent carries the settings class to
        // return to, the host's extras, and FLAG_ACTIVITY_FORWARD_RESULT so the later result
        // reaches the host; the settings screen finishes.
        Intent login = await(() -> shadowOf(a).getNextStartedActivity());
        assertEquals(LoginActivitySDK.class.getName(), login.getComponent().getClassName());
        assertEquals(SdkProfileSettingsActivity.class, login.getSerializableExtra("com.ixvaza.activity_class"));
        assertEquals(7, login.getIntExtra("host_extra", 0));
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertTrue(a.isFinishing());
    }
}
