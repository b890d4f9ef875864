/*
 * Lets the activity's Done button confirm the selected tip tab.
 */
package com.ixvaza.tip;

public interface TipConfirmable {

    void confirm();

}
