/*
 * Shows a configurable confirm dialog as an activity. onCreate reads Intent extras to set the
 * title, message, button labels, fonts, which buttons are visible and the background. The accept
 * button ends with RESULT_OK and the cancel button with RESULT_CANCELED. When the caller supplied
 * an item position, accept returns it as the result Intent's data URI. Both buttons and the back
 * key close through closeDialog, so the zoom-out animation plays after finish.
 */
package com.ixvaza.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvaza.mpossdk.R;
import com.ixvaza.utils.FontLoader;

public class DialogActivity extends FragmentActivity {

	protected android.widget.Button acceptButton;
	protected android.widget.Button cancelButton;
	protected android.widget.TextView messageText;
	protected android.view.View buttonSeparator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_activity);
		// The 0 exit animation means only this dialog animates in; the activity underneath stays
		// still.
		overridePendingTransition(R.anim.zoom_in_dialog, 0);

		Typeface fontComic =  FontLoader.getTypeface(this, 1);
		Typeface fontRoboto =  FontLoader.getTypeface(this, 3);
		Typeface fontRobotoBold =  FontLoader.getTypeface(this, 2);
		// The separator sits between the two buttons and is hidden as soon as either button is
		// hidden.
		this.buttonSeparator= this.findViewById(R.id.viewButtonSeparator);
		this.messageText = (TextView) this.findViewById(R.id.textView);
		this.messageText.setTypeface(fontRoboto);
		this.acceptButton = (Button) this.findViewById(R.id.buttonAccept);
		this.acceptButton.setTypeface(fontComic);
		this.cancelButton = (Button) this.findViewById(R.id.buttonCancel);
		
		// The extra defaults to false, so the cancel label uses the same typeface as accept unless
		// the caller asks for bold.
		if (getIntent().getBooleanExtra("dialog_cancel_text_is_bold", false)) {
			this.cancelButton.setTypeface(fontRobotoBold);			
		} else {
			this.cancelButton.setTypeface(fontComic);
		}

		this.acceptButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// -1 is the "no position" default. A caller passing 3 gets back the data URI "3"
				// and must parse it again. Position 0 is kept because the test is >= 0.
				int viewPosition = getIntent().getIntExtra("item_view_position", -1);
				if (viewPosition >= 0) {
					Intent resultIntent = new Intent();
					resultIntent.setData(Uri.parse(String.valueOf(viewPosition)));
					setResult(Activity.RESULT_OK, resultIntent);
				} else {
					DialogActivity.this.setResult(Activity.RESULT_OK);
				}
				closeDialog();
			}
		});

		this.cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogActivity.this.setResult(Activity.RESULT_CANCELED);
				closeDialog();
			}
		});

		// The default is true, so the title bar stays visible unless the caller passes false.
		if (!getIntent().getBooleanExtra("dialog_with_title", true)) {
			// Oculta la barra de titulo del dialogo
			LinearLayout title = (LinearLayout) findViewById(R.id.dialogTitle);
			title.setVisibility(View.GONE);
		}

		// Si tengo que cambiar el titulo del Dialog
		String title = getIntent().getStringExtra("dialog_title");
		// A missing or empty title keeps whatever text the layout already holds; the same rule
		// applies to the message and button texts below.
		if (title != null && title.length() > 0) {
			TextView textViewTitle = (TextView) this.findViewById(R.id.textViewTitle);
			textViewTitle.setTypeface(fontComic);
			textViewTitle.setText(title);
		}

		// Si tengo que querer cambiar el texto principal del Dialog
		String text = getIntent().getStringExtra("dialog_text");
		if (text != null && text.length() > 0) {
			this.messageText.setText(text);
		}

		// Si se requiere mostrar o no el boton Aceptar
		if (!getIntent().getBooleanExtra("dialog_with_accept", true)) {
			// Hiding either button also hides the separator, so a single remaining button has no
			// dangling divider.
			this.acceptButton.setVisibility(View.GONE);
			this.buttonSeparator.setVisibility(View.GONE);
		}

		// Si se requiere mostrar el boton o no
		if (!getIntent().getBooleanExtra("dialog_with_cancel", true)) {
			this.cancelButton.setVisibility(View.GONE);
			this.buttonSeparator.setVisibility(View.GONE);
		}

		// si tengo que cambiar el texto boton de Aceptar del Dialog
		String textAccept = getIntent().getStringExtra("dialog_accept_text");
		if (textAccept != null && textAccept.length() > 0) {
			this.acceptButton.setText(textAccept);
			// The colour only applies when a custom accept text is given, since this check is
			// nested inside the text check.
			if (getIntent().getBooleanExtra("dialog_accept_with_color", false)) {
				this.acceptButton.setTextColor(this.getResources().getColor(R.color.blue_real));
			}
		}

		// Si tengo que cambiar el texto boton de Cancelar del Dialog
		String textCancel = getIntent().getStringExtra("dialog_cancel_text");
		if (textCancel != null && textCancel.length() > 0) {
			this.cancelButton.setText(textCancel);
		}

		// Only the dark flag changes the root background; otherwise the layout's own background is
		// kept.
		if (getIntent().getBooleanExtra("dialog_dark", false)) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.main_simple_dialog);
			layout.setBackgroundColor(getResources().getColor(R.color.black_opacity));
		}

	}// fin onCreate

	private void closeDialog() {
		// finish runs first so that the following overridePendingTransition applies to this
		// closing transition.
		this.finish();
		overridePendingTransition(0, R.anim.zoom_out_dialog);
	}//fin de funcion

	@Override
	public void onBackPressed() {
		// When the caller passes false, the back key does nothing and the dialog can only be left
		// through its buttons.
		if (getIntent().getBooleanExtra("can_press_back_button", true)) {
			closeDialog();
		}
	}

}// fin de DialogActivity
