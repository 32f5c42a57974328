/*
 * Checks under Robolectric that a started VoiceView rotates its levels by one place after one
 * refreshDelay and moves its progress, and that after stop further time changes nothing.
 */
package com.dtf.wish.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class VoiceViewTest {

    @Test
    public void startedViewRotatesLevelsAndAnimatesUntilStopped() {
        VoiceView view = new VoiceView(RuntimeEnvironment.getApplication());
        List<Integer> rotated = new ArrayList<>(view.levels);
        Collections.rotate(rotated, 1);
        // frames come as the clock is advanced, not on their own
        ShadowChoreographer.setPaused(true);
        view.start();
        // Running the main looper for one refreshDelay fires the posted refresh once, so [12, 24,
        // 40, 24, 12] becomes [12, 12, 24, 40, 24].
        shadowMainLooper().idleFor(Duration.ofMillis(view.refreshDelay));
        assertEquals(rotated, new ArrayList<>(view.levels));
        assertTrue(view.progress > 0f);
        view.stop();
        // Three more delays would rotate the levels three more times if stop had not withdrawn the
        // refresh.
        shadowMainLooper().idleFor(Duration.ofMillis(view.refreshDelay * 3));
        assertEquals(rotated, new ArrayList<>(view.levels));
    }
}
