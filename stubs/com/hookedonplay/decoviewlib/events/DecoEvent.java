// Stand-in for the gauge animation library's event (not on Maven Central): after a delay it moves a
// ProgressBar to a value over a duration, telling its listener at the start and at the end.
package com.hookedonplay.decoviewlib.events;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.widget.ProgressBar;

/**
 * One move of the gauge.
 */
public class DecoEvent {
    public final int value;
    public final long delayMs;
    public final long durationMs;
    public final ExecuteEventListener listener;

    public DecoEvent(int value, long delayMs, long durationMs, ExecuteEventListener listener) {
        this.value = value;
        this.delayMs = delayMs;
        this.durationMs = durationMs;
        this.listener = listener;
    }

    /**
     * Plays the move on the gauge: the listener's onEventStart() when it starts, onEventEnd() when it
     * ends.
     */
    public void play(ProgressBar gauge) {
        gauge.postDelayed(() -> {
            listener.onEventStart(this);
            ObjectAnimator animator = ObjectAnimator.ofInt(gauge, "progress", gauge.getProgress(), value);
            animator.setDuration(durationMs);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    listener.onEventEnd(DecoEvent.this);
                }
            });
            animator.start();
        }, delayMs);
    }

    /**
     * Hears the start and the end of an event.
     */
    public interface ExecuteEventListener {
        void onEventStart(DecoEvent event);

        void onEventEnd(DecoEvent event);
    }
}
