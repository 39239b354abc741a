// Stand-in for the KS-FG5 fitness band (a BLE device), built on Robolectric's Bluetooth shadows.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The band advertises "KS-FG5" and, once the app has opened a GATT to it, offers fff4 (write +
 * notify), fff7 (write) and battery 2a19 (notify). It keeps every value the app writes.
 * Usage: {@link #advertise} before the app scans, {@link #acceptConnection} after it connected.
 */
public class KsFg5Band {

    public static final String NAME = "KS-FG5";
    public static final String ADDRESS = "C8:FD:19:4A:22:01";

    private final BluetoothDevice mDevice;
    private BluetoothGatt mGatt;
    private BluetoothGattCharacteristic mFff4;
    private BluetoothGattCharacteristic mBattery;
    private final Map<String, List<byte[]>> mWritten = new HashMap<>();
    private final Map<String, byte[]> mDescriptors = new HashMap<>();

    private KsFg5Band(BluetoothDevice device) {
        mDevice = device;
    }

    /** Turns Bluetooth on and leaves the band's advertisement for the app's next scan. */
    public static KsFg5Band advertise(Context context) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        byte[] name = NAME.getBytes(StandardCharsets.US_ASCII);
        byte[] adv = new byte[3 + 2 + name.length];
        adv[0] = 2;                          // flags: LE general discoverable, no BR/EDR
        adv[1] = 0x01;
        adv[2] = 0x06;
        adv[3] = (byte) (name.length + 1);   // complete local name
        adv[4] = 0x09;
        System.arraycopy(name, 0, adv, 5, name.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(adv), -55, System.nanoTime());
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(result);
        return new KsFg5Band(device);
    }

    /** Takes the GATT the app opened last, offers the services and reports the link up. */
    public void acceptConnection() {
        List<BluetoothGatt> gatts = shadowOf(mDevice).getBluetoothGatts();
        mGatt = gatts.get(gatts.size() - 1);
        ShadowBluetoothGatt shadow = shadowOf(mGatt);
        shadow.setGattCallback(new Recorder(shadow.getGattCallback()));

        BluetoothGattService main = new BluetoothGattService(uuid("fff0"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        mFff4 = characteristic("fff4", BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        main.addCharacteristic(mFff4);
        main.addCharacteristic(characteristic("fff7", BluetoothGattCharacteristic.PROPERTY_WRITE));
        BluetoothGattService battery = new BluetoothGattService(uuid("180f"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        mBattery = characteristic("2a19", BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        battery.addCharacteristic(mBattery);
        shadow.addDiscoverableService(main);
        shadow.addDiscoverableService(battery);
        shadow.notifyConnection(ADDRESS);
    }

    /** Copies of the values the app wrote to the characteristic, oldest first. */
    public List<byte[]> written(String shortUuid) {
        synchronized (mWritten) {
            List<byte[]> list = mWritten.get(shortUuid);
            return list == null ? new ArrayList<byte[]>() : new ArrayList<>(list);
        }
    }

    /** Waits until at least count values were written to the characteristic; false on timeout. */
    public boolean awaitWritten(String shortUuid, int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (mWritten) {
            while (written(shortUuid).size() < count) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                mWritten.wait(left);
            }
            return true;
        }
    }

    /** The last value the app wrote to the characteristic's 0x2902 descriptor, or null. */
    public byte[] descriptor(String shortUuid) {
        synchronized (mWritten) {
            return mDescriptors.get(shortUuid);
        }
    }

    /** Notifies a battery level (percent) on 2a19. */
    public void notifyBattery(int level) {
        notify(mBattery, new byte[]{(byte) level});
    }

    /** Notifies a state byte on fff4 (bit 7 start/stop, bits 4-6 mode, bits 0-3 level). */
    public void notifyState(int state) {
        notify(mFff4, new byte[]{(byte) state});
    }

    /** Drops the link: status 0 is a plain disconnect, others (e.g. 133, 8) an error. */
    public void drop(int status) {
        if (status == 0) {
            shadowOf(mGatt).notifyDisconnection(ADDRESS);
        } else {
            shadowOf(mGatt).getGattCallback().onConnectionStateChange(mGatt, status, BluetoothProfile.STATE_DISCONNECTED);
        }
    }

    private void notify(BluetoothGattCharacteristic ch, byte[] value) {
        ch.setValue(value);
        BluetoothGattCallback callback = shadowOf(mGatt).getGattCallback();
        if (Build.VERSION.SDK_INT >= 33) {
            callback.onCharacteristicChanged(mGatt, ch, value);
        } else {
            callback.onCharacteristicChanged(mGatt, ch);
        }
    }

    private static UUID uuid(String shortUuid) {
        return UUID.fromString("0000" + shortUuid + "-0000-1000-8000-00805f9b34fb");
    }

    private static String shortUuid(UUID uuid) {
        return uuid.toString().substring(4, 8);
    }

    private static BluetoothGattCharacteristic characteristic(String shortUuid, int properties) {
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid(shortUuid), properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            ch.addDescriptor(new BluetoothGattDescriptor(uuid("2902"),
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        return ch;
    }

    /** Records the app's writes, then hands every callback on to the app's own callback. */
    private class Recorder extends BluetoothGattCallback {
        private final BluetoothGattCallback mApp;

        Recorder(BluetoothGattCallback app) {
            mApp = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            mApp.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mApp.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
            mApp.onCharacteristicRead(gatt, ch, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
            synchronized (mWritten) {
                String key = shortUuid(ch.getUuid());
                if (!mWritten.containsKey(key)) {
                    mWritten.put(key, new ArrayList<byte[]>());
                }
                mWritten.get(key).add(ch.getValue().clone());
                mWritten.notifyAll();
            }
            mApp.onCharacteristicWrite(gatt, ch, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            synchronized (mWritten) {
                mDescriptors.put(shortUuid(descriptor.getCharacteristic().getUuid()), descriptor.getValue().clone());
            }
            mApp.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic ch) {
            mApp.onCharacteristicChanged(gatt, ch);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic ch, byte[] value) {
            mApp.onCharacteristicChanged(gatt, ch, value);
        }
    }
}
