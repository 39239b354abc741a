package cn.com.sydator.www.otalibrary.innerinterface;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * Agent Class Implementation Interface for Bluetooth Write Response Description
 */
public interface InnerDescriptorWriteInterface {
    /**
     * One callback for the FFC1 descriptor write, another for FFC2, each with status.
     */
    void innerOTAFFC1DescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);

    void innerOTAFFC2DescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);
}
