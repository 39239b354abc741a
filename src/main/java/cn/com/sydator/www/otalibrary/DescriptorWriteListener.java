package cn.com.sydator.www.otalibrary;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;

/**
 *@description SDK Callback Interface，Outwardly return data when the Bluetooth SDK is internally returned.
 */
public interface DescriptorWriteListener {
    /**
     * status holds the GATT result code of the descriptor write.
     */
    void descriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);
}
