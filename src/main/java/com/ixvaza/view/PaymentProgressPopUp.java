/*
 * Payment progress pop-up that attaches an inflated layout to a FrameLayout and shows a status
 * message with a spinner. On completion it turns the spinner into a full bar, swaps the message
 * using a slide-out and slide-in animation, and fades in a tick. Visibility is read from the view
 * tree rather than a flag. hide restores the spinner, tick and message, so the next show starts
 * from a clean state.
 */
package com.ixvaza.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ixvaza.mpossdk.R;
import com.ixvaza.utils.FontLoader;

public class PaymentProgressPopUp implements ProgressIndicator {

    private FrameLayout parent;
    private AppCompatTextView messageText;
    private View view;
    private AppCompatImageView tickImage;
    private ProgressBar legacyProgressBar;
    private ProgressBar materialProgressBar;

    public PaymentProgressPopUp(FrameLayout parent, LayoutInflater layoutInflater, Context context) {
        this.parent = parent;
        view = layoutInflater.inflate(R.layout.payment_progress_bar_pop_up, null);

        legacyProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        materialProgressBar = (ProgressBar) view.findViewById(R.id.progressBarMaterial);
        // Only one of the two bars is visible, chosen by API level 21. Both are still updated
        // later, so whichever one is shown stays correct.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            legacyProgressBar.setVisibility(View.GONE);
            materialProgressBar.setVisibility(View.VISIBLE);
        } else {
            legacyProgressBar.setVisibility(View.VISIBLE);
            materialProgressBar.setVisibility(View.GONE);
        }

        tickImage = (AppCompatImageView) view.findViewById(R.id.tickPaymentOk);

        resetTick();
        messageText = (AppCompatTextView) view.findViewById(R.id.textViewProcessing);
        messageText.setTypeface(FontLoader.getTypeface(context, 2));
    }

    private void resetTick() {
        tickImage.setAlpha(0F);
    }

    @Override
    public void setMessage(String message) {
        messageText.setText(message);
    }

    @Override
    public void showWithMessage(String message) {
        setMessage(message);
        show();
    }

    @Override
    public void show() {
        // Checking membership first keeps addView from throwing because the view already has this
        // parent.
        if (!isShowing()) {
            try {
                parent.addView(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void hide() {
        parent.removeView(view);
        legacyProgressBar.setIndeterminate(true);
        materialProgressBar.setIndeterminate(true);
        resetTick();
        this.setMessage("");
    }

    @Override
    public boolean isShowing() {
        return parent.indexOfChild(view) != -1;
    }

    @Override
    public void completeWithMessage(final String message) {
        // Does not attach the view itself. The bars switch from spinning to a full determinate
        // bar.
        legacyProgressBar.setIndeterminate(false);
        legacyProgressBar.setProgress(100);

        materialProgressBar.setIndeterminate(false);
        materialProgressBar.setProgress(100);

        // Slides the text right by half the parent width plus its own width over 300 ms, for
        // example 1080 / 2 + 400 = 940 pixels, and then swaps in the new message.
        messageText.animate().translationX(parent.getWidth() / 2 + messageText.getWidth()).
                setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                messageText.setText(message);
                // Starts from the mirrored offset on the left, so the new text enters from the
                // opposite side over another 300 ms.
                ObjectAnimator slideBack = ObjectAnimator.ofFloat(messageText, "translationX", -(parent.getWidth() / 2 + messageText.getWidth()), 0F).setDuration(300);
                slideBack.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The tick fades in while the new message slides in. resetTick had set its
                        // alpha to 0.
                        tickImage.animate().alpha(1F).setDuration(300);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Pins the final position at exactly 0 once the slide-back ends.
                        messageText.setTranslationX(0);
                    }
                });
                slideBack.start();
            }
        });
    }
}
