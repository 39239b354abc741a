/*
 * Internal callback contract for service discovery results, with a separate method for each of
 * four connection kinds; each takes the GATT connection and the discovery status code.
 */
package cn.com.sydator.www.otalibrary.innerinterface;

import android.bluetooth.BluetoothGatt;

/**
 * Bluetooth service discovery response proxy class to implement interfaces
 */
public interface InnerServiceDiscoverInterface {
    void serviceDiscoveredForNormalConnect(BluetoothGatt gatt, int status);

    void serviceDiscoveredForDirectConnect(BluetoothGatt gatt, int status);

    void serviceDiscoveredForPairConnect(BluetoothGatt gatt, int status);

    void serviceDiscoveredForOTAConnect(BluetoothGatt gatt, int status);
}
