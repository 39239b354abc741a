package cn.com.sydator.www.otalibrary.innerinterface;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * SDK callback interface，When data is returned inside the Bluetooth SDK，Outwardly return data
 */
public interface InnerChangedInterface {
    /**
     * Pairing code reading information returned internally
     *
     * @param gatt           Bluetooth connection connection connection channel
     * @param characteristic Characteristic Value Objects of Communication
     */
    void OTAPairingCodeInnerChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    /**
     * Confirm OTA successfully reads information returned internally
     *
     * @param gatt           Bluetooth connection connection connection channel
     * @param characteristic Characteristic Value Objects of Communication
     */
    void OTACodeIDInnerChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    /**
     * Read information returned by external push commands
     *
     * @param gatt           Bluetooth connection connection connection channel
     * @param characteristic Characteristic Value Objects of Communication
     */
    void innerChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    /**
     *  OTA starts to read internal Hex information from each block and obtain the required information for starting data block transmission.
     * @param gatt           Bluetooth connection connection connection channel
     * @param characteristic Characteristic Value Objects of Communication
     */
    void OTAStartHexDataInnerChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);


    /**
     *  OTA starts the internal Hex information that reads the transmission block data for the first time, and also obtains the required information for data block transmission.
     * @param gatt           Bluetooth connection connection connection channel
     * @param characteristic Characteristic Value Objects of Communication
     */
    void OTAStartSegmentHexDataInnerChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    /**
     *  OTA internal Hex information of send data block
     * @param gatt           Bluetooth connection connection connection channel
     * @param characteristic Characteristic Value Objects of Communication
     */
    void OTASendSegmentHexDataInnerChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
}
