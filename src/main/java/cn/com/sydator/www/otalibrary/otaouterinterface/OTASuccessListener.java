package cn.com.sydator.www.otalibrary.otaouterinterface;

import android.bluetooth.BluetoothGatt;

/**
 * BLE OTA SDK Callback Interface，When Data is Returned to the Outside World Inside a Bluetooth SDK
 */
public interface OTASuccessListener {
    void OTASuccess(BluetoothGatt gatt);

    /**
     * errorCode reports what failed and errorStage the OTA step it failed in.
     */
    void OTAFailed(BluetoothGatt gatt, int errorCode, int errorStage);
}
