/*
 * Abstract Android screen that shows the current sale's subtotal and total, manages its tax
 * setting and lists the payment methods for the sale's issuer, then hands off to the payment flow.
 * Subclasses supply the user, settings, sale, payment-method manager, payment intent and error
 * display through abstract hooks, and initDependencies runs before any of them is read. onCreate
 * binds views and renders totals from the cached method list. onStart may prompt for GPS or open
 * the tax dialog, then refetches installments and rebuilds the card list. Dialog results come back
 * through onActivityResult by request code, update tip, discount or tax, and recompute totals.
 */
package com.ixvaza.payment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvaza.dialogs.DialogActivity;
import com.ixvaza.dialogs.TaxDialogActivity;
import com.ixvaza.model.Constants;
import com.ixvaza.model.Discount;
import com.ixvaza.model.ErrorMessages;
import com.ixvaza.model.AppSettings;
import com.ixvaza.model.PaymentMethodConfig;
import com.ixvaza.model.PaymentMethodManager;
import com.ixvaza.model.CurrentSale;
import com.ixvaza.model.SaleDiscount;
import com.ixvaza.model.Tax;
import com.ixvaza.model.User;
import com.ixvaza.mpossdk.R;
import com.ixvaza.utils.ActivityTransitions;
import com.ixvaza.utils.FontLoader;
import com.ixvaza.utils.LocationHelper;
import com.ixvaza.utils.MoneyFormatter;
import com.ixvaza.utils.PrefsStore;
import com.ixvaza.utils.httpClient.ResultCallback;
import com.ixvaza.utils.httpClient.ServiceGenerator;
import com.ixvaza.utils.httpClient.interfaces.OperationsInterface;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import java.util.List;

import okhttp3.ResponseBody;

public abstract class PaymentMethodActivity extends AppCompatActivity {
	private LinearLayout discountLayout;
	private LinearLayout tipLayout;
	private LinearLayout taxLayout;
	private LinearLayout cardLayout;
	private LinearLayout cashLayout;
	private LinearLayout subTotalLayout;

	/**
	 * Cached payment-method configs from the manager; reread in onStart both before the
	 * installments request and after its response, and walked by refreshDeals.
	 */
	private List<PaymentMethodConfig> deals;

	private TextView textViewSubTotal, textViewTotal, subTotalAmount;

	private Button buttonDiscount, buttonTip, buttonTax;

	private Discount tip;
	private Tax tax;
	/**
	 * Settings hold a fraction, stored here times 100 (0.13 becomes 13.0); zero hides the tax row
	 * and stops the automatic tax dialog.
	 */
	private double taxPercentage;
	/**
	 * Read by bindViews and bindTaxButton; onCreate sets it false before either runs, so the tax
	 * button gets its listener and stays clickable.
	 */
	private boolean taxLocked;
	/**
	 * When true it stops the automatic tax dialog and adds FLAG_ACTIVITY_FORWARD_RESULT to the
	 * payment intent.
	 */
	private boolean returnToHome;
	private Typeface totalFont, primaryFont, regularFont, secondaryFont;
	private boolean isActive;
	/**
	 * Keeps launchTaxDialog from starting a second TaxDialogActivity, for example from onStart and
	 * then the GPS cancel button; cleared when the result for request 26 arrives.
	 */
	private boolean taxDialogOpen;
	/**
	 * Set by a tap on the tax button or on a payment method and cleared at the top of
	 * onActivityResult, so taps made while a dialog is pending are ignored.
	 */
	private boolean busy = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		// A subclass that returns false stops setup here, before dependencies, views or the
		// content view are set.
		if (!isEnabled()) return;

		// Must come first: every later step reads through the abstract getters.
		initDependencies();
		
		// showGpsDialog builds its AlertDialog and reads its strings through this reference.
		host = this;

		getIntent();

		taxLocked = false;
		returnToHome = false;

		setContentView(R.layout.payment_method_activity);
		isActive = true;

		getSupportActionBar().setTitle(getString(R.string.Medios_de_pago));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		taxPercentage = 0;
		
		if (getSettings().getTaxPercentage() > 0)
		{
			// For example a setting of 0.13 gives taxPercentage 13.0.
			taxPercentage = getSettings().getTaxPercentage() * 100.0;
		}

		// Tip and tax start from what the sale already holds; edits stay in these fields until a
		// payment method is tapped.
		tax = getSale().getTax();
		tip = getSale().getTip();

		bindViews();			
		// Must be set before updateTotals, which ends in refreshDeals and iterates this list.
		deals = getDeals().getPaymentMethodList();
		updateTotals();
		// Runs after bindViews because buttonTax is looked up there.
		bindTaxButton();			
	}

	/**
	 * Hook that subclasses override to skip the whole screen setup; the default enables it.
	 */
	protected boolean isEnabled() {
		return true;
	}

	private  void bindTaxButton()
	{
		if (!taxLocked)
		{
			buttonTax.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View view) {

					if (busy) return;
					busy = true;

					// In product tax mode a confirmation dialog comes first (request 21), and only
					// an OK result opens the tax dialog.
					if (getSale().getMode().equals("com.ixvaza.product_tax_mode"))
					{
						showTaxChangeDialog();
					}
					else
					{
						openTaxDialog();
					}
				}
			});
		}
	}
	
	private void showTaxChangeDialog(){
		final Intent dialog = new Intent(getApplicationContext(), DialogActivity.class);
		
		dialog.putExtra("dialog_title", getString(R.string.confirm_payment_method_tax_change));
		dialog.putExtra("dialog_text", getString(R.string.text_payment_method_tax));
		
		startActivityForResult(dialog, 21);
	}

	@Override
	public void onStart(){
		super.onStart();

		// GPS prompt and automatic tax dialog are exclusive here; when the GPS dialog wins, its
		// cancel button launches the tax dialog instead.
		if	(LocationHelper.isLocationDisabled(getApplicationContext()) && PrefsStore.readDefaultPref("com.ixvaza.key_gps", getApplicationContext()).equals("no")){
			showGpsDialog();
		}else if (taxPercentage > 0 && !returnToHome) {
			launchTaxDialog(true);
		}
		// Shows the cached list until the network response replaces it.
		deals = getDeals().getPaymentMethodList();

		// Requested on every onStart with the user's id and token; the response replaces the
		// manager's list.
		ServiceGenerator.createService(OperationsInterface.class)
				.getInstallments(getCurrentUser().getId(),getCurrentUser().getToken(),Boolean.TRUE,null, null, null,null,null,null)
				.enqueue(new ResultCallback<JsonObject>(){
					@Override
					public void handleSuccess(JsonObject response){
						// The "data" member is serialised back to a JSON string and loaded into
						// the manager, then reread.
						getDeals().loadFromJson(response.get("data").toString());
						deals = getDeals().getPaymentMethodList();
						// An empty list leaves the card layout as it was.
						if(!deals.isEmpty()) {
							cardLayout.setVisibility(View.VISIBLE);
							refreshDeals();
							if (cardLayout.getChildCount() == 0) {
								ObjectAnimator.ofFloat(cardLayout, "alpha", 0f, 1f).setDuration(250).start();
							}
						}
					}
					@Override
					public void handleFailure(Throwable t) {}

					@Override
					public  void handleHttpError(int rc, ResponseBody errorBody) {
						// Only a 401 is reported through showDealsError; other HTTP codes are
						// ignored.
						if (rc == 401)
							showDealsError(ErrorMessages.translateHttpError(rc, errorBody, getApplicationContext()));
					}
				});

	}

	private Activity host;

	private void showGpsDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(host);
		builder.setMessage(host.getString(R.string.dialog_gps_message))
		.setCancelable(true)
		.setNegativeButton(host.getString(R.string.Cancelar), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				// Stores "no", the value onStart checks before prompting, then runs the tax dialog
				// the GPS prompt displaced.
				PrefsStore.writeDefaultPref("com.ixvaza.key_gps", "no", getApplicationContext());
				if (taxPercentage > 0 && !returnToHome) {
					launchTaxDialog(true);
				}
			}
		})
		.setPositiveButton(host.getString(R.string.Aceptar), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Opens the system location settings; returning to this screen runs onStart again.
				host.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				dialog.dismiss();
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		if (itemId == android.R.id.home)
		{		
			// exitScreen finishes the activity; the super call still reports the item as handled
			// or not.
			exitScreen();
			return super.onOptionsItemSelected(item);
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
	}

	private void bindViews()
	{
		regularFont = FontLoader.getTypeface(this, 2);
		primaryFont = FontLoader.getTypeface(this, 1);
		totalFont = FontLoader.getTypeface(this, 4);
		secondaryFont = FontLoader.getTypeface(this, 3);

		((TextView)findViewById(R.id.textView1)).setTypeface(secondaryFont);
		((TextView)findViewById(R.id.textView2)).setTypeface(totalFont);
		((TextView)findViewById(R.id.textView3)).setTypeface(secondaryFont);

		((TextView)findViewById(R.id.textView6)).setTypeface(secondaryFont);
		((TextView)findViewById(R.id.textView7)).setTypeface(secondaryFont);
		((TextView)findViewById(R.id.textView8)).setTypeface(secondaryFont);

		subTotalAmount = (TextView) findViewById(R.id.subTotalTextAmount);
		subTotalAmount.setTypeface(secondaryFont);

		textViewSubTotal = (TextView) findViewById(R.id.textViewSubTotal);
		textViewSubTotal.setTypeface(secondaryFont);

		textViewTotal = (TextView) findViewById(R.id.textViewTotal);
		textViewTotal.setTypeface(totalFont);

		buttonTip = (Button) findViewById(R.id.buttonTip);
		buttonTip.setTypeface(totalFont);

		buttonDiscount = (Button) findViewById(R.id.buttonDiscount);
		buttonDiscount.setTypeface(secondaryFont);

		buttonTax = (Button) findViewById(R.id.buttonTax);
		buttonTax.setTypeface(secondaryFont);
		
		discountLayout = (LinearLayout) findViewById(R.id.discountLayout);
		taxLayout =  (LinearLayout) findViewById(R.id.taxLayout);
		tipLayout = (LinearLayout) findViewById(R.id.tipLayout);
		cashLayout = (LinearLayout) findViewById(R.id.cashLayout);

		cardLayout = (LinearLayout) findViewById(R.id.cardLayout);
		subTotalLayout = (LinearLayout) findViewById(R.id.subTotalLayout);
		
		// The cash row is hidden every time views are bound.
		cashLayout.setVisibility(View.GONE);
		
		if (taxLocked)
		{
			View v = findViewById(R.id.taxSeparator);
			
			v.setVisibility(View.GONE);
			buttonTax.setClickable(false);
			buttonTax.setTextColor(getResources().getColor(R.color.z_black));
		}
	}


	/**
	 * Recomputes both amounts from the sale's subtotal; tip and discount rows are hidden and
	 * neither enters the total here. In sale mode, with a subtotal of 100 and a tax whose
	 * calculateTaxAmount returns 13, the total shows 113 and the subtotal 100. In product mode,
	 * with subtotal 113 and included tax 13, the subtotal row shows 100 and the total 113.
	 */
	private void updateTotals()
	{
		double amount = 0;
		double subTot = 0;

		// Start all layouts as invisible
		textViewSubTotal.setVisibility(View.GONE);
		discountLayout.setVisibility(View.GONE);
		tipLayout.setVisibility(View.GONE);
		taxLayout.setVisibility(View.GONE);
		subTotalLayout.setVisibility(View.GONE);

		// Base amount and initialize variables
		amount = getSale().getSubTotal();
		subTot = amount;

		subTotalLayout.setVisibility(View.VISIBLE);
		
		// Apply increases
		if (taxPercentage > 0)
		{
			taxLayout.setVisibility(View.VISIBLE);
			
			updateTaxButton();
			
			// In product mode the tax is already included in the product price, so it is taken out of the subtotal.
			if (!getSale().getMode().equals("com.ixvaza.product_tax_mode") && tax != null)
            {
                amount += tax.calculateTaxAmount(amount);
            }
            else
            {
                subTot -= getSale().getIncludedTaxAmount();
            }
		}

		subTotalAmount.setText(MoneyFormatter.formatWithCharges(this, subTot, getSettings().getCurrencies()));
		textViewTotal.setText(MoneyFormatter.formatWithCharges(this, amount, getSettings().getCurrencies()));

		// The card list is rebuilt every time totals change.
		refreshDeals();
	}

	/**
	 * A percentage tax shows as its fraction times 100 with a percent sign (0.13 gives 13%), a
	 * fixed tax as a money amount, and product mode shows the sale's own tax percentage.
	 */
	private void updateTaxButton()
	{
		String text;
		double percentage;
		
		buttonTax.setTextSize(17);
		if (!getSale().getMode().equals("com.ixvaza.product_tax_mode")&& tax != null)
		{
			if (tax.getType() == Constants.DiscountType.PERCENTAGE)
			{
				percentage = tax.getPercentage() * 100.0;
				text = MoneyFormatter.formatCrGrouped(percentage)  + "%";
			}
			else
			{
				text = MoneyFormatter.formatWithCharges(this, tax.getCustomAmount(), getSettings().getCurrencies());
			}	
		}
		else
		{
			percentage = getSale().getTaxPercentage() * 100.0;
			text = MoneyFormatter.formatCrGrouped(percentage) + "%";		
		}

		buttonTax.setText(text);
	}

	/**
	 * Rebuilds the list from scratch with only the deals whose issuer id matches the sale's
	 * issuer. Non-credit entries are inserted at index 0 and credit entries appended, so deals A
	 * (debit), B (credit), C (debit) end up as C, A, B.
	 */
	private void refreshDeals()
	{
		cardLayout.removeAllViews();
		
		int insertIndex = 0;
		
		for (final PaymentMethodConfig deal : deals)
		{
			if (getSale().getIssuer().getId().equals(deal.getIssuer().getId()))
			{
				View view = createDealView(deal);		
				insertIndex = 0;			
				
				// Credit entries go after the ones already added
				if (deal.getColor().equals("CREDIT"))
				{
					insertIndex = cardLayout.getChildCount();
				}
				
				cardLayout.addView(view, insertIndex);	
			}
		}
	}
	
	private View createDealView(final PaymentMethodConfig deal)
	{
		LayoutInflater inflater = getLayoutInflater();
		// Inflated without a parent; the caller adds it to cardLayout.
		View view = inflater.inflate(R.layout.deal_item, null);
		
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
		LinearLayout dealItem = (LinearLayout)view.findViewById(R.id.dealItemLayout);
		
		TextView text1 = (TextView)view.findViewById(R.id.textView);		
		TextView text2= (TextView)view.findViewById(R.id.textViewSecondary);
		
		text1.setTypeface(secondaryFont);
		text2.setTypeface(secondaryFont);
		
		text1.setText(deal.getCode());

		// An image URL takes priority over the icon; when both are empty no image is loaded here.
		if(deal.getImageUrl() != null && deal.getImageUrl().length() > 0) {
			Picasso.with(getApplicationContext())
					.load(deal.getImageUrl())
					.placeholder(R.drawable.z_tc_generica)
					.into(imageView);
		}
		else if(deal.getIcon() != null && deal.getIcon().length() > 0)
		{
			Picasso.with(getApplicationContext())
					.load(deal.getIcon())
					.placeholder(R.drawable.z_tc_generica)
					.into(imageView);
		}
		dealItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (busy) return;
				busy = true;
				// Tip and tax are written back to the sale only at this point, just before the
				// payment flow starts.
				if (tip != null)
				{
					getSale().setTip(tip);
				}
				
				if (tax != null)
				{
					getSale().setTax(tax);
				}

				Intent paymentIntent = createPaymentIntent();
				
				// Put before the caller's extras are copied, so a caller extra with the same key
				// replaces it; the method hash below is put last and replaces any caller value.
				paymentIntent.putExtra("com.ixvaza.installment", 1);

				if (getIntent().getExtras() != null)
				{
					paymentIntent.putExtras(getIntent().getExtras());
				}
				
				paymentIntent.putExtra("com.ixvaza.paymentMethodHash", deal.getAlias());
				
				isActive = false;
				if (returnToHome) {
					paymentIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				}
				startActivity(paymentIntent);
				// Finishing here means going back from the payment flow does not return to this
				// screen.
				finish();
				ActivityTransitions.slideForward(PaymentMethodActivity.this);
			}
		});
		
		return view;
	}
	private void clearDiscount()
	{
		// Index 0 clears any preset discount choice before a new discount is applied.
		getSale().setDiscountIndex(0);
	}
	
	private void clearTip()
	{
		getSale().setTip(null);
	}
	
	private void clearTax()
	{
		getSale().setTax(null);
	}

	private void openTaxDialog() {
		launchTaxDialog(false);
	}

	/**
	 * Passes the subtotal, settings and the caller's extras. With calculation enabled it also
	 * flags the dialog as a tax dialog and passes the current rate as a fraction (product mode
	 * uses the sale's percentage) or, for a fixed tax, the custom amount under a separate key.
	 */
	private void launchTaxDialog(boolean enableTaxCalculation) {

		if(taxDialogOpen){
			return;
		}

		Intent dialogIntent = new Intent(getApplicationContext(),TaxDialogActivity.class);

		dialogIntent.putExtra("com.ixvaza.amount", getSale().getSubTotal());
		dialogIntent.putExtra("com.ixvaza.settings", getSettings());

		if (getIntent().getExtras() != null)
		{
			dialogIntent.putExtras(getIntent().getExtras());
		}

		if(enableTaxCalculation){
			dialogIntent.putExtra("com.ixvaza.key_is_tax", true);
			if (getSale().getMode().equals("com.ixvaza.product_tax_mode")) {
				dialogIntent.putExtra("com.ixvaza.key_amount_percentage", getSale().getTaxPercentage());
			}
			else if (tax != null){
				if (tax.getType() == Constants.DiscountType.PERCENTAGE)
				{
					dialogIntent.putExtra("com.ixvaza.key_amount_percentage", tax.getPercentage());
				}
				else
				{
					dialogIntent.putExtra("com.ixvaza.key_amount_tax", tax.getCustomAmount());
				}
			}

		}
		// Set before starting so a second call returns early until result 26 clears it.
		taxDialogOpen = true;
		startActivityForResult(dialogIntent, 26);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
				
		// Cleared for every result, including cancelled dialogs.
		busy = false;
		// A discount result replaces the previous one on the sale. For OPTION, choice 1 and 2 map
		// to the first two presets and any other positive value to the third; 0 only enables
		// discounts without setting an amount.
		if (requestCode == 7)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				Constants.TipType type = (Constants.TipType)data.getSerializableExtra("discount_type");
				int selectedDiscount = 0;
				double selectedValue = 0;
				SaleDiscount discount = null;
				
				clearDiscount();
				
				switch (type)
				{
				case PERCENTAGE:
					selectedValue = data.getDoubleExtra("discount_value", 0);
					discount = new SaleDiscount(Constants.DiscountType.PERCENTAGE, selectedValue); 
					getSale().setDiscount(discount);
					break;
				case CUSTOM_AMOUNT:
					selectedValue = data.getDoubleExtra("discount_value", 0);
					discount = new SaleDiscount(Constants.DiscountType.CUSTOM_AMOUNT, selectedValue); 
					getSale().setDiscount(discount);
					break;				
				case OPTION:
					AppSettings settings = getSettings();
					selectedDiscount = data.getIntExtra("discount_value", 0);
					if (selectedDiscount > 0)
					{
						if (selectedDiscount == 1)
							selectedValue = settings.getDiscountToShow1();
						else if (selectedDiscount == 2)
							selectedValue = settings.getDiscountToShow2();
						else
							selectedValue = settings.getDiscountToShow3();
	
						discount = new SaleDiscount(Constants.DiscountType.PERCENTAGE, selectedValue); 
						getSale().setDiscount(discount);
					}
					else
					{
						getSale().setDiscountEnabled(true);
					}
					
					break;
				}
				
				updateTotals();
			}
		}
		else if (requestCode == 18)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				// The tip is kept in the field only and reaches the sale when a payment method is
				// tapped; OPTION maps choices the same way as discounts, with 0 removing the tip.
				Constants.TipType type = (Constants.TipType)data.getSerializableExtra("discount_type");
				int selectedDiscount = 0;
				double selectedValue = 0;
				Discount discount = null;
				
				clearTip();
				
				switch (type)
				{
				case PERCENTAGE:
					selectedValue = data.getDoubleExtra("discount_value", 0);
					discount = new Discount(Constants.DiscountType.PERCENTAGE, selectedValue); 
					tip = discount;
					break;
				case CUSTOM_AMOUNT:
					selectedValue = data.getDoubleExtra("discount_value", 0);
					discount = new Discount(Constants.DiscountType.CUSTOM_AMOUNT, selectedValue); 
					tip = discount;
					break;				
				case OPTION:
					AppSettings settings = getSettings();
					selectedDiscount = data.getIntExtra("discount_value", 0);
					if (selectedDiscount > 0)
					{
						if (selectedDiscount == 1)
							selectedValue = settings.getTipToShow1();
						else if (selectedDiscount == 2)
							selectedValue = settings.getTipToShow2();
						else
							selectedValue = settings.getTipToShow3();
	
						discount = new Discount(Constants.DiscountType.PERCENTAGE, selectedValue); 
						tip = discount;
					}
					else
					{
						tip = null;
					}
					
					break;
				}
				
				updateTotals();
			}	
		}
		else if (requestCode == 26)
		{
			// Cleared for every result so the dialog can be opened again.
			taxDialogOpen = false;
			if (resultCode == Activity.RESULT_OK)
			{
				// Any accepted tax switches the sale to sale tax mode, so updateTotals then adds
				// the tax on top of the subtotal.
				getSale().setMode("com.ixvaza.sale_tax_mode");
				Constants.TipType type = (Constants.TipType)data.getSerializableExtra("discount_type");				
				double selectedValue = 0;
				
				// Resets only the sale's tax; the tax field keeps its previous value unless the
				// type is PERCENTAGE or CUSTOM_AMOUNT.
				clearTax();
				
				switch (type)
				{
				case PERCENTAGE:
					selectedValue = data.getDoubleExtra("discount_value", 0);
					tax = new Tax(Constants.DiscountType.PERCENTAGE, selectedValue);
					break;
				case CUSTOM_AMOUNT:
					selectedValue = data.getDoubleExtra("discount_value", 0);
					tax = new Tax(Constants.DiscountType.CUSTOM_AMOUNT, selectedValue);
					break;				
				}
				
				updateTotals();
			}	
		}else if(requestCode == 21){
            if (resultCode == Activity.RESULT_OK) {
            	openTaxDialog();
            }
        }
		

		
	}
	
	@Override
	public void onBackPressed() {
		exitScreen();
	}

	/**
	 * Removes tip and tax from the sale, including any that were already present when the screen
	 * opened, then closes with the back transition.
	 */
	public void exitScreen() {
		this.getSale().setTip(null);
		this.getSale().setTax(null);
		finish();
		ActivityTransitions.slideBack(this);
	}

	protected abstract User getCurrentUser();

	protected abstract void showDealsError(String messageError);

	protected abstract AppSettings getSettings();

	protected abstract CurrentSale getSale();

	protected abstract PaymentMethodManager getDeals();

	/**
	 * Base intent for the payment flow; the deal click adds the installment count, the caller's
	 * extras and the method hash to it.
	 */
	protected abstract Intent createPaymentIntent();

	/**
	 * Called first in onCreate, before any other abstract getter is used.
	 */
	protected abstract void initDependencies();
}
