/*
 * Ready mode loops the fade-slide: every finished swipe, card slide, fade-slide or eject starts it
 * again, while an ended insert starts the eject first. Requests only swap the state and leave the
 * running animator to hand over at its end. onCardSlideEnd, the request that leads into this mode,
 * is ignored.
 */
package com.ixvaza.payment.datecsDrdReader.animation;

public class ReadyState extends AnimationState {

    public ReadyState(CardAnimationController controller) {
        this.controller = controller;
    }

    @Override
    public void onInsertEnd() {
        controller.setInsertedState();
    }

    @Override
    public void onEjectEnd() {
        controller.setIdleState();
    }

    @Override
    public void onCardSlideEnd() {

    }

    @Override
    public void onSwipeSequenceEnd() {
        controller.setSwipeState();
    }

    @Override
    public void onFadeSequenceEnd() {
        controller.setChipState();
    }

    @Override
    public void swipeSequenceFinished() {
        controller.playFadeSlide();
    }

    @Override
    public void fadeSlideFinished() {
        controller.playFadeSlide();
    }

    @Override
    public void cardSlideFinished() {
        controller.playFadeSlide();
    }

    @Override
    public void insertSequenceFinished() {
        controller.playEjectAnimation();
    }

    @Override
    public void ejectFinished() {
        controller.playFadeSlide();
    }
}
