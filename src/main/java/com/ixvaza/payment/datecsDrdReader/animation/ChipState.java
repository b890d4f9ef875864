/*
 * Chip mode alternates the card slide and the swipe sequence, each started from the other's end
 * callback. It returns to the card slide after a fade-slide or eject ends, and an ended insert
 * starts the eject. Requests only switch state. onFadeSequenceEnd, the request that leads into
 * this mode, is ignored.
 */
package com.ixvaza.payment.datecsDrdReader.animation;

public class ChipState extends AnimationState {

    public ChipState(CardAnimationController controller) {
        this.controller = controller;
    }

    @Override
    public void onInsertEnd() {
        controller.resetInsertedState();
    }

    @Override
    public void onEjectEnd() {
        controller.resetIdleState();
    }

    @Override
    public void onSwipeSequenceEnd() {
        controller.resetSwipeState();
    }

    @Override
    public void onFadeSequenceEnd() {

    }

    @Override
    public void onCardSlideEnd() {
        controller.setReadyState();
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
        controller.playSwipeSequence();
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
