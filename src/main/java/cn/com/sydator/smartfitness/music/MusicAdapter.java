/*
 * Fills each row of a list view with a track's 1-based position, title, singer and mm:ss length,
 * taken from the list handed to setMusic. Rows are reused: when a row is first inflated, its child
 * views are looked up once and kept in a ViewHolder stored as the view's tag, and later calls read
 * them back from that tag. setMusic has to be called before the list view asks for a count or for
 * rows.
 */
package cn.com.sydator.smartfitness.music;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.sydator.smartfitness.R;

import java.util.List;

public class MusicAdapter extends BaseAdapter {

    private List<MusicEntity> mList;
    private ViewHolder viewHolder;

    /**
     * Keeps the caller's list reference as is; nothing here tells the list view to redraw.
     */
    public void setMusic(List<MusicEntity> musics) {
        mList = musics;
    }

    @Override
    public int getCount() {
        // Reads mList directly, so it fails if setMusic has not supplied a list yet.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // 第一次加载的时候先判断convertView是否为null
        if (convertView == null) {
            // 将布局文件加载到convertView中
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pop_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_music_count = (TextView) convertView.findViewById(R.id.tv_count);
            viewHolder.tv_music_title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tv_music_singer = (TextView) convertView.findViewById(R.id.tv_singer);
            viewHolder.tv_music_during = (TextView) convertView.findViewById(R.id.tv_during);
            viewHolder.img_wave = (ImageView) convertView.findViewById(R.id.img_wave);
            // 把ViewHolder对象存储到convertView中
            convertView.setTag(viewHolder);
        } else {
            // 从convertView获取之前存储的ViewHolder对象，通过viewHolder直接设置item中各组件控件的值
            viewHolder = (ViewHolder) convertView.getTag();
        }

        MusicEntity music = mList.get(position);
        // Row numbers count from 1, so position 0 shows "1".
        viewHolder.tv_music_count.setText(String.valueOf(position+1));
        viewHolder.tv_music_title.setText(music.getMusicTitle());
        viewHolder.tv_music_singer.setText(music.getSinger());
        viewHolder.tv_music_during.setText(setDuring(music.getDuring()));
        return convertView;
    }

    /**
     * Turns a length in milliseconds into zero-padded minutes and seconds; for example, 185000 ms
     * gives 185 s, then 3 min and 5 s, then "03:05". Leftover milliseconds are dropped by integer
     * division, and minutes are not folded into hours, so 6000000 ms shows "100:00".
     */
    private String setDuring(int millis) {
        int during = millis / 1000;
        int min = during / 60;
        int sec = during % 60;
        String minStr = min < 10 ? String.valueOf(0) + String.valueOf(min) : String.valueOf(min);
        String secStr = sec < 10 ? String.valueOf(0) + String.valueOf(sec) : String.valueOf(sec);
        return minStr + ":" + secStr;
    }

}
