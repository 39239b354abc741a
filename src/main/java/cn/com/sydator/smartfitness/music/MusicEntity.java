/*
 * Holds one track's title, album, singer, location and length as plain properties, which are
 * filled and read through setters and getters.
 */
package cn.com.sydator.smartfitness.music;

/**
 * One local track from the media store; during is its length in milliseconds.
 */
public class MusicEntity {

    private String title;
    private String album;
    private String singer;
    private String url;
    private int during;

    /**
     * The title and the singer become the media session's title and author metadata.
     */
    public String getMusicTitle() {
        return title;
    }

    public void setMusicTitle(String title) {
        this.title = title;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    /**
     * The URL is passed to MediaPlayer.setDataSource when the track is played.
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getDuring() {
        return during;
    }

    public void setDuring(int during) {
        this.during = during;
    }
}
