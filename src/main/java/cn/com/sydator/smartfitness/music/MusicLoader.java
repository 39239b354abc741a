/*
 * Lazily builds a single MusicLoader that queries the media store's external audio table and
 * copies each row's title, album, artist, file path and duration into a MusicEntity. instance
 * stores the resolver in a static field before calling the private constructor, because the
 * constructor reads it for its query; a resolver passed on later calls is ignored. getMusicList
 * returns the static list itself.
 */
package cn.com.sydator.smartfitness.music;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:读取本地音乐
 * Reads all external audio into one shared list on first use; later calls reuse it and never
 * query again.
 */
public class MusicLoader {

    private static final String TAG = "SmartFitness";
    private static MusicLoader musicLoader;
    private static ContentResolver contentResolver;
    private Uri contentUri;

    private static List<MusicEntity> musicList;

    private MusicLoader() {
        musicList = new ArrayList<>();
        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // A null projection and null selection ask for every column of every row; the needed
        // columns are then found by name below.
        Cursor cursor = contentResolver.query(
                contentUri,
                null, null, null, null);
        // A null cursor or an empty result leaves musicList empty rather than null.
        if (cursor == null) {
            Log.v(TAG, "Music Loader cursor == null.");
        } else if (!cursor.moveToFirst()) {
            Log.v(TAG, "Music Loader cursor.moveToFirst() returns false.");
        } else {
            int titleCol = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int albumCol = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
            int artistCol = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            int urlCol = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            int duringCol = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
            // A do-while is used because moveToFirst has already placed the cursor on the first
            // row; moveToNext returning false ends the loop after the last row.
            do {
                String title = cursor.getString(titleCol);
                String album = cursor.getString(albumCol);
                String artist = cursor.getString(artistCol);
                String url = cursor.getString(urlCol);
                // The media store gives duration in milliseconds, which is the unit MusicAdapter
                // formats.
                int during = cursor.getInt(duringCol);
                MusicEntity music = new MusicEntity();
                music.setMusicTitle(title);
                music.setAlbum(album);
                music.setSinger(artist);
                music.setUrl(url);
                music.setDuring(during);
                musicList.add(music);
            } while (cursor.moveToNext());

        }
        // Closes the cursor whenever the query returned one, including when it had no rows.
        if (cursor != null) {
            cursor.close();
        }

    }

    public List<MusicEntity> getMusicList() {
        return musicList;
    }

    public static MusicLoader instance(ContentResolver cr) {
        if (musicLoader == null) {
            contentResolver = cr;
            musicLoader = new MusicLoader();
        }
        return musicLoader;
    }

}
