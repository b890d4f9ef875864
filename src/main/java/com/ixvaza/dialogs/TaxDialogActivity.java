/*
 * Hosts the tax entry screen as two tabs in a ViewPager: a percentage page and a fixed-amount
 * page, both built by TaxPagerAdapter from the settings and amount in the intent. onCreate chooses
 * the first tab, and onSaveInstanceState stores the selected tab so it survives recreation.
 * onActivityResult forwards results to the visible fragments. Each page fragment sets this
 * activity's result and finishes it. The activity itself only closes on back, which sets no
 * result.
 */
package com.ixvaza.dialogs;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.TextView;

import com.ixvaza.model.AppSettings;
import com.ixvaza.mpossdk.R;
import com.ixvaza.utils.FontLoader;

public class TaxDialogActivity extends FragmentActivity {

    ViewPager pager;
    TaxPagerAdapter tabAdapter;
    TabLayout tabLayout;
    private Typeface typefaceMedium;
    private Typeface typefaceRegular;
    private Typeface typefaceBold;

    private AppSettings settings;
    private double amount;

    private boolean started = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_layout);

        // Read before the adapter is created, because getItem passes these fields into the page
        // fragments.
        settings = (AppSettings) this.getIntent().getSerializableExtra("com.ixvaza.settings");
        amount = this.getIntent().getDoubleExtra("com.ixvaza.amount", 0);


        typefaceMedium = FontLoader.getTypeface(this, 2);
        typefaceRegular = FontLoader.getTypeface(this, 1);
        typefaceBold = FontLoader.getTypeface(this, 3);

        String dialogTitle = getString(R.string.Impuesto);

        ((TextView)findViewById(R.id.textViewTitle)).setText(dialogTitle);

        ((TextView) findViewById(R.id.textViewTitle)).setTypeface(typefaceBold);

        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        pager = (ViewPager) findViewById(R.id.pager);
        // setupWithViewPager takes the tab titles from the adapter's getPageTitle, so the adapter
        // must be set on the pager first.
        tabAdapter = new TaxPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(tabAdapter);
        tabLayout.setupWithViewPager(pager);

        boolean isTaxAlreadyAdded = getIntent().getBooleanExtra("com.ixvaza.key_is_tax", false);
        getIntent().getDoubleExtra("com.ixvaza.key_amount_percentage", 0.0);
        double oldTaxAmount = getIntent().getDoubleExtra("com.ixvaza.key_amount_tax", 0.0);


        // On recreation the saved tab wins. Otherwise the fixed-amount tab opens when a positive
        // tax was already added, e.g. key_is_tax true with key_amount_tax 5.0 opens tab 1, and
        // anything else opens the percentage tab.
        if(savedInstanceState != null) {
            pager.setCurrentItem(savedInstanceState.getInt("tab"));
        } else {
            if(isTaxAlreadyAdded && oldTaxAmount > 0) {
                pager.setCurrentItem(1);
            } else {
                pager.setCurrentItem(0);
            }
        }
    }

    private void closeDialog() {
        finish();
    }

    @Override
    public void onBackPressed() {
        closeDialog();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public class TaxPagerAdapter extends FragmentPagerAdapter {

        private String pageTitles[];
        /**
         * Has to match the length of pageTitles and the two branches in getItem.
         */
        private final int pageCount = 2;

        public TaxPagerAdapter(FragmentManager fm) {
            super(fm);
            pageTitles = new String[] {getResources().getString(R.string.Porcentaje), getResources().getString(R.string.Monto_Fijo) };
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }

        /**
         * FragmentPagerAdapter calls this only when that page's fragment isn't already in the
         * fragment manager; any position other than 0 yields the custom amount page.
         */
        @Override
        public Fragment getItem(int position) {

            if(position == 0) {
                return DiscountPercentageFragment.newInstance(settings);
            } else {
                return CustomAmountFragment.newInstance(amount, settings);
            }

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to reopen the same tab.
        outState.putInt("tab", tabLayout.getSelectedTabPosition());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("TAX DIALOG", "ON ACTIVITY RESULT");
        //Pass result to the visible fragments
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.isVisible()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
