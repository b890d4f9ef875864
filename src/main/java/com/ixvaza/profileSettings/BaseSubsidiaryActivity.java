/*
 * Shows a list of subsidiaries as radio-button rows and lets the user switch to another one,
 * leaving the switch itself to subclasses. onCreate reads the serialized subsidiary list and the
 * current subsidiary's name from the launching intent. It then builds the rows and only afterwards
 * calls initUi, so subclasses can use loadingOverlay and optionsLayout there. Tapping an
 * unselected row checks its radio and locks further taps before calling onSubsidiarySelected. In
 * this class, only showChangeError clears that lock.
 */
package com.ixvaza.profileSettings;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvaza.dialogs.DialogActivity;
import com.ixvaza.model.AppSettings;
import com.ixvaza.model.Subsidiary;
import com.ixvaza.model.User;
import com.ixvaza.mpossdk.R;
import com.ixvaza.utils.ActivityTransitions;
import com.ixvaza.utils.FontLoader;
import com.ixvaza.view.LoadingOverlay;

import java.util.ArrayList;

abstract class BaseSubsidiaryActivity extends AppCompatActivity {

	private Typeface titleTypeface;
	private Typeface bodyTypeface;
	private Typeface itemTypeface;

	protected LoadingOverlay loadingOverlay;
	protected LinearLayout optionsLayout;
	/**
	 * Radio of the row tapped for a change, checked at once while the subclass handles the
	 * selection.
	 */
	protected RadioButton pendingRadio;
	/**
	 * Radio of the row whose name matched the incoming subsidiary_name; it is unchecked when
	 * another row is tapped.
	 */
	protected RadioButton checkedRadio;
	private ArrayList<Subsidiary> subsidiaries;
	private String selectedSubsidiaryName;
	private boolean finishing = false;
	/**
	 * Set by the first tap on an unselected row so later taps are ignored until showChangeError
	 * resets it.
	 */
	private boolean selectionLocked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sdk_settings_select_subsidiary_activity);

		getSupportActionBar().setTitle(R.string.activity_subsidiaries_title);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The intent must carry a Bundle extra "subsidiaries" holding an ArrayList<Subsidiary>
		// under "bundle_subsidiaries". Otherwise getBundleExtra returns null and this line throws.
		subsidiaries = (ArrayList<Subsidiary>)
				this.getIntent().getBundleExtra("subsidiaries")
						.getSerializable("bundle_subsidiaries");

		// Compared with equals against each row's name, so it must be non-null whenever the list
		// has entries.
		selectedSubsidiaryName = getIntent().getStringExtra("subsidiary_name");
		populateSubsidiaries();
		initUi();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up navigation finishes through closeScreen, the same as back, and the superclass result
		// is still returned.
		if(item.getItemId() == android.R.id.home) closeScreen();
		return super.onOptionsItemSelected(item);
	}

	private void populateSubsidiaries() {
		// Loaded before any rows are inflated, because each row's label uses itemTypeface.
		itemTypeface = FontLoader.getTypeface(this, 3);
		titleTypeface = FontLoader.getTypeface(this, 2);
		bodyTypeface = FontLoader.getTypeface(this, 1);

		FrameLayout mainFrame = (FrameLayout) findViewById(R.id.mainFrame);
		loadingOverlay = new LoadingOverlay(this, mainFrame);
		optionsLayout = (LinearLayout) findViewById(R.id.optionsLayout);

		for(int i = 0; i < subsidiaries.size(); ++i) {
			final View currentSubsidiary = getLayoutInflater().inflate(R.layout.sdk_settings_select_subsidiary_item, null);

			TextView subsidiaryText = (TextView)currentSubsidiary.findViewById(R.id.textView);
			subsidiaryText.setTypeface(itemTypeface);
			subsidiaryText.setText(subsidiaries.get(i).getName());

			final RelativeLayout buttonLayout = (RelativeLayout) currentSubsidiary.findViewById(R.id.buttonLayout);
			final RadioButton radioButton = (RadioButton) currentSubsidiary.findViewById(R.id.radioButton);

			// The row matching the current subsidiary only closes the screen, so re-selecting it
			// starts no change.
			if(selectedSubsidiaryName.equals(subsidiaries.get(i).getName())) {
				// Tapping the already selected subsidiary just closes the screen
				buttonLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) { closeScreen(); }
				});
				radioButton.setChecked(true);
				checkedRadio = radioButton;

			} else {
				// Copied to a final local so the listener reports this row's position. For
				// example, the third row calls onSubsidiarySelected(2).
				final int index = i;
				buttonLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(selectionLocked) return;
						selectionLocked = true;
						// The radios are swapped before the subclass is called, which gives
						// immediate feedback. If the change fails, showChangeError clears only the
						// lock and leaves both radios as they are.
						checkedRadio.setChecked(false);
						pendingRadio = radioButton;
						pendingRadio.setChecked(true);
						onSubsidiarySelected(index);
					}
				});
			}

			// A tap on the radio itself is forwarded to the row, so both take the same path,
			// including the lock check.
			radioButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					buttonLayout.performClick();
				}
			});
			optionsLayout.addView(currentSubsidiary);
		}
	}

	protected void showChangeError() {
		// Unlocks selection so the user can try another subsidiary after the error dialog.
		selectionLocked = false;
		String errorMessage = getString(R.string.error_change_subsidiary);
		Intent intent = new Intent(getApplicationContext(), DialogActivity.class);
		intent.putExtra("dialog_title", "Error");
		intent.putExtra("dialog_text", errorMessage);
		intent.putExtra("dialog_with_cancel", false);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		closeScreen();
	}

	public void closeScreen() {
		finish();
		ActivityTransitions.slideBack(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides an overlay that is still showing when the activity is torn down.
		if(loadingOverlay != null && loadingOverlay.isShowing()) loadingOverlay.hide();
	}

	abstract AppSettings getSetting();
	abstract User getCurrentUser();
	/**
	 * Receives an index into the subsidiaries list. selectionLocked is already set when this runs.
	 */
	abstract void onSubsidiarySelected(final int subsidiaryIndex);
	protected abstract void initUi();
}
