/*
 * Voice level bars: once started, VoiceViewRefreshRunnable rotates the levels every refreshDelay
 * and a repeating ValueAnimator drives progress, by which onDraw scales each bar's height.
 */
package com.dtf.wish.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import solrato.VoiceViewAnimationListener;
import solrato.VoiceViewRefreshRunnable;

public class VoiceView extends View {

    /**
     * The animator sets this between 0.4 and 1, and onDraw multiplies every level by it.
     */
    public float progress;
    /** Bar heights in pixels at full progress. */
    public final Deque<Integer> levels = new ArrayDeque<>(Arrays.asList(12, 24, 40, 24, 12));
    /**
     * A main-looper handler, so the refresh runs on the UI thread and stop can withdraw it with
     * removeCallbacks.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Used both as the refresh delay and as the animator's duration, so one swing of progress
     * lasts as long as one refresh step.
     */
    public long refreshDelay = 150L;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final VoiceViewRefreshRunnable refreshRunnable = new VoiceViewRefreshRunnable(this);
    public ValueAnimator animator;

    public VoiceView(Context context) {
        this(context, null);
    }

    public VoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF1E88E5);
    }

    public void start() {
        handler.postDelayed(refreshRunnable, refreshDelay);
        animator = ValueAnimator.ofFloat(0.4f, 1f);
        animator.setDuration(refreshDelay);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // With REVERSE, progress runs 0.4 to 1 and back to 0.4, each leg taking refreshDelay, and
        // this repeats until stop.
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(new VoiceViewAnimationListener(this));
        animator.start();
    }

    public void stop() {
        // Withdraws a refresh that is still pending, so the levels keep the order they had when
        // stop was called.
        handler.removeCallbacks(refreshRunnable);
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With a width of 500 and five levels, each slot is 100 px wide and the first bar spans x
        // 25 to 75; level 40 at progress 0.4 is 16 px tall, 8 px above and 8 px below the middle.
        float slot = (float) getWidth() / levels.size();
        float middle = getHeight() / 2f;
        int i = 0;
        for (int level : levels) {
            float half = level * progress / 2f;
            canvas.drawRect(i * slot + slot / 4f, middle - half, (i + 1) * slot - slot / 4f, middle + half, paint);
            i++;
        }
    }
}
