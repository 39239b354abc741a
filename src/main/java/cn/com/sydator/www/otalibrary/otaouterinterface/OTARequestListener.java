package cn.com.sydator.www.otalibrary.otaouterinterface;

import android.bluetooth.BluetoothGatt;

/**
 * @description  BLE OTA SDK Callback for OTA Bluetooth Connection Status Return
 */
public interface OTARequestListener {
    /**
     * Both outcomes pass the GATT connection the OTA request ran on.
     */
    void OTARequestSuccess(BluetoothGatt gatt);

    void OTARequestFailed(BluetoothGatt gatt);
}
