/*
 * Callback contract for characteristic write results, passing on the GATT connection, the written
 * characteristic and its status code.
 */
package cn.com.sydator.www.otalibrary;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 *SDK callback，Callback for characteristic write results
 */
public interface WriteListener {
    void characteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);
}
