/*
 * These tests cover the music mode fragment: track display, play and pause, track switching, the
 * progress bar, the track list dialog and the fff4 bytes sent to the band. open() builds a
 * Launcher, optionally connects the band, and goes home and then to music, storing the fragment
 * and its view in f and v for the other helpers. tearDown destroys the activity after every test,
 * so each test must call open() first. A level must be set with level() before play, or the press
 * is refused.
 */
package cn.com.sydator.smartfitness;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.sydator.smartfitness.music.AudioPlayerService;
import host.Launcher;
import host.MediaHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicModeTest {

    private Launcher app;
    private MusicFragment f;
    private View v;

    @After
    public void tearDown() {
        // Uses app, so it depends on open() having run in the test.
        app.controller.pause().stop().destroy();
    }

    /**
     * Tests that check band writes pass true; the others skip the link.
     */
    private void open(boolean connect) throws Exception {
        app = new Launcher();
        if (connect) app.connect();
        app.activity.findViewById(R.id.tab_home).performClick();
        Launcher.idle();
        app.activity.findViewById(R.id.relativeLayout_music).performClick();
        Launcher.idle();
        f = (MusicFragment) app.activity.getSupportFragmentManager().findFragmentByTag("musicFragment");
        v = f.getView();
    }

    /**
     * No real touch happens, so the listener the shadow holds is invoked by hand once the progress
     * is set.
     */
    private void level(int level) {
        f.seekBar.setProgress(level);
        shadowOf(f.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(f.seekBar);
    }

    private void click(int id) {
        v.findViewById(id).performClick();
        Launcher.idle();
    }

    private String title() {
        return ((TextView) v.findViewById(R.id.Music_title)).getText().toString();
    }

    private int icon() {
        return shadowOf(((ImageView) v.findViewById(R.id.img_pause)).getDrawable()).getCreatedFromResId();
    }

    /** The service's player, reached by binding to the service as any client would. */
    private MediaPlayer player() {
        final MediaPlayer[] p = new MediaPlayer[1];
        app.activity.bindService(new Intent(app.activity, AudioPlayerService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder b) {
                p[0] = ((AudioPlayerService.ServiceBinder) b).getService().getMediaPlayerHelper().mMediaPlayer;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, 0);
        Launcher.idle();
        return p[0];
    }

    /**
     * The most recent value written to fff4.
     */
    private byte[] lastFff4() {
        List<byte[]> w = app.band.written("fff4");
        return w.get(w.size() - 1);
    }

    @Test
    public void musicTabShowsFirstTrack() throws Exception {
        open(false);
        assertEquals(MediaHost.TRACKS[0][0], title());
        assertEquals(MediaHost.TRACKS[0][2], ((TextView) v.findViewById(R.id.Music_Singer)).getText().toString());
    }

    @Test
    public void playSendsModeAndLevelThenPauseSendsStop() throws Exception {
        open(true);
        level(2);
        // n counts the writes made so far, so the asserts below look only at what the play press
        // adds.
        int n = app.band.written("fff4").size();
        click(R.id.img_pause);
        assertTrue(player().isPlaying());
        List<byte[]> w = app.band.written("fff4");
        // Play adds two fff4 writes: the packed start byte for mode 5, level 2 (0x80|0x50|0x02 =
        // 0xD2), then 96, 0xFF and the level.
        assertEquals(n + 2, w.size());
        assertArrayEquals(new byte[]{DataFormat.getFFF4FixedModeData(1, 5, 2)}, w.get(n));
        assertArrayEquals(new byte[]{96, (byte) 0xFF, 2}, w.get(n + 1));
        assertEquals(R.mipmap.ic_pause, icon());

        click(R.id.img_pause);
        assertFalse(player().isPlaying());
        // Pause sends the same mode and level with status 0, which is 0x52.
        assertArrayEquals(new byte[]{DataFormat.getFFF4FixedModeData(0, 5, 2)}, lastFff4());
        assertEquals(R.mipmap.ic_play, icon());
    }

    @Test
    public void nextPreviousAndNextAfterTrackEnds() throws Exception {
        open(true);
        level(2);
        click(R.id.img_next);
        assertEquals(MediaHost.TRACKS[1][0], title());
        click(R.id.img_last);
        assertEquals(MediaHost.TRACKS[0][0], title());
        // The looper is idled past the first track's length, read from TRACKS[0][4] as
        // milliseconds, plus one second, so the track finishes and the next one starts playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Integer.parseInt(MediaHost.TRACKS[0][4]) + 1000));
        assertEquals(MediaHost.TRACKS[1][0], title());
        assertTrue(player().isPlaying());
    }

    @Test
    public void progressFollowsTheTrackAndSeeks() throws Exception {
        open(false);
        level(2);
        click(R.id.img_pause);
        SeekBar bar = (SeekBar) v.findViewById(R.id.progress_seek);
        // After 30 seconds of looper time, the loop allows up to 40 × 50 ms, about 2 s of real
        // time, for the bar to reach 30.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        for (int i = 0; i < 40 && bar.getProgress() < 30; i++) {
            Thread.sleep(50);
            Launcher.idle();
        }
        // Progress counts seconds: 30 is shown as "00:30".
        assertEquals(30, bar.getProgress());
        assertEquals("00:30", ((TextView) v.findViewById(R.id.time_left)).getText().toString());
        bar.setProgress(90);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // Seeking the bar to 90 seconds puts the player at 90000 ms.
        assertEquals(90000, player().getCurrentPosition());
    }

    @Test
    public void listPopupPlaysTappedTrack() throws Exception {
        open(false);
        level(2);
        click(R.id.img_music_list);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        assertEquals(MediaHost.TRACKS.length, list.getAdapter().getCount());
        // The row is built from the adapter at position 2 and then clicked, as a tap on the third
        // track would do.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals(MediaHost.TRACKS[2][0], ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        list.performItemClick(row, 2, 0);
        Launcher.idle();
        assertEquals(MediaHost.TRACKS[2][0], title());
        assertTrue(player().isPlaying());
    }

    @Test
    public void loudnessGoesToFff4() throws Exception {
        open(true);
        level(2);
        click(R.id.img_pause);
        assertTrue(MediaHost.captureWave(128));
        // The last fff4 byte now carries level 10 (0x80|0x50|0x0A = 0xDA), the top of the range
        // DataFormat accepts.
        assertArrayEquals(new byte[]{DataFormat.getFFF4FixedModeData(1, 5, 10)}, lastFff4());
    }

    @Test
    public void levelZeroIsRefused() throws Exception {
        open(true);
        int n = app.band.written("fff4").size();
        click(R.id.img_pause);
        // With no level set, play only shows the level toast: nothing is written and the player
        // stays stopped.
        assertEquals(app.activity.getString(R.string.toast_level), ShadowToast.getTextOfLatestToast());
        assertEquals(n, app.band.written("fff4").size());
        assertFalse(player().isPlaying());
    }
}
