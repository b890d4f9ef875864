package com.ixvaza.payment.datecsDrdReader.animation;

/**
 * A state of the card animation: what each end of a reader step and each finished animation leads to.
 */
public abstract class AnimationState {
    protected CardAnimationController controller;

    public abstract void onInsertEnd();

    public abstract void onEjectEnd();

    public abstract void onSwipeSequenceEnd();

    public abstract void onFadeSequenceEnd();

    public abstract void onCardSlideEnd();

    public abstract void swipeSequenceFinished();

    public abstract void fadeSlideFinished();

    public abstract void cardSlideFinished();

    public abstract void insertSequenceFinished();

    public abstract void ejectFinished();
}
