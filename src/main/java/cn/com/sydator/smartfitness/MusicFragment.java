/*
 * Drives a music player screen: it loads the device's music list, starts and binds
 * AudioPlayerService, and sends play, pause and skip requests through a MediaControllerCompat
 * built from the service's session token, while the controller callback keeps the play icon and
 * track labels in step. Calls must run in order: onAttach stores the context and host listener,
 * onCreateView inflates the views and binds the service (only when both storage and audio
 * permissions are granted), and onServiceConnected wires the helper and controller that the click
 * handlers then use. A second seek bar picks a level from 1 to 10, which must be set before
 * playback can start and is passed to the host as a byte array. A one-second timer counts seconds
 * since the last start and pushes them to the fragment tagged "homeFragment".
 */
package cn.com.sydator.smartfitness;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.sydator.smartfitness.music.AudioPlayerService;
import cn.com.sydator.smartfitness.music.MediaPlayerHelper;
import cn.com.sydator.smartfitness.music.MusicEntity;
import cn.com.sydator.smartfitness.music.MusicLoader;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MusicFragment extends Fragment implements View.OnClickListener,MediaPlayerHelper.MediaPlayerUpdateCallBack {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "SmartFitness";
    private String mParam1;
    private String mParam2;
    /**
     * Set in onAttach and cleared in onDetach; onButtonPressed checks it for null, so host calls
     * made after detach do nothing.
     */
    private OnMusicFragmentInteractionListener mListener;
    private Context context;
    private Activity mActivity;
    private ImageView img_back;
    private TextView MusicTitle;
    private TextView MusicSinger;
    private TextView timeLeft;
    private TextView timeRight;
    private AppCompatSeekBar progressSeek;
    private ImageView imgLast;
    private ImageView imgNext;
    public ImageView imgPause;
    private ImageView img_music_list;
    public ImageView img_start_top;

    /**
     * Built in onCreateView before the permission check, so onDetach can still pass it to
     * stopService even when the service was never bound.
     */
    public Intent AudioPlayerServiceIntent;
    /**
     * Replaced by getMusic and getMusicForPop; onServiceConnected hands it to the helper.
     */
    List<MusicEntity> musicList;
    /**
     * Callers set this to true before calling startProcess, and a level of 0 flips it back to
     * false; a pause sets it to false.
     */
    public boolean start_stop = false;
    /**
     * Rebuilt each time the level drag ends; the last byte holds the level from 1 to 10.
     */
    public byte[] levelData;

    public SeekBar seekBar;
    private TextView tv_1;
    private TextView tv_2;
    private TextView tv_3;
    private TextView tv_4;
    private TextView tv_5;
    private TextView tv_6;
    private TextView tv_7;
    private TextView tv_8;
    private TextView tv_9;
    private TextView tv_10;

    /**
     * 1 once a start passes the level check, 0 after a pause.
     */
    public int status = 0;
    public int mode = 5;
    /**
     * Stays 0 until the level bar is first moved, and while it is 0 every start path shows a toast
     * and stops.
     */
    public int level = 0;
    /**
     * One Timer for the fragment's life; its tasks are cancelled and replaced, and it is cancelled
     * at detach.
     */
    private Timer mMusicTimer = new Timer();
    private TimerTask mMusicTimerTask;
    /**
     * Seconds since the last successful start; reset to 0 in the start methods and raised by one
     * on each handler message.
     */
    private int countUsedTime;

    private int currentProgress;


    public MusicFragment() {
        // Required empty public constructor
    }

    public static MusicFragment newInstance(String param1, String param2) {
        MusicFragment fragment = new MusicFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Timer tasks run on the Timer's own thread, so they only post a message and this handler does
     * the view work. The message code is ignored. Because the first tick fires with no delay, a
     * fresh start shows "00:01" at once: the count goes from 0 to 1.
     */
    @SuppressLint("HandlerLeak")
    private Handler mMusicHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            currentProgress = 0;
            countUsedTime = countUsedTime + 1;
            setHomeTextUpdate(countUsedTime,currentProgress);
        }
    };
    private MediaPlayerHelper mMediaPlayerHelper;
    private MediaControllerCompat mMediaController;

    /**
     * STATE_NONE shows the pause icon, the same as STATE_PLAYING, and other states leave the icon
     * unchanged.
     */
    private MediaControllerCompat.Callback mMediaControllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            switch (state.getState()) {
                case PlaybackStateCompat.STATE_PLAYING:
                    imgPause.setImageResource(R.mipmap.ic_pause);
                    break;
                case PlaybackStateCompat.STATE_PAUSED:
                    imgPause.setImageResource(R.mipmap.ic_play);
                    break;
                case PlaybackStateCompat.STATE_NONE:
                    imgPause.setImageResource(R.mipmap.ic_pause);
                    break;
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            super.onMetadataChanged(metadata);
            MusicTitle.setText(metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
            MusicSinger.setText(metadata.getString(MediaMetadataCompat.METADATA_KEY_AUTHOR));
        }
    };


    private AudioPlayerService musicService;
    // Set where musicConn is bound, so onDetach unbinds only a registered connection.
    public boolean musicBound;
    public ServiceConnection musicConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            //绑定服务
            if (service instanceof AudioPlayerService.ServiceBinder) {
                // The helper gets the fragment, listener, track list and progress bar before the
                // controller is made; if any step throws, the exception is only logged and every
                // field not yet set stays null.
                try {
                    musicService = ((AudioPlayerService.ServiceBinder) service).getService();
                    mMediaPlayerHelper = musicService.getMediaPlayerHelper();
                    mMediaPlayerHelper.setMusicFragment(MusicFragment.this);
                    mMediaPlayerHelper.setMediaPlayerUpdateListener(MusicFragment.this);
                    mMediaPlayerHelper.setPlayeData(musicList);
                    mMediaPlayerHelper.setSeekBar(progressSeek);

                    mMediaController = new MediaControllerCompat(context, musicService.getMediaSessionToken());
                    mMediaController.registerCallback(mMediaControllerCallback);

                    Log.i(TAG, "----------------服务已绑定并完成所有设置----------------");

                } catch (Exception e) {
                    Log.e(getClass().getName(), "serviceConnectedException==" + e.getMessage());
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view=inflater.inflate(R.layout.fragment_music, container, false);
        initWedgets(view);
        AudioPlayerServiceIntent = new Intent(context,AudioPlayerService.class);

        //动态权限申请
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            getMusic();

            // The bind below passes no flags and so does not create the service, which is why the
            // service is started first.
            context.startService(AudioPlayerServiceIntent);
            context.bindService(AudioPlayerServiceIntent, musicConn, 0);
            musicBound = true;
        }else {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.RECORD_AUDIO},2);
        }
        return view;
    }

    /**
     * Returns the raw list. An empty list leaves the title and singer labels as they are.
     */
    public List getMusic() {
        musicList = MusicLoader.instance(context.getContentResolver()).getMusicList();
        if (musicList.size() != 0) {
            MusicTitle.setText(musicList.get(0).getMusicTitle());
            MusicSinger.setText(musicList.get(0).getSinger());
        }

        return musicList;
    }

    /**
     * Reloads the list the same way but touches no views.
     */
    public List getMusicForPop() {
        musicList = MusicLoader.instance(context.getContentResolver()).getMusicList();
        return musicList;
    }

    public void onButtonPressed(String action, int level) {
        if (mListener != null) {
            mListener.onMusicFragmentInteraction(action, level);
        }
    }

    private void initWedgets(View view) {
        img_back = (ImageView) view.findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        MusicTitle = (TextView) view.findViewById(R.id.Music_title);
        MusicSinger = (TextView) view.findViewById(R.id.Music_Singer);
        timeLeft = (TextView) view.findViewById(R.id.time_left);
        timeRight = (TextView) view.findViewById(R.id.time_right);
        progressSeek = (AppCompatSeekBar) view.findViewById(R.id.progress_seek);
        imgLast = (ImageView) view.findViewById(R.id.img_last);
        imgNext = (ImageView) view.findViewById(R.id.img_next);
        imgPause = (ImageView) view.findViewById(R.id.img_pause);
        img_music_list = (ImageView)view.findViewById(R.id.img_music_list);

        // The progress value is shown through turnTime, which reads it as seconds.
        progressSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                timeLeft.setText(turnTime(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Maps bar progress to milliseconds by multiplying before dividing, so the result
                // is not truncated early: progress 50 of max 100 on a 200000 ms track seeks to
                // 100000. This needs the helper, so the service must already be connected.
                mMediaPlayerHelper.getMediaPlayer().seekTo(seekBar.getProgress() * mMediaPlayerHelper.getMediaPlayer().getDuration() / seekBar.getMax());
            }
        });

        imgLast.setOnClickListener(this);
        imgNext.setOnClickListener(this);
        imgPause.setOnClickListener(this);
        img_music_list.setOnClickListener(this);

        seekBar = (SeekBar) view.findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBarOnChangeListener());
        tv_1 = (TextView)view.findViewById(R.id.tv_1);
        tv_2 = (TextView)view.findViewById(R.id.tv_2);
        tv_3 = (TextView)view.findViewById(R.id.tv_3);
        tv_4 = (TextView)view.findViewById(R.id.tv_4);
        tv_5 = (TextView)view.findViewById(R.id.tv_5);
        tv_6 = (TextView)view.findViewById(R.id.tv_6);
        tv_7 = (TextView)view.findViewById(R.id.tv_7);
        tv_8 = (TextView)view.findViewById(R.id.tv_8);
        tv_9 = (TextView)view.findViewById(R.id.tv_9);
        tv_10 = (TextView)view.findViewById(R.id.tv_10);

        // Must come after the ten level labels are found, and needs the context set in onAttach.
        setLevelFont();
    }

    /**
     * On a level of 0 it returns false and the caller skips its transport call. Otherwise it
     * resets the count, sends "start" to the host, marks music as active on the home fragment and
     * starts a new one-second task. A TimerTask cannot be scheduled again once it has been
     * scheduled or cancelled, so a new task is made each time.
     */
    private boolean startProcess() {
        if (level==0){
            Toast.makeText(context, R.string.toast_level, Toast.LENGTH_LONG).show();
            start_stop = !start_stop;
            return false;
        }
        status = 1;
        countUsedTime = 0;
        onButtonPressed("start",0);
        sethomeClicked("music",start_stop);


        if(mMusicTimerTask != null) mMusicTimerTask.cancel();
        setMusicTimerTask();
        mMusicTimer.schedule(mMusicTimerTask, 0, 1000);
        return true;
    }

    /**
     * The same as startProcess but sends no "start" to the host; startWithoutCommand uses it.
     */
    private boolean startProcessWithoutCommand() {
        if (level==0){
            Toast.makeText(context, R.string.toast_level, Toast.LENGTH_LONG).show();
            start_stop = !start_stop;
            return false;
        }
        status = 1;
        countUsedTime = 0;
        sethomeClicked("music",start_stop);

        if(mMusicTimerTask != null) mMusicTimerTask.cancel();
        setMusicTimerTask();
        mMusicTimer.schedule(mMusicTimerTask, 0, 1000);
        return true;
    }

    @Override
    public void onClick(View v) {
        // The last, pause and next buttons use mMediaController, so they need onServiceConnected
        // to have finished.
        switch (v.getId()) {
            case R.id.img_back:
                onButtonPressed("back",0);
                break;
            case R.id.img_last:
                start_stop = true;
                if (!startProcess()) return;
                mMediaController.getTransportControls().skipToPrevious();
                break;
            case R.id.img_pause:
                // Three cases by playback state: a playing track is paused and the timer, status
                // and visualizer are stopped; a paused track resumes; any other state starts
                // playback through playFromSearch with an empty query and no extras.
                if (mMediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING) {
                    mMediaController.getTransportControls().pause();
                    start_stop = false;
                    status = 0;
                    sethomeClicked("music",start_stop);

                    if(mMusicTimerTask != null) mMusicTimerTask.cancel();
                    onButtonPressed("stop",0);
                    mMediaPlayerHelper.setVisualizerDisabled();
                }else if (mMediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED){
                    start_stop = true; //按开始的时候为true，按停止为false
                    if (!startProcess()) return;
                    mMediaController.getTransportControls().play();
                }else {
                    start_stop = true;
                    if (!startProcess()) return;
                    mMediaController.getTransportControls().playFromSearch("", null);
                }
                break;
            case R.id.img_next:
                start_stop = true;
                if (!startProcess()) return;
                mMediaController.getTransportControls().skipToNext();
                break;
            case R.id.img_music_list:
                onButtonPressed("pop",0);
                break;
        }
    }

    public void startWithoutCommand(){
        // Does nothing while playing; otherwise it acts like the pause button but sends no command
        // to the host.
        if (mMediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING) return;
        if (mMediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED){
            start_stop = true; //按开始的时候为true，按停止为false
            if (!startProcessWithoutCommand()) return;
            mMediaController.getTransportControls().play();
        }else {
            start_stop = true;
            if (!startProcessWithoutCommand()) return;
            mMediaController.getTransportControls().playFromSearch("", null);
        }
    }
    /**
     * Acts only while playing, and unlike the pause button it does not send "stop" to the host.
     */
    public void stopWithoutCommand(){
        if (mMediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING) {
            mMediaController.getTransportControls().pause();
            start_stop = false;
            status = 0;
            sethomeClicked("music",start_stop);
            if(mMusicTimerTask != null) mMusicTimerTask.cancel();
            mMediaPlayerHelper.setVisualizerDisabled();
        }
    }

    /**
     * The list index goes through the seekTo transport control, so how it is read is up to the
     * session's callback. This path does not call startProcess, so the timer and status are left
     * as they are.
     */
    public void onListItemClick(int position) {
        if (level==0){
            Toast.makeText(context, R.string.toast_level, Toast.LENGTH_LONG).show();
            return;
        }
        mMediaController.getTransportControls().seekTo(position);
        start_stop = true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Moves to the next track on its own unless BleHelper.disconnectFlag is set.
        if (!BleHelper.disconnectFlag) mMediaController.getTransportControls().skipToNext();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // The 0–100 percent is set directly as the secondary progress, whatever the bar's max is.
        progressSeek.setSecondaryProgress(percent);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Turns the duration from milliseconds into m:ss with no padding on the minutes: 245000 ms
        // gives 245 s and "4:05". It then starts the visualizer setup.
        int time = mp.getDuration() / 1000;
        int minute = time / 60;
        int second = time % 60;
        timeRight.setText(minute + ":" + (second > 9 ? second : ("0" + second)));
        setWaveThread();
    }

    /**
     * Takes seconds. Up to 3600 it gives mm:ss, so 65 gives "01:05" and exactly 3600 gives
     * "60:00". Above 3600 the minutes come from the remainder within the hour, so 7200 gives
     * "2:00:00".
     */
    public String turnTime(int time){
        int minute;
        int second;
        if (time > 3600) {
            int secondsInHour = time % 3600;
            if (secondsInHour != 0) {
                if (secondsInHour >= 60) {
                    minute = secondsInHour / 60;
                    second = secondsInHour % 60;
                } else {
                    second = secondsInHour;
                    minute = 0;
                }
            } else {
                minute = 0;
                second = 0;
            }
        } else {
            minute = time / 60;
            second = time % 60;
        }
        // Over an hour, the hours go in front: 3725 gives "1:02:05".
        return (time > 3600 ? time / 3600 + ":" : "") + (minute > 0 ? (minute > 9 ? minute : ("0" + minute)) : "00") + ":" + (second > 9 ? second : ("0" + second));
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The cast runs before the listener check, so a context that is not an Activity fails here
        // with a ClassCastException, not with the RuntimeException below.
        mActivity = (Activity)context;
        if (context instanceof OnMusicFragmentInteractionListener) {
            mListener = (OnMusicFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Stops the used-time timer and the helper's timer before releasing the service, then unbinds,
     * if bound, before stopping it.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        if(mMusicTimerTask != null) mMusicTimerTask.cancel();
        mMusicTimer.cancel();
        // The helper's own timer is cancelled before the reference is dropped, since nothing else
        // here could reach it afterwards.
        if (mMediaPlayerHelper != null&&mMediaPlayerHelper.mTimer != null){
            mMediaPlayerHelper.mTimer.cancel();
        }
        mMediaPlayerHelper = null;
        if (musicBound) context.unbindService(musicConn);
        context.stopService(AudioPlayerServiceIntent);
    }

    /**
     * In the code here the host gets "back", "start", "stop", "change_level" and "pop", each with
     * level 0; the real level reaches the host through the public level and levelData fields.
     */
    public interface OnMusicFragmentInteractionListener {
        void onMusicFragmentInteraction(String command, int level);
    }

    /**
     * While dragging, level follows the bar, 0 included; when the drag ends, 0 is raised to 1, so
     * a finished drag never leaves level at 0. Calling setProgress(1) also fires onProgressChanged
     * again.
     */
    private class SeekBarOnChangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            setLevelNoteBig(progress);
            level = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            level = seekBar.getProgress();
            if (level == 0) {
                seekBar.setProgress(1);
                level = 1;
            }
            setLevelNoteBig(level);
            // Rebuilt before the host is told, so the host reads the new level when handling
            // "change_level".
            levelData = new byte[]{0x60, (byte) 0xFF, (byte) level};
            onButtonPressed("change_level",0);
        }
    }

    private void setLevelFont() {
        Typeface fontFace = Typeface.createFromAsset(context.getAssets(), "fonts/Microsoft_YaHei_Bold.ttf");
        tv_1.setTypeface(fontFace);
        tv_2.setTypeface(fontFace);
        tv_3.setTypeface(fontFace);
        tv_4.setTypeface(fontFace);
        tv_5.setTypeface(fontFace);
        tv_6.setTypeface(fontFace);
        tv_7.setTypeface(fontFace);
        tv_8.setTypeface(fontFace);
        tv_9.setTypeface(fontFace);
        tv_10.setTypeface(fontFace);
    }

    /**
     * Pads both parts to two digits and does not wrap minutes into hours: 3725 gives "62:05".
     */
    private String setDuring(int countUsedTime) {
        int minute = countUsedTime / 60;
        int second = countUsedTime % 60;
        String strMin = minute < 10 ? String.valueOf(0) + String.valueOf(minute) : String.valueOf(minute);
        String strSec = second < 10 ? String.valueOf(0) + String.valueOf(second) : String.valueOf(second);
        return strMin + ":" + strSec;
    }

    /**
     * Resets all ten labels to 15 and then enlarges only the one that matches; 0 or any value
     * above 10 leaves them all small.
     */
    public void setLevelNoteBig(int progress) {
        setLevelNoteSmall();
        float sizeBig = 29f;
        switch (progress) {
            case 1:
                tv_1.setTextSize(sizeBig);
                break;
            case 2:
                tv_2.setTextSize(sizeBig);
                break;
            case 3:
                tv_3.setTextSize(sizeBig);
                break;
            case 4:
                tv_4.setTextSize(sizeBig);
                break;
            case 5:
                tv_5.setTextSize(sizeBig);
                break;
            case 6:
                tv_6.setTextSize(sizeBig);
                break;
            case 7:
                tv_7.setTextSize(sizeBig);
                break;
            case 8:
                tv_8.setTextSize(sizeBig);
                break;
            case 9:
                tv_9.setTextSize(sizeBig);
                break;
            case 10:
                tv_10.setTextSize(sizeBig);
                break;
        }
    }

    private void setLevelNoteSmall() {
        float sizeSmall = 15f;
        tv_1.setTextSize(sizeSmall);
        tv_2.setTextSize(sizeSmall);
        tv_3.setTextSize(sizeSmall);
        tv_4.setTextSize(sizeSmall);
        tv_5.setTextSize(sizeSmall);
        tv_6.setTextSize(sizeSmall);
        tv_7.setTextSize(sizeSmall);
        tv_8.setTextSize(sizeSmall);
        tv_9.setTextSize(sizeSmall);
        tv_10.setTextSize(sizeSmall);
    }

    private void sethomeClicked(String view,boolean isClicked){
        // Needs the fragment to be attached and a HomeFragment to be registered under the tag
        // "homeFragment".
        FragmentManager fm = getActivity().getSupportFragmentManager();
        HomeFragment homeFragment = (HomeFragment) fm.findFragmentByTag("homeFragment");
        homeFragment.setModeClicked(view,isClicked);
    }

    /**
     * The int parameters hide the TextView fields that share their names. The handler always
     * passes 0 as the second value, so the second text is always "00:00".
     */
    private void setHomeTextUpdate(int timeLeft,int timeRight){
        FragmentManager fm = getActivity().getSupportFragmentManager();
        HomeFragment homeFragment = (HomeFragment) fm.findFragmentByTag("homeFragment");
        String strUsedTime = setDuring(timeLeft);
        String strForwardTime = setDuring(timeRight);
        if (timeRight == 0) strForwardTime = "00:00";
        homeFragment.setTextUpdate(strUsedTime,strForwardTime);
    }

    private void setMusicTimerTask() {
        mMusicTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Only posts a message, since view updates must not run on the Timer thread.
                mMusicHandler.sendEmptyMessage(1);
            }
        };
    }

    private void setWaveThread() {
        // Runs the helper's visualizer setup off the main thread, on the helper's mMediaPlayer
        // field, not on the player passed to onPrepared.
        Thread myThread = new Thread(new Runnable() {
            @Override
            public void run() {
                mMediaPlayerHelper.setVisualizerListener(mMediaPlayerHelper.mMediaPlayer);
            }
        });
        myThread.start();
    }



}
