/*
 * Drives a looping card-reader prompt from five views: a card that slides in sideways, left, right
 * and bottom views that move vertically, and a chip view that slides and fades. The constructor
 * builds five reusable animators once. Each animator's end listener reports to the current
 * AnimationState, and that state decides which animator starts next, so the loop itself lives in
 * the state classes. The public on…End methods pass requests to the state, which swaps in a new
 * state through the package-private enter, resume, set, reset and clear methods. Only the enter
 * and resume variants start an animator themselves; the others let the switch take effect when the
 * running animator ends and calls back into the new state.
 */
package com.ixvaza.payment.datecsDrdReader.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import com.ixvaza.utils.DimensionUtils;

public class CardAnimationController {

    View leftView;
    View rightView;
    View bottomView;
    View chipView;
    View cardView;

    /**
     * The current state is replaced, never changed in place. Every end listener reads this field
     * at callback time, so a switch takes effect at the next animator end.
     */
    private AnimationState state;

    private ObjectAnimator cardSlideAnimator;
    private AnimatorSet swipeSequence;
    private AnimatorSet fadeSlideSet;
    private AnimatorSet ejectAnimator;
    private AnimatorSet insertSequence;

    public CardAnimationController(View cardView, View chipView, View leftView, View rightView, View bottomView, Context context) {
        // Starts idle, so no loop runs until startDefaultAnimation, startEmvAnimation or an on…End
        // call picks one.
        state = new IdleState(this);

        this.cardView = cardView;
        this.leftView = leftView;
        this.rightView = rightView;
        this.bottomView = bottomView;
        this.chipView = chipView;

        // The card width and the bottom view's height and margin are read once here and fixed into
        // the animators.
        buildCardSlideAnimator(context);
        buildFadeSlideSequence(leftView, rightView, context);
        buildSwipeSequence(context);
        buildInsertSequence(context);

        // Eject moves the three side views from 300 back to 0, undoing where insertSequence leaves
        // them, and fades the chip out as it starts.
        ejectAnimator = createTranslateSet(300, 0);
        ejectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationStart(Animator animation) {
                chipView.animate().alpha(0);
            }
            @Override public void onAnimationEnd(Animator animation) {
                // The current state picks what follows the eject; for example, ReadyState starts
                // the fade-slide and SwipeState starts the card slide.
                state.ejectFinished();
            }
        });

    }

    private void buildInsertSequence(Context context) {
        insertSequence = new AnimatorSet();

        // The views move down 300 over 1000 ms, then the chip slides in over 2000 ms, 3000 ms in
        // all. The views stay at 300 and the chip stays visible, so only the eject animator
        // returns them.
        insertSequence.playSequentially(createTranslateSet(0, 300), createChipSlideAnimator(context));

        insertSequence.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Every state except InsertedState answers this by starting the eject, so a mode
                // change made during an insert still brings the views back.
                state.insertSequenceFinished();
            }
        });
    }

    private void buildSwipeSequence(Context context) {
        AnimatorSet animPreFade = createTranslateSet(0, 300);
        ObjectAnimator animChipSlide = createChipSlideAnimator(context);
        ObjectAnimator animChipFadeOut = createChipFadeAnimator();
        AnimatorSet animPostFade = createTranslateSet(300, 0);

        swipeSequence = new AnimatorSet();
        // Four steps run in turn: views down 300 (1000 ms), chip slides in (2000 ms), chip fades
        // (500 ms), views back to 0 (1000 ms). That is 4500 ms in all, and it ends where it began,
        // so it can repeat.
        swipeSequence.playSequentially(animPreFade, animChipSlide, animChipFadeOut, animPostFade);
        swipeSequence.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // ChipState follows this with the card slide, giving the alternating
                // card-and-swipe prompt.
                state.swipeSequenceFinished();
            }
        });
    }

    @NonNull
    private ObjectAnimator createChipFadeAnimator() {
        ObjectAnimator animChipFadeOut = ObjectAnimator.ofFloat(chipView, "alpha", 1, 0);
        animChipFadeOut.setDuration(500);
        return animChipFadeOut;
    }

    /**
     * Moves the left, right and bottom views together on translationY from 'from' to 'to', in
     * pixels, over 1000 ms. Each call makes fresh animators, so every set built from it runs on
     * its own.
     */
    private AnimatorSet createTranslateSet(float from, float to) {
        AnimatorSet translate = new AnimatorSet();
        ObjectAnimator animLeftDown = ObjectAnimator.ofFloat(leftView, "translationY", from, to);
        animLeftDown.setDuration(1000);
        ObjectAnimator animRightDown = ObjectAnimator.ofFloat(rightView, "translationY", from, to);
        animRightDown.setDuration(1000);
        ObjectAnimator animBottomDown = ObjectAnimator.ofFloat(bottomView, "translationY", from, to);
        animBottomDown.setDuration(1000);

        translate.playTogether(animLeftDown, animBottomDown, animRightDown);
        return translate;
    }

    private ObjectAnimator createChipSlideAnimator(final Context context) {
        // The start offset is the bottom view's height plus its bottom margin, minus
        // DimensionUtils' vertical offset; for example 200 + 20 − 60 gives 160, so the chip
        // travels from 160 to 300. The bottom view's layout params must be MarginLayoutParams or
        // the cast throws.
        float from = bottomView.getHeight() + ((ViewGroup.MarginLayoutParams) bottomView.getLayoutParams()).bottomMargin;
        float dispY = DimensionUtils.getVerticalOffset(context);
        ObjectAnimator animChipSlideInRight = ObjectAnimator.ofFloat(chipView, "translationY", from - dispY, 300);
        animChipSlideInRight.setDuration(2000);
        animChipSlideInRight.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Alpha and visibility are restored here because both the chip fade and the eject
                // leave the chip transparent.
                chipView.setAlpha(1);
                chipView.setVisibility(View.VISIBLE);
            }
        });

        return animChipSlideInRight;
    }

    private void buildFadeSlideSequence(View leftView, View rightView, final Context context) {
        // Uses the same start offset as the chip slide, here as the point from which the side
        // views slide back to 0.
        float from = bottomView.getHeight() + ((ViewGroup.MarginLayoutParams) bottomView.getLayoutParams()).bottomMargin;
        float dispY = DimensionUtils.getVerticalOffset(context);

        fadeSlideSet = new AnimatorSet();

        AnimatorSet slideDown = createSlideSet(leftView, rightView, from - dispY, 0);
        AnimatorSet fadeOut = createFadeSet(leftView, rightView);

        // The fade-out (500 ms) runs before the slide (2500 ms). The slide's start listener makes
        // both views opaque again, so they reappear at the start offset and then move to 0.
        fadeSlideSet.playSequentially(fadeOut, slideDown);

        final AnimatorListenerAdapter animatorListenerAdapter = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                state.fadeSlideFinished();
            }
        };
        fadeSlideSet.addListener(animatorListenerAdapter);
    }

    private AnimatorSet createSlideSet(final View leftView, final View rightView, float from, float to) {
        AnimatorSet slideDown = new AnimatorSet();
        ObjectAnimator animSlideDownLeft = ObjectAnimator.ofFloat(leftView, "translationY", from, to);
        animSlideDownLeft.setDuration(2500);
        ObjectAnimator animSlideDownRight = ObjectAnimator.ofFloat(rightView, "translationY", from, to);
        animSlideDownRight.setDuration(2500);
        // Only the right animator carries this listener, but it resets both views because the two
        // slides start together.
        animSlideDownRight.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                leftView.setVisibility(View.VISIBLE);
                leftView.setAlpha(1);
                rightView.setVisibility(View.VISIBLE);
                rightView.setAlpha(1);
            }
        });

        slideDown.playTogether(animSlideDownLeft, animSlideDownRight);
        return slideDown;
    }

    private AnimatorSet createFadeSet(View leftView, View rightView) {
        AnimatorSet fade = new AnimatorSet();
        ObjectAnimator animFadeOutLeft = ObjectAnimator.ofFloat(leftView, "alpha", 1, 0);
        animFadeOutLeft.setDuration(500);
        ObjectAnimator animFadeOutRight = ObjectAnimator.ofFloat(rightView, "alpha", 1, 0);
        animFadeOutRight.setDuration(500);
        fade.playTogether(animFadeOutLeft, animFadeOutRight);
        return fade;
    }

    private void buildCardSlideAnimator(final Context context) {
        // The card slides from one full width to the left over to DimensionUtils' horizontal
        // offset in 3000 ms. With a width of 0 at this point, it starts from 0.
        float width = cardView.getWidth();
        cardSlideAnimator = ObjectAnimator.ofFloat(cardView, "translationX", -width, DimensionUtils.getHorizontalOffset(context));
        cardSlideAnimator.setDuration(3000);
        cardSlideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationStart(Animator animation) {
                cardView.setVisibility(View.VISIBLE);
                cardView.animate().alpha(1);
            }
            @Override public void onAnimationEnd(Animator animation) {
                // SwipeState replays this slide, and ChipState follows it with the swipe sequence.
                state.cardSlideFinished();
            }
        });
    }

    // Returns true when none of the animations is currently running
    private boolean isAnyAnimationRunning() {
        return !cardSlideAnimator.isRunning()
                && !fadeSlideSet.isRunning()
                && !ejectAnimator.isRunning()
                && !insertSequence.isRunning()
                && !swipeSequence.isRunning();
    }

    public void onSwipeSequenceEnd() {
        state.onSwipeSequenceEnd();
    }

    public void onFadeSequenceEnd() {
        state.onFadeSequenceEnd();
    }

    public void onCardSlideEnd() {
        state.onCardSlideEnd();
    }

    public void onInsertEnd() {
        state.onInsertEnd();
    }

    public void onEjectEnd() {
        state.onEjectEnd();
    }

    // magnetic stripe prompt: the card swipe loop
    public void startDefaultAnimation() {
        // Goes through the state. IdleState resumes SwipeState and starts the card slide if
        // nothing is running. InsertedState switches and ejects, SwipeState ignores the call, and
        // the other states only switch.
        onSwipeSequenceEnd();
    }

    // chip prompt: card insertion and swipe in turn
    public void startEmvAnimation() {
        // Goes through the state. IdleState resumes ChipState and starts the card slide if nothing
        // is running. InsertedState switches and ejects, ChipState ignores the call, and the other
        // states only switch.
        onFadeSequenceEnd();
    }


    void playFadeSlide() {
        fadeSlideSet.start();
    }

    void playCardSlide() {
        cardSlideAnimator.start();
    }

    void playSwipeSequence() {
        swipeSequence.start();
    }

    void playInsertSequence() {
        insertSequence.start();
    }

    void playEjectAnimation() {
        ejectAnimator.start();
    }

    /**
     * Leaving InsertedState ejects at once unless the insert sequence is still running. In that
     * case its end callback, now handled by the new state, starts the eject. The other enter
     * methods work the same way.
     */
    void enterSwipeState() {
        state = new SwipeState(this);

        if (!insertSequence.isRunning()) {
            ejectAnimator.start();
        }
    }

    void resumeSwipeState() {
        state = new SwipeState(this);

        // The helper is true only when nothing runs, so the card slide starts immediately only
        // then. Otherwise the running animator's end callback, now seen by SwipeState, starts the
        // slide.
        if (isAnyAnimationRunning()) {
            playCardSlide();
        }
    }

    /**
     * Switches without starting anything; the running animator's end callback, handled by the new
     * state, begins its loop. The other set, reset and clear methods work the same way.
     */
    void setSwipeState() {
        state = new SwipeState(this);
    }

    void resetSwipeState() {
        state = new SwipeState(this);
    }

    void enterChipState() {
        state = new ChipState(this);

        if (!insertSequence.isRunning()) {
            ejectAnimator.start();
        }
    }

    void resumeChipState() {
        state = new ChipState(this);
        if (isAnyAnimationRunning()) {
            playCardSlide();
        }
    }

    void setChipState() {
        state = new ChipState(this);
    }

    void resetChipState() {
        state = new ChipState(this);
    }

    void enterReadyState() {
        state = new ReadyState(this);

        if (!insertSequence.isRunning()) {
            ejectAnimator.start();
        }
    }

    void resumeReadyState() {
        state = new ReadyState(this);

        // Ready mode starts with the fade-slide instead of the card slide.
        if (isAnyAnimationRunning()) {
            playFadeSlide();
        }
    }

    void setReadyState() {
        state = new ReadyState(this);
    }

    void resetReadyState() {
        state = new ReadyState(this);
    }

    void enterIdleState() {
        state = new IdleState(this);

        if (!insertSequence.isRunning()) {
            ejectAnimator.start();
        }
    }

    void setIdleState() {
        state = new IdleState(this);
    }

    void resetIdleState() {
        state = new IdleState(this);
    }

    void clearIdleState() {
        state = new IdleState(this);
    }

    void resumeInsertedState() {
        state = new InsertedState(this);

        // Starts the insert only when nothing runs; otherwise InsertedState starts it from the
        // running animator's end callback.
        if (isAnyAnimationRunning()) {
            insertSequence.start();
        }
    }

    void setInsertedState() {
        state = new InsertedState(this);
    }

    void resetInsertedState() {
        state = new InsertedState(this);
    }

    void clearInsertedState() {
        state = new InsertedState(this);
    }

}
