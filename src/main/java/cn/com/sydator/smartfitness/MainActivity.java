/*
 * Builds the tab screens and the BLE layer, asks for the runtime permissions scanning needs, and
 * starts a scan for DEVICE_NAME once they are held. Mode fragments report commands as strings, and
 * each listener method finds its fragment by tag and reads status, mode, level and levelData from
 * its public fields. onModeCommand then writes them through BleHelper. Tab clicks hide every
 * fragment and show one. The music permission request shares the permission callback with the BLE
 * one and is sent again through musicRequestLost.
 */
package cn.com.sydator.smartfitness;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import cn.com.sydator.smartfitness.music.MusicAdapter;
import cn.com.sydator.www.otalibrary.BleService;

/**
 * The start: hosts the connect, home and more screens under a bottom bar, owns the BLE layer and
 * turns the fragments' commands into FFF4 writes.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        HomeFragment.OnHomeFragmentInteractionListener,
        RelaxFragment.OnRelaxFragmentInteractionListener,
        SportsFragment.OnSportsFragmentInteractionListener,
        BurningFragment.OnBurningFragmentInteractionListener,
        CustomFragment.OnCustomFragmentInteractionListener,
        MusicFragment.OnMusicFragmentInteractionListener {

    private static final String DEVICE_NAME = "KS-FG5";
    private static final int REQUEST_BLE = 1;
    // MusicFragment asks for storage and record audio with this code.
    private static final int REQUEST_MUSIC = 2;
    // Set when the music request came while the BLE request was open, and Android cancelled it.
    private boolean musicRequestLost;

    /**
     * Mode of the last start or stop sent, set just before the write begins.
     */
    public int currentMode;
    public BleHelper bleHelper;
    private BleService bleService;

    private TextView tab_connect, tab_home, tab_more;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tab_connect = (TextView) findViewById(R.id.tab_connect);
        tab_home = (TextView) findViewById(R.id.tab_home);
        tab_more = (TextView) findViewById(R.id.tab_more);
        tab_connect.setOnClickListener(this);
        tab_home.setOnClickListener(this);
        tab_more.setOnClickListener(this);

        // Nothing is connected until connectSuccess clears it.
        BleHelper.disconnectFlag = true;
        // Every callback setter below runs before scan_normal further down is called.
        bleService = new BleService(this);
        bleHelper = new BleHelper(this, bleService);
        bleHelper.setScanListenerCallback();
        bleHelper.setConnectListenerCallback();
        bleHelper.setReadListenerCallback();
        bleHelper.setWriteListenerCallback();
        bleHelper.setNotificationOrIndicateListenerCallback();
        bleHelper.setDescriptorWriteCallback();
        bleHelper.setOTARequestListenerCallback();
        bleHelper.setOTAConfirmListenerCAllback();
        bleHelper.setOTATransmitDataListenerCallback();
        bleHelper.setOTASuccessListenerCallback();

        // On recreation the FragmentManager restores the three fragments under their tags, so
        // adding them again would stack copies. The connect screen is the one left showing.
        if (savedInstanceState == null) {
            HomeFragment homeFragment = HomeFragment.newInstance(null, null);
            MoreFragment moreFragment = new MoreFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new ConnectFragment(), "connectFragment")
                    .add(R.id.fragment_container, homeFragment, "homeFragment")
                    .add(R.id.fragment_container, moreFragment, "moreFragment")
                    .hide(homeFragment)
                    .hide(moreFragment)
                    .commit();
            selectTab(tab_connect);
        }

        // From Android 12 (API 31), scanning and connecting need BLUETOOTH_SCAN and
        // BLUETOOTH_CONNECT; earlier versions need fine location instead. granted stays true only
        // if every entry is held; otherwise the scan waits for onRequestPermissionsResult.
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
                : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        boolean granted = true;
        for (String permission : permissions) {
            granted &= ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            bleService.scan_normal(DEVICE_NAME, true);
        } else {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_BLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs before the result checks, so the lost music request is sent again once the BLE
        // dialog closes, whether BLE was granted, denied or cancelled. Trace: music asks while the
        // BLE dialog is open, its result comes back empty, musicRequestLost becomes true, and the
        // next REQUEST_BLE result sends it again.
        if (requestCode == REQUEST_BLE && musicRequestLost) {
            musicRequestLost = false;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO}, REQUEST_MUSIC);
        }
        if (grantResults.length == 0) {
            // Empty arrays mean the request was cancelled, not granted.
            musicRequestLost |= requestCode == REQUEST_MUSIC;
            return;
        }
        // One denied permission ends here: no scan, no music load, and nothing is asked again.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        if (requestCode == REQUEST_BLE) {
            bleService.scan_normal(DEVICE_NAME, true);
        } else if (requestCode == REQUEST_MUSIC) {
            // What MusicFragment does itself when the permissions are already held.
            MusicFragment musicFragment = (MusicFragment) findFragment("musicFragment");
            // Needs a fragment under "musicFragment". The service is started before binding
            // because binding with flags 0 does not create it.
            musicFragment.getMusic();
            startService(musicFragment.AudioPlayerServiceIntent);
            bindService(musicFragment.AudioPlayerServiceIntent, musicFragment.musicConn, 0);
            musicFragment.musicBound = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Disconnects the band while the activity and its BLE objects still exist.
        bleHelper.setDisconnect();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_connect:
                showOnly("connectFragment");
                selectTab(tab_connect);
                break;
            case R.id.tab_home:
                showOnly("homeFragment");
                updateHomeButton();
                break;
            case R.id.tab_more:
                showOnly("moreFragment");
                selectTab(tab_more);
                // Refreshes the name and MAC labels each time the more tab opens.
                bleHelper.setNameMac();
                break;
        }
    }

    /**
     * Marks home as the current tab; a mode screen belongs to home.
     */
    public void updateHomeButton() {
        selectTab(tab_home);
    }

    private void selectTab(TextView tab) {
        tab_connect.setSelected(tab == tab_connect);
        tab_home.setSelected(tab == tab_home);
        tab_more.setSelected(tab == tab_more);
    }

    private Fragment findFragment(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Hides every fragment the manager holds, mode screens included, then shows the tagged one in
     * the same transaction; commit takes effect later, not at once. The tag must name a fragment
     * that has been added.
     */
    private void showOnly(String tag) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        for (Fragment fragment : manager.getFragments()) {
            ft.hide(fragment);
        }
        ft.show(manager.findFragmentByTag(tag));
        ft.commit();
    }

    private void showHome() {
        showOnly("homeFragment");
        updateHomeButton();
    }

    /**
     * "start" and "stop" send the mode byte, "change_level" the fragment's levelData and "back"
     * returns home.
     */
    private void onModeCommand(String command, int status, int mode, int level, byte[] levelData) {
        switch (command) {
            case "start":
            case "stop":
                // start and stop build the same frame and differ only in the status the fragment
                // set first (1 start, 0 stop): a Burning start at level 4 passes status 1, mode 3,
                // level 4. Any other string matches no case and does nothing.
                currentMode = mode;
                bleHelper.sendModeAndLevelToFFF4(DataFormat.getFFF4FixedModeData(status, mode, level));
                break;
            case "change_level":
                // The fragment rebuilt levelData just before it sent change_level.
                bleHelper.sendLevelChangedData(levelData);
                break;
            case "back":
                showHome();
                break;
        }
    }

    @Override
    public void onHomeFragmentInteraction(String msgFromHome) {
        if ("update".equals(msgFromHome)) {
            HomeFragment homeFragment = (HomeFragment) findFragment("homeFragment");
            // Home's widgets follow disconnectFlag: true gives "disconnect", false gives
            // "connected".
            homeFragment.setWidgetState(BleHelper.disconnectFlag ? "disconnect" : "connected");
        }
    }

    @Override
    public void onRelaxFragmentInteraction(String uri) {
        // Each fragment sets its fields before it calls its listener, so the frame carries the new
        // state.
        RelaxFragment f = (RelaxFragment) findFragment("relaxFragment");
        onModeCommand(uri, f.status, f.mode, f.level, f.levelData);
    }

    @Override
    public void onSportsFragmentInteraction(String uri) {
        SportsFragment f = (SportsFragment) findFragment("sportsFragment");
        onModeCommand(uri, f.status, f.mode, f.level, f.levelData);
    }

    @Override
    public void onBurningFragmentInteraction(String uri) {
        BurningFragment f = (BurningFragment) findFragment("burningFragment");
        onModeCommand(uri, f.status, f.mode, f.level, f.levelData);
    }

    @Override
    public void onCustomFragmentInteraction(String command) {
        CustomFragment f = (CustomFragment) findFragment("customFragment");
        onModeCommand(command, f.status, f.mode, f.level, f.levelData);
    }

    @Override
    public void onMusicFragmentInteraction(String command, int level) {
        final MusicFragment f = (MusicFragment) findFragment("musicFragment");
        if ("start".equals(command)) {
            // The write callback of this one sends the music level next.
            currentMode = f.mode;
            bleHelper.sendMusicModeAndLevelToFFF4(DataFormat.getFFF4FixedModeData(f.status, f.mode, f.level));
        } else if ("pop".equals(command)) {
            // Lists the fragment's songs in a dialog; a tap hands the row index back to
            // onListItemClick.
            MusicAdapter adapter = new MusicAdapter();
            adapter.setMusic(f.getMusicForPop());
            new AlertDialog.Builder(this).setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    f.onListItemClick(which);
                }
            }).show();
        } else {
            // Any other command, such as stop, change_level or back, takes the shared path with
            // the music fragment's fields.
            onModeCommand(command, f.status, f.mode, f.level, f.levelData);
        }
    }
}
