/*
 * Counts down a user-set number of seconds for a custom workout and passes start, stop, back and
 * level-change commands to the hosting activity. The circular seek bar sets currentProgress and
 * the time label. The linear seek bar sets level and, on release, fills levelData before sending
 * "change_level". The start/stop area toggles start_stop; starting schedules a once-a-second
 * TimerTask that posts to a Handler, which counts down, refreshes labels and the home fragment,
 * and clicks the start/stop area again at zero. The host must implement
 * OnCustomFragmentInteractionListener, or onAttach throws.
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

/**
 * A simple {@link Fragment} subclass.
 * Activities that create an instance of this fragment must implement
 * the {@link OnCustomFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link CustomFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class CustomFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "SmartFitness";


    /**
     * True while a session is running; onClick flips it, and startWithoutCommand and
     * stopWithoutCommand set it directly.
     */
    public boolean start_stop = false;
    /**
     * Mirrors start_stop as 1 (running) or 0 (stopped).
     */
    public int status = 0;
    /**
     * Starts at 4 and is never reassigned in this class.
     */
    public int mode = 4;
    /**
     * Stays 0 until the level seek bar moves, and onClick refuses to start while it is 0.
     */
    public int level = 0;

    /**
     * Three-byte payload rebuilt on each release of the level seek bar, just before "change_level"
     * is sent, so the listener sees the new value when it handles that command.
     */
    public byte[] levelData;


    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnCustomFragmentInteractionListener mListener;

    /******* 其他的一些界面显示控件 ************/
    private Activity mActivity;

    private ImageView img_back;
    //Seekbar
    public CircleSeekBar circleSeekBar;
    public RelativeLayout rl_start_stop;
    public TextView tv_start_stop;
    public TextView tv_time_display;
    private TextView tv_time_count;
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
     * Remaining seconds; the circular seek bar sets it and every timer tick lowers it by one.
     */
    public int currentProgress;

    /******** Timer ***********/
    private Timer mCustomTimer = new Timer();
    /**
     * Seconds elapsed since the last start; each start resets it to 0.
     */
    private int countUsedTime;
    /**
     * Replaced on every start, because a cancelled TimerTask cannot be scheduled again.
     */
    private TimerTask mCustomTimerTask;
    /**
     * The Timer runs its tasks on a background thread, so each task only sends a message here, and
     * all view updates happen in this handler.
     */
    private Handler mCustomHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // With 90 seconds left, one tick makes currentProgress 89 and countUsedTime 1, and the
            // count label reads "00:01:29".
            currentProgress = currentProgress - 1;
            countUsedTime = countUsedTime + 1;
            if (currentProgress > 0){
                tv_time_count.setText("00:"+setDuring(currentProgress));
                circleSeekBar.setProgress(currentProgress);
                //setHomeTextUpdate
                setHomeTextUpdate(countUsedTime, currentProgress);

            }
            // At zero, performClick runs onClick; because start_stop is still true it flips to
            // false and takes the stop branch, which restores the UI, sends "stop" and cancels the
            // task.
            if (currentProgress == 0){
                tv_time_count.setText("00:00:00");
                tv_time_display.setText("00:00");
                circleSeekBar.setProgress(0);
                setHomeTextUpdate(countUsedTime, currentProgress);
                //进度控制区域改为灰色状态
                rl_start_stop.performClick();

                mCustomTimerTask.cancel();
            }
        }
    };

    private Context context;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public CustomFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CustomFragment.
     */
    public static CustomFragment newInstance(String param1, String param2) {
        // Stores both strings as arguments, so onCreate can read them back even after the fragment
        // is re-created.
        CustomFragment fragment = new CustomFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was made with the bare constructor rather than
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_zj, container, false);
        // initWidget loads fonts through context, which onAttach has already set, since onAttach
        // runs before onCreateView.
        initWidget(view);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.img_back:
                onButtonPressed("back");
                break;
            case R.id.relativeLayout_start_stop:
                // The flag is flipped first; either guard below flips it back and breaks, so a
                // refused start leaves the state unchanged.
                start_stop = !start_stop;
                if (start_stop){
                    if (level == 0){
                        Toast.makeText(context, R.string.toast_level, Toast.LENGTH_LONG).show();
                        start_stop = !start_stop;
                        break;
                    }
                    // "00:00" is what setDuring gives for 0 seconds, so a start with no duration
                    // set is refused.
                    if (tv_time_display.getText().toString().equals("00:00")){
                        Toast.makeText(context, R.string.toast_time, Toast.LENGTH_LONG).show();
                        start_stop = !start_stop;
                        break;
                    }
                    status = 1;
                    countUsedTime = 0;
                    rl_start_stop.setBackgroundResource(R.mipmap.btn_stop_bg);
                    setStartStopFont(start_stop);
                    //Home中的Tab状态
                    sethomeClicked("custom", start_stop);
                    //禁止手动滑动CircleSeekBar
                    circleSeekBar.setEnabled(false);

                    //启动Timer
                    if (mCustomTimerTask != null){
                        mCustomTimerTask.cancel();
                    }

                    // A fresh task is needed each time. With an initial delay of 0, the first tick
                    // runs at once, so the first second is taken off straight away.
                    setCustomTimerTask();

                    // One tick every second, each tick taking one unit off currentProgress.
                    mCustomTimer.schedule(mCustomTimerTask, 0, 1000);

                    /*********** 发送通知给设备 ***********/
                    onButtonPressed("start");
                }else {
                    // Stopping re-enables the circular seek bar; currentProgress keeps the seconds
                    // that were left.
                    status = 0;
                    rl_start_stop.setBackgroundResource(R.mipmap.btn_start_bg);
                    setStartStopFont(start_stop);
                    //Home中的Tab状态
                    sethomeClicked("custom", start_stop);
                    //可以手动滑动
                    circleSeekBar.setEnabled(true);

                    //停止Timer
                    if (mCustomTimerTask != null){
                        mCustomTimerTask.cancel();
                    }

                    /*********** 发送通知给设备 ***********/
                    onButtonPressed("stop");
                }
                break;
        }
    }

    //Start 命令发送后使用
    public void startWithoutCommand(){
        // Repeats the start branch of onClick, but skips the level and duration checks and sends
        // no command to the listener.
        start_stop = true;
        status = 1;
        countUsedTime = 0;
        rl_start_stop.setBackgroundResource(R.mipmap.btn_stop_bg);
        setStartStopFont(start_stop);
        //Home中的Tab状态
        sethomeClicked("custom", start_stop);
        //禁止手动滑动CircleSeekBar
        circleSeekBar.setEnabled(false);

        //启动Timer
        if (mCustomTimerTask != null){
            mCustomTimerTask.cancel();
        }

        setCustomTimerTask();

        mCustomTimer.schedule(mCustomTimerTask, 0, 1000);

    }

    //Stop 命令发送后使用
    public void stopWithoutCommand(){
        // Repeats the stop branch of onClick without sending "stop" to the listener.
        start_stop = false;
        status = 0;
        rl_start_stop.setBackgroundResource(R.mipmap.btn_start_bg);
        setStartStopFont(start_stop);
        //Home中的Tab状态
        sethomeClicked("custom", start_stop);
        //可以手动滑动
        circleSeekBar.setEnabled(true);

        //停止Timer
        if (mCustomTimerTask != null){
            mCustomTimerTask.cancel();
        }
    }

    /**
     * Forwards one of "back", "start", "stop" or "change_level"; once onDetach has cleared
     * mListener, commands are dropped.
     */
    public void onButtonPressed(String state) {
        if (mListener != null) {
            mListener.onCustomFragmentInteraction(state);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for Toasts and font loading from assets.
        this.context = context;
        mActivity = (Activity)context;
        // The cast to Activity above runs before this check, so the host must be an Activity as
        // well as a listener.
        if (context instanceof OnCustomFragmentInteractionListener) {
            mListener = (OnCustomFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;

        //Exit this Fragment
        //停止Timer
        if (mCustomTimerTask != null){
            mCustomTimerTask.cancel();
        }
        // Cancelling the Timer also ends its background thread, so no tick arrives after the
        // fragment leaves its activity.
        mCustomTimer.cancel();
    }

    private void initWidget(View view){
        img_back = (ImageView)view.findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        circleSeekBar = (CircleSeekBar)view.findViewById(R.id.circle_seekbar);
        // Colour for the progress arc, given as alpha 221 and red, green, blue 189, 222, 30.
        circleSeekBar.setProgressFrontColor(Color.argb(221, 189, 222, 30));
        circleSeekBar.setOnSeekBarChangeListener(new CircleSeekBarOnChangeListener());

        tv_time_display = (TextView)view.findViewById(R.id.tv_set_time_display);
        tv_time_count = (TextView)view.findViewById(R.id.tv_time_count);
        setTimeCountFont();

        seekBar = (SeekBar)view.findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBarOnChangeListener());

        rl_start_stop = (RelativeLayout) view.findViewById(R.id.relativeLayout_start_stop);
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

    /*********** SeekBar 滑动监听 ************/
    private class CircleSeekBarOnChangeListener implements CircleSeekBar.OnSeekBarChangeListener{

        @Override
        public void onProgressChanged(int progress) {
            // Progress is taken directly as seconds; for example, 125 shows "02:05".
            currentProgress = progress;
            tv_time_display.setText(setDuring(progress));

        }

        @Override
        public void onStartTrackingTouch() {
            Log.d(TAG,"onStartTrackingTouch");
        }

        @Override
        public void onStopTrackingTouch() {
            Log.d(TAG,"onStopTrackingTouch");
        }
    }

    //Level SeekBar 滑动监听
    private class SeekBarOnChangeListener implements SeekBar.OnSeekBarChangeListener{

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // While the user drags, only the highlighted label and level change; no command is
            // sent until release.
            setLevelNoteBig(progress);

            level = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            level = seekBar.getProgress();
            // Releasing at 0 snaps the bar to 1, so level is never 0 after a release. setProgress
            // also calls onProgressChanged again with the new value.
            if (level == 0){
                seekBar.setProgress(1);
                level = 1;
            }
            setLevelNoteBig(level);

            /*********** 改变level ***********/
            levelData = new byte[]{96, (byte) 255, (byte)level};

            // The last byte of levelData carries level cast to a byte.
            onButtonPressed("change_level");
        }
    }

    /******* 字体调整 *******/
    private void setTimeCountFont(){
        // Each font method loads its typeface from assets again on every call.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/AspergitBold.otf");

        tv_time_count.setTypeface(tf);
    }

    private void setLevelFont(){
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Microsoft_YaHei_Bold.ttf");

        tv_1.setTypeface(tf);
        tv_2.setTypeface(tf);
        tv_3.setTypeface(tf);
        tv_4.setTypeface(tf);
        tv_5.setTypeface(tf);
        tv_6.setTypeface(tf);
        tv_7.setTypeface(tf);
        tv_8.setTypeface(tf);
        tv_9.setTypeface(tf);
        tv_10.setTypeface(tf);

    }

    private void setStartStopFont(boolean isStart){
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Microsoft_YaHei_Bold.ttf");

        tv_start_stop.setTypeface(tf);

        // The label names the action the next click will take: "stop" while running and "start"
        // while stopped, each with its own colour.
        if (isStart){
            tv_start_stop.setText(R.string.tv_stop);
            tv_start_stop.setTextColor(Color.argb(255, 118, 39, 39));
        }else{
            tv_start_stop.setText(R.string.tv_start);
            tv_start_stop.setTextColor(Color.argb(51, 28, 28, 28));
        }
    }

    /*********** 时间和time count处理 ************/
    //Transform Second to Specific Format
    public String setDuring(int during){//格式化时间
        // Splits seconds into minutes and seconds and pads each part to two digits. Minutes have
        // no upper limit: 65 gives "01:05" and 3725 gives "62:05".
        int temp_fen = (during)/60;
        int temp_miao = (during)%60;

        String time_fen = temp_fen<10 ? String.valueOf(0)+String.valueOf(temp_fen):String.valueOf(temp_fen);
        String time_miao = temp_miao<10 ? String.valueOf(0)+String.valueOf(temp_miao):String.valueOf(temp_miao);

        return (time_fen+":"+time_miao);
    }

    /************ 设置Level字体大小 ************/
    public void setLevelNoteBig(int level){
        // All ten labels are reset to size 15 first, and then only the matching one grows to 29;
        // any value outside 1 to 10, including 0, leaves them all small.
        setLevelNoteSmall();
        switch(level){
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

    private void setLevelNoteSmall(){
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

    //Home中的Tab状态
    private void sethomeClicked(String mode, boolean status){
        // Finds the home fragment by the tag "homeFragment" in the activity's support fragment
        // manager and passes it the mode name and the running flag.
        HomeFragment tempHomeFragment = ((HomeFragment)getActivity().getSupportFragmentManager().findFragmentByTag("homeFragment"));
        tempHomeFragment.setModeClicked(mode,status);
    }

    //Home中Used Time, Remaining Time显示
    private void setHomeTextUpdate(int usedTime, int remainingTime){
        HomeFragment tempHomeFragment = ((HomeFragment)getActivity().getSupportFragmentManager().findFragmentByTag("homeFragment"));
        String usedTimeText = setDuring(usedTime);
        String remainingTimeText = setDuring(remainingTime);
        // At zero, the remaining-time text is set explicitly to "00:00".
        if (remainingTime == 0){
            remainingTimeText = "00:00";
        }
        tempHomeFragment.setTextUpdate(usedTimeText,remainingTimeText);
    }

    /*********** Timer ************/
    private void setCustomTimerTask(){
        mCustomTimerTask = new TimerTask() {
            @Override
            public void run() {
                // The message's what value 1 is not read by mCustomHandler; every message counts
                // as one tick.
                mCustomHandler.sendEmptyMessage(1);
            }
        };
    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnCustomFragmentInteractionListener {
        /**
         * Receives the command strings that onButtonPressed passes on.
         */
        void onCustomFragmentInteraction(String command);
    }
}
