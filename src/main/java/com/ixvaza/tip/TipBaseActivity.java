/*
 * Hosts the tip screen: a custom action bar with cancel and done buttons above a two-tab pager
 * whose pages come from subclasses. Done takes the fragment on the selected tab from the adapter's
 * record and calls its confirm, which may set a result and finishes. Cancel and the back key
 * finish without setting one. The adapter records each fragment as it is instantiated, and the
 * selected tab survives recreation through the saved state.
 */
package com.ixvaza.tip;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixvaza.mpossdk.R;

public abstract class TipBaseActivity extends AppCompatActivity {

    TabLayout tabLayout;
    ViewPager viewPager;
    TipPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the layout is set, so a subclass can read its intent extras before any page
        // is created.
        initExtras();

        setContentView(R.layout.tip_custom_activity);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The throwaway LinearLayout only supplies layout params during inflation; with
        // attachToRoot false, the view is not added to it.
        final View actionBar = LayoutInflater.from(this).inflate(R.layout.action_bar_custom_two_buttons, new LinearLayout(getApplicationContext()), false);

        getSupportActionBar().setCustomView(actionBar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        Toolbar parent = (Toolbar) actionBar.getParent();
        // Once set as the custom view, the bar's parent is the Toolbar. Zero insets let the two
        // buttons reach both edges.
        parent.setContentInsetsAbsolute(0, 0);

        final View actionCancel = actionBar.findViewById(R.id.action_cancel);
        actionCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TipBaseActivity.this.close();
            }
        });

        final View actionDone = actionBar.findViewById(R.id.action_done);
        actionDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast needs every page fragment to implement TipConfirmable. getFragment
                // gives null for a position whose page has not been instantiated.
                final TipConfirmable tabFragment = (TipConfirmable) pagerAdapter.getFragment(tabLayout.getSelectedTabPosition());
                tabFragment.confirm();
            }
        });
        getSupportActionBar().setCustomView(actionBar);


        // Get the ViewPager and set it's PagerAdapter so that it can display items
        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        viewPager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new TipPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // Restore the previously selected tab
        if (savedInstanceState != null) {
            // Restores the tab saved under "tab" in onSaveInstanceState.
            viewPager.setCurrentItem(savedInstanceState.getInt("tab"));
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * Finishes without calling setResult, so the caller gets no RESULT_OK.
     */
    private void close() {
        finish();
    }

    @Override
    public void onBackPressed() {
        close();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tab", tabLayout.getSelectedTabPosition());
    }

    /**
     * Serves exactly two pages, titled from R.string.Porcentaje and R.string.Monto_Fijo in that
     * order.
     */
    public class TipPagerAdapter extends FragmentPagerAdapter {
        // Keep track of the instantiated fragments.
        SparseArray<Fragment> fragments = new SparseArray<>();

        private final int pageCount = 2;
        private String[] titles;

        public TipPagerAdapter(FragmentManager fm) {
            super(fm);
            this.titles = new String[]{getResources().getString(R.string.Porcentaje), getResources().getString(R.string.Monto_Fijo)};
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // Position 0 is the percentage tab; any other position gets the amount tab.
            if (position == 0) {
                fragment = createPercentageFragment();
            } else {
                fragment = createAmountFragment();
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment the FragmentManager already holds for this
            // position, as after recreation, and calls getItem only when there is none. Recording
            // the fragment here covers both cases.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }

        public Fragment getFragment(int key) {
            return fragments.get(key);
        }
    }

    public abstract void initExtras();

    public abstract Fragment createPercentageFragment();

    public abstract Fragment createAmountFragment();

}
