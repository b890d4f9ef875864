/*
 * In inserted mode, the end of any swipe, fade-slide, card slide or eject starts the insert
 * sequence. The insert's own end starts nothing, so the views and chip stay in the inserted
 * position. Leaving goes through the enter methods, which start the eject unless the insert is
 * still running; onInsertEnd is ignored.
 */
package com.ixvaza.payment.datecsDrdReader.animation;

public class InsertedState extends AnimationState {

    public InsertedState(CardAnimationController controller) {
        this.controller = controller;
    }

    @Override
    public void onInsertEnd() {

    }

    @Override
    public void onEjectEnd() {
        controller.enterIdleState();
    }

    @Override
    public void onSwipeSequenceEnd() {
        controller.enterSwipeState();
    }

    @Override
    public void onFadeSequenceEnd() {
        controller.enterChipState();
    }

    @Override
    public void onCardSlideEnd() {
        controller.enterReadyState();
    }

    @Override
    public void swipeSequenceFinished() {
        controller.playInsertSequence();
    }

    @Override
    public void fadeSlideFinished() {
        controller.playInsertSequence();
    }

    @Override
    public void cardSlideFinished() {
        controller.playInsertSequence();
    }

    @Override
    public void insertSequenceFinished() {

    }

    @Override
    public void ejectFinished() {
        controller.playInsertSequence();
    }
}
