/*
 * Connects an Android Bluetooth LE fitness device to the app's UI by installing listener objects
 * on a BleService, one listener per set method. After a connection succeeds, a chain of callbacks
 * runs the setup steps one at a time: a background thread writes the current time to fff7, that
 * write's completion enables notifications on 2a19, the 2a19 descriptor write enables
 * notifications on fff4, and the fff4 descriptor write sends a first byte to fff4. Incoming
 * notifications are posted to the UI thread, where they update the battery icon or bring the app's
 * mode, level and start/stop state in line with the device. Fragment references are cached in
 * fields and must be refreshed with getFragments before use. The send methods write to fff4
 * through the gatt and characteristic map saved at connection time.
 */
package cn.com.sydator.smartfitness;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.util.Log;

import cn.com.sydator.www.otalibrary.BleService;
import cn.com.sydator.www.otalibrary.ChangedListener;
import cn.com.sydator.www.otalibrary.ConnectListener;
import cn.com.sydator.www.otalibrary.DescriptorWriteListener;
import cn.com.sydator.www.otalibrary.ReadListener;
import cn.com.sydator.www.otalibrary.ScanListener;
import cn.com.sydator.www.otalibrary.WriteListener;
import cn.com.sydator.www.otalibrary.otaouterinterface.OTAConfirmListener;
import cn.com.sydator.www.otalibrary.otaouterinterface.OTARequestListener;
import cn.com.sydator.www.otalibrary.otaouterinterface.OTASuccessListener;
import cn.com.sydator.www.otalibrary.otaouterinterface.OTATransmitDataListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class BleHelper {

    private static final String TAG = "SmartFitness";
    private Context context;
    private BleService bleService;
    private MainActivity mainActivity;

    /**
     * Set in connectSuccess and used by every send method and by setDisconnect; it is null until
     * the first connection.
     */
    private BluetoothGatt mGatt;
    /**
     * Characteristics of the connected device, keyed by short names such as fff4, 2a19 and fff7.
     * The send methods read fff4 from this map again before each write.
     */
    private HashMap<String, BluetoothGattCharacteristic> CharacteristicsMap;

    /**
     * Carries mode and level commands out and state notifications in. Every send method returns
     * without writing while this is null.
     */
    private BluetoothGattCharacteristic FFF4;
    /**
     * Its notifications drive the battery icon. They are enabled only once the fff7 time write has
     * completed.
     */
    private BluetoothGattCharacteristic _2a19;

    public BleHelper(Context context, BleService bleService) {
        this.context = context;
        // The context must be a MainActivity, or this cast throws ClassCastException. The activity
        // supplies runOnUiThread, the fragment manager and currentMode for the rest of the class.
        mainActivity = (MainActivity) context;
        this.bleService = bleService;

    }


    public void setScanListenerCallback() {
        bleService.setScanListener(new ScanListener() {
            @Override
            @SuppressLint("NewApi")
            public void new_api_listenr(int CALLBACK_TYPE, ScanResult scanResult) {
                Log.i(TAG, "------------扫描到-------------" + scanResult.getScanRecord().getDeviceName());
                // scan_normal is called with false here, where the 133 failure path passes true.
                // Each new-API result that reaches this listener then leads straight to a
                // connection attempt to its address.
                bleService.scan_normal("KS-FG5", false);
                bleService.connect_normal(scanResult.getDevice().getAddress());
            }

            @Override
            public void old_api_listener(BluetoothDevice device, int rssi, byte[] scanRecord) {
                // Results from the older scan API are only logged and never lead to a connection.
                Log.i(TAG, "------------old-api-------------" + device.getName());
            }
        });
    }

    /**
     * Static, so all BleHelper instances share it. It becomes true after any connect failure or
     * disconnect, and false only after a connection that exposes fff4.
     */
    public static boolean disconnectFlag;

    /**
     * Name and address saved on each successful connection, which setNameMac later shows on the
     * more fragment.
     */
    private String localName;
    private String devieMac;

    public void setConnectListenerCallback() {
        bleService.setConnectListener(new ConnectListener() {
            @Override
            public void connectSuccess(final BluetoothGatt g, HashMap<String, BluetoothGattCharacteristic> map) {
                Log.i(TAG, "------bleHelper------connectSuccess-------------");
                mGatt = g;
                CharacteristicsMap = map;

                // A missing characteristic gives null. Without fff4, disconnectFlag keeps its
                // previous value and the send methods do nothing.
                FFF4 = CharacteristicsMap.get("fff4");
                _2a19 = CharacteristicsMap.get("2a19");
                if (null != FFF4) {
                    disconnectFlag = false;
                }
                localName = g.getDevice().getName();
                devieMac = g.getDevice().getAddress();

                // fff7 receives the time written by subThreadToUpdateTimeAndAlarm. The completion
                // of that write starts the notification setup chain in the write listener.
                final BluetoothGattCharacteristic characteristic = map.get("fff7");

                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getFragments();
                        if (null != cFragment && null != hFragment) {
                            cFragment.stopTranslateAnimation();
                            hFragment.setWidgetState("connected");
                        }

                        // Write completions must reach the write listener, because the completed
                        // fff7 write is what moves the setup on to the next step.
                        bleService.setWriteCallbackEnable(true);

                        // The time write runs on its own thread because it sleeps until the next
                        // whole second, which must not block the UI thread.
                        subThreadToUpdateTimeAndAlarm(g, characteristic);
                    }
                });
            }

            @Override
            public void connectFailed(BluetoothGatt g, final int status, int newState) {
                Log.i(TAG, "------bleHelper------connectFailed/disconnect-------------" + status);
                disconnectFlag = true;
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only status 133 restarts scanning, with true; other failure statuses do
                        // not call scan_normal here.
                        if (status == 133) {
                            bleService.scan_normal("KS-FG5", true);
                        }
                        // Fragments are looked up again first, so stopCurrentMode and the widget
                        // updates act on the fragments that exist now and not on stale ones.
                        getFragments();

                        stopCurrentMode();

                        if (null != hFragment && null != cFragment) {
                            hFragment.setWidgetState("disconnect");
                            cFragment.setRotateAnimation();
                        }
                    }
                });
            }

            @Override
            public void notInPairingState() {

            }
        });
    }

    /**
     * Installs a read listener that ignores every read result.
     */
    public void setReadListenerCallback() {
        bleService.setReadListener(new ReadListener() {
            @Override
            public void characteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {

            }
        });
    }

    public void setWriteListenerCallback() {
        bleService.setWriteListener(new WriteListener() {
            @Override
            public void characteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                Log.i(TAG, "-------WriteListenerCallback-------" + characteristic.getUuid());
                Log.i(TAG, "-------WriteListenerCallback-------" + byteArrayToString(characteristic.getValue()));
                // After the fff7 time write completes, notifications on 2a19 are enabled next.
                // Descriptor callbacks are switched on so the descriptor listener sees that step
                // finish and can continue the chain.
                if (characteristic.getUuid().toString().contains("fff7")) {
                    bleService.setNotificationOrIndicateCallbackEnable(true);
                    bleService.setDescriptorWriteCallbackEnable(true);
                    bleService.setCharacteristicNotificationOrIndicate(_2a19, true, "notify");
                }
                // Every completed fff4 write that reaches this listener is followed by the music
                // level frame from sendMusicLevelToFFF4. This includes the setup write and writes
                // from the other send methods.
                if (characteristic.getUuid().toString().contains("fff4")) {
                    sendMusicLevelToFFF4();
                }
            }
        });
    }

    public void setNotificationOrIndicateListenerCallback() {
        bleService.setChangedListener(new ChangedListener() {
            @Override
            public void characteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
                if (characteristic.getUuid().toString().contains("2a19")) {
                    // The first byte is the battery value. It is held in a final local so the
                    // UI-thread runnable can read it after this callback returns.
                    final byte[] data = characteristic.getValue();
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateBattery(data[0]);
                        }
                    });
                    Log.i(TAG, "-NotificationOrIndicateListenerCallback------2a29----" + byteArrayToString(data));
                }
                if (characteristic.getUuid().toString().contains("fff4")) {
                    String strData = BleHelper.byteArrayToString(characteristic.getValue());
                    Log.i(TAG, "----------byteArrayToString---------" + strData);
                    // A value of exactly one 0xFF byte is ignored; any other value is decoded
                    // below.
                    if (strData.equals("FF")) return;
                    // bits 0-3: level, bits 4-6: mode, bit 7: start/stop
                    int to10 = Integer.valueOf(strData, 16);
                    Log.i(TAG, "----------strData,16to10---------" + to10);
                    final int level = to10 & 0x0f;
                    Log.i(TAG, "----------level---------" + level);

                    final int mode = (to10 & 0x70) >> 4;
                    Log.i(TAG, "----------mode---------" + mode);

                    final int startOrStop = (to10 & 0x80) >> 7;
                    Log.i(TAG, "----------startOrStop---------" + startOrStop);
                    // Three mode bits can also carry 0, 6 or 7, and those values change nothing in
                    // the UI.
                    if (mode > 0 && mode <= 5) {
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                syncCurrentModeAndLevel(mode, level, startOrStop);
                            }
                        });
                    }
                }
            }
        });
    }


    public void setDescriptorWriteCallback() {
        bleService.setDescriptorWriteListener(new DescriptorWriteListener() {
            @Override
            public void descriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                Log.i(TAG, "--------DescriptorWriteCallback---------" + descriptor.getCharacteristic().getUuid().toString());

                // Once the 2a19 notification descriptor is written, notifications on fff4 are
                // enabled as the next step. Each step waits for the previous callback because an
                // Android GATT connection carries out one operation at a time.
                if (descriptor.getCharacteristic().getUuid().toString().contains("2a19")) {
                    bleService.setDescriptorWriteCallbackEnable(true);
                    bleService.setCharacteristicNotificationOrIndicate(FFF4, true, "notify");
                }
                if (descriptor.getCharacteristic().getUuid().toString().contains("fff4")) {
                    // Final setup step: a one-byte value is written directly through the gatt.
                    // When that write's completion reaches the write listener, it triggers
                    // sendMusicLevelToFFF4.
                    FFF4.setValue(new byte[]{112});
                    g.writeCharacteristic(FFF4);
                }
            }
        });
    }


    /**
     * Installs OTA request listeners that take no action on either success or failure.
     */
    public void setOTARequestListenerCallback() {
        bleService.setOTARequestListener(new OTARequestListener() {
            @Override
            public void OTARequestFailed(BluetoothGatt gatt) {

            }

            @Override
            public void OTARequestSuccess(BluetoothGatt gatt) {

            }
        });
    }


    /**
     * Installs an OTA confirm listener that does nothing.
     */
    public void setOTAConfirmListenerCAllback() {
        bleService.setOTAConfirmListener(new OTAConfirmListener() {
            @Override
            public void OTAConfirm() {

            }
        });
    }

    /**
     * Installs an OTA progress listener that ignores the current and total counts.
     */
    public void setOTATransmitDataListenerCallback() {
        bleService.setOTATransmitDataListener(new OTATransmitDataListener() {
            @Override
            public void OTATransmitDataProcess(int currentp, int totalP) {

            }
        });
    }

    /**
     * Installs OTA result listeners that take no action on either outcome.
     */
    public void setOTASuccessListenerCallback() {
        bleService.setOTASuccessListener(new OTASuccessListener() {
            @Override
            public void OTAFailed(BluetoothGatt g, int status, int newState) {

            }

            @Override
            public void OTASuccess(BluetoothGatt g) {

            }
        });
    }


    /**
     * Cached fragment references, filled only by getFragments. Each one is null when the
     * activity's fragment manager has no fragment with the matching tag.
     */
    private ConnectFragment cFragment;
    private HomeFragment hFragment;
    private MoreFragment mFragment;
    private RelaxFragment relaxFragment;
    private SportsFragment sportsFragment;
    private BurningFragment burningFragment;
    private CustomFragment customFragment;
    private MusicFragment musicFragment;

    /**
     * Every lookup is by tag, so a fragment that has not been added leaves its field null, and the
     * null checks in the callers then skip it.
     */
    private void getFragments() {
        cFragment = (ConnectFragment) mainActivity.getSupportFragmentManager().findFragmentByTag("connectFragment");
        hFragment = (HomeFragment) mainActivity.getSupportFragmentManager().findFragmentByTag("homeFragment");
        mFragment = (MoreFragment) mainActivity.getSupportFragmentManager().findFragmentByTag("moreFragment");

        relaxFragment = (RelaxFragment) mainActivity.getSupportFragmentManager().findFragmentByTag("relaxFragment");
        sportsFragment = (SportsFragment) mainActivity.getSupportFragmentManager().findFragmentByTag("sportsFragment");
        burningFragment = (BurningFragment) mainActivity.getSupportFragmentManager().findFragmentByTag("burningFragment");
        musicFragment = (MusicFragment) mainActivity.getSupportFragmentManager().findFragmentByTag("musicFragment");
        customFragment = (CustomFragment) mainActivity.getSupportFragmentManager().findFragmentByTag("customFragment");
    }

    /**
     * Clicks the start/stop control of each relax, sports, burning or custom fragment that is
     * running; the music fragment is not touched. It relies on the references from the latest
     * getFragments call.
     */
    private void stopCurrentMode() {

        if (null != relaxFragment && relaxFragment.start_stop) {
            relaxFragment.rl_start_stop.performClick();
        }
        if (null != sportsFragment && sportsFragment.start_stop) {
            sportsFragment.rl_start_stop.performClick();
        }
        if (null != burningFragment && burningFragment.start_stop) {
            burningFragment.rl_start_stop.performClick();
        }
        if (null != customFragment && customFragment.start_stop) {
            customFragment.rl_start_stop.performClick();
        }
    }


    /**
     * Applies a decoded fff4 notification to the UI using the cached fragments without refreshing
     * them. It returns at once when no home fragment was found.
     */
    private void syncCurrentModeAndLevel(int mode, int level, int startOrStope) {

        if (null == hFragment) {
            return;
        }
        switch (mode) {
            case 1:
                // In every mode case, the home labels and the recently used image follow the
                // reported mode even when the mode's own fragment is missing.
                hFragment.tv_using_mode.setText(R.string.mode_relax_text);
                hFragment.tv_recently_used_mode.setText(R.string.mode_relax_text);
                hFragment.img_mode_recently_used.setImageResource(R.mipmap.bg_status_relax);
                // Levels outside 1 to 10, such as 0, leave the fragment's level and seek bar
                // unchanged.
                if (null != relaxFragment && level > 0 && level <= 10) {
                    relaxFragment.level = level;
                    relaxFragment.setLevelNoteBig(level);
                    relaxFragment.seekBar.setProgress(level);
                }
                // startOrStope comes from a single bit, so from the notification handler it is
                // always 0 or 1.
                if (null != relaxFragment && (startOrStope == 0 || startOrStope == 1)) {
                    // When the device reports the app's current mode, only the run state is
                    // matched. A stop from the device stops the session without sending a command
                    // back, while a start goes through the normal start/stop click handler.
                    if (mode == mainActivity.currentMode) {
                        if (relaxFragment.start_stop) {
                            if (startOrStope == 0) {
                                relaxFragment.stopWithoutCommand();
                            }
                        } else {
                            if (startOrStope == 1) {
                                relaxFragment.rl_start_stop.performClick();
                            }
                        }
                    } else {
                        // For a different mode, the running mode is stopped without a command,
                        // relax is opened from the home screen, and its dial and time display are
                        // reset to 1200. Only a reported start then starts it and records
                        // currentMode.
                        if (null != hFragment) {
                            hFragment.stopCurrentModeWithoutCommand();
                            hFragment.rl_relax_mode.performClick();
                            relaxFragment.circleSeekBar.setProgress(1200);
                            relaxFragment.currentProgress = 1200;
                            relaxFragment.tv_time_display.setText(relaxFragment.setDuring(1200));
                        }
                        if (startOrStope == 1) {
                            relaxFragment.startWithoutCommand();
                            mainActivity.currentMode = 1;
                            mainActivity.updateHomeButton();
                        }
                    }
                }
                break;
            case 2:
                // Sports follows the same steps as relax, with its own fragment and currentMode 2.
                hFragment.tv_using_mode.setText(R.string.mode_sports_text);
                hFragment.tv_recently_used_mode.setText(R.string.mode_sports_text);
                hFragment.img_mode_recently_used.setImageResource(R.mipmap.bg_status_sports);
                if (null != sportsFragment && level > 0 && level <= 10) {
                    sportsFragment.level = level;
                    sportsFragment.setLevelNoteBig(level);
                    sportsFragment.seekBar.setProgress(level);
                }
                if (null != sportsFragment && (startOrStope == 0 || startOrStope == 1)) {
                    if (mode == mainActivity.currentMode) {
                        if (sportsFragment.start_stop) {
                            if (startOrStope == 0) {
                                sportsFragment.stopWithoutCommand();
                            }
                        } else {
                            if (startOrStope == 1) {
                                sportsFragment.rl_start_stop.performClick();
                            }
                        }
                    } else {

                        if (null != hFragment) {
                            hFragment.stopCurrentModeWithoutCommand();
                            hFragment.rl_sports_mode.performClick();
                            sportsFragment.circleSeekBar.setProgress(1200);
                            sportsFragment.currentProgress = 1200;
                            sportsFragment.tv_time_display.setText(sportsFragment.setDuring(1200));
                        }
                        if (startOrStope == 1) {
                            sportsFragment.startWithoutCommand();
                            mainActivity.currentMode = 2;
                            mainActivity.updateHomeButton();
                        }
                    }
                }
                break;
            case 3:
                // Burning follows the same steps as relax, with its own fragment and currentMode
                // 3.
                hFragment.tv_using_mode.setText(R.string.mode_burning_text);
                hFragment.tv_recently_used_mode.setText(R.string.mode_burning_text);
                hFragment.img_mode_recently_used.setImageResource(R.mipmap.bg_status_burning);
                if (null != burningFragment && level > 0 && level <= 10) {
                    burningFragment.level = level;
                    burningFragment.setLevelNoteBig(level);
                    burningFragment.seekBar.setProgress(level);
                }
                if (null != burningFragment && (startOrStope == 0 || startOrStope == 1)) {
                    if (mode == mainActivity.currentMode) {
                        if (burningFragment.start_stop) {
                            if (startOrStope == 0) {
                                burningFragment.stopWithoutCommand();
                            }
                        } else {
                            if (startOrStope == 1) {
                                burningFragment.rl_start_stop.performClick();
                            }
                        }
                    } else {
                        if (null != hFragment) {
                            hFragment.stopCurrentModeWithoutCommand();
                            hFragment.rl_burning_mode.performClick();
                            burningFragment.circleSeekBar.setProgress(1200);
                            burningFragment.currentProgress = 1200;
                            burningFragment.tv_time_display.setText(burningFragment.setDuring(1200));
                        }
                        if (startOrStope == 1) {
                            burningFragment.startWithoutCommand();
                            mainActivity.currentMode = 3;
                            mainActivity.updateHomeButton();
                        }
                    }
                }
                break;
            case 4:
                // Custom follows the same steps as relax, with its own fragment and currentMode 4.
                hFragment.tv_using_mode.setText(R.string.mode_zj_text);
                hFragment.tv_recently_used_mode.setText(R.string.mode_zj_text);
                hFragment.img_mode_recently_used.setImageResource(R.mipmap.bg_status_zj);
                if (null != customFragment && level > 0 && level <= 10) {
                    customFragment.level = level;
                    customFragment.setLevelNoteBig(level);
                    customFragment.seekBar.setProgress(level);
                }
                if (null != customFragment && (startOrStope == 0 || startOrStope == 1)) {
                    if (mode == mainActivity.currentMode) {
                        if (customFragment.start_stop) {
                            if (startOrStope == 0) {
                                customFragment.stopWithoutCommand();
                            }
                        } else {
                            if (startOrStope == 1) {
                                customFragment.rl_start_stop.performClick();
                            }
                        }
                    } else {
                        if (null != hFragment) {
                            hFragment.stopCurrentModeWithoutCommand();
                            hFragment.rl_custom_mode.performClick();
                            customFragment.circleSeekBar.setProgress(1200);
                            customFragment.currentProgress = 1200;
                            customFragment.tv_time_display.setText(customFragment.setDuring(1200));
                        }
                        if (startOrStope == 1) {
                            customFragment.startWithoutCommand();
                            mainActivity.currentMode = 4;
                            mainActivity.updateHomeButton();
                        }
                    }
                }
                break;
            case 5:
                // Music differs from the other modes: its dial is not reset, and both the
                // same-mode start and the switch-and-start go through the imgPause click.
                hFragment.tv_using_mode.setText(R.string.mode_music_text);
                hFragment.tv_recently_used_mode.setText(R.string.mode_music_text);
                hFragment.img_mode_recently_used.setImageResource(R.mipmap.bg_status_music);
                if (null != musicFragment && level > 0 && level <= 10) {
                    musicFragment.level = level;
                    musicFragment.setLevelNoteBig(level);
                    musicFragment.seekBar.setProgress(level);
                }
                if (null != musicFragment && (startOrStope == 0 || startOrStope == 1)) {
                    if (mode == mainActivity.currentMode) {
                        if (musicFragment.start_stop) {
                            if (startOrStope == 0) {
                                musicFragment.stopWithoutCommand();
                            }
                        } else {
                            if (startOrStope == 1) {
                                musicFragment.imgPause.performClick();
                            }
                        }
                    } else {
                        if (null != hFragment) {
                            hFragment.stopCurrentModeWithoutCommand();
                            hFragment.rl_music_mode.performClick();
                        }
                        if (startOrStope == 1) {
                            musicFragment.imgPause.performClick();//start with command
                            mainActivity.currentMode = 5;
                            mainActivity.updateHomeButton();
                        }
                    }
                }
                break;
        }
    }


    /**
     * Milliseconds until the next whole second. Every call to getCurrentTimeHexStr writes it, and
     * the time-sync thread reads it.
     */
    private int subTime;

    // Builds "00" + little-endian year + month, day, hour, minute, second as hex;
    // subTime is set to the milliseconds left until the next full second.
    public StringBuffer getCurrentTimeHexStr() {
        StringBuffer sBuffer = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS");
        long currentTimeMillis = System.currentTimeMillis();
        String dateStr = simpleDateFormat.format(new Date(currentTimeMillis));
        String[] dateSplitArr = dateStr.split("-");
        // A millisecond field of 250 gives a subTime of 750, and a field of 0 gives a full 1000.
        subTime = 1000 - Integer.parseInt(dateSplitArr[dateSplitArr.length - 1]);
        sBuffer = new StringBuffer("00");
        String timeStr;
        // The last field, milliseconds, is only used for subTime and is not encoded.
        for (int i = 0; i < dateSplitArr.length - 1; i++) {
            timeStr = Integer.toHexString(Integer.parseInt(dateSplitArr[i]));
            // The year is padded to four hex digits and its two bytes are swapped, so a year of
            // hex abc becomes 0abc and then bc0a.
            if (i == 0) {
                if (timeStr.length() < 4) {
                    timeStr = "0" + timeStr;
                }
                timeStr = reverseSort(timeStr);
            }

            // Month, day, hour, minute and second each fit in one byte and are padded to two
            // digits, so 3 becomes 03 and 45 becomes 2d. The whole result is 16 hex digits, or
            // eight bytes.
            if (timeStr.length() < 2) {
                timeStr = "0" + timeStr;
            }
            sBuffer.append(timeStr);
        }

        return sBuffer;
    }

    public void subThreadToUpdateTimeAndAlarm(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sets subTime, the wait until the next full second.
                getCurrentTimeHexStr();
                try {
                    // If the sleep is interrupted, the time is still written afterwards.
                    Thread.sleep(subTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // A fresh reading is taken after the sleep so the seconds field has just turned
                // over. This call also overwrites subTime.
                byte[] byteArray = toByteArray(getCurrentTimeHexStr().toString());
                characteristic.setValue(byteArray);
                gatt.writeCharacteristic(characteristic);
            }
        }).start();
    }


    public static byte[] toByteArray(String hexString) {

        hexString = hexString.toLowerCase();
        // Two hex digits make one byte, so an odd-length string loses its last digit. For example,
        // 0a1f gives the bytes 0x0a and 0x1f, high digit first.
        final byte[] byteArray = new byte[hexString.length() / 2];
        int k = 0;
        for (int i = 0; i < byteArray.length; i++) {//因为是16进制，最多只会占用4位，转换成字节需要两个16进制的字符，高位在先
            byte high = (byte) (Character.digit(hexString.charAt(k), 16) & 0xff);
            byte low = (byte) (Character.digit(hexString.charAt(k + 1), 16) & 0xff);
            byteArray[i] = (byte) (high << 4 | low);
            k += 2;
        }
        return byteArray;
    }

    public static String byteArrayToString(byte[] bytes) {        // 一个byte为8位，可用两个十六进制位标识
        String hexString = null;
        // Null or empty input returns null rather than an empty string. Otherwise each byte
        // becomes two uppercase digits, so 0x0a and 0xff give 0AFF.
        if (bytes != null && bytes.length > 0) {
            StringBuffer sBuffer = new StringBuffer(bytes.length);
            String sTemp;
            for (byte overByte : bytes) {
                sTemp = String.format("%02X", overByte);
                sBuffer.append(sTemp);
            }
            hexString = sBuffer.toString();
        }
        return hexString;
    }

    private static String reverseSort(String timeStr) {
        StringBuffer sb = new StringBuffer();
        // Walks the two-digit pairs from last to first, so 0abc becomes bc0a. An odd final digit
        // is dropped, though the only caller passes four digits.
        for (int i = (timeStr.length() / 2) - 1; i > -1; i--) {
            int j = i * 2;
            sb.append(timeStr.substring(j, j + 2));
        }
        return sb.toString();
    }

    public void sendModeAndLevelToFFF4(byte currentLevel) {
        // Does nothing until a connection has set both FFF4 and mGatt.
        if (null == FFF4 || null == mGatt) {
            return;
        }
        // FFF4 is read from the saved map again before each write, here and in the other send
        // methods.
        FFF4 = CharacteristicsMap.get("fff4");
        // A one-byte command. Its completion, if it reaches the write listener, is followed by the
        // music level frame.
        FFF4.setValue(new byte[]{currentLevel});
        mGatt.writeCharacteristic(FFF4);
    }

    public void sendMusicModeAndLevelToFFF4(byte currentLevel) {
        if (null == FFF4 || null == mGatt) {
            return;
        }
        // Write callbacks are enabled again so this write's completion reaches the write listener,
        // which then sends the music level frame.
        bleService.setWriteCallbackEnable(true);//音乐切换 回调
        FFF4 = CharacteristicsMap.get("fff4");
        FFF4.setValue(new byte[]{currentLevel});
        mGatt.writeCharacteristic(FFF4);
    }

    public void sendMusicLevelToFFF4() {
        if (null == FFF4 || null == mGatt) {
            return;
        }
        // If the last getFragments call found no music fragment, the level defaults to 1.
        byte level = 1;
        if (null != musicFragment) {
            level = (byte) musicFragment.level;
        }
        FFF4 = CharacteristicsMap.get("fff4");
        // A three-byte frame whose last byte is the music level.
        FFF4.setValue(new byte[]{96, (byte) 0xFF, level});
        mGatt.writeCharacteristic(FFF4);
    }

    public void sendMusicChangeDBToFFF4(byte[] changeMusic) {
        if (null == FFF4 || null == mGatt) {
            return;
        }
        FFF4 = CharacteristicsMap.get("fff4");
        // The caller's bytes are written unchanged.
        FFF4.setValue(changeMusic);
        mGatt.writeCharacteristic(FFF4);
    }

    public void sendLevelChangedData(byte[] data) {
        if (null == FFF4 || null == mGatt) {
            return;
        }
        FFF4 = CharacteristicsMap.get("fff4");
        // The caller's bytes are written unchanged, just as in sendMusicChangeDBToFFF4.
        FFF4.setValue(data);
        mGatt.writeCharacteristic(FFF4);
    }

    public void setNameMac() {
        // Shows the name and address saved at the last connection; both are null before any
        // connection.
        getFragments();
        if (null != mFragment) {
            mFragment.tv_local_name.setText(localName);
            mFragment.tv_mac.setText(devieMac);
        }
    }

    private void updateBattery(byte data) {
        getFragments();
        // Buckets: 81 to 100 shows the full icon, 51 to 80 the 80 icon, 21 to 50 the 50 icon, and
        // 20 or below the 20 icon, so 65 gives the 80 icon. Values from 101 to 127 match no bucket
        // and leave the icon unchanged. Bytes above 127 read as negative and fall in the lowest
        // bucket.
        if (data > 80 && data <= 100) {
            if (null != hFragment) {
                hFragment.img_status_battery.setImageResource(R.mipmap.ic_electricity_100);
            }
        }
        if (data > 50 && data <= 80) {
            if (null != hFragment) {
                hFragment.img_status_battery.setImageResource(R.mipmap.ic_electricity_80);
            }
        }
        if (data > 20 && data <= 50) {
            if (null != hFragment) {
                hFragment.img_status_battery.setImageResource(R.mipmap.ic_electricity_50);
            }
        }
        if (data <= 20) {
            if (null != hFragment) {
                hFragment.img_status_battery.setImageResource(R.mipmap.ic_electricity_20);
            }
        }
    }

    public void setDisconnect() {
        if (null != mGatt) {
            // disconnect runs before close on the saved gatt. Before any connection, this method
            // does nothing.
            mGatt.disconnect();
            mGatt.close();
        }
    }
}
