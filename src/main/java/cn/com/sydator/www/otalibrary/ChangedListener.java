package cn.com.sydator.www.otalibrary;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 *  SDK callback interface，When data is returned inside the Bluetooth SDK,Right-facing Transfer to Calling Interface
 */
public interface ChangedListener {
    /**
     * Called when a characteristic value changes, with the GATT and that characteristic.
     */
    void characteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
}
