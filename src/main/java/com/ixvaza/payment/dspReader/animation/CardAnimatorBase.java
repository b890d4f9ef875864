/*
 * Base for the DSP reader prompt animators. It holds the activity and three hint images (swipe,
 * chip and insert), each paired with a ViewFader that pulses its alpha. Subclasses must assign the
 * images and call setActivity before initAnimations, which builds the faders and then calls
 * setupAnimators and createInsertAnimator in that order. showSwipe, showChip and showInsert each
 * make one image visible, hide the other two and cancel their faders, while hideAll hides and
 * cancels all three.
 */
package com.ixvaza.payment.dspReader.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import com.ixvaza.payment.dspReader.activities.BasePaymentReaderActivity;

public abstract class CardAnimatorBase {
    protected BasePaymentReaderActivity activity;
    protected ViewFader topFader;
    protected ViewFader middleFader;
    protected ViewFader bottomFader;
    protected ImageView swipeImage;
    protected ImageView chipImage;
    protected ImageView insertImage;

    protected void setActivity(BasePaymentReaderActivity activity) {
        this.activity = activity;
    }

    protected abstract void setupAnimators();

    public abstract void startAnimations();

    public abstract void stopAnimations(boolean hasPendingInsert);

    protected abstract void createInsertAnimator();

    protected abstract boolean isAnimationRunning();

    public abstract void showAllImages();

    /**
     * Each fader captures its image reference at this moment, so an image assigned later is not
     * animated.
     */
    private void createFaders() {
        topFader = new ViewFader(swipeImage);
        middleFader = new ViewFader(chipImage);
        bottomFader = new ViewFader(insertImage);
    }

    protected void initAnimations() {
        createFaders();
        setupAnimators();
        createInsertAnimator();
    }

    public void showSwipe() {
        chipImage.setVisibility(View.GONE);
        insertImage.setVisibility(View.GONE);
        swipeImage.setVisibility(View.VISIBLE);
        middleFader.cancelAnimation();
        bottomFader.cancelAnimation();
        // The fader starts only when it holds no animator, so repeated calls don't stack a second
        // pulse loop on the same view.
        if (!topFader.isAnimating()) {
            topFader.show();
        }
    }

    public void hideAll() {
        chipImage.setVisibility(View.GONE);
        insertImage.setVisibility(View.GONE);
        swipeImage.setVisibility(View.GONE);
        topFader.cancelAnimation();
        middleFader.cancelAnimation();
        bottomFader.cancelAnimation();
    }

    public void showInsert() {
        chipImage.setVisibility(View.GONE);
        insertImage.setVisibility(View.VISIBLE);
        swipeImage.setVisibility(View.GONE);
        topFader.cancelAnimation();
        middleFader.cancelAnimation();
        if (!bottomFader.isAnimating()) {
            bottomFader.show();
        }
    }

    public void showChip() {
        chipImage.setVisibility(View.VISIBLE);
        insertImage.setVisibility(View.GONE);
        swipeImage.setVisibility(View.GONE);
        topFader.cancelAnimation();
        bottomFader.cancelAnimation();
        if (!middleFader.isAnimating()) {
            middleFader.show();
        }
    }

    protected float dpToPx(float dp) {
        // Scales by densityDpi / 160; at 480 dpi, 280 dp becomes 840 px. The activity must be set
        // first because its display metrics are read.
        return dp * (activity.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    /**
     * Pulses one view: it fades in from 0 to 1 over 500 ms, holds for 750 ms, fades out over 400
     * ms, then fades in again, a 1650 ms cycle.
     */
    protected class ViewFader {
        private ObjectAnimator alphaAnimator;
        private View view;

        public ViewFader(View view) {
            this.view = view;
        }

        public void show() {
            fadeIn();
        }

        public boolean isAnimating() {
            // Reports whether an animator reference is held, not whether it is running, so it
            // stays true through the 750 ms hold.
            return alphaAnimator != null;

        }

        public void cancelAnimation() {
            if (alphaAnimator != null) {
                alphaAnimator.cancel();
            }

            // Clearing the reference makes isAnimating false, which the delayed runnable checks
            // before fading out.
            alphaAnimator = null;
        }

        private synchronized void fadeIn() {
            alphaAnimator = ObjectAnimator.ofFloat(view,
                    "alpha", 0f, 1f);
            alphaAnimator.setDuration(500);
            alphaAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    //Imageview queda en pantalla 750 ms y se "fadeoutea"
                    Handler handler = new Handler();
                    // The Handler is bound to the calling thread's Looper. The isAnimating check
                    // inside the runnable skips the fade-out if the fader was cancelled during the
                    // hold.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isAnimating()) {
                                fadeOut();
                            }

                        }
                    }, 750);
                }
            });
            alphaAnimator.start();
        }

        private synchronized void fadeOut() {
            alphaAnimator = ObjectAnimator.ofFloat(view, "alpha",
                    1f, 0f);
            alphaAnimator.setDuration(400);
            alphaAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    //Al finalizar el "fadeout" comienza el "fadein"
                    fadeIn();
                }
            });
            alphaAnimator.start();
        }
    }
}
