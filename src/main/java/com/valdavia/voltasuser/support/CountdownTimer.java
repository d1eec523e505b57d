/*
 * Counts down to a deadline on the elapsed-realtime clock. It calls onTick about once per interval
 * with the time left, then calls onFinish when time runs out. start sets the deadline and posts
 * the first message, and each handled message schedules the next one. cancel removes the pending
 * message and stops any further scheduling. The handler binds to the looper of the thread that
 * builds the timer, so the callbacks run on that thread.
 */
package com.valdavia.voltasuser.support;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class CountdownTimer {

    private final long millisInFuture;
    private final long countdownInterval;
    private long stopTimeInFuture;
    private boolean cancelled = false;
    private boolean paused = false;

    public CountdownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countdownInterval = countDownInterval;
    }

    public final void cancel() {
        handler.removeMessages(1);
        cancelled = true;
    }

    /**
     * A duration of zero or less calls onFinish at once on the calling thread, with no tick.
     */
    public final synchronized CountdownTimer start() {

        if (millisInFuture <= 0) {
            onFinish();
            return this;
        }
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
        handler.sendMessage(handler.obtainMessage(1));
        cancelled = false;
        paused = false;
        return this;
    }

    public abstract void onTick(long millisUntilFinished);
    public abstract void onFinish();

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            synchronized (CountdownTimer.this) {

                if (paused) {
                    return;
                }

                final long millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();

                if (millisLeft <= 0) {
                    onFinish();
                }
                else if (millisLeft < countdownInterval) {
                    // When less than one interval is left, no tick runs; the handler waits out the
                    // rest so that onFinish lands on the deadline.
                    sendMessageDelayed(obtainMessage(1), millisLeft);
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    // Example: with an interval of 1000 ms and an onTick that takes 2500 ms, the
                    // delay is 1000 - 2500 = -1500, which the loop below raises to -500 and then
                    // to 500.
                    long delay = lastTickStart + countdownInterval - SystemClock.elapsedRealtime();

                    // skip ticks that took longer than one interval
                    while (delay < 0) {
                        delay += countdownInterval;
                    }

                    if (!cancelled) {
                        sendMessageDelayed(obtainMessage(1), delay);
                    }
                }
            }
        }
    };
}
