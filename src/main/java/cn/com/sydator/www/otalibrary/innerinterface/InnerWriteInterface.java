package cn.com.sydator.www.otalibrary.innerinterface;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Bluetooth Write Response Proxy Class Implementation Interface
 */
public interface InnerWriteInterface {
    /**
     * Response to Direct Connection Write Command
     */
    void innerWriteConnectingCode(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);


    /**
     * Response to Pairing Write Commands
     */
    void innerWritePairingCode(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);


    /**
     * Response to OTA Write Pairing Codes
     */
    void innerWriteOTAPairingCode(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);


    /**
     * Pair Write Pair Code for OTA to return True Inside
     */
    void innerWriteOTACodeID(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);


    /**
     * OTA writes information about Hex in each block to external output
     */
    void innerWriteOTAStartHexData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);


    /**
     * OTA writes and sends block data for the first time, and returns the internal Hex information to the external output.
     */
    void innerWriteOTAStartSegmentHexData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);


    /**
     * OTA writes Hex information for transmission block data and returns it to external output
     */
    void innerWriteOTASegmentHexData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);


    /**
     * OTA writes information about the Hex of transmission block data in which the Hex information of transmission block data is output internally and thrown out.
     */
    void innerWriteOTASendAllSegmentHexDataFinish(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    /**
     * OTA requests normal internal transmission information for conventional instructions
     */
    void innerWriteOTARequestCommond(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    /**
     * OTA Completes internal Hex Information Output
     */
    void innerWriteOTASuccess(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

}
