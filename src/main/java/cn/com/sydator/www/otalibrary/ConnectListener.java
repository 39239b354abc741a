package cn.com.sydator.www.otalibrary;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.HashMap;

/**
 *  SDK callback interface，When data is returned inside the Bluetooth SDK,Right-facing Transfer to Calling Interface
 */
public interface ConnectListener {
    /**
     * Connection success callback
     * @param gatt Bluetooth connection connection connection channel
     * @param uUIDCharacteristicHashMap Enable Notify UUID Eigenvalue Object Container
     */
    void connectSuccess(BluetoothGatt gatt, HashMap<String, BluetoothGattCharacteristic> uUIDCharacteristicHashMap);

    /**
     * Connection failure callback
     *
     * @param gatt       Bluetooth connection connection connection channel
     * @param status     Status code
     * @param newState Status code
     */
    void connectFailed(BluetoothGatt gatt, int status, int newState);

    /**
     * Not in pairing conditions
     */
    void notInPairingState();
}
