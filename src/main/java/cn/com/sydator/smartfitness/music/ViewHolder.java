/*
 * Holds a list row's child views so MusicAdapter looks them up once per inflated row.
 */
package cn.com.sydator.smartfitness.music;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
    TextView tv_music_count;
    TextView tv_music_title;
    TextView tv_music_singer;
    TextView tv_music_during;
    ImageView img_wave;
}
