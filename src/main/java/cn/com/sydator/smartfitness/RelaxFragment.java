/*
 * Runs a timed relax session. The user sets a duration in seconds on a circular seek bar, picks a
 * level on a linear seek bar and presses a start/stop button. While running, a Timer thread posts
 * one message per second to a main-thread Handler, which counts the remaining time down, refreshes
 * this screen and the home fragment, and stops the session at zero by clicking the button itself.
 * Start, stop, back and level changes are reported to the host activity through the listener
 * interface. The host must implement that interface, and the fragment must be attached before its
 * views are built, because fonts load through the attached context.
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

public class RelaxFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private Context context;
    private Activity mActivity;

    /**
     * True while a session runs; onClick flips it before validating and flips it back if the level
     * or time check fails.
     */
    public boolean start_stop = false;
    /**
     * 1 while running and 0 when stopped, always set together with start_stop.
     */
    public int status = 0;
    public int mode = 1;
    /**
     * 0 means no level has been chosen yet, and onClick refuses to start in that case.
     */
    public int level = 0;
    /**
     * Remaining seconds: the circle seek bar sets it, and each Handler tick decrements it.
     */
    public int currentProgress;
    private OnRelaxFragmentInteractionListener mListener;
    private static final String TAG = "SmartFitness";

    private ImageView img_back;
    public TextView tv_start_stop;
    public CircleSeekBar circleSeekBar;
    public RelativeLayout rl_start_stop;
    public SeekBar seekBar;

    private TextView tv_1, tv_2, tv_3, tv_4, tv_5, tv_6, tv_7, tv_8, tv_9, tv_10;

    public TextView tv_time_display;
    private TextView tv_time_count;

    private TimerTask mRelaxTimerTask;
    private Timer mRelaxTimer;

    /**
     * Seconds elapsed since the last start; both start paths reset it to 0.
     */
    private int countUsedTime;

    /**
     * Rebuilt only when the level seek bar is released; its last byte carries the chosen level,
     * and the host can read it after receiving "change_level".
     */
    public byte[] levelData;

    /**
     * One Timer serves every start for the life of the attachment; each start schedules a fresh
     * TimerTask on it.
     */
    public RelaxFragment() {

        mRelaxTimer = new Timer();
    }

    /**
     * Each message is one one-second tick. For example, with 3 seconds left a tick leaves 2, shows
     * "00:00:02" and counts 1 second used; the tick that reaches 0 runs the zero branch instead.
     */
    private Handler mRelaxHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            currentProgress--;
            countUsedTime++;
            if(currentProgress > 0) {
                // The hours field is fixed at "00", so 125 seconds remaining shows as "00:02:05".
                tv_time_count.setText("00:" + setDuring(currentProgress));
                circleSeekBar.setProgress(currentProgress);
                setHomeTextUpdate(countUsedTime, currentProgress);
            }
            if(currentProgress == 0) {
                tv_time_count.setText("00:00:00");
                tv_time_display.setText("00:00");
                circleSeekBar.setProgress(0);
                setHomeTextUpdate(countUsedTime, currentProgress);

                // Clicking the button routes the finish through onClick, so start_stop becomes
                // false and the normal stop path runs, including the "stop" notification to the
                // host.
                rl_start_stop.performClick();
                mRelaxTimerTask.cancel();
            }
        }
    };

    /**
     * Packs the two strings into the argument Bundle so onCreate can read them back after the
     * fragment is recreated.
     */
    public static RelaxFragment newInstance(String param1, String param2) {
        RelaxFragment fragment = new RelaxFragment();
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
        View view = inflater.inflate(R.layout.fragment_relax, container, false);

        initWidget(view);

        return view;
    }

    /**
     * Uses context for fonts, so it depends on onAttach having already run.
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

    /**
     * Back only notifies the host; the start/stop button toggles between the start and stop
     * branches below.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                onButtonPressed("back");
                break;
            case R.id.relativeLayout_start_stop:
                start_stop = !start_stop;
                if(start_stop) {
                    if(level == 0) {
                        Toast.makeText(context, R.string.toast_level, Toast.LENGTH_LONG).show();
                        start_stop = !start_stop;
                        return;
                    }
                    // The display reads "00:00" only when the circle seek bar progress is 0, so
                    // this check blocks starting with no duration set.
                    if(tv_time_display.getText().toString().equals("00:00")){
                        Toast.makeText(context, R.string.toast_time, Toast.LENGTH_LONG).show();
                        start_stop = !start_stop;
                        return;
                    }

                    status = 1;
                    countUsedTime = 0;
                    rl_start_stop.setBackgroundResource(R.mipmap.btn_stop_bg);
                    setStartStopFont(start_stop);
                    sethomeClicked("relax", start_stop);
                    circleSeekBar.setEnabled(false);

                    // A cancelled TimerTask cannot be scheduled again, so any old task is
                    // cancelled and a new one is built before each schedule.
                    if(mRelaxTimerTask != null) {
                        mRelaxTimerTask.cancel();
                    }
                    setRelaxTimerTask();

                    // A delay of 0 makes the first tick fire at once, so a 60-second setting
                    // already shows 59 right after start.
                    mRelaxTimer.schedule(mRelaxTimerTask, 0, 1000);
                    onButtonPressed("start");
                } else {
                    status = 0;
                    rl_start_stop.setBackgroundResource(R.mipmap.btn_start_bg);
                    setStartStopFont(start_stop);
                    sethomeClicked("relax", start_stop);
                    circleSeekBar.setEnabled(true);

                    if(mRelaxTimerTask != null) {
                        mRelaxTimerTask.cancel();
                    }
                    onButtonPressed("stop");
                }
                break;
        }
    }

    /**
     * Same steps as the start branch of onClick, but it skips the level and time checks and sends
     * nothing to the listener.
     */
    public void startWithoutCommand() {
        start_stop = true;
        status = 1;
        countUsedTime = 0;
        rl_start_stop.setBackgroundResource(R.mipmap.btn_stop_bg);
        setStartStopFont(start_stop);
        sethomeClicked("relax", start_stop);
        circleSeekBar.setEnabled(false);

        if(mRelaxTimerTask != null) {
            mRelaxTimerTask.cancel();
        }
        setRelaxTimerTask();

        mRelaxTimer.schedule(mRelaxTimerTask, 0, 1000);

    }

    /**
     * Same steps as the stop branch of onClick, but it sends nothing to the listener.
     */
    public void stopWithoutCommand() {
        start_stop = false;
        status = 0;
        rl_start_stop.setBackgroundResource(R.mipmap.btn_start_bg);
        setStartStopFont(start_stop);
        sethomeClicked("relax", start_stop);
        circleSeekBar.setEnabled(true);
        if(mRelaxTimerTask != null) {
            mRelaxTimerTask.cancel();
        }
    }

    /**
     * The string tells the host what happened; calls made after onDetach are dropped because
     * mListener is then null.
     */
    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onRelaxFragmentInteraction(uri);
        }
    }

    /**
     * The host activity must implement OnRelaxFragmentInteractionListener, otherwise attaching
     * fails with a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        mActivity = (Activity)context;
        if (context instanceof OnRelaxFragmentInteractionListener) {
            mListener = (OnRelaxFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // The Timer is reused on every start while attached, and its thread ends here.
        if(mRelaxTimerTask != null) {
            mRelaxTimerTask.cancel();
        }
        mRelaxTimer.cancel();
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
     * Formats seconds as zero-padded minutes and seconds with no hour field, so 65 gives "01:05"
     * and 3725 gives "62:05".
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
     * Resets all ten labels to the small size, then enlarges only the label for the given level; a
     * level outside 1 to 10, such as 0, leaves every label small.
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
     * Expects the home fragment to be registered under the "homeFragment" tag; it is told the mode
     * and whether that mode is running.
     */
    private void sethomeClicked(String mode, boolean start) {
        HomeFragment fragment = (HomeFragment)getActivity().getSupportFragmentManager().findFragmentByTag("homeFragment");
        fragment.setModeClicked(mode, start);
    }

    /**
     * Sends elapsed and remaining times to the home fragment in minute:second form; a remaining
     * time of 0 is sent as "00:00".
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

    /**
     * The task runs on the Timer's background thread, so it only posts a message, and all view
     * updates happen in mRelaxHandler on the main thread.
     */
    private void setRelaxTimerTask(){
        mRelaxTimerTask = new TimerTask() {
            @Override
            public void run() {
                mRelaxHandler.sendEmptyMessage(1);
            }
        };
    }

    /**
     * Shows the stop label in an opaque dark red while running, and the start label in a mostly
     * transparent dark grey when stopped.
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
     * Progress is taken as a number of seconds and becomes both the remaining time and the
     * minute:second display.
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

    /**
     * Tracks the level live while dragging, but only a release sends a level change to the host.
     */
    private class SeekBarOnChangeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // This also fires for programmatic changes, such as the setProgress(1) in
            // onStopTrackingTouch.
            setLevelNoteBig(progress);
            level = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            level = seekBar.getProgress();
            // Releasing at 0 snaps the bar to 1, so the level stored and sent after a release is
            // never 0.
            if(level == 0) {
                seekBar.setProgress(1);
                level = 1;
            }
            setLevelNoteBig(level);
            // Rebuilt once per release, so the host receives a single "change_level" for each drag
            // gesture.
            levelData = new byte[]{0x60, (byte)0xFF, (byte)level};
            onButtonPressed("change_level");
        }
    }


    /**
     * The host receives "back", "start", "stop" or "change_level" as the string argument.
     */
    public interface OnRelaxFragmentInteractionListener {
        void onRelaxFragmentInteraction(String uri);
    }
}
