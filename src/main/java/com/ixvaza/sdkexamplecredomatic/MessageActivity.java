/*
 * A contact form that checks three required fields: nombre, telefono and mensaje. It then sends
 * them as an email request from a background task. The task builds a GET URL whose query holds a
 * URL-encoded sender, recipient list, subject and message. The subject joins the name, the phone
 * and the "URL" and "IP" intent extras. A non-null mMessageTask blocks a second submission until
 * onPostExecute or onCancelled clears it. The activity finishes only when the request succeeds.
 */
package com.ixvaza.sdkexamplecredomatic;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class MessageActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor> {
    private View mMessageFormView;
    private SendMessage mMessageTask = null;
    private EditText mMessageView;
    private EditText mNameView;
    private EditText mPhoneView;
    private View mProgressView;
    private String sIP;
    private String sURL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        this.mNameView = (EditText) findViewById(R.id.nombre);
        this.mPhoneView = (EditText) findViewById(R.id.telefono);
        this.mMessageView = (EditText) findViewById(R.id.mensaje);
        ((Button) findViewById(R.id.message_form_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageActivity.this.attemptSendMessage();
            }
        });
        this.mMessageFormView = findViewById(R.id.login_form);
        this.mProgressView = findViewById(R.id.login_progress);
    }

    public void attemptSendMessage() {
        // A send is already running, so this tap is ignored.
        if (this.mMessageTask != null) {
            return;
        }
        // Errors from an earlier attempt are cleared so only the current empty fields are flagged.
        this.mNameView.setError(null);
        this.mPhoneView.setError(null);
        this.mMessageView.setError(null);
        String nombre = this.mNameView.getText().toString();
        String telefono = this.mPhoneView.getText().toString();
        String mensaje = this.mMessageView.getText().toString();
        boolean cancel = false;
        View focusView = null;
        // Each check can overwrite focusView, so focus lands on the last empty field. If all three
        // are empty, each shows an error and the message field gets focus.
        if (TextUtils.isEmpty(nombre)) {
            this.mNameView.setError(getString(R.string.error_field_required));
            focusView = this.mNameView;
            cancel = true;
        }
        if (TextUtils.isEmpty(telefono)) {
            this.mPhoneView.setError(getString(R.string.error_field_required));
            focusView = this.mPhoneView;
            cancel = true;
        }
        if (TextUtils.isEmpty(mensaje)) {
            this.mMessageView.setError(getString(R.string.error_field_required));
            focusView = this.mMessageView;
            cancel = true;
        }
        if (cancel) {
            focusView.requestFocus();
            return;
        }
        this.mMessageTask = new SendMessage();
        // Parameter order matters: doInBackground reads nombre, telefono and mensaje as params[0],
        // params[1] and params[2].
        this.mMessageTask.execute(nombre, telefono, mensaje);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public void showProgress(boolean show) {
        // From API 13 on, the form and progress views cross-fade. Visibility is set at the start
        // and again in onAnimationEnd so each view ends in the requested state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            this.mMessageFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            this.mMessageFormView.animate().setDuration(shortAnimTime).alpha(show ? 0.0f : 1.0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    MessageActivity.this.mMessageFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });
            this.mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            this.mProgressView.animate().setDuration(shortAnimTime).alpha(show ? 1.0f : 0.0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    MessageActivity.this.mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
            return;
        }
        // Older versions switch visibility at once with no animation.
        this.mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        this.mMessageFormView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Queries the device owner's profile data rows with the email MIME type, primary address
        // first, returning the data1 and is_primary columns.
        return new CursorLoader(this, Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, "data"), ProfileQuery.PROJECTION, "mimetype = ?", new String[]{"vnd.android.cursor.item/email_v2"}, "is_primary DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        new ArrayList<>();
        cursor.moveToFirst();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
    }

    public class SendMessage extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            URL url = null;
            // Read from the intent on each run, then placed in the subject as plain text.
            String sURL = MessageActivity.this.getIntent().getStringExtra("URL");
            String sIP = MessageActivity.this.getIntent().getStringExtra("IP");
            String emisor = URLEncoder.encode("Avisos<mensajes@mailer.example>");
            String nombre = URLEncoder.encode(params[0]);
            String telefono = URLEncoder.encode(params[1]);
            // nombre and telefono are already encoded, so they are joined as they are; only the
            // fixed text pieces are encoded here.
            String asunto = URLEncoder.encode("Llamar a ") + nombre + URLEncoder.encode(" al telefono ") + telefono + URLEncoder.encode(" URL:" + sURL + " IP:" + sIP);
            String mensaje = URLEncoder.encode(params[2]);
            String destinatario = URLEncoder.encode("Contacto Uno<contacto1@mail.example>,Contacto Dos<contacto2@mail.example>,Contacto Tres<contacto3@mail.example>,Contacto Cuatro<contacto4@mail.example>, Contacto Cinco<contacto5@mail.example>");
            try {
                // Each query value was encoded above, so the URL is joined by plain concatenation.
                url = new URL("http://www.mailer.example/mensajitos/enviar_correo_ahora.php?emisor=" + emisor + "&destinatario=" + destinatario + "&asunto=" + asunto + "&mensaje=" + mensaje);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) url.openConnection();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            try {
                // Opening the input stream sends the request. With HttpURLConnection, a status of
                // 400 or more makes it throw, which returns false; any other response counts as
                // success.
                new BufferedInputStream(connection.getInputStream());
                connection.getResponseCode();
            } catch (IOException e3) {
                e3.printStackTrace();
                return false;
            } finally {
                // Runs on both the success and failure paths, releasing the connection.
                connection.disconnect();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Clearing the task allows a new attempt. On failure, the form stays open with its
            // contents.
            MessageActivity.this.mMessageTask = null;
            if (success) {
                MessageActivity.this.finish();
            }
        }

        @Override
        protected void onCancelled() {
            MessageActivity.this.mMessageTask = null;
            // A cancelled send brings the form back into view.
            MessageActivity.this.showProgress(false);
        }
    }

    private interface ProfileQuery {
        public static final int ADDRESS = 0;
        public static final int IS_PRIMARY = 1;
        public static final String[] PROJECTION = {"data1", "is_primary"};
    }
}
