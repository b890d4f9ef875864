/*
 * Declares only a callback for handing back a dialog's tag and result intent.
 */
package com.ixvaza.sdkexamplecredomatic.starprint.portsearch;

import android.content.Intent;

public class CommonAlertDialogFragment {
    public interface Callback {
        void onDialogResult(String tag, Intent data);
    }
}
