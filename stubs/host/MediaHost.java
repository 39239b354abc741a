// Stand-in for the Android host's media side, on Robolectric: the media store's audio tracks, the
// files the MediaPlayer opens, the system creating and binding the app's AudioPlayerService, and
// the sound a Visualizer captures. Transport controls reach the session through SessionRouter.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.provider.MediaStore;

import cn.com.sydator.smartfitness.music.AudioPlayerService;
import cn.com.sydator.smartfitness.music.MediaPlayerHelper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

/**
 * Usage: {@link #install} before the activity is launched; the music fragment's bindService then
 * connects on the next main-looper idle. Tracks prepare on that idle too, and end after their
 * duration of looper time. {@link #captureWave} feeds the running visualizer once.
 */
public class MediaHost {

    /** Title, album, artist, path, duration (ms) of each track, in media store order. */
    public static final String[][] TRACKS = {
            {"Morning Run", "Pace", "Lina Hart", "/sdcard/Music/track1.mp3", "185000"},
            {"Steady Beat", "Pace", "Omar Vale", "/sdcard/Music/track2.mp3", "242000"},
            {"Cool Down", "Rest", "Lina Hart", "/sdcard/Music/track3.mp3", "131000"},
    };

    private static AudioPlayerService sService;

    /** Serves TRACKS to the media store query, makes them playable and creates the service. */
    public static void install(Application app) {
        for (String[] t : TRACKS) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(t[3]),
                    new ShadowMediaPlayer.MediaInfo(Integer.parseInt(t[4]), 0));
        }
        // Takes the place of the media provider (Robolectric's own knows no album, artist or
        // duration).
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                if (!MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.equals(uri)) return null;
                MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION});
                for (String[] t : TRACKS) {
                    rows.addRow(t);
                }
                return rows;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        sService = Robolectric.buildService(AudioPlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioPlayerService.class), sService.onBind(null));
    }

    /**
     * Captures a square wave of this amplitude (0..128 around the 8-bit midpoint, so its RMS is
     * the amplitude) on the visualizer of the playing track. Waits up to 2 s for the visualizer,
     * which the app starts on a background thread; false if none came.
     */
    public static boolean captureWave(final int amplitude) throws InterruptedException {
        MediaPlayerHelper helper = sService.getMediaPlayerHelper();
        Visualizer visualizer = null;
        for (int i = 0; i < 200 && visualizer == null; i++) {
            synchronized (helper) {
                visualizer = helper.mVisualizer;
            }
            if (visualizer == null) Thread.sleep(10);
        }
        if (visualizer == null) return false;
        ShadowVisualizer shadow = shadowOf(visualizer);
        shadow.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                for (int i = 0; i < waveform.length; i++) {
                    waveform[i] = (byte) (128 + (i % 2 == 0 ? amplitude : -amplitude));
                }
                return Visualizer.SUCCESS;
            }
        });
        shadow.triggerDataCapture();
        return true;
    }
}
