/*
 * Shows up to five option rows, each with a button and a radio button beside it, plus an optional
 * cancel button, all configured from Intent extras. A row appears only when its
 * dialog_option_N_text extra is non-empty. The radios are shown or hidden together, and one may be
 * pre-checked by a zero-based index. Clicking an option button finishes with RESULT_OK and puts
 * the integer from that button's view tag under com.ixvaza.action. Clicking a radio forwards to
 * its row's button, so both give the same result.
 */
package com.ixvaza.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixvaza.mpossdk.R;
import com.ixvaza.utils.FontLoader;

public class DialogOptionActivity extends FragmentActivity{
	
	protected android.widget.Button cancelButton;
	protected android.widget.Button option1Button;
	protected android.widget.Button option2Button;
	protected android.widget.Button option3Button;
	protected android.widget.Button option4Button;
	protected android.widget.Button option5Button;
	/**
	 * Each radio field pairs with the option button of the same number, and its click is forwarded
	 * to that button.
	 */
	protected RadioButton radioOption1;
	protected RadioButton radioOption2;
	protected RadioButton radioOption3;
	protected RadioButton radioOption4;
	protected RadioButton radioOption5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_option_activity);
        // Only the entry is animated; the exit animation is applied separately on each finish
        // below.
        overridePendingTransition(R.anim.zoom_in_dialog, 0);
        
        Typeface fontRoboto =  FontLoader.getTypeface(this, 3);
        Typeface fontComic =  FontLoader.getTypeface(this, 1);
        
        this.option1Button = (Button)findViewById(R.id.button1);
        this.option1Button.setTypeface(fontRoboto);
        this.radioOption1 =  (RadioButton)findViewById(R.id.radioButton1);
        
        this.option2Button = (Button)findViewById(R.id.button2);
        this.option2Button.setTypeface(fontRoboto);
        this.radioOption2= (RadioButton)findViewById(R.id.radioButton2);
        
        this.option3Button = (Button)findViewById(R.id.button3);
        this.option3Button.setTypeface(fontRoboto);
        this.radioOption3= (RadioButton)findViewById(R.id.radioButton3);
        
        this.option4Button = (Button)findViewById(R.id.button4);
        this.option4Button.setTypeface(fontRoboto);
        this.radioOption4= (RadioButton)findViewById(R.id.radioButton4);
        
        this.option5Button = (Button)findViewById(R.id.button5);
        this.option5Button.setTypeface(fontRoboto);
        this.radioOption5= (RadioButton)findViewById(R.id.radioButton5);
        
        this.cancelButton = (Button)findViewById(R.id.buttonCancel);
        this.cancelButton.setTypeface(fontComic);
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogOptionActivity.this.setResult(Activity.RESULT_CANCELED);
				// This cancel path finishes inline with the same zoom-out transition used by the
				// option buttons, since there is no shared close helper here.
				DialogOptionActivity.this.finish();
				overridePendingTransition(0,
						R.anim.zoom_out_dialog);
			}
		});
        
        if (!getIntent().getBooleanExtra("dialog_with_title", true)) {
			// Oculta la barra de titulo del dialogo
			LinearLayout title = (LinearLayout) findViewById(R.id.dialogTitle);
			title.setVisibility(View.GONE);
		}
        
        // The text shows only when dialog_with_text is true and dialog_text is non-empty. With the
        // flag left at its default of false, a supplied dialog_text is still hidden.
        boolean hasDialogText = getIntent().getBooleanExtra("dialog_with_text", false);
        TextView dialogText = (TextView) findViewById(R.id.textViewText);
        if(!hasDialogText){
        	dialogText.setVisibility(View.GONE);
        }else{
        	dialogText.setTypeface(fontComic);
        	String text = getIntent().getStringExtra("dialog_text");
        	if(text != null && !text.isEmpty()){
                dialogText.setText(text);
        	}else{
        		dialogText.setVisibility(View.GONE);
        	}
        }
        // Si tengo que cambiar el titulo del Dialog
		String title = getIntent().getStringExtra("dialog_title");
		// A missing or empty title keeps the layout's own title text.
		if (title != null && title.length() > 0) {
			TextView textViewTitle = (TextView) this.findViewById(R.id.textViewTitle);
			textViewTitle.setTypeface(fontComic);
			textViewTitle.setText(title);
		}
	        
        // Si se requiere mostrar o no el boton cancelar
 		if (!getIntent().getBooleanExtra("dialog_with_cancel", true)) {
 			// The whole button row container is hidden, not just the cancel button, so no empty
 			// bar remains.
 			this.cancelButton.setVisibility(View.GONE);
 			LinearLayout buttonContainer = ((LinearLayout)findViewById(R.id.buttonLayout));
 			buttonContainer.setVisibility(View.GONE);
 		}
 		// si tengo que cambiar el texto  del boton Cancelar del Dialog
 		String buttonCancelText = getIntent().getStringExtra("dialog_cancel_text");
 		if (buttonCancelText != null && buttonCancelText.length() > 0) {
 			this.cancelButton.setText(buttonCancelText);
 		}
 		
 		// Extra names count options from 1, and a row with no text is removed entirely. For
 		// example, sending only texts 1 and 2 leaves two rows.
 		String option1Text = getIntent().getStringExtra("dialog_option_1_text");
		if (option1Text != null && option1Text.length() > 0) {
			this.option1Button.setText(option1Text);
		}else{
			LinearLayout option1Layout = (LinearLayout) findViewById(R.id.optionLayout1);
			option1Layout.setVisibility(View.GONE);
		}
		
		String option2Text = getIntent().getStringExtra("dialog_option_2_text");
		if (option2Text != null && option2Text.length() > 0) {
			this.option2Button.setText(option2Text);
		}else{
			LinearLayout option2Layout = (LinearLayout) findViewById(R.id.optionLayout2);
			option2Layout.setVisibility(View.GONE);
		}
		
		String option3Text = getIntent().getStringExtra("dialog_option_3_text");
		if (option3Text != null && option3Text.length() > 0) {
			this.option3Button.setText(option3Text);
			// Only options 3 and 4 accept a colour, given as a colour int. -1 is the "keep layout
			// colour" default, and it is also the int for opaque white, so white cannot be chosen
			// this way.
			int buttonTextColor = getIntent().getIntExtra("select_color_of_option_3",
					-1);
			if (buttonTextColor != -1) {
				this.option3Button.setTextColor(buttonTextColor);
			}
		} else {
			LinearLayout option3Layout = (LinearLayout) findViewById(R.id.optionLayout3);
			option3Layout.setVisibility(View.GONE);
		}
		
		String option4Text = getIntent().getStringExtra("dialog_option_4_text");
		if (option4Text != null && option4Text.length() > 0) {
			this.option4Button.setText(option4Text);
			int buttonTextColor = getIntent().getIntExtra("select_color_of_option_4",
					-1);
			if (buttonTextColor != -1) {
				this.option4Button.setTextColor(buttonTextColor);
			}
		} else {
			LinearLayout option4Layout = (LinearLayout) findViewById(R.id.optionLayout4);
			option4Layout.setVisibility(View.GONE);
		}
		
		String option5Text = getIntent().getStringExtra("dialog_option_5_text");
		if (option5Text != null && option5Text.length() > 0) {
			this.option5Button.setText(option5Text);
		}else{
			LinearLayout option5Layout = (LinearLayout) findViewById(R.id.optionLayout5);
			option5Layout.setVisibility(View.GONE);
		}
		
		// The index is zero-based and independent of the extra names: 0 checks radio 1 and 4
		// checks radio 5. -1 or any other value checks none. It is only used when radios are
		// shown.
		int idRadioToCheck = getIntent().getIntExtra("dialog_index_radio_default", -1);
			
		// The default is false, which hides all five radios so the rows act as plain buttons.
		if (getIntent().getBooleanExtra("dialog_show_radio", false)) {
			
			this.radioOption1.setVisibility(View.VISIBLE);
			this.radioOption2.setVisibility(View.VISIBLE);
			this.radioOption3.setVisibility(View.VISIBLE);
			this.radioOption4.setVisibility(View.VISIBLE);
			this.radioOption5.setVisibility(View.VISIBLE);
			
			switch (idRadioToCheck) {
			case 0:
				this.radioOption1.setChecked(true);
				break;
				
			case 1:
				this.radioOption2.setChecked(true);
				break;
				
			case 2:
				this.radioOption3.setChecked(true);
				break;
				
			case 3:
				this.radioOption4.setChecked(true);
				break;
				
			case 4:
				// Case 4 has no break and falls into default, which only breaks, so the outcome is
				// the same as with a break.
				this.radioOption5.setChecked(true);
			
			default:
				break;
			}//fin switch
		}else{
			this.radioOption1.setVisibility(View.GONE);
			this.radioOption2.setVisibility(View.GONE);
			this.radioOption3.setVisibility(View.GONE);
			this.radioOption4.setVisibility(View.GONE);
			this.radioOption5.setVisibility(View.GONE);
		}
		
		// One listener serves all five buttons and tells them apart by view tag. The tag must be a
		// String holding an integer, for example "2" gives action 2. A non-String tag fails the
		// cast and a non-numeric one makes parseInt throw.
		View.OnClickListener optionClickListener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				String actionString = (String)v.getTag();
				int action =  Integer.parseInt(actionString);
				Intent resultIntent = new Intent();
				resultIntent.putExtra("com.ixvaza.action", action);
				setResult(Activity.RESULT_OK, resultIntent);
				finish();
				overridePendingTransition(0, R.anim.zoom_out_dialog);
			}
		};
        
        this.option1Button.setOnClickListener(optionClickListener);
        this.option2Button.setOnClickListener(optionClickListener);
        this.option3Button.setOnClickListener(optionClickListener);
        this.option4Button.setOnClickListener(optionClickListener);
        this.option5Button.setOnClickListener(optionClickListener);
        
        // The radio forwards its click, so the shared listener finishes at once and the radio's
        // checked state is never returned on its own.
        this.radioOption1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogOptionActivity.this.option1Button.performClick();
			}
		});
        
        this.radioOption2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogOptionActivity.this.option2Button.performClick();
			}
		});
        
        this.radioOption3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogOptionActivity.this.option3Button.performClick();
			}
		});
       
        this.radioOption4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogOptionActivity.this.option4Button.performClick();				
			}
		});
        
        this.radioOption5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogOptionActivity.this.option5Button.performClick();
				
			}
		});
	}//fin onCreate

}//fin DialogOptionActivity
