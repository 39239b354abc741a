package cn.com.sydator.www.otalibrary;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * SDK callback interface，Outwardly return data when the Bluetooth SDK is internally returned
 */
public interface ReadListener {
    /**
     * status holds the GATT result code of the characteristic read.
     */
    void characteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);
}
