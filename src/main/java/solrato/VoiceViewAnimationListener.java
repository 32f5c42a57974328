/*
 * Pushes each frame's animated value, which must be a Float, into the VoiceView's progress and
 * invalidates it so the view redraws.
 */
package solrato;

import android.animation.ValueAnimator;

import com.dtf.wish.widget.VoiceView;

public class VoiceViewAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final VoiceView view;

    public VoiceViewAnimationListener(VoiceView voiceView) {
        view = voiceView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        view.progress = (float) animation.getAnimatedValue();
        view.invalidate();
    }
}
