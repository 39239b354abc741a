/*
 * Runs the home screen: it shows connection state, the recently used and running mode with its
 * times, and a row of five mode tabs. Each tap on a tab hides every fragment it finds by tag in
 * the activity's support FragmentManager, shows the matching mode fragment in fragment_container,
 * and stops any other mode that is running. The mode fragments are created once, hidden, in
 * onActivityCreated, and the tags used there must match the ones used in hideFragment and onClick.
 * The public setters write to widgets bound in onCreateView, so they work only while the view
 * exists. The host context must implement OnHomeFragmentInteractionListener, and onResume sends it
 * "update".
 */
package cn.com.sydator.smartfitness;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class HomeFragment extends Fragment implements View.OnClickListener {

    /**
     * Keys for the Bundle that newInstance builds and onCreate reads back.
     */
    private static final String ARG_PARAM1    = "param1";
    private static final String ARG_PARAM2    = "param2";
    private static final String TAG           = "SmartFitness";
    private              String mParam1;
    private              String mParam2;

    public  RelativeLayout rl_relax_mode;
    public  RelativeLayout rl_sports_mode;
    public  RelativeLayout rl_burning_mode;
    public  RelativeLayout rl_music_mode;
    public  RelativeLayout rl_custom_mode;
    public  TextView       tv_recently_used_mode;
    public  TextView       tv_using_mode;

    private TextView       tv_recently_used_time;
    private TextView       tv_time_used;

    private TextView       tv_using_mode_time;
    private TextView       tv_connect_state;
    private RelativeLayout rl_relax_mode_bg;
    private RelativeLayout rl_sports_mode_bg;
    private RelativeLayout rl_burning_mode_bg;
    private RelativeLayout rl_music_mode_bg;
    private RelativeLayout rl_custom_mode_bg;

    public ImageView img_mode_recently_used;
    public ImageView img_status_battery;
    private ImageView img_relax_tab_using;
    private ImageView img_sports_tab_using;
    private ImageView img_burning_tab_using;
    private ImageView img_music_tab_using;
    private ImageView img_custom_tab_using;
    private ImageView img_status_connect_state;

    private Context        context;
    private Activity       mActivity;

    /**
     * One entry per mode, in the order relax, sports, burning, music, custom; true means
     * stopCurrentMode may stop that mode. Tapping sports leaves {true, false, true, true, true},
     * so sports is spared and the rest are stopped if running.
     */
    private boolean[] modeFalg = new boolean[]{true, true, true, true, true}; // 标明点击的模式来源

    private OnHomeFragmentInteractionListener mListener;

    /**
     * Taken again from the activity on each initFragments and onClick; ft is a new transaction
     * each time and is committed only once.
     */
    private FragmentManager      manager;
    private FragmentTransaction  ft;
    /**
     * Cached references that hideFragment refreshes by tag, so they follow whatever the manager
     * holds.
     */
    private ConnectFragment      cFragment;
    private HomeFragment         hFragment;
    private MoreFragment         mFragment;
    private RelaxFragment        relaxFragment;
    private SportsFragment       sportsFragment;
    private BurningFragment      burningFragment;
    private CustomFragment       customFragment;
    private MusicFragment        musicFragment;

    //新建一个实例
    public static HomeFragment newInstance(String param1, String param2) {
        // Values go into the arguments Bundle rather than fields, so they are still there when the
        // system recreates the fragment.
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the plain constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments()
                    .getString(ARG_PARAM1);
            mParam2 = getArguments()
                    .getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Must run before any public setter is used, since those setters dereference the fields
        // bound here.
        initWidget(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment hidden through a transaction still resumes, so this check sends "update" to
        // the listener only when the home screen is visible.
        if (! isHidden()) {
            onButtonPressed("update");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs here because initFragments needs getActivity() to be non-null and its support
        // FragmentManager to be ready.
        initFragments();
    }

    private void initWidget(View view) {
        //初始化：
        img_mode_recently_used = (ImageView) view.findViewById(R.id.img_status_recently_used);
        tv_recently_used_mode = (TextView) view.findViewById(R.id.tv_recently_used_mode_text);
        tv_recently_used_time = (TextView) view.findViewById(R.id.tv_recently_used_time);
        tv_time_used = (TextView) view.findViewById(R.id.tv_time_used);
        tv_using_mode = (TextView) view.findViewById(R.id.tv_using_mode);
        tv_using_mode_time = (TextView) view.findViewById(R.id.tv_using_mode_time);
        tv_connect_state = (TextView) view.findViewById(R.id.tv_connect_text);
        img_status_connect_state = (ImageView) view.findViewById(R.id.img_status_connect);

        //bar
        rl_relax_mode = (RelativeLayout) view.findViewById(R.id.relativeLayout_relax);
        rl_sports_mode = (RelativeLayout) view.findViewById(R.id.relativeLayout_sports);
        rl_burning_mode = (RelativeLayout) view.findViewById(R.id.relativeLayout_burning);
        rl_music_mode = (RelativeLayout) view.findViewById(R.id.relativeLayout_music);
        rl_custom_mode = (RelativeLayout) view.findViewById(R.id.relativeLayout_custom);
        // All five tabs share this fragment's onClick, which tells them apart by view id.
        rl_relax_mode.setOnClickListener(this);
        rl_sports_mode.setOnClickListener(this);
        rl_burning_mode.setOnClickListener(this);
        rl_music_mode.setOnClickListener(this);
        rl_custom_mode.setOnClickListener(this);

        // The _bg layouts carry the selected or default tab background, and the *_tab_using images
        // mark the mode in use; setModeClicked and setModeDefaultBgAndInVisible switch them.
        rl_relax_mode_bg = (RelativeLayout) view.findViewById(R.id.relativeLayout_relax_bg);
        rl_sports_mode_bg = (RelativeLayout) view.findViewById(R.id.relativeLayout_sports_bg);
        rl_burning_mode_bg = (RelativeLayout) view.findViewById(R.id.relativeLayout_burning_bg);
        rl_music_mode_bg = (RelativeLayout) view.findViewById(R.id.relativeLayout_music_bg);
        rl_custom_mode_bg = (RelativeLayout) view.findViewById(R.id.relativeLayout_custom_bg);

        img_relax_tab_using = (ImageView) view.findViewById(R.id.img_tab_relax_using);
        img_sports_tab_using = (ImageView) view.findViewById(R.id.img_tab_sports_using);
        img_burning_tab_using = (ImageView) view.findViewById(R.id.img_tab_burning_using);
        img_music_tab_using = (ImageView) view.findViewById(R.id.img_tab_music_using);
        img_custom_tab_using = (ImageView) view.findViewById(R.id.img_tab_custom_using);

        img_status_battery = (ImageView) view.findViewById(R.id.img_status_battery);
    }


    public void onButtonPressed(String msgFromHome) {
        // Null after onDetach, so a call made while detached does nothing.
        if (mListener != null) {
            mListener.onHomeFragmentInteraction(msgFromHome);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException before the listener check.
        this.mActivity = (Activity) context;

        // Attaching to a host without the listener fails at once instead of at the first
        // onButtonPressed.
        if (context instanceof OnHomeFragmentInteractionListener) {
            mListener = (OnHomeFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement " +
                    "OnConnectFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference makes later onButtonPressed calls no-ops and does not keep the
        // old activity reachable.
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public interface OnHomeFragmentInteractionListener {
        public void onHomeFragmentInteraction(String msgFromHome);
    }

    public void initFragments() {
        // All five mode fragments are added and hidden in a single transaction, so they appear
        // together or not at all.
        manager = getActivity().getSupportFragmentManager();
        ft = manager.beginTransaction();
        // After the activity is recreated, the manager already holds the restored mode fragments.
        relaxFragment = (RelaxFragment) manager.findFragmentByTag("relaxFragment");
        sportsFragment = (SportsFragment) manager.findFragmentByTag("sportsFragment");
        burningFragment = (BurningFragment) manager.findFragmentByTag("burningFragment");
        musicFragment = (MusicFragment) manager.findFragmentByTag("musicFragment");
        customFragment = (CustomFragment) manager.findFragmentByTag("customFragment");
        if (relaxFragment != null) {
            // They were added together, and keep the shown or hidden state they had.
            return;
        }
        if (relaxFragment == null) {
            relaxFragment = RelaxFragment.newInstance(null, null);
            ft.add(R.id.fragment_container, relaxFragment, "relaxFragment");
        }
        // Each fragment is added under its own tag; hideFragment and stopCurrentMode find it again
        // by that tag.
        if (sportsFragment == null) {
            sportsFragment = SportsFragment.newInstance(null, null);
            ft.add(R.id.fragment_container, sportsFragment, "sportsFragment");
        }
        if (burningFragment == null) {
            burningFragment = BurningFragment.newInstance(null, null);
            ft.add(R.id.fragment_container, burningFragment, "burningFragment");
        }
        if (musicFragment == null) {
            musicFragment = MusicFragment.newInstance(null, null);
            ft.add(R.id.fragment_container, musicFragment, "musicFragment");
        }
        if (customFragment == null) {
            customFragment = CustomFragment.newInstance(null, null);
            ft.add(R.id.fragment_container, customFragment, "customFragment");
        }
        // Everything is hidden, so the container shows no mode until a tab is tapped.
        ft.hide(relaxFragment);
        ft.hide(sportsFragment);
        ft.hide(burningFragment);
        ft.hide(musicFragment);
        ft.hide(customFragment);
        // commit only schedules the transaction; the fragments are added later on the main thread,
        // not before this method returns.
        ft.commit();
    }

    // 点击mode底bar栏
    @Override
    public void onClick(View v) {
        // Flags are reset before the switch clears the entry of the tapped tab, so no earlier tap
        // carries over.
        setModeFlagTrue();
        manager = getActivity().getSupportFragmentManager();
        ft = manager.beginTransaction();
        // Hides every known fragment, this home fragment included if it is registered as
        // "homeFragment", and refreshes the cached fields from the manager so the switch below
        // sees the current instances.
        hideFragment(manager, ft);
        switch (v.getId()) {

            case R.id.relativeLayout_relax:
                modeFalg[0] = false;
                // Null only when no fragment with this tag was found; it is then created and added
                // in the same transaction that shows it.
                if (relaxFragment == null) {
                    relaxFragment = RelaxFragment.newInstance(null, null);
                    ft.add(R.id.fragment_container, relaxFragment, "relaxFragment");
                }
                ft.show(relaxFragment);
                break;

            case R.id.relativeLayout_sports:
                modeFalg[1] = false;
                if (sportsFragment == null) {
                    sportsFragment = SportsFragment.newInstance(null, null);
                    ft.add(R.id.fragment_container, sportsFragment, "sportsFragment");
                }
                ft.show(sportsFragment);
                break;

            case R.id.relativeLayout_burning:

                modeFalg[2] = false;
                if (burningFragment == null) {
                    burningFragment = BurningFragment.newInstance(null, null);
                    ft.add(R.id.fragment_container, burningFragment, "burningFragment");
                }
                ft.show(burningFragment);
                break;

            case R.id.relativeLayout_music:
                modeFalg[3] = false;
                if (musicFragment == null) {
                    musicFragment = MusicFragment.newInstance(null, null);
                    ft.add(R.id.fragment_container, musicFragment, "musicFragment");
                }
                ft.show(musicFragment);
                break;

            case R.id.relativeLayout_custom:

                modeFalg[4] = false;
                if (customFragment == null) {
                    customFragment = CustomFragment.newInstance(null, null);
                    ft.add(R.id.fragment_container, customFragment, "customFragment");
                }
                ft.show(customFragment);
                break;

            // An unknown id leaves every flag true, so all fragments stay hidden and every running
            // mode is stopped.
            default:
                break;

        }
        // Called after the switch so it uses the refreshed fields and the updated flags; the
        // tapped mode's flag is false, so it keeps running.
        stopCurrentMode(modeFalg);
        // One commit applies the hides, any add and the show together.
        ft.commit();
    }

    //隐藏所有fragment
    private void hideFragment(FragmentManager manager, FragmentTransaction ft) {
        // Casts depend on each tag holding the expected class; a different fragment under the same
        // tag throws ClassCastException.
        cFragment = (ConnectFragment) getActivity().getSupportFragmentManager()
                .findFragmentByTag("connectFragment");
        hFragment = (HomeFragment) getActivity().getSupportFragmentManager()
                .findFragmentByTag("homeFragment");
        mFragment = (MoreFragment) getActivity().getSupportFragmentManager()
                .findFragmentByTag("moreFragment");
        relaxFragment = (RelaxFragment) getActivity().getSupportFragmentManager()
                .findFragmentByTag("relaxFragment");
        sportsFragment = (SportsFragment) getActivity().getSupportFragmentManager()
                .findFragmentByTag("sportsFragment");
        burningFragment = (BurningFragment) getActivity().getSupportFragmentManager()
                .findFragmentByTag("burningFragment");
        musicFragment = (MusicFragment) getActivity().getSupportFragmentManager()
                .findFragmentByTag("musicFragment");
        customFragment = (CustomFragment) getActivity().getSupportFragmentManager()
                .findFragmentByTag("customFragment");

        // Each hide is guarded because a fragment may not have been added yet, for example before
        // initFragments' commit has run.
        if (hFragment != null)
            ft.hide(hFragment);
        if (cFragment != null)
            ft.hide(cFragment);
        if (mFragment != null)
            ft.hide(mFragment);

        if (relaxFragment != null)
            ft.hide(relaxFragment);
        if (sportsFragment != null)
            ft.hide(sportsFragment);
        if (burningFragment != null)
            ft.hide(burningFragment);
        if (customFragment != null)
            ft.hide(customFragment);
        if (musicFragment != null)
            ft.hide(musicFragment);
    }

    //设置连接状态的widget
    public void setWidgetState(String state) {
        // A switch on a null String throws NullPointerException; any string other than the two
        // below leaves the widgets unchanged.
        switch (state) {
            case "connected":
                img_status_connect_state.setImageResource(R.mipmap.ic_connected);
                tv_connect_state.setText(R.string.connect_state);
                break;
            case "disconnect":
                img_status_connect_state.setImageResource(R.mipmap.ic_not_connected);
                tv_connect_state.setText(R.string.disconnect_state);
                break;
            default:
                break;
        }
    }

    //模式点击状态/点击功能模式的时候更新界面
    public void setModeClicked(String mode, Boolean clicked) {
        // Resets all five tabs first so at most one is highlighted; with clicked false this reset
        // is the whole effect, so setModeClicked("relax", false) clears the highlight and leaves
        // the mode texts and image unchanged.
        setModeDefaultBgAndInVisible();
        switch (mode) {
            case "relax":
                // Clicked also sets both the running-mode and recently-used labels, plus the
                // recently used image, to this mode.
                if (clicked) {
                    rl_relax_mode_bg.setBackgroundResource(R.mipmap.selected);
                    img_relax_tab_using.setVisibility(View.VISIBLE);
                    tv_using_mode.setText(R.string.mode_relax_text);
                    tv_recently_used_mode.setText(R.string.mode_relax_text);
                    img_mode_recently_used.setImageResource(R.mipmap.bg_status_relax);
                }
                break;
            case "sports":
                if (clicked) {
                    rl_sports_mode_bg.setBackgroundResource(R.mipmap.selected);
                    img_sports_tab_using.setVisibility(View.VISIBLE);
                    tv_using_mode.setText(R.string.mode_sports_text);
                    tv_recently_used_mode.setText(R.string.mode_sports_text);
                    img_mode_recently_used.setImageResource(R.mipmap.bg_status_sports);
                }
                break;
            case "burning":
                if (clicked) {
                    rl_burning_mode_bg.setBackgroundResource(R.mipmap.selected);
                    img_burning_tab_using.setVisibility(View.VISIBLE);
                    tv_using_mode.setText(R.string.mode_burning_text);
                    tv_recently_used_mode.setText(R.string.mode_burning_text);
                    img_mode_recently_used.setImageResource(R.mipmap.bg_status_burning);
                }
                break;
            case "music":
                if (clicked) {
                    rl_music_mode_bg.setBackgroundResource(R.mipmap.selected);
                    img_music_tab_using.setVisibility(View.VISIBLE);
                    tv_using_mode.setText(R.string.mode_music_text);
                    tv_recently_used_mode.setText(R.string.mode_music_text);
                    img_mode_recently_used.setImageResource(R.mipmap.bg_status_music);
                }
                break;
            case "custom":
                if (clicked) {
                    rl_custom_mode_bg.setBackgroundResource(R.mipmap.selected);
                    img_custom_tab_using.setVisibility(View.VISIBLE);
                    tv_using_mode.setText(R.string.mode_zj_text);
                    tv_recently_used_mode.setText(R.string.mode_zj_text);
                    img_mode_recently_used.setImageResource(R.mipmap.bg_status_zj);
                }
                break;
            default:
                break;
        }
    }

    //设定模式背景为默认状态并隐藏“正在使用框”
    private void setModeDefaultBgAndInVisible() {
        // Every tab gets the default background and an invisible marker; INVISIBLE keeps the
        // layout space, unlike GONE.
        rl_relax_mode_bg.setBackgroundResource(R.mipmap.tab_default);
        rl_sports_mode_bg.setBackgroundResource(R.mipmap.tab_default);
        rl_burning_mode_bg.setBackgroundResource(R.mipmap.tab_default);
        rl_music_mode_bg.setBackgroundResource(R.mipmap.tab_default);
        rl_custom_mode_bg.setBackgroundResource(R.mipmap.tab_default);
        img_relax_tab_using.setVisibility(View.INVISIBLE);
        img_sports_tab_using.setVisibility(View.INVISIBLE);
        img_burning_tab_using.setVisibility(View.INVISIBLE);
        img_music_tab_using.setVisibility(View.INVISIBLE);
        img_custom_tab_using.setVisibility(View.INVISIBLE);
    }

    //设置总时间和当前模式时间更新
    public void setTextUpdate(String used, String time) {
        // used is shown exactly as given, while time gets an "00:" prefix, so "05:30" is shown as
        // "00:05:30".
        tv_time_used.setText(used);
        tv_using_mode_time.setText("00:" + time);
    }

    //点击模式停止当前模式
    public void stopCurrentMode(boolean[] modeFalg) {
        // A mode is stopped only when its fragment exists, it reports running through start_stop,
        // and its flag allows it; the stop goes through performClick, which runs the same listener
        // as a user tap on that control.
        if (relaxFragment != null && relaxFragment.start_stop && modeFalg[0]) {
            relaxFragment.rl_start_stop.performClick();
        }
        if (sportsFragment != null && sportsFragment.start_stop && modeFalg[1]) {
            sportsFragment.rl_start_stop.performClick();
        }
        if (burningFragment != null && burningFragment.start_stop && modeFalg[2]) {
            burningFragment.rl_start_stop.performClick();
        }
        if (musicFragment != null && musicFragment.start_stop && modeFalg[3]) {
            // The music fragment is stopped through its imgPause view, while the others use
            // rl_start_stop.
            musicFragment.imgPause.performClick();
        }
        if (customFragment != null && customFragment.start_stop && modeFalg[4]) {
            customFragment.rl_start_stop.performClick();
        }
    }

    //模式运行时断开连接，无命令停止当前模式
    public void stopCurrentModeWithoutCommand() {
        // Ignores modeFalg and calls stopWithoutCommand on every running mode, using the
        // references last set by initFragments or hideFragment.
        if (relaxFragment != null && relaxFragment.start_stop) {
            relaxFragment.stopWithoutCommand();
        }
        if (sportsFragment != null && sportsFragment.start_stop) {
            sportsFragment.stopWithoutCommand();
        }
        if (burningFragment != null && burningFragment.start_stop) {
            burningFragment.stopWithoutCommand();
        }
        if (musicFragment != null && musicFragment.start_stop) {
            musicFragment.stopWithoutCommand();
        }
        if (customFragment != null && customFragment.start_stop) {
            customFragment.stopWithoutCommand();
        }
    }

    //设置所有点击flag全true
    public void setModeFlagTrue() {
        // Sets all five entries to true, so stopCurrentMode would stop every running mode until
        // onClick clears one entry.
        for (int i = 0; i < modeFalg.length; i++) {
            modeFalg[i] = true;
        }
    }
}
