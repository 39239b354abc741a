/*
 * These Robolectric tests drive the app's link to the band through the KsFg5Band host. After
 * Launcher.connect they check what the app wrote to fff7, fff4 and the notification descriptors.
 * They then push battery notifications, state notifications and link drops, and read the effects
 * back from the home and relax fragments. The last test uses BleService directly, checking its
 * short-UUID map and that its write and changed listeners fire only after their callback gates are
 * enabled. Each test stores its own Launcher in the app field, which every view helper reads.
 */
package cn.com.sydator.smartfitness;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.sydator.www.otalibrary.BleService;
import cn.com.sydator.www.otalibrary.ConnectListener;

import host.KsFg5Band;
import host.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class BandConnectionTest {

    /**
     * Set by connected() or directly by a test; home(), connectText(), scanImage() and
     * batteryIcon() all read app.activity, so they must only be called after it is assigned.
     */
    private Launcher app;

    /**
     * Builds a fresh Launcher, runs its connect step and keeps it in app so the view helpers can
     * reach the activity.
     */
    private Launcher connected() throws Exception {
        app = new Launcher();
        app.connect();
        return app;
    }

    private HomeFragment home() {
        return (HomeFragment) app.activity.getSupportFragmentManager().findFragmentByTag("homeFragment");
    }

    private String connectText() {
        return ((TextView) home().getView().findViewById(R.id.tv_connect_text)).getText().toString();
    }

    private ImageView scanImage() {
        return (ImageView) app.activity.findViewById(R.id.img_scan);
    }

    private int batteryIcon() {
        // Robolectric's drawable shadow reports the resource id the drawable was created from, so
        // the tests compare R.mipmap ids rather than pixels.
        return shadowOf(home().img_status_battery.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void connectWritesTimeThenEnablesNotificationsThenWrites112() throws Exception {
        connected();
        // written() returns copies of the values the band recorded for fff7, oldest first, so
        // index 0 is the first write after the link came up: the time packet.
        byte[] time = app.band.written("fff7").get(0);
        Calendar now = Calendar.getInstance();
        assertEquals(8, time.length);
        assertEquals(0, time[0]);
        // The year is split little-endian over bytes 1 and 2, low byte first; masking each with
        // 0xFF stops a low byte above 0x7F from turning negative when widened to int.
        assertEquals(now.get(Calendar.YEAR), (time[1] & 0xFF) | (time[2] & 0xFF) << 8);
        // Calendar months count from zero, so the band receives 1 to 12.
        assertEquals(now.get(Calendar.MONTH) + 1, time[3]);
        // descriptor() gives the last value written to that characteristic's 0x2902 descriptor, so
        // these two asserts prove notifications were switched on for battery and fff4.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, app.band.descriptor("2a19"));
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, app.band.descriptor("fff4"));
        // The write gate let only the fff7 callback through, so nothing follows the 112.
        assertEquals(1, app.band.written("fff4").size());
        // That single fff4 write is the one-byte value 112.
        assertArrayEquals(new byte[]{112}, app.band.written("fff4").get(0));
        // A null animation means the scan image stopped rotating once the band connected.
        assertNull(scanImage().getAnimation());
        assertEquals("connected", connectText());
    }

    @Test
    public void batteryNotificationsPickTheIcon() throws Exception {
        connected();
        // Pairs of notified level and expected icon: 45 gives the 50 icon, 60 the 80 icon, 20 the
        // 20 icon, and both 90 and the out-of-range 110 give the 100 icon. Rising and falling
        // levels are mixed, so a stale icon left from the last step would fail.
        int[][] levelToIcon = {{45, R.mipmap.ic_electricity_50}, {90, R.mipmap.ic_electricity_100},
                {110, R.mipmap.ic_electricity_100}, {60, R.mipmap.ic_electricity_80},
                {20, R.mipmap.ic_electricity_20}};
        for (int[] pair : levelToIcon) {
            app.band.notifyBattery(pair[0]);
            Launcher.idle();
            assertEquals("level " + pair[0], pair[1], batteryIcon());
        }
    }

    @Test
    public void bandStateSwitchesModeLevelAndRunning() throws Exception {
        connected();
        // State byte layout: bit 7 start/stop, bits 4-6 mode, bits 0-3 level. 0x92 is 1001 0010:
        // started, mode 1, level 2. The asserts read this as relax shown and running, level 2,
        // currentMode 1.
        app.band.notifyState(0x92);
        Launcher.idle();
        RelaxFragment relax = (RelaxFragment) app.activity.getSupportFragmentManager().findFragmentByTag("relaxFragment");
        assertFalse(relax.isHidden());
        assertTrue(relax.start_stop);
        assertEquals(2, relax.level);
        assertEquals(1, app.activity.currentMode);

        // 0xFF (mode 7, level 15) and 0xE5 (mode 6, level 5) both have bit 7 set; after them relax
        // must still be running.
        app.band.notifyState(0xFF);
        app.band.notifyState(0xE5);
        Launcher.idle();
        assertTrue(relax.start_stop);

        // 0x14 is 0001 0100: bit 7 clear, so stopped, with mode 1 and level 4.
        app.band.notifyState(0x14);
        Launcher.idle();
        assertFalse(relax.start_stop);
        assertEquals(4, relax.level);
        // Band-reported changes are not echoed back.
        assertEquals(1, app.band.written("fff4").size());
    }

    @Test
    public void dropStopsTheModeAndOnly133ScansAgain() throws Exception {
        connected();
        app.band.notifyState(0x92);
        Launcher.idle();
        RelaxFragment relax = (RelaxFragment) app.activity.getSupportFragmentManager().findFragmentByTag("relaxFragment");
        // Counts the GATT objects opened on the band's device so far, so the later asserts can
        // tell whether a reconnect opened a new one.
        int gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(KsFg5Band.ADDRESS)).getBluetoothGatts().size();

        // A non-zero status skips notifyDisconnection and calls the app's onConnectionStateChange
        // with that status and STATE_DISCONNECTED.
        app.band.drop(8);
        Launcher.idle();
        assertFalse(relax.start_stop);
        assertEquals("disconnect", connectText());
        assertNotNull(scanImage().getAnimation());
        // After status 8 the GATT count is unchanged, so no new connection was opened.
        assertEquals(gatts, shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(KsFg5Band.ADDRESS)).getBluetoothGatts().size());

        app.band.drop(133);
        Launcher.idle();
        // Status 133 makes the app open exactly one more GATT.
        assertEquals(gatts + 1, shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(KsFg5Band.ADDRESS)).getBluetoothGatts().size());
    }

    @Test
    public void serviceMapsShortUuidsAndGatesCallbacks() throws Exception {
        // No connect here. acceptConnection takes the GATT opened last, so it serves the one
        // connect_normal opens below rather than any the Launcher opened earlier.
        app = new Launcher();
        BleService ble = new BleService(app.activity);
        final HashMap<String, BluetoothGattCharacteristic> map = new HashMap<>();
        // One-element arrays and the final map let the anonymous listener hand values out, because
        // captured locals must be effectively final.
        final BluetoothGatt[] gatt = new BluetoothGatt[1];
        ble.setConnectListener(new ConnectListener() {
            @Override
            public void connectSuccess(BluetoothGatt g, HashMap<String, BluetoothGattCharacteristic> m) {
                gatt[0] = g;
                map.putAll(m);
            }

            @Override
            public void connectFailed(BluetoothGatt g, int status, int newState) {
            }

            @Override
            public void notInPairingState() {
            }
        });
        // The lambdas can only capture effectively final locals, so the counts live in mutable
        // AtomicIntegers.
        AtomicInteger writes = new AtomicInteger();
        AtomicInteger changes = new AtomicInteger();
        ble.setWriteListener((g, c, s) -> writes.incrementAndGet());
        ble.setChangedListener((g, c) -> changes.incrementAndGet());
        ble.connect_normal(KsFg5Band.ADDRESS);
        app.band.acceptConnection();
        // The band offers exactly fff4, fff7 and 2a19. Set equality therefore proves that each was
        // keyed by its four-hex short UUID and that nothing else was added.
        assertEquals(new HashSet<>(Arrays.asList("fff4", "fff7", "2a19")), map.keySet());

        BluetoothGattCharacteristic fff7 = map.get("fff7");
        fff7.setValue(new byte[]{1});
        ble.setWriteCallbackEnable(true);
        gatt[0].writeCharacteristic(fff7);
        gatt[0].writeCharacteristic(fff7);
        // Two writes with the gate enabled give one listener call, so the write gate passes a
        // single callback.
        assertEquals(1, writes.get());

        app.band.notifyBattery(50);
        // Before the notification gate is enabled, a battery notification reaches no listener.
        assertEquals(0, changes.get());
        ble.setNotificationOrIndicateCallbackEnable(true);
        app.band.notifyBattery(50);
        app.band.notifyBattery(40);
        // Once enabled, both later notifications are counted, so this gate stays open.
        assertEquals(2, changes.get());
    }
}
