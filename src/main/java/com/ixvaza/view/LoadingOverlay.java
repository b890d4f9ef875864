/*
 * Shows a full-screen loading view by attaching an inflated layout to a given FrameLayout and
 * detaching it to hide it. It implements the shared progress contract but ignores every message,
 * and completing simply hides the view.
 */
package com.ixvaza.view;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ixvaza.mpossdk.R;

public class LoadingOverlay implements ProgressIndicator {

    private FrameLayout parent;
    private ProgressBar progressWheel;
    private View view;
    /**
     * Tracks visibility apart from the view tree, and show sets it even when addView failed.
     */
    private boolean showing;

    public LoadingOverlay(Activity activity, FrameLayout parent) {
        this.parent = parent;
        showing = false;
        view = activity.getLayoutInflater().inflate(R.layout.dialog_loading, null);
        progressWheel = (ProgressBar) view.findViewById(R.id.progressWheel);

        LinearLayout content = (LinearLayout) view.findViewById(android.R.id.content);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consume click so sub layouts won't get presses.
            }
        });
    }

    @Override
    @Deprecated
    public void setMessage(String message) {
        // Nothing to do here.
    }

    @Override
    public void showWithMessage(String message) {
        show();
    }

    @Override
    public void show() {
        // Removing first lets show run twice without addView throwing because the view already has
        // a parent, and it puts the view back on top of the other children.
        parent.removeView(view);
        try {
            parent.addView(view);
        }catch (Exception e){
            e.printStackTrace();
        }

        showing = true;
    }

    @Override
    public void hide() {
        parent.removeView(view);
        showing = false;
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    @Override
    public void completeWithMessage(final String message) {
        hide();
    }
}
