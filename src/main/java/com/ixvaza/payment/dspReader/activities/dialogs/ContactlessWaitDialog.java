/*
 * A full-screen dialog fragment shown while a contactless card is awaited. It builds a progress
 * indicator inside the layout's container and loops a card animation while the dialog is visible.
 * It reports cancellation to a listener. The listener is held only in a field set by newInstance,
 * so a fragment recreated through the default constructor has none, and both cancel paths check
 * for null. showIdle, showStatus and showMessage forward to the indicator, which exists only once
 * onCreateView has run.
 */
package com.ixvaza.payment.dspReader.activities.dialogs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ixvaza.mpossdk.R;
import com.ixvaza.utils.ImageUtils;
import com.ixvaza.view.PaymentProgressPopUp;
import com.ixvaza.view.ProgressIndicator;

public class ContactlessWaitDialog extends DialogFragment {

    /**
     * Progress indicator built in onCreateView and used by the three display methods; it is null
     * before that call.
     */
    private ProgressIndicator view;
    private CancelListener listener;

    public static ContactlessWaitDialog newInstance(CancelListener listener) {
        ContactlessWaitDialog dialog = new ContactlessWaitDialog();
        dialog.setListener(listener);
        return dialog;
    }

    private void setListener(@NonNull CancelListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The animation style goes on the window's attributes here, before the dialog is shown.
        dialog.getWindow().getAttributes().windowAnimations = R.style.detailDialogAnimation;
        return dialog;
    }

    @Override
    public void onResume() {

        // Runs on every resume so the window keeps both dimensions at MATCH_PARENT; the cast holds
        // because a window's attributes are WindowManager.LayoutParams.
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
        super.onResume();

    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.contactless_wait_dialog_fragment, container);
        // The indicator draws into the FrameLayout with id container, which must exist in this
        // layout or the cast and constructor get null.
        view = new PaymentProgressPopUp((FrameLayout)fragmentView.findViewById(R.id.container),getActivity().getLayoutInflater(),getContext());
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // The cancel icon is passed with the black color to ImageUtils.tintDrawable before it
        // becomes the toolbar's navigation icon.
        Drawable icon = ResourcesCompat.getDrawable(getResources(), R.drawable.z_content_cancelar, null);
        ImageUtils.tintDrawable(icon, ResourcesCompat.getColor(getResources(), R.color.z_black, null));
        toolbar.setNavigationIcon(icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
    }
    @Override
    public void onStart() {
        super.onStart();
        // Started from onStart, once the view returned by onCreateView is attached, so getView()
        // and the image lookup inside it are non-null.
        startNfcAnimation(getView());
    }

    // Slides the NFC card image in, fades it out and repeats while the dialog is visible
    private void startNfcAnimation(View view) {

        // Vertical start offset in pixels; the card starts this far below its laid-out place.
        final float distance = 400;

        final AppCompatImageView nfcV = (AppCompatImageView) view.findViewById(R.id.nfc_card);

        // The display width in pixels becomes the horizontal start offset, so the card enters from
        // beyond the right edge. For a 1080-pixel-wide display the card starts 1080 px right and
        // 400 px down and reaches 0,0 after 2000 ms.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);

        final AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator animX = ObjectAnimator.ofFloat(nfcV,
                View.TRANSLATION_X,point.x,0);

        ObjectAnimator animY = ObjectAnimator.ofFloat(nfcV,
                View.TRANSLATION_Y,distance,0);



        // Both axes run together for the same 2000 ms, so the card moves on a straight diagonal.
        animatorSet.playTogether(animX.setDuration(2000),animY.setDuration(2000));
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Each cycle ends with the card faded to 0, so every start restores full opacity.
                nfcV.setAlpha(1.0f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // After each slide, the card waits 2000 ms and then fades to 0. When the fade
                // ends, the whole set starts again.
                final Animator.AnimatorListener listenerEndAnim = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The loop continues only while the fragment is visible; once it is hidden
                        // or dismissed, the next fade end stops the cycle.
                        if(isVisible()) {
                            Log.e("NFC_ANIMATIONS", "Animation end-> restart");
                            animatorSet.start();
                        }
                    }
                };

                nfcV.animate()
                        .alpha(0.0f)
                        .setStartDelay(2000)
                        .setListener(listenerEndAnim);
            }
        });
        animatorSet.start();
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        // Called by the framework when the dialog is cancelled, for example by the back key. The
        // dialog is already closing, so only the listener is told.
        Log.e("ContactlessDialog","onCancel");
        if (listener != null)
            listener.onCancelled();
    }

    private void cancel() {
        Log.e("ContactlessDialog","contactlessCancelled");
        if (listener != null)
            listener.onCancelled();
        // The listener is told before the dialog closes. Allowing state loss lets the dismiss run
        // even after the activity has saved its state.
        dismissAllowingStateLoss();
    }

    public interface CancelListener {
        void onCancelled();
    }

    public void showIdle() {
        view.hide();
    }

    public void showStatus(String status) {
        view.showWithMessage(status);
    }

    public void showMessage(String status) {
        view.completeWithMessage(status);
    }

}
