/*
 * Measures wall time between start and stop in milliseconds using System.nanoTime, and reports the
 * live value while running.
 */
package com.ixvaza.utils;

public class ElapsedTimer {

    private Boolean running = false;
    private long lastElapsedMillis = 0;
    private long startNanos = 0;

    public long getElapsedMillis() {
        // Truncates nanoseconds to whole milliseconds, e.g. 2,500,000 ns gives 2; when stopped it
        // returns the last stop value, or 0 if never stopped.
        return running ? (long)((System.nanoTime() - startNanos)/1.0e6) : lastElapsedMillis;
    }

    public Boolean getRunning() {
        return running;
    }

    /**
     * Calls must alternate: a second start without stop throws.
     */
    public void start() throws Exception {
        if(this.running) {
            throw new Exception("can't start timer, it's already running");
        } else {
            this.running = true;
            this.startNanos = System.nanoTime();
        }
    }

    public void stop() throws Exception {
        if(!this.running) {
            throw new Exception("can't stop timer, it's not running");
        }


        // Records the final reading so later getElapsedMillis calls return this fixed value.
        this.lastElapsedMillis = (long)((double)(System.nanoTime() - this.startNanos)/1.0e6);

        this.running = false;
    }

}
