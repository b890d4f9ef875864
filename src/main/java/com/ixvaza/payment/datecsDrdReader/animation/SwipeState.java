/*
 * Swipe mode loops the card slide: every finished swipe, fade-slide, card slide or eject starts it
 * again, while an ended insert starts the eject first. Requests switch state without starting an
 * animation, so the new mode begins when the current animator ends. onSwipeSequenceEnd, the
 * request that leads here, is ignored.
 */
package com.ixvaza.payment.datecsDrdReader.animation;

public class SwipeState extends AnimationState {

    public SwipeState(CardAnimationController controller) {
        this.controller = controller;
    }

    @Override
    public void onInsertEnd() {
        controller.clearInsertedState();
    }

    @Override
    public void onEjectEnd() {
        controller.clearIdleState();
    }

    @Override
    public void onCardSlideEnd() {
        controller.resetReadyState();
    }

    @Override
    public void onFadeSequenceEnd() {
        controller.resetChipState();
    }

    @Override
    public void onSwipeSequenceEnd() {

    }

    @Override
    public void swipeSequenceFinished() {
        controller.playCardSlide();
    }

    @Override
    public void fadeSlideFinished() {
        controller.playCardSlide();
    }

    @Override
    public void cardSlideFinished() {
        controller.playCardSlide();
    }

    @Override
    public void insertSequenceFinished() {
        controller.playEjectAnimation();
    }

    @Override
    public void ejectFinished() {
        controller.playCardSlide();
    }
}
