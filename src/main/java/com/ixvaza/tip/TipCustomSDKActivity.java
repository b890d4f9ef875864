/*
 * Ready-made tip activity that needs no extras and fills both tabs with the default
 * SessionManager-backed fragments.
 */
package com.ixvaza.tip;

import android.support.v4.app.Fragment;

public class TipCustomSDKActivity extends TipBaseActivity {

    @Override
    public void initExtras() {
        //nothing to do
    }

    @Override
    public Fragment createPercentageFragment() {
        return new DefaultTipPercentageFragment();
    }

    @Override
    public Fragment createAmountFragment() {
        return new DefaultTipAmountFragment();
    }
}
