/*
 * Refund prompt: a single card image swipes sideways in an endless loop while two other images
 * stay at full alpha. stopAnimations fades the card out over 500 ms and ends the loop when the
 * fade finishes. It then dims the two images to 0.36 and tells the activity to cancel the
 * transaction. startAnimations undoes the dimming, puts the card back at its start position and
 * restarts the loop.
 */
package com.ixvaza.payment.dspReader.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import com.ixvaza.payment.dspReader.activities.BasePaymentReaderActivity;
import java.util.ArrayList;

public class DspReaderRefundFlow extends CardAnimatorBase {
    private ArrayList<ImageView> fadingImages = new ArrayList<>();

    private ImageView swipeCard;

    private ObjectAnimator fadeOutAnimator;
    private ObjectAnimator swipeAnimator;

    private float chipWidthPx;
    private float chipHeightPx;
    private float swipeDistance;

    private float offsetX;

    public DspReaderRefundFlow(ImageView swipeImage, ImageView chipImage, ImageView insertImage, ImageView middleImage, ImageView topImage, ImageView swipeCard,
                               float finalPositionOffsetX, BasePaymentReaderActivity activity) {
        // Only these two images are dimmed and restored here; the swipe, chip and insert hints
        // belong to the base-class faders.
        fadingImages.add(middleImage);
        fadingImages.add(topImage);
        this.swipeCard = swipeCard;
        this.offsetX = finalPositionOffsetX;

        this.swipeImage = swipeImage;
        this.chipImage = chipImage;
        this.insertImage = insertImage;
        // The activity is set before dpToPx, which reads its display metrics, and the images are
        // set before initAnimations, which builds faders from them.
        super.setActivity(activity);

        chipWidthPx = dpToPx(178f);
        chipHeightPx = dpToPx(216f);
        swipeDistance = dpToPx(280f);

        super.initAnimations();
    }

    @Override
    protected void setupAnimators() {
        // The card moves from swipeDistance plus offsetX left of its rest position to offsetX +
        // 50. At 320 dpi swipeDistance is 560 px, so with offsetX 40 it runs from −600 to 90 every
        // 3000 ms.
        swipeAnimator = ObjectAnimator.ofFloat(swipeCard, "translationX", -swipeDistance - offsetX, offsetX + 50f).setDuration(3000L);
        // The animator repeats forever, so it stops only through end() or cancel(); stopAnimations
        // reaches end() through the fade-out.
        swipeAnimator.setRepeatCount(ValueAnimator.INFINITE);
        swipeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                swipeCard.setVisibility(View.VISIBLE);
                swipeCard.animate().alpha(1);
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
    public void startAnimations() {
        Log.e("animaciones: --> ", "startCardAnimation");
        showAllImages();
        // The start position is reset even when the loop is already running, in which case the
        // animator sets the property again on its next frame.
        swipeCard.setTranslationX(-swipeDistance - offsetX);
        if (swipeAnimator != null) {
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
        return swipeAnimator.isRunning();
    }

    @Override
    protected void createInsertAnimator() {
        fadeOutAnimator = ObjectAnimator.ofFloat(swipeCard, "alpha", 1f, 0f);
        fadeOutAnimator.setDuration(500);
        fadeOutAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The loop ends only after the fade completes, so the card keeps moving while it
                // disappears.
                swipeAnimator.end();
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
        // The fade and the loop end happen only while the loop runs; the dimming and the cancel
        // call happen either way.
        if (isAnimationRunning()) {
            Log.e("animaciones : ", "stopCardAnimations---->cancelará");
            fadeOutAnimator.start();
        }

        for (ImageView image : fadingImages) {
            image.setAlpha(0.36f);
        }
        activity.onCancelTransaction();
    }

}
