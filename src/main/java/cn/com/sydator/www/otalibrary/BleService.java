/*
 * Wraps one BluetoothGatt connection: scan_normal finds devices by name, connect_normal opens a
 * GATT link, and the callback starts service discovery once connected, then reports every
 * characteristic by short UUID through connectSuccess. Reads, writes, descriptor writes and
 * notifications come back through the single mGattCallback and go to whichever listener is set.
 * Write and descriptor-write results pass only when their gate was opened beforehand. A failed or
 * dropped link closes the GATT and reports connectFailed.
 */
package cn.com.sydator.www.otalibrary;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.util.Log;

import cn.com.sydator.www.otalibrary.otaouterinterface.OTAConfirmListener;
import cn.com.sydator.www.otalibrary.otaouterinterface.OTARequestListener;
import cn.com.sydator.www.otalibrary.otaouterinterface.OTASuccessListener;
import cn.com.sydator.www.otalibrary.otaouterinterface.OTATransmitDataListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.UUID;

/**
 * The BLE layer: scans by device name, connects, discovers services and hands GATT callbacks to
 * the listeners. Callbacks arrive on whatever thread the stack uses.
 */
@SuppressLint("MissingPermission")
public class BleService {

    private static final String TAG = "NormalLink";
    /**
     * The standard Client Characteristic Configuration descriptor that a peer checks before it
     * sends notifications or indications.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * The tail shared by 16-bit UUIDs expanded into the Bluetooth base UUID; shortUuid strips it
     * off.
     */
    private static final String BASE_UUID_TAIL = "-0000-1000-8000-00805f9b34fb";

    private Context mContext;
    private BluetoothAdapter mAdapter;
    /**
     * Set as soon as connect_normal runs, set again on service discovery, and set to null when
     * that same connection fails or drops.
     */
    private BluetoothGatt mBluetoothGatt;

    private ScanListener mScanListener;
    private ConnectListener mConnectListener;
    private ReadListener mReadListener;
    private WriteListener mWriteListener;
    private ChangedListener mChangedListener;
    private DescriptorWriteListener mDescriptorWriteListener;
    private OTARequestListener mOTARequestListener;
    private OTAConfirmListener mOTAConfirmListener;
    private OTATransmitDataListener mOTATransmitDataListener;
    private OTASuccessListener mOTASuccessListener;

    // Write gates open for the next callback only; the notification gate stays as set.
    private volatile boolean mWriteCallbackEnable;
    private volatile boolean mDescriptorWriteCallbackEnable;
    private volatile boolean mNotificationCallbackEnable;

    public BleService(Context context) {
        mContext = context;
        // The adapter comes from the system BluetoothManager and is used for scanning and for
        // looking up devices by address.
        mAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public void setScanListener(ScanListener l) {
        mScanListener = l;
    }

    public void setConnectListener(ConnectListener l) {
        mConnectListener = l;
    }

    public void setReadListener(ReadListener l) {
        mReadListener = l;
    }

    public void setWriteListener(WriteListener l) {
        mWriteListener = l;
    }

    public void setChangedListener(ChangedListener l) {
        mChangedListener = l;
    }

    public void setDescriptorWriteListener(DescriptorWriteListener l) {
        mDescriptorWriteListener = l;
    }

    public void setOTARequestListener(OTARequestListener l) {
        mOTARequestListener = l;
    }

    public void setOTAConfirmListener(OTAConfirmListener l) {
        mOTAConfirmListener = l;
    }

    public void setOTATransmitDataListener(OTATransmitDataListener l) {
        mOTATransmitDataListener = l;
    }

    public void setOTASuccessListener(OTASuccessListener l) {
        mOTASuccessListener = l;
    }

    /**
     * After one write callback is delivered, this must be set true again for the next write result
     * to reach the listener.
     */
    public void setWriteCallbackEnable(boolean enable) {
        mWriteCallbackEnable = enable;
    }

    public void setDescriptorWriteCallbackEnable(boolean enable) {
        mDescriptorWriteCallbackEnable = enable;
    }

    /**
     * While this is false, every changed-characteristic callback is dropped.
     */
    public void setNotificationOrIndicateCallbackEnable(boolean enable) {
        mNotificationCallbackEnable = enable;
    }

    /**
     * Each result goes to the listener with its callback type; scan failures are only logged, and
     * no listener is told.
     */
    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (mScanListener != null) {
                mScanListener.new_api_listenr(callbackType, result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.i(TAG, "scan failed " + errorCode);
        }
    };

    /**
     * Starts (start true) or stops an LE scan for devices advertising the given name.
     */
    public void scan_normal(String name, boolean start) {
        if (start) {
            ScanFilter filter = new ScanFilter.Builder().setDeviceName(name).build();
            ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            // A filter on the advertised name means only devices with exactly that name are
            // reported; low-latency mode scans continuously.
            mAdapter.getBluetoothLeScanner().startScan(Collections.singletonList(filter), settings, mScanCallback);
        } else {
            // Stopping needs the same callback instance that started the scan, so mScanCallback is
            // a single final field.
            mAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
        }
    }

    public void connect_normal(String address) {
        // autoConnect false asks for a direct connection, and the outcome arrives later in
        // onConnectionStateChange.
        mBluetoothGatt = mAdapter.getRemoteDevice(address).connectGatt(mContext, false, mGattCallback);
    }

    /**
     * Turns notifications ("notify") or indications ("indicate") on or off, writing the 0x2902
     * descriptor of the characteristic.
     */
    public void setCharacteristicNotificationOrIndicate(BluetoothGattCharacteristic ch, boolean enable, String type) {
        // Notifications need both a local switch, so the stack delivers them, and the descriptor
        // write below, so the peer sends them.
        mBluetoothGatt.setCharacteristicNotification(ch, enable);
        BluetoothGattDescriptor descriptor = ch.getDescriptor(CLIENT_CONFIG);
        if (!enable) {
            descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        } else if ("indicate".equals(type)) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        } else {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        }
        // The outcome arrives in onDescriptorWrite and reaches the listener only if the descriptor
        // gate was opened.
        mBluetoothGatt.writeDescriptor(descriptor);
    }

    /** "0000fff4-0000-1000-8000-00805f9b34fb" gives "fff4"; other UUIDs stay whole. */
    private static String shortUuid(UUID uuid) {
        // The string is lowercased first, so "0000FFF4-..." gives "fff4" as well; a UUID outside
        // the base range keeps all 36 characters.
        String s = uuid.toString().toLowerCase();
        if (s.startsWith("0000") && s.endsWith(BASE_UUID_TAIL)) {
            return s.substring(4, 8);
        }
        return s;
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.i(TAG, "onConnectionStateChange status " + status + " newState " + newState);
            // Only a successful status together with the connected state leads to discovery; every
            // other pair, including a normal disconnect, closes and reports failure.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else {
                gatt.close();
                // The field is cleared only when the callback belongs to the current connection,
                // so an older link's late failure leaves a newer one in place.
                if (mBluetoothGatt == gatt) {
                    mBluetoothGatt = null;
                }
                if (mConnectListener != null) {
                    mConnectListener.connectFailed(gatt, status, newState);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mBluetoothGatt = gatt;
            // Keys are short UUIDs; when two services hold the same characteristic UUID, the later
            // one overwrites the earlier, so the last in service order wins.
            HashMap<String, BluetoothGattCharacteristic> map = new HashMap<>();
            for (BluetoothGattService service : gatt.getServices()) {
                for (BluetoothGattCharacteristic ch : service.getCharacteristics()) {
                    map.put(shortUuid(ch.getUuid()), ch);
                }
            }
            if (mConnectListener != null) {
                mConnectListener.connectSuccess(gatt, map);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
            if (mReadListener != null) {
                mReadListener.characteristicRead(gatt, ch, status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
            if (mWriteCallbackEnable && mWriteListener != null) {
                // The gate closes before the listener runs, so the listener can open it again for
                // the write it issues next.
                mWriteCallbackEnable = false;
                mWriteListener.characteristicWrite(gatt, ch, status);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (mDescriptorWriteCallbackEnable && mDescriptorWriteListener != null) {
                mDescriptorWriteCallbackEnable = false;
                mDescriptorWriteListener.descriptorWrite(gatt, descriptor, status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic ch) {
            // Unlike the write gates, this one is not cleared, so it lets through every
            // notification until it is turned off.
            if (mNotificationCallbackEnable && mChangedListener != null) {
                mChangedListener.characteristicChanged(gatt, ch);
            }
        }

        // API 33+ delivers the value separately; the listeners read it from the characteristic.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic ch, byte[] value) {
            ch.setValue(value);
            // Going through the two-argument overload means the same gate and listener apply on
            // every API level.
            onCharacteristicChanged(gatt, ch);
        }
    };
}
