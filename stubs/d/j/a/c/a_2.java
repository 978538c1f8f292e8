// Stand-in for a gauge animation library's event (not on Maven Central): after a delay it moves a
// ProgressBar to a value over a duration, telling its listener at the start and at the end.
package d.j.a.c;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.widget.ProgressBar;

/**
 * One move of the gauge.
 */
public class a_2 {
    public final int value;
    public final long delayMs;
    public final long durationMs;
    public final d_2 listener;

    public a_2(int value, long delayMs, long durationMs, d_2 listener) {
        this.value = value;
        this.delayMs = delayMs;
        this.durationMs = durationMs;
        this.listener = listener;
    }

    /**
     * Plays the move on the gauge: the listener's a() when it starts, b() when it ends.
     */
    public void play(ProgressBar gauge) {
        gauge.postDelayed(() -> {
            listener.a(this);
            ObjectAnimator animator = ObjectAnimator.ofInt(gauge, "progress", gauge.getProgress(), value);
            animator.setDuration(durationMs);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    listener.b(a_2.this);
                }
            });
            animator.start();
        }, delayMs);
    }

    /**
     * Hears the start and the end of an event.
     */
    public interface d_2 {
        void a(a_2 event);

        void b(a_2 event);
    }
}
