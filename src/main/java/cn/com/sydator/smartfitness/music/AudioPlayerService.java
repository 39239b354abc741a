/*
 * Runs a bound service that owns one MediaPlayerHelper and one MediaSessionCompat, both built in
 * onCreate and released in onDestroy. Media buttons and transport controls reach SessionCallback,
 * which turns each into a helper call. setPlaying then publishes the returned track's title and
 * singer with STATE_PLAYING, and pause publishes STATE_PAUSED. Bound clients reach the helper and
 * the session token through ServiceBinder.
 */
package cn.com.sydator.smartfitness.music;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

/**
 * Plays the local tracks behind a media session: controllers play, pause and skip through its
 * transport controls, and seekTo(n) plays track n of the list.
 */
public class AudioPlayerService extends Service {

    private final IBinder mBinder = new ServiceBinder();
    private MediaPlayerHelper mMediaPlayerHelper;
    private MediaSessionCompat mMediaSession;

    public class ServiceBinder extends Binder {
        public AudioPlayerService getService() {
            return AudioPlayerService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mMediaPlayerHelper = new MediaPlayerHelper();
        mMediaSession = new MediaSessionCompat(this, "AudioPlayerService");
        mMediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mMediaSession.setCallback(new SessionCallback());
        // The state is published before the session goes active, so a controller that attaches at
        // once already sees STATE_NONE.
        setState(PlaybackStateCompat.STATE_NONE);
        mMediaSession.setActive(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        mMediaSession.release();
        mMediaPlayerHelper.release();
        super.onDestroy();
    }

    public MediaPlayerHelper getMediaPlayerHelper() {
        return mMediaPlayerHelper;
    }

    public MediaSessionCompat.Token getMediaSessionToken() {
        return mMediaSession.getSessionToken();
    }

    private void setState(int state) {
        // Position is always reported as unknown at speed 1, so controllers get no progress from
        // the session; the seek bar is moved by the helper's own timer.
        mMediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1f)
                .build());
    }

    /** Shows music as the playing track; null (no tracks) changes nothing. */
    private void setPlaying(MusicEntity music) {
        // The helper returns null when the list is empty or setDataSource fails, and then the last
        // published metadata and state stay as they were.
        if (music == null) return;
        mMediaSession.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, music.getMusicTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_AUTHOR, music.getSinger())
                .build());
        setState(PlaybackStateCompat.STATE_PLAYING);
    }

    private class SessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPlay() {
            setPlaying(mMediaPlayerHelper.resume());
        }

        @Override
        public void onPause() {
            mMediaPlayerHelper.pause();
            setState(PlaybackStateCompat.STATE_PAUSED);
        }

        @Override
        public void onSkipToNext() {
            // The helper wraps the index: with 3 tracks and current 2, play(3) gives (3 + 3) % 3 =
            // 0; skipping back from 0 passes -1 and gives (-1 + 3) % 3 = 2.
            setPlaying(mMediaPlayerHelper.play(mMediaPlayerHelper.getCurrent() + 1));
        }

        @Override
        public void onSkipToPrevious() {
            setPlaying(mMediaPlayerHelper.play(mMediaPlayerHelper.getCurrent() - 1));
        }

        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            // The query and extras are ignored, and the current track restarts from its beginning.
            setPlaying(mMediaPlayerHelper.play(mMediaPlayerHelper.getCurrent()));
        }

        @Override
        public void onSeekTo(long pos) {
            // pos is taken as a track index, not a time, then cut to int and wrapped by play: with
            // 3 tracks, seekTo(4) plays track 1.
            setPlaying(mMediaPlayerHelper.play((int) pos));
        }
    }
}
