package cn.com.sydator.www.otalibrary.otaouterinterface;

/**
 * @description OTA SDK Callback Interface Confirmed That Returning data from a Bluetooth SDK to the outside world
 */
public interface OTAConfirmListener {
    /**
     * The OTA pairing code is correct and the OTA needs to be confirmed before it is officially performed.
     */
    void OTAConfirm();

}
