/*
 * Adds nothing to ContextCallback; both constructors pass their arguments straight up, so
 * subclasses still supply handleSuccess.
 */
package com.ixvaza.utils.httpClient;

import android.content.Context;

import com.ixvaza.view.LoadingOverlay;

@Deprecated
public abstract class LegacyContextCallback<T> extends ContextCallback<T> {

    public LegacyContextCallback(Context context) {
        super(context);
    }

    public LegacyContextCallback(Context context, LoadingOverlay listener) {
        super(context, listener);
    }

}
