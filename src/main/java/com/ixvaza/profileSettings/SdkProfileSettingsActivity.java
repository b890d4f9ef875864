/*
 * Hosts the profile settings screen. On first launch it adds a SdkProfileSettingsFragment to the
 * one container, keeps a reference to it across recreation through the saved-state bundle, and
 * sends the back key to that fragment's refresh.
 */
package com.ixvaza.profileSettings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.ixvaza.mpossdk.R;

public class SdkProfileSettingsActivity extends AppCompatActivity {
    private Fragment mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container_layout);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager has already re-attached the fragment, so looking
        // it up first avoids adding a second copy.
        mContent =  fm.findFragmentById(R.id.fragmentContainer);
        if  (mContent == null) {
            mContent = new SdkProfileSettingsFragment();
            fm.beginTransaction().add(R.id.fragmentContainer, mContent).commit();
        }
        if (savedInstanceState != null) {
            // The key must match the one written in onSaveInstanceState.
            mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //save the current fragment using FragmentManager
        getSupportFragmentManager().putFragment(outState, "mContent", mContent);
    }

    @Override
    public void onBackPressed() {
        // Back navigation is handled by the fragment currently shown
        ((Refreshable) getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)).refresh();
    }

}
