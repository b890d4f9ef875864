/*
 * A reader selector sheet that gets its BottomSheetBehavior from the holder view and passes the
 * list, handler and reader choices on to ReaderSelectorSheet.
 */
package com.ixvaza.payment;

import android.app.Activity;
import android.os.Handler;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.ListViewCompat;
import android.view.View;

import com.ixvaza.model.Constants;
import com.ixvaza.mpossdk.R;

import java.util.EnumSet;

public class SearchBottomSheet extends ReaderSelectorSheet {

    public SearchBottomSheet(Activity activity, View holder, ListViewCompat themedList, Handler handler, Constants.ReaderType chosenReader, EnumSet<Constants.ReaderType> availableReaders) {
        super(activity, BottomSheetBehavior.from(holder), themedList, handler, chosenReader, availableReaders);
        // The searching progress indicator is hidden as soon as the sheet is constructed.
        holder.findViewById(R.id.searchingProgress).setVisibility(View.GONE);
    }
}
