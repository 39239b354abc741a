package cn.com.sydator.www.otalibrary.innerinterface;

import android.bluetooth.BluetoothGatt;

/**
 * Proxy class implementation interface for Bluetooth connection
 */
public interface InnerConnectInterface {
    /**
     * status and newState are the GATT connection values, passed as received.
     */
    void innerConnected(BluetoothGatt gatt, int status, int newState);
}
