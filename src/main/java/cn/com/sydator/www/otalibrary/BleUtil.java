package cn.com.sydator.www.otalibrary;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

/**
 * Bluetooth Low Energy data processing
 */

public class BleUtil {
    private static final String TAG = "NormalLink";

    /**
     * Obtain the character string of manufacturer data in byte[] scanRecord
     *
     * @param scanRecord scan information bytes
     * @return The returned content, except for the missing "FF" header, is the original manufacturer data
     */
    public static String getManufacturerData(byte[] scanRecord) {
        String strRecord = byteArrayToString(scanRecord);
        ArrayList<String> dataList = dataAbtain(strRecord);
        for (int i = 0; i < dataList.size(); i++) {
            String dataInfo = dataList.get(i).toUpperCase();
            // Returns only the first segment whose type byte is FF, or null if none.
            if (dataInfo.startsWith("FF")) {
                // Drops the two type characters, e.g. segment "FF1234" gives "1234".
                return dataInfo.substring(2, dataInfo.length());
            }
        }
        return null;
    }


    /**
     * Obtain the character string of the service UUID in byte[] scanRecord
     *
     * @param scanRecord scan information bytes
     * @return The return content, except for the missing "02" header, is the inverse order of the original ServiceUUID
     */
    public static String getServiceUUID(byte[] scanRecord) {
        String strRecord = byteArrayToString(scanRecord);
        ArrayList<String> dataList = dataAbtain(strRecord);
        for (int i = 0; i < dataList.size(); i++) {
            String dataInfo = dataList.get(i).toUpperCase();
            // The two type characters 02 mark a list of 16-bit service UUIDs, which BLE advertises
            // little-endian; hence the byte reversal.
            if (dataInfo.startsWith("02")) {
                return reverseSort(dataInfo.substring(2, dataInfo.length()));
            }
        }
        return null;
    }

    /**
     * Split the hex string of a scan record into its length-prefixed data segments
     *
     * @param scanRecord hex string of the scan record
     * @return the data segments, each without its length byte
     */
    private static ArrayList<String> dataAbtain(String scanRecord) {
        ArrayList<String> list = new ArrayList<>();
        if (TextUtils.isEmpty(scanRecord)) {
            Log.i(TAG, "After scanRecord to scanInfo：scanInfo is null");
            return list;
        }
        // Convert strings to StringBuffer, because StringBuffer can insert and delete character subsequences
        StringBuffer scanInfo = new StringBuffer(scanRecord);
        while (scanInfo.length() > 0) {
            // Each segment starts with one length byte, two hex characters, which counts the type
            // byte plus the data.
            String length = scanInfo.substring(0, 2);
            scanInfo = scanInfo.delete(0, 2);
            int dataLength = Integer.parseInt(length, 16);
            // A zero length byte marks trailing padding, so parsing stops there.
            if (dataLength == 0) {
                return list;
            }
            // Two hex characters per byte, e.g. length 0x03 covers the 6 characters of "FF1234".
            dataLength = dataLength * 2;
            // A length byte that claims more bytes than remain ends the parse, as padding does.
            if (dataLength > scanInfo.length()) {
                return list;
            }
            list.add(scanInfo.substring(0, dataLength));
            scanInfo = scanInfo.delete(0, dataLength);
        }
        return list;
    }


    /**
     * convert byte[] into an upper-case hex string
     *
     * @param bytes bytes to convert
     * @return the hex string, or null for null or empty input
     */
    private static String byteArrayToString(byte[] bytes) {
        String strRecord = null;
        if (bytes != null && bytes.length > 0) {
            StringBuffer stringBuffer = new StringBuffer(bytes.length);
            for (byte b : bytes) {
                // A negative byte still formats as two characters, e.g. -1 gives "FF", so segment
                // offsets stay aligned.
                stringBuffer.append(String.format("%02X", b));
            }
            strRecord = stringBuffer.toString();
        }
        return strRecord;
    }


    /**
     * Inverse string splicing, two characters (one byte) at a time
     *
     * @param sortUUId hex string to reverse
     * @return the hex string with its bytes in reverse order
     */
    private static String reverseSort(String sortUUId) {
        StringBuffer sortChars = new StringBuffer();
        // Reverses whole bytes, e.g. "0D18" gives "180D"; an odd trailing character is dropped.
        for (int i = sortUUId.length() / 2 - 1; i > -1; i--) {
            sortChars.append(sortUUId.substring(2 * i, 2 * i + 2));
        }
        return sortChars.toString();
    }
}
