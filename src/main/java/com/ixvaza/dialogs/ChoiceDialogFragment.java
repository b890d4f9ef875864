/*
 * Shows a non-cancelable list of options and reports the tapped index to the host activity.
 * newInstance packs the title and options into the arguments. onCreateDialog reads them back into
 * an AlertDialog item list. A tap calls the host's OnOptionSelectedListener when the host
 * implements it, then dismisses the dialog.
 */
package com.ixvaza.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ChoiceDialogFragment extends DialogFragment {

    /**
     * Title and options go into the arguments, which survive fragment recreation, so
     * onCreateDialog reads them from there rather than from fields.
     */
    public static ChoiceDialogFragment newInstance(@NonNull String title, ArrayList<String> options) {
        ChoiceDialogFragment f = new ChoiceDialogFragment();

        // Supply title and options
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putStringArrayList("options", options);
        f.setArguments(args);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The DialogFragment flag governs back presses and outside touches for the shown dialog;
        // builder.setCancelable below sets the same on the AlertDialog itself.
        setCancelable(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        ArrayList<String> options = getArguments().getStringArrayList("options");
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setItems(options.toArray(new CharSequence[options.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the 0-based position in options. A host that doesn't implement the
                // listener gets no callback, but the dialog still closes.
                if (getActivity() instanceof OnOptionSelectedListener) {
                    ((OnOptionSelectedListener) getActivity()).onOptionSelected(which);
                }
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    /**
     * Implemented by the hosting activity; index is 0-based into the options list given to
     * newInstance.
     */
    public interface OnOptionSelectedListener {
        void onOptionSelected(int index);
    }
}
