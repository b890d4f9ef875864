/*
 * In idle mode, finished animations start nothing, so the loop stops when the current animator
 * ends. The exception is an ended insert, which still starts the eject so the views return. Each
 * request resumes the matching state, which starts its first animation only when nothing is
 * running; onEjectEnd is ignored.
 */
package com.ixvaza.payment.datecsDrdReader.animation;

public class IdleState extends AnimationState {

    public IdleState(CardAnimationController controller) {
        this.controller = controller;
    }

    @Override
    public void onInsertEnd() {
        controller.resumeInsertedState();
    }

    @Override
    public void onEjectEnd() {

    }

    @Override
    public void onSwipeSequenceEnd() {
        controller.resumeSwipeState();
    }

    @Override
    public void onFadeSequenceEnd() {
        controller.resumeChipState();
    }

    @Override
    public void onCardSlideEnd() {
        controller.resumeReadyState();
    }

    @Override
    public void swipeSequenceFinished() {

    }

    @Override
    public void fadeSlideFinished() {

    }

    @Override
    public void cardSlideFinished() {

    }

    @Override
    public void insertSequenceFinished() {
        controller.playEjectAnimation();
    }

    @Override
    public void ejectFinished() {

    }
}
