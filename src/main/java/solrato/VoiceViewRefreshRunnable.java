/*
 * Each run moves the last level to the front, shifting the levels one slot every refreshDelay, and
 * it reposts itself, so it repeats until removed from the handler.
 */
package solrato;

import com.dtf.wish.widget.VoiceView;

public class VoiceViewRefreshRunnable implements Runnable {

    public final VoiceView view;
    public VoiceViewRefreshRunnable(VoiceView voiceView) {
        view = voiceView;
    }

    @Override
    public void run() {
        // rotate the levels by one step and schedule the next frame
        Integer value = view.levels.pollLast();
        view.levels.addFirst(value);
        view.invalidate();
        view.handler.postDelayed(this, view.refreshDelay);
    }
}
