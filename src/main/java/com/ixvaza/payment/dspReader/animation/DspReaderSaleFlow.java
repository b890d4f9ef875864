/*
 * Sale prompt that alternates a swiped card with an inserted chip card. The swipe (3000 ms) starts
 * the chip insert slide (2500 ms), whose end starts the chip fade (500 ms), whose end restarts the
 * swipe: a 6000 ms cycle driven entirely by end listeners. Each listener keeps a cancelled flag,
 * because on Android a cancel is followed by an end callback that would otherwise start the next
 * step. stopAnimations cancels the cycle. It then either plays a one-off delayed chip insertion
 * when an insert is pending, or fades that chip out, dims two images and cancels the transaction
 * through the activity.
 */
package com.ixvaza.payment.dspReader.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import com.ixvaza.payment.dspReader.activities.BasePaymentReaderActivity;
import java.util.ArrayList;

public class DspReaderSaleFlow extends CardAnimatorBase {
    private ArrayList<ImageView> fadingImages = new ArrayList<>();

    private ImageView swipeCard;
    private ImageView chipCard;

    private float maxOffsetPx;
    private float chipWidthPx;
    private float chipHeightPx;
    private float swipeHeightPx;
    private float swipeDistance;

    private ObjectAnimator swipeAnimator;
    private ObjectAnimator delayedInsertAnimator;

    private ObjectAnimator insertSlideAnimator;
    private ObjectAnimator chipFadeAnimator;
    /**
     * Set once the pending-insert chip animation has started, so a later stop without a pending
     * insert fades that chip back out.
     */
    private boolean pendingStart;
    private float offsetY;
    private float offsetX;
    /**
     * Also the start delay of delayedInsertAnimator, so the pending chip waits one swipe length
     * before moving.
     */
    private static long swipeDuration = 3000;
    private static long insertDuration = 2500;

    public DspReaderSaleFlow(ImageView swipeImage, ImageView chipImage, ImageView insertImage, ImageView middleImage, ImageView topImage, ImageView swipeCard, ImageView chipCard,
                             float finalPositionOffsetY, float finalPositionOffsetX, BasePaymentReaderActivity activity) {
        fadingImages.add(middleImage);
        fadingImages.add(topImage);
        this.swipeCard = swipeCard;
        this.chipCard = chipCard;
        offsetY = finalPositionOffsetY;
        offsetX = finalPositionOffsetX;

        this.swipeImage = swipeImage;
        this.chipImage = chipImage;
        this.insertImage = insertImage;
        super.setActivity(activity);

        maxOffsetPx = dpToPx(280f);
        chipWidthPx = dpToPx(178f);
        chipHeightPx = dpToPx(178f);
        swipeHeightPx = dpToPx(216f);
        swipeDistance = dpToPx(280f);

        super.initAnimations();
    }

    @Override
    protected void setupAnimators() {
        createSwipeAnimator();
        createInsertSlideAnimator();
        createHideChipAnimator();
    }

    private void createInsertSlideAnimator() {

        // The chip card slides from offsetY above its rest position down to rest.
        insertSlideAnimator = ObjectAnimator.ofFloat(chipCard, "translationY", -offsetY, 0f);
        insertSlideAnimator.setDuration(insertDuration);
        insertSlideAnimator.addListener(new Animator.AnimatorListener() {
            private boolean cancelled = false;

            @Override
            public void onAnimationStart(Animator animation) {
                Log.e("chipCard", "start");

                // Reset at each start so an earlier cancel doesn't block chaining on the next run.
                cancelled = false;
                chipCard.setVisibility(View.VISIBLE);
                // Alpha is restored because the cancel path and chipFadeAnimator both leave the
                // chip card transparent.
                chipCard.animate().alpha(1);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.e("chipCard", "end");

                if (!cancelled) {
                    // The next step of the cycle: the chip fades out before the swipe comes back.
                    chipFadeAnimator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Log.e("chipCard", "cancel");

                cancelled = true;
                chipCard.animate().alpha(0);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void createHideChipAnimator() {
        chipFadeAnimator = ObjectAnimator.ofFloat(chipCard, "alpha", 1f, 0f);
        chipFadeAnimator.setDuration(500);
        chipFadeAnimator.addListener(new Animator.AnimatorListener() {
            private boolean cancelled = false;

            @Override
            public void onAnimationStart(Animator animation) {
                Log.e("hideChip", "start");
                cancelled = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.e("hideChip", "end");

                if (!cancelled) {
                    // Closes the cycle; it is reached only after a full, uncancelled fade, so a
                    // stopped cycle stays stopped.
                    swipeAnimator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Log.e("hideChip", "cancel");
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void createSwipeAnimator() {
        // Same path as the refund card, from swipeDistance + offsetX left of rest to offsetX + 50,
        // but played once per cycle rather than repeated.
        swipeAnimator = ObjectAnimator.ofFloat(swipeCard, "translationX", -swipeDistance - offsetX, offsetX + 50).setDuration(swipeDuration);
        swipeAnimator.addListener(new Animator.AnimatorListener() {
            private boolean cancelled = false;

            @Override
            public void onAnimationStart(Animator animation) {
                Log.e("swipeAnimator", "start");

                cancelled = false;
                swipeCard.setVisibility(View.VISIBLE);
                swipeCard.animate().alpha(1);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.e("swipeAnimator", "end");

                if (!cancelled) {
                    insertSlideAnimator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Log.e("swipeAnimator", "cancel");

                cancelled = true;
                // A cancelled swipe fades the card out rather than leaving it visible mid-path.
                swipeCard.animate().alpha(0);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    public void startAnimations() {
        Log.e("animaciones: --> ", "startCardAnimation");
        showAllImages();
        // Both cards go back to their start offsets, and only the swipe is started; the other
        // steps follow from its end listener.
        swipeCard.setTranslationX(-swipeDistance - offsetX);
        chipCard.setTranslationY(-offsetY);
        if (swipeAnimator != null && insertSlideAnimator != null) {
            if (!swipeAnimator.isRunning()) {
                Log.e("animaciones: --> ", "StartCardAnimation dará start");
                swipeAnimator.start();

            }
        }
    }

    @Override
    public void showAllImages() {
        for (ImageView image : fadingImages) {
            image.setAlpha(1f);
        }
    }

    @Override
    protected boolean isAnimationRunning() {
        return swipeAnimator.isRunning() || insertSlideAnimator.isRunning() || chipFadeAnimator.isRunning();
    }

    @Override
    protected void createInsertAnimator() {
        // Same path and duration as the cycle's insert slide, but delayed by swipeDuration and
        // with no end action, so the chip comes to rest in place and stays.
        delayedInsertAnimator = ObjectAnimator.ofFloat(chipCard, "translationY", -offsetY, 0f);
        delayedInsertAnimator.setDuration(insertDuration);
        delayedInsertAnimator.setStartDelay(swipeDuration);
        delayedInsertAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                chipCard.setVisibility(View.VISIBLE);
                chipCard.animate().alpha(1);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    public void stopAnimations(final boolean hasPendingInsert) {
        Log.e("animaciones : ", "stopCardAnimations");
        if (isAnimationRunning()) {
            Log.e("animaciones : ", "stopCardAnimations---->cancelará");
            // All three steps are cancelled because any one of them may be the current step; their
            // cancelled flags keep the chain from continuing.
            swipeAnimator.cancel();
            chipFadeAnimator.cancel();
            insertSlideAnimator.cancel();
        }
        // With a pending insert, the flow neither dims the images nor cancels the transaction; it
        // only shows the chip going in.
        if (hasPendingInsert) {
            pendingStart = true;
            delayedInsertAnimator.start();
        } else {
            // Any chip shown for an earlier pending insert fades out and the flag is cleared, so a
            // further stop doesn't fade it again.
            if (pendingStart) {
                chipCard.animate().alpha(0);
                pendingStart = false;
            }
            for (ImageView image : fadingImages) {
                    image.setAlpha(0.36f);
            }
            activity.onCancelTransaction();
        }
    }
}
