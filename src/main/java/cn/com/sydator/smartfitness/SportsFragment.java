/*
 * Runs a timed session in mode 2: the user dials a time in seconds on the CircleSeekBar and a
 * level from 1 to 10 on the SeekBar, then the start/stop button schedules a TimerTask every
 * second. Each run of the task posts to mSportsHandler, which counts currentProgress down and
 * countUsedTime up and mirrors both to this screen's labels and to the HomeFragment tagged
 * "homeFragment". Commands reach the host only as strings through onButtonPressed. The host then
 * reads status, mode, level and levelData from this fragment's public fields, so those must be set
 * before each call.
 */
package cn.com.sydator.smartfitness;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class SportsFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private Context context;
    private Activity mActivity;

    /**
     * True while a countdown runs; it and status (1 running, 0 idle) change together on every
     * start and stop path.
     */
    public boolean start_stop = false;
    public int status = 0;
    /**
     * Fixed at 2 for this screen; MainActivity puts it in the start and stop frames and copies it
     * to currentMode.
     */
    public int mode = 2;
    /**
     * Current SeekBar level; 0 means none has been picked yet and blocks a start from a click.
     */
    public int level = 0;
    /**
     * Seconds left. Dial touches set it and each tick lowers it. A stop keeps it, so the next
     * start goes on from what was left, not from the time shown in tv_time_display.
     */
    public int currentProgress;
    private OnSportsFragmentInteractionListener mListener;
    private static final String TAG = "SmartFitness";

    private ImageView img_back;
    public TextView tv_start_stop;
    public CircleSeekBar circleSeekBar;
    public RelativeLayout rl_start_stop;
    public SeekBar seekBar;

    private TextView tv_1, tv_2, tv_3, tv_4, tv_5, tv_6, tv_7, tv_8, tv_9, tv_10;

    public TextView tv_time_display;
    private TextView tv_time_count;

    private TimerTask mSportsTimerTask;
    /**
     * One Timer serves every start, and each start schedules a fresh task on it. onDetach cancels
     * it, and a cancelled Timer throws IllegalStateException on schedule, so no start may run
     * after detach.
     */
    private Timer mSportsTimer;

    /**
     * Seconds elapsed in the current run, reset to 0 on every start.
     */
    private int countUsedTime;

    /**
     * Three-byte frame whose last byte is the level; rebuilt when a level drag ends and read by
     * the host on "change_level".
     */
    public byte[] levelData;

    public SportsFragment() {
        mSportsTimer = new Timer();
    }

    /**
     * Bound to the looper of the thread that creates the fragment. The TimerTask runs on the
     * Timer's own thread and only sends message 1 here, so all view and HomeFragment updates
     * happen on that looper. Example: with 90 seconds set, the first tick comes at once, leaves 89
     * and shows "00:01:29".
     */
    private Handler mSportsHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // One tick: a second off the remaining time, a second onto the used time.
            currentProgress--;
            countUsedTime++;
            if(currentProgress > 0) {
                tv_time_count.setText("00:" + setDuring(currentProgress));
                circleSeekBar.setProgress(currentProgress);
                setHomeTextUpdate(countUsedTime, currentProgress);
            }
            // At zero the click takes the stop branch of onClick and reports "stop".
            if(currentProgress == 0) {
                tv_time_count.setText("00:00:00");
                tv_time_display.setText("00:00");
                circleSeekBar.setProgress(0);
                setHomeTextUpdate(countUsedTime, currentProgress);

                // performClick runs onClick at once, so status is already 0 and "stop" already
                // sent before the next line; cancelling the same task again just returns false.
                rl_start_stop.performClick();
                mSportsTimerTask.cancel();
            }
        }
    };

    /**
     * Puts both strings in the arguments bundle, which onCreate reads back into mParam1 and
     * mParam2.
     */
    public static SportsFragment newInstance(String param1, String param2) {
        SportsFragment fragment = new SportsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sports, container, false);

        initWidget(view);

        return view;
    }

    /**
     * Finds every view and wires the listeners. The font helpers read assets through context, so
     * this needs onAttach to have run first.
     */
    private void initWidget(View view) {
        img_back = (ImageView) view.findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        circleSeekBar = (CircleSeekBar)view.findViewById(R.id.circle_seekbar);
        circleSeekBar.setProgressFrontColor(Color.argb(221, 189, 222, 30));
        circleSeekBar.setOnSeekBarChangeListener(new CircleSeekBarOnChangeListener());
        tv_time_display = (TextView)view.findViewById(R.id.tv_set_time_display);

        tv_time_count = (TextView)view.findViewById(R.id.tv_time_count);
        setTimeCountFont();

        seekBar = (SeekBar)view.findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBarOnChangeListener());

        rl_start_stop = (RelativeLayout)view.findViewById(R.id.relativeLayout_start_stop);
        tv_start_stop = (TextView)view.findViewById(R.id.tv_start_stop);
        rl_start_stop.setOnClickListener(this);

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
        setLevelFont();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                onButtonPressed("back");
                break;
            case R.id.relativeLayout_start_stop:
                // Toggled first; a refused start toggles it back.
                start_stop = !start_stop;
                if(start_stop) {
                    if(level == 0) {
                        Toast.makeText(context, R.string.toast_level, Toast.LENGTH_LONG).show();
                        start_stop = !start_stop;
                        return;
                    }
                    if(tv_time_display.getText().toString().equals("00:00")){
                        Toast.makeText(context, R.string.toast_time, Toast.LENGTH_LONG).show();
                        start_stop = !start_stop;
                        return;
                    }

                    // status must be 1 before onButtonPressed("start"), because the host reads
                    // this field to build the frame.
                    status = 1;
                    countUsedTime = 0;
                    rl_start_stop.setBackgroundResource(R.mipmap.btn_stop_bg);
                    setStartStopFont(start_stop);
                    sethomeClicked("sports", start_stop);
                    circleSeekBar.setEnabled(false);

                    // A TimerTask can be scheduled only once, so the old one is cancelled and a
                    // new one built on each start; scheduling a used or cancelled task throws
                    // IllegalStateException.
                    if(mSportsTimerTask != null) {
                        mSportsTimerTask.cancel();
                    }
                    setSportsTimerTask();

                    // Delay 0 makes the first tick fire at once, so a second comes off straight
                    // away: 60 seconds set reaches 0 about 59 seconds later.
                    mSportsTimer.schedule(mSportsTimerTask, 0, 1000);
                    onButtonPressed("start");
                } else {
                    // currentProgress is kept, and the dial is enabled again so a new time can be
                    // set.
                    status = 0;
                    rl_start_stop.setBackgroundResource(R.mipmap.btn_start_bg);
                    setStartStopFont(start_stop);
                    sethomeClicked("sports", start_stop);
                    circleSeekBar.setEnabled(true);

                    if(mSportsTimerTask != null) {
                        mSportsTimerTask.cancel();
                    }
                    onButtonPressed("stop");
                }
                break;
        }
    }

    /** Start as a click does, without the checks and without telling the listener. */
    public void startWithoutCommand() {
        // Sets status to 1 as a click does but sends nothing, so any frame for the band has to
        // come from the caller.
        start_stop = true;
        status = 1;
        countUsedTime = 0;
        rl_start_stop.setBackgroundResource(R.mipmap.btn_stop_bg);
        setStartStopFont(start_stop);
        sethomeClicked("sports", start_stop);
        circleSeekBar.setEnabled(false);

        if(mSportsTimerTask != null) {
            mSportsTimerTask.cancel();
        }
        setSportsTimerTask();

        mSportsTimer.schedule(mSportsTimerTask, 0, 1000);

    }

    /** Stop as a click does, without telling the listener. */
    public void stopWithoutCommand() {
        start_stop = false;
        status = 0;
        rl_start_stop.setBackgroundResource(R.mipmap.btn_start_bg);
        setStartStopFont(start_stop);
        sethomeClicked("sports", start_stop);
        circleSeekBar.setEnabled(true);
        if(mSportsTimerTask != null) {
            mSportsTimerTask.cancel();
        }
    }

    /**
     * The host answers by finding this fragment under the tag "sportsFragment" and reading its
     * fields, so it must be added under that tag. After onDetach mListener is null and commands
     * are dropped.
     */
    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onSportsFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The cast comes before the listener check: a context that is no Activity fails here with
        // ClassCastException, and an Activity that is no listener fails with the RuntimeException
        // below.
        mActivity = (Activity)context;
        if (context instanceof OnSportsFragmentInteractionListener) {
            mListener = (OnSportsFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        // Cancels the task and the Timer, so no more ticks reach the handler once the fragment has
        // left its host.
        super.onDetach();
        mListener = null;
        if(mSportsTimerTask != null) {
            mSportsTimerTask.cancel();
        }
        mSportsTimer.cancel();
    }

    private void setTimeCountFont() {
        Typeface fontFace = Typeface.createFromAsset(context.getAssets(),
                "fonts/AspergitBold.otf");
        tv_time_count.setTypeface(fontFace);
    }

    private void setLevelFont() {
        Typeface fontFace = Typeface.createFromAsset(context.getAssets(),
                "fonts/Microsoft_YaHei_Bold.ttf");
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
     * Splits seconds into minutes and seconds, each padded to two digits: 125 gives "02:05" and
     * 3600 gives "60:00". The int 0 added to a String prints as "0".
     */
    public String setDuring(int seconds){
        int minute = seconds / 60;
        int second = seconds % 60;
        String usedTime = "";

        if(minute < 10) {
            usedTime = usedTime + 0 + String.valueOf(minute) + ":";
        } else {
            usedTime = usedTime + String.valueOf(minute) + ":";
        }

        if(second < 10) {
            usedTime = usedTime + 0 + String.valueOf(second);
        } else {
            usedTime = usedTime + String.valueOf(second);
        }

        return usedTime;
    }

    /**
     * Resets all ten labels to 15 sp, then enlarges the one for this level to 29 sp; 0 or any
     * level outside 1 to 10 leaves all ten small.
     */
    public void setLevelNoteBig(int level) {
        setLevelNoteSmall();
        switch (level) {
            case 1:
                tv_1.setTextSize(29);
                break;
            case 2:
                tv_2.setTextSize(29);
                break;
            case 3:
                tv_3.setTextSize(29);
                break;
            case 4:
                tv_4.setTextSize(29);
                break;
            case 5:
                tv_5.setTextSize(29);
                break;
            case 6:
                tv_6.setTextSize(29);
                break;
            case 7:
                tv_7.setTextSize(29);
                break;
            case 8:
                tv_8.setTextSize(29);
                break;
            case 9:
                tv_9.setTextSize(29);
                break;
            case 10:
                tv_10.setTextSize(29);
                break;
        }
    }

    private void setLevelNoteSmall() {
        tv_1.setTextSize(15);
        tv_2.setTextSize(15);
        tv_3.setTextSize(15);
        tv_4.setTextSize(15);
        tv_5.setTextSize(15);
        tv_6.setTextSize(15);
        tv_7.setTextSize(15);
        tv_8.setTextSize(15);
        tv_9.setTextSize(15);
        tv_10.setTextSize(15);
    }

    /**
     * Needs the fragment to be attached, so that getActivity is not null, and a HomeFragment
     * tagged "homeFragment" in the host.
     */
    private void sethomeClicked(String mode, boolean start) {
        HomeFragment fragment = (HomeFragment)getActivity().getSupportFragmentManager().findFragmentByTag("homeFragment");
        fragment.setModeClicked(mode, start);
    }

    /**
     * Sends elapsed and remaining time as mm:ss. A remaining 0 is sent as the literal "00:00", the
     * same text setDuring(0) gives.
     */
    private void setHomeTextUpdate(int used, int nuUsed) {
        HomeFragment fragment = (HomeFragment)getActivity().getSupportFragmentManager().findFragmentByTag("homeFragment");
        String usedtime = setDuring(used);
        String notuseded = setDuring(nuUsed);
        if(nuUsed == 0) {
            fragment.setTextUpdate(usedtime, "00:00");
        } else {
            fragment.setTextUpdate(usedtime, notuseded);
        }
    }

    private void setSportsTimerTask(){
        mSportsTimerTask = new TimerTask() {
            @Override
            public void run() {
                mSportsHandler.sendEmptyMessage(1);
            }
        };
    }

    /**
     * Running shows the stop text in opaque dark red; idle shows the start text in grey at alpha
     * 51 of 255. The typeface is loaded from assets on every call.
     */
    private void setStartStopFont(boolean start_stop) {
        Typeface fontFace = Typeface.createFromAsset(context.getAssets(),
                "fonts/Microsoft_YaHei_Bold.ttf");
        tv_start_stop.setTypeface(fontFace);
        if(start_stop) {
            tv_start_stop.setText(R.string.tv_stop);
            tv_start_stop.setTextColor(Color.argb(255, 118, 39, 39));
        } else {
            tv_start_stop.setText(R.string.tv_start);
            tv_start_stop.setTextColor(Color.argb(51, 28, 28, 28));
        }

    }

    /**
     * CircleSeekBar calls this only for touches, never for setProgress, so the countdown's own
     * setProgress calls don't feed back into currentProgress. The dial is disabled during a run,
     * so touches can't change it then either.
     */
    private class CircleSeekBarOnChangeListener implements CircleSeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(int progress) {
            currentProgress = progress;
            tv_time_display.setText(setDuring(progress));
        }

        @Override
        public void onStartTrackingTouch() {
            Log.d(TAG, "onStartTrackingTouch");
        }

        @Override
        public void onStopTrackingTouch() {
            Log.d(TAG, "onStopTrackingTouch");
        }
    };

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
            // A level of 0 is raised to 1. setProgress(1) calls onProgressChanged again, which
            // also sets level to 1 and enlarges tv_1.
            level = seekBar.getProgress();
            if(level == 0) {
                seekBar.setProgress(1);
                level = 1;
            }
            setLevelNoteBig(level);
            // Built before "change_level" so the listener sends the new level.
            levelData = new byte[]{0x60, (byte)0xFF, (byte)level};
            // Sent whether or not a run is active.
            onButtonPressed("change_level");
        }
    }


    /**
     * The host gets one of the strings back, start, stop or change_level.
     */
    public interface OnSportsFragmentInteractionListener {
        void onSportsFragmentInteraction(String uri);
    }
}
