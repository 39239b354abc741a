/*
 * These tests run the four timed modes through one connected Launcher. The flow sets a time on the
 * circular dial with synthetic touches, sets a level, starts the mode, follows home's countdown,
 * drags the dial while the mode runs, and checks the stop byte when the countdown ends. A second
 * test checks that start is refused while the level or the time is missing. TAGS and TABS are
 * parallel, and entry i is mode i + 1.
 */
package cn.com.sydator.smartfitness;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import host.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimedModesTest {

    /**
     * The order gives modes 1 to 4 through i + 1; music, mode 5, is not part of this list.
     */
    private static final String[] TAGS = {"relaxFragment", "sportsFragment", "burningFragment", "customFragment"};
    private static final int[] TABS = {R.id.relativeLayout_relax, R.id.relativeLayout_sports,
            R.id.relativeLayout_burning, R.id.relativeLayout_custom};

    @Test
    public void dialLevelStartAndCountdownRunEachMode() throws Exception {
        Launcher app = new Launcher();
        app.connect();
        for (int i = 0; i < TAGS.length; i++) {
            Fragment f = open(app, i);
            View v = f.getView();
            View home = app.activity.getSupportFragmentManager().findFragmentByTag("homeFragment").getView();
            // Levels run from 2 to 5, so each mode sends a different level.
            int mode = i + 1, level = i + 2;

            // The drag goes from dial time 900 s (90°) to 2 s (0.2°), so the set time reads 00:02.
            drag(v.findViewById(R.id.circle_seekbar), 900, 2);
            assertEquals("00:02", text(v, R.id.tv_set_time_display));

            SeekBar bar = (SeekBar) v.findViewById(R.id.seekbar);
            bar.setProgress(level);
            shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
            // A level change writes 0x60, 0xFF and the level.
            assertArrayEquals(new byte[]{0x60, (byte) 0xFF, (byte) level}, last(app));

            long started = System.nanoTime();
            v.findViewById(R.id.relativeLayout_start_stop).performClick();
            // Start writes the packed byte with status 1, for example 0x92 for mode 1, level 2.
            assertArrayEquals(new byte[]{DataFormat.getFFF4FixedModeData(1, mode, level)}, last(app));
            assertTrue(running(f));
            // After the first tick, home shows 1 s remaining and 00:01 used.
            await(home, "00:00:01");
            assertEquals("00:01", text(home, R.id.tv_time_used));

            drag(v.findViewById(R.id.circle_seekbar), 100, 900);
            // The display still reads 00:02 after dragging while the mode runs, so the running set
            // time is not changed.
            assertEquals("00:02", text(v, R.id.tv_set_time_display));

            await(home, "00:00:00");
            // The first tick comes at once and the second a second later.
            assertTrue(System.nanoTime() - started >= 1_000_000_000L);
            assertEquals("00:02", text(home, R.id.tv_time_used));
            // At 00:00:00 the mode has stopped itself and sent the status-0 byte.
            assertFalse(running(f));
            assertArrayEquals(new byte[]{DataFormat.getFFF4FixedModeData(0, mode, level)}, last(app));
        }
    }

    @Test
    public void startWithoutLevelOrTimeIsRefused() throws Exception {
        Launcher app = new Launcher();
        app.connect();
        for (int i = 0; i < TAGS.length; i++) {
            Fragment f = open(app, i);
            View v = f.getView();
            // Writes are counted before the press, so a refusal shows up as no new write.
            int sent = app.band.written("fff4").size();
            v.findViewById(R.id.relativeLayout_start_stop).performClick();
            assertEquals(app.activity.getString(R.string.toast_level), ShadowToast.getTextOfLatestToast());
            assertEquals(sent, app.band.written("fff4").size());

            SeekBar bar = (SeekBar) v.findViewById(R.id.seekbar);
            // With level 3 set but no time, the refusal switches to the time toast.
            bar.setProgress(3);
            shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
            sent = app.band.written("fff4").size();
            v.findViewById(R.id.relativeLayout_start_stop).performClick();
            assertEquals(app.activity.getString(R.string.toast_time), ShadowToast.getTextOfLatestToast());
            assertEquals(sent, app.band.written("fff4").size());
            assertFalse(running(f));
        }
    }

    /**
     * Each mode is reached through home, which is hidden while a mode is shown, so the home tab is
     * pressed first every time.
     */
    private static Fragment open(Launcher app, int i) {
        app.activity.findViewById(R.id.tab_home).performClick();
        Launcher.idle();
        app.activity.getSupportFragmentManager().findFragmentByTag("homeFragment").getView()
                .findViewById(TABS[i]).performClick();
        Launcher.idle();
        return app.activity.getSupportFragmentManager().findFragmentByTag(TAGS[i]);
    }

    /** DOWN at one dial time, MOVE to another, UP there (seconds; 3600 is a full turn). */
    private static void drag(View dial, int from, int to) {
        touch(dial, MotionEvent.ACTION_DOWN, from);
        touch(dial, MotionEvent.ACTION_MOVE, to);
        touch(dial, MotionEvent.ACTION_UP, to);
    }

    private static void touch(View dial, int action, int seconds) {
        // One dial second is a tenth of a degree, so 3600 s makes a full turn. The point sits 100
        // px from the centre, measured clockwise from the top: 900 s gives 90°, which is 100 px
        // right of the centre.
        double a = Math.toRadians(seconds / 10.0);
        // The arguments are downTime, eventTime, action, x, y and metaState.
        dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                (float) (dial.getWidth() / 2.0 + 100 * Math.sin(a)),
                (float) (dial.getHeight() / 2.0 - 100 * Math.cos(a)), 0));
    }

    /** Lets the countdown tick until home shows the remaining time. */
    private static void await(View home, String remaining) throws InterruptedException {
        // Polls up to 300 times with 10 ms sleeps, about 3 s, then asserts, so a timeout fails and
        // shows the text found.
        for (int t = 0; t < 300 && !remaining.equals(text(home, R.id.tv_using_mode_time)); t++) {
            Thread.sleep(10);
            Launcher.idle();
        }
        assertEquals(remaining, text(home, R.id.tv_using_mode_time));
    }

    private static boolean running(Fragment f) throws ReflectiveOperationException {
        // getField finds only public fields, so each mode fragment must expose start_stop publicly
        // or this throws.
        return f.getClass().getField("start_stop").getBoolean(f);
    }

    private static byte[] last(Launcher app) {
        List<byte[]> fff4 = app.band.written("fff4");
        return fff4.get(fff4.size() - 1);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
