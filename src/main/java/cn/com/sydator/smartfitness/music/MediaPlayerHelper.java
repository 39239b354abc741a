package cn.com.sydator.smartfitness.music;

import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.SeekBar;

import cn.com.sydator.smartfitness.DataFormat;
import cn.com.sydator.smartfitness.MainActivity;
import cn.com.sydator.smartfitness.MusicFragment;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Plays the track list through one MediaPlayer, moves the progress bar, and sends the loudness
 * of what plays to the band through a Visualizer.
 */
public class MediaPlayerHelper implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener {

    private static final String TAG = "SmartFitness";
    public MediaPlayer mMediaPlayer;
    public Timer mTimer;
    /** The running visualizer, null while disabled. */
    public Visualizer mVisualizer;

    private MusicFragment musicFragment;
    private MediaPlayerUpdateCallBack mCallBack;
    private List<MusicEntity> mList;
    private SeekBar mSeekBar;
    private int mCurrent;
    private boolean mPrepared;
    private int mLastLevel;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Runnable mUpdateSeek = new Runnable() {
        @Override
        public void run() {
            if (mSeekBar != null && mMediaPlayer.isPlaying()) {
                mSeekBar.setProgress(mMediaPlayer.getCurrentPosition() * mSeekBar.getMax() / mMediaPlayer.getDuration());
            }
        }
    };

    public interface MediaPlayerUpdateCallBack {
        void onCompletion(MediaPlayer mp);

        void onBufferingUpdate(MediaPlayer mp, int percent);

        void onPrepared(MediaPlayer mp);
    }

    public MediaPlayerHelper() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnBufferingUpdateListener(this);
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(mUpdateSeek);
            }
        }, 0, 1000);
    }

    public void setMusicFragment(MusicFragment fragment) {
        musicFragment = fragment;
    }

    public void setMediaPlayerUpdateListener(MediaPlayerUpdateCallBack callBack) {
        mCallBack = callBack;
    }

    public void setPlayeData(List<MusicEntity> list) {
        mList = list;
    }

    public void setSeekBar(SeekBar seekBar) {
        mSeekBar = seekBar;
    }

    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    public int getCurrent() {
        return mCurrent;
    }

    /**
     * Starts track index, wrapping around the list (-1 is the last one); playback begins once it
     * is prepared. Returns the track, or null when there are none.
     */
    public MusicEntity play(int index) {
        if (mList == null || mList.isEmpty()) return null;
        mCurrent = (index + mList.size()) % mList.size();
        mPrepared = false;
        mMediaPlayer.reset();
        setVisualizerDisabled();
        try {
            mMediaPlayer.setDataSource(mList.get(mCurrent).getUrl());
        } catch (IOException e) {
            Log.e(TAG, "setDataSource: " + e.getMessage());
            return null;
        }
        mMediaPlayer.prepareAsync();
        return mList.get(mCurrent);
    }

    /**
     * Goes on where the current track paused, with a new visualizer, or starts the track when none
     * is prepared yet.
     */
    public MusicEntity resume() {
        if (!mPrepared) return play(mCurrent);
        mMediaPlayer.start();
        setVisualizerListener(mMediaPlayer);
        return mList.get(mCurrent);
    }

    public void pause() {
        if (mMediaPlayer.isPlaying()) mMediaPlayer.pause();
        setVisualizerDisabled();
    }

    public void release() {
        setVisualizerDisabled();
        mTimer.cancel();
        mMediaPlayer.release();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mPrepared = true;
        // One step a second: MusicFragment shows the progress as the time played.
        if (mSeekBar != null) mSeekBar.setMax(mp.getDuration() / 1000);
        mp.start();
        mCallBack.onPrepared(mp);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mCallBack.onCompletion(mp);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        mCallBack.onBufferingUpdate(mp, percent);
    }

    /**
     * Attaches a Visualizer to mp's audio session; each captured waveform's loudness goes to the
     * band as level 1..10 (on, mode 5) when it differs from the last level sent. Called from a
     * background thread, so it does nothing once mp stopped playing (paused or changing track).
     */
    public synchronized void setVisualizerListener(MediaPlayer mp) {
        if (!mp.isPlaying()) return;
        setVisualizerDisabled();
        mLastLevel = 0;
        Visualizer visualizer = new Visualizer(mp.getAudioSessionId());
        visualizer.setCaptureSize(256);
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer v, byte[] waveform, int samplingRate) {
                sendLevel(waveform);
            }

            @Override
            public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) {
            }
        }, Visualizer.getMaxCaptureRate() / 2, true, false);
        visualizer.setEnabled(true);
        mVisualizer = visualizer;
    }

    public synchronized void setVisualizerDisabled() {
        if (mVisualizer != null) {
            mVisualizer.setEnabled(false);
            mVisualizer.release();
            mVisualizer = null;
        }
    }

    /**
     * Samples are unsigned 8-bit around 128: their RMS (0..128) maps to level 1..10.
     */
    private void sendLevel(byte[] waveform) {
        long sum = 0;
        for (byte b : waveform) {
            int s = (b & 0xFF) - 128;
            sum += s * s;
        }
        int rms = (int) Math.sqrt((double) sum / waveform.length);
        int level = 1 + rms * 9 / 128;
        if (level == mLastLevel) return;
        mLastLevel = level;
        ((MainActivity) musicFragment.getActivity()).bleHelper.sendMusicChangeDBToFFF4(
                new byte[]{DataFormat.getFFF4FixedModeData(1, 5, level)});
    }
}
