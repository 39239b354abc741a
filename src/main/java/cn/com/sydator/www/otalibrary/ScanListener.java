package cn.com.sydator.www.otalibrary;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;

/**
 *SDK callback interface，Callback for returning scan results
 */
public interface ScanListener {
    /**
     * Scans with ScanResult go here; raw scanRecord bytes go to old_api_listener.
     */
    void new_api_listenr(int callbackType, ScanResult result);

    void old_api_listener(BluetoothDevice device, int rssi, byte[] scanRecord);
}
