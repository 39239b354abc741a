/*
 * Internal callback contract for characteristic read results, split into four methods for
 * different read outcomes; each one receives the GATT connection, the characteristic that was read
 * and the read status code.
 */
package cn.com.sydator.www.otalibrary.innerinterface;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Bluetooth Read Response Proxy Class Implementation Interface
 */
public interface InnerReadInterface {
    void innerReadDirectedSuccess(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    void innerReadPairedSuccess(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    void innerReadConnectingCode(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    void innerReadOTARequestHandshakeSuccess(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);
}
