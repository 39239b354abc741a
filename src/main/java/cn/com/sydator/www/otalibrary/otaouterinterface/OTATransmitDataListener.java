package cn.com.sydator.www.otalibrary.otaouterinterface;

/**
 * @description  OTA SDK callback interface，When data is returned inside the Bluetooth SDK，Output data to the outside world
 */
public interface OTATransmitDataListener {
    /**
     * @param currentCount Subpackage progress, units per block
     * @param totalCount   Total subpackage number
     */
    void OTATransmitDataProcess(int currentCount, int totalCount);
}
