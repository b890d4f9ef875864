/*
 * Declares a single refresh() callback for components that can reload their content on request.
 */
package com.ixvaza.profileSettings;

public interface Refreshable {

    void refresh();
}
